/*
 * Deletes a chosen set of playlist files under a destination folder, together with the tracks that
 * only they use and any folders left empty, while publishing progress through current and target.
 * run works in phases. It counts and parses every playlist under the destination. It gathers the
 * canonical track paths of playlists that are kept. It parses the playlists to remove and queues
 * their files and their unshared tracks inside the destination. It then deletes the files, and
 * after them the candidate folders. Each phase checks action.getError() so that the cancel button,
 * which goes through abortRemoval, stops the work at the next check.
 */
package syncplaylist.core;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistErrorPanel;
import syncplaylist.error.PlaylistErrorSet;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistSet;
import syncplaylist.playlist.PlaylistUtility;
import syncplaylist.playlist.Track;

/**
 * Worker for Removing Playlist Files
 */
public class RemovePlaylistsActivity implements Runnable {

    /**
     * Private Fields *
     */
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * Shared status and control object: supplies the destination, USB folder and cancel button,
     * and holds the error flag that every loop polls.
     */
    private final RemovePlaylistsUtility action;
    /**
     * Playlists to remove, matched against the scanned playlists by canonical path.
     */
    private final ArrayList<File> playlistFiles;

    /**
     * Progress counters, reset at each phase with a new target; volatile so a reader on another
     * thread sees the latest values.
     */
    private volatile int current, target;

    /**
     * Constructor *
     */
    public RemovePlaylistsActivity(final ArrayList<File> playlistFiles, final RemovePlaylistsUtility action) {
        this.action = action;
        this.playlistFiles = playlistFiles;
        current = 0;
    }

    /**
     * Access *
     */
    public int getTarget() {
        return target;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Each call adds another cancel listener to the same button.
     */
    @Override
    public void run() {
        
        //Create ActionListeners
        action.getCancelButton().addActionListener(event -> {
            // abortRemoval sets the error flag again, resets the status display and clears the
            // remove state.
            action.setError(true);
            abortRemoval();
        });

        //Start Removing Playlists
        action.setRemoveState(true);
        action.getRemoveStatus().setBackground(Color.YELLOW);
        action.getRemoveStatus().setText("Analyzing Files...");
        action.setIndeterminent(true);

        //Get Destination Folder
        final File destination = action.getDestination();
        // A missing destination cancels the run through the same path as the cancel button.
        if (destination == null) {
            abortRemoval();
            return;
        }

        //Tracks may only be deleted from within the destination folder
        final Path destinationRoot = getCanonicalRoot(destination);

        //Get File Views
        final FileSystemView fsv = FileSystemView.getFileSystemView();

        //Get List of Files For All Playlists
        //Set Status Field and Define Target/Count
        File[] files = fsv.getFiles(destination, false);
        // The first target is the count of all files under the destination, so the next pass's
        // per-file increment of current reaches it.
        target = analyzePlaylists(files, fsv);
        action.setIndeterminent(false);

        //Check to Cancel
        if (action.getError()) {
            return;
        }

        //Collect All Playlists
        final ArrayList<Playlist> allPlaylists = new ArrayList<>();
        // Continues from the current left by analysis, bumping it once per non-directory file
        // while parsing every playlist found.
        fillPlayllists(files, fsv, allPlaylists);

        //Check to Cancel
        if (action.getError()) {
            return;
        }

        //Determine Tracks Analyzed
        current = 0;
        // The progress now counts playlists checked for shared tracks.
        target = allPlaylists.size();

        //Iterate through All Playlists to find all tracks that are required
        //by Playlists, preserving Tracks that are part of the playlists that will
        //not be removed
        final ArrayList<String> otherTracks = new ArrayList<>();
        for (final Playlist p : allPlaylists) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            try {
                //Keep Tracks for all playlists that are not being removed
                boolean found = false;
                // Canonical paths make differently spelled paths to the same file compare equal.
                final String test = p.getSource().getCanonicalPath();
                for (final File file : playlistFiles) {
                    //Check to Cancel
                    if (action.getError()) {
                        return;
                    }

                    final String canonical = file.getCanonicalPath();
                    if (canonical.equals(test)) {
                        found = true;
                    }
                }

                //Add Tracks to Preserved Tracks List
                //Not found, so the Playlist is kept
                if (!found) {
                    // Track paths are resolved against the playlist's own folder, so relative
                    // entries point to the right file.
                    final String source = p.getSource().getParent();
                    final ArrayList<Track> tracks = p.getTracks();
                    for (final Track track : tracks) {

                        //Check to Cancel
                        if (action.getError()) {
                            return;
                        }

                        // Tracks of every kept playlist are recorded so that a track shared with a
                        // playlist being removed is preserved.
                        final File file = PlaylistUtility.getFilteredTrackFile(source + File.separator + track.getTrackFile());
                        try {
                            final String path = file.getCanonicalPath();
                            if (!otherTracks.contains(path)) {
                                otherTracks.add(path);
                            }
                        } catch (final IOException e) {
                            LOG.log(Level.INFO, "Could not convert track to Canonical Path (otherTracks)", e);
                        }
                    }
                }
            } catch (final IOException e) {
                LOG.log(Level.INFO, "Could not convert playlist to Canonical Path (all)", e);
            }

            //Increment Current
            current++;

        }

        //Determine Current/Target and Files To Delete
        action.getRemoveStatus().setText("Analyzing Tracks...");
        action.setIndeterminent(true);

        //Collect Removed Playlists
        final ArrayList<Playlist> playlists = new ArrayList<>();
        final ArrayList<PlaylistErrorSet> errorList = new ArrayList<>();
        for (final File file : playlistFiles) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            try {
                // Playlists that fail to parse are reported and not removed, since nothing is
                // queued for them.
                final PlaylistSet set = PlaylistUtility.makeToUSBPlaylistSet(file, false, false, false, false);
                playlists.add(set.getComputerPlaylist());
            } catch (final Exception e) {
                errorList.add(new PlaylistErrorSet(file, e.getMessage()));
            }
        }
        // The warning is skipped if the user cancelled while parsing.
        if (!errorList.isEmpty() && !action.getError()) {
            JOptionPane.showMessageDialog(Main.syncFrame,
                    new PlaylistErrorPanel(errorList),
                    "Playlist Read Errors",
                    JOptionPane.WARNING_MESSAGE);
        }

        //Get count of track including one for the playlist itself which must be deleted
        int count = 0;
        // Example: two playlists with 3 and 5 tracks give target 1+3 + 1+5 = 10.
        for (final Playlist p : playlists) {
            count++;                        //Account For Playlist File
            count += p.getTracks().size();  //Account for Playlist Tracks
        }
        current = 0;
        target = count;
        action.setIndeterminent(false);

        //Collect Files To Delete
        final ArrayList<File> filesToDelete = new ArrayList<>();
        //Collected Folders Containing Files to Delete In Case The Usb Folder Is
        //Not Available
        final ArrayList<String> trackFolders = new ArrayList<>();
        for (final Playlist p : playlists) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            //Add Playlist File To Deletion List
            final String source = p.getSource().getParent();
            // The playlist file itself is always queued, even when none of its tracks are deleted.
            filesToDelete.add(p.getSource());
            current++;

            //Add Playlist Tracks To Deletion List
            final ArrayList<Track> tracks = p.getTracks();
            for (final Track track : tracks) {

                //Check to Cancel
                if (action.getError()) {
                    return;
                }

                final File file = PlaylistUtility.getFilteredTrackFile(source + File.separator + track.getTrackFile());
                // A track file that does not exist is skipped but still counts toward progress.
                if (file.exists()) {
                    try {
                        final String path = file.getCanonicalPath();
                        // A track is deleted only if no kept playlist uses it and its resolved
                        // path lies inside the destination. Path.startsWith compares whole
                        // elements, so a path under a folder "/a/bc" is not treated as lying
                        // inside "/a/b".
                        if (!otherTracks.contains(path)
                                && new File(path).toPath().startsWith(destinationRoot)) {
                            final File t = new File(path);
                            if (!filesToDelete.contains(t)) {
                                filesToDelete.add(t);
                            }
                            if (!trackFolders.contains(t.getParent())) {
                                trackFolders.add(t.getParent());
                            }
                        }
                    } catch (final IOException e) {
                        LOG.log(Level.INFO, "Could not convert track to Canonical Path (filesToDelete)", e);
                    }
                }
                current++;
            }
        }

        //Collect Folders To Delete
        //Method is recursive: children empty folders MUST be deleted
        //before parents
        final ArrayList<File> foldersToDelete = new ArrayList<>();
        // With a USB folder, every folder beneath it, and the folder itself, becomes a candidate;
        // otherwise only the folders of deleted tracks do.
        final File usbFolder = action.getUSBFolder();
        if (usbFolder != null && !action.getError()) {
            // fillFolders adds children before parents, so a parent emptied by deleting its
            // children can be removed after them.
            fillFolders(usbFolder, fsv, foldersToDelete);
        } //USB Directory Is Missing
        else if (!action.getError()) {
            for (final String trackFolder : trackFolders) {
                foldersToDelete.add(new File(trackFolder));
            }
        }

        //Delete For Each Deletion Call
        //Set Status Field and Define Target/Count
        action.getRemoveStatus().setText("Deleting Playlists...");
        current = 0;
        // Files are deleted before folders, so a folder emptied by these deletions can then be
        // removed.
        target = filesToDelete.size() + foldersToDelete.size();

        //Iterate Through Deletion for Files
        for (final File file : filesToDelete) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            // The result of delete is not checked; the counter advances whether or not the file
            // was removed.
            file.delete();
            current++;
        }

        //Iterate Through Deletion for Folders
        for (final File folder : foldersToDelete) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            // File.delete does not remove a directory that still has entries, so a candidate
            // folder that is not empty stays in place.
            folder.delete();
            current++;
        }

        //Update Status Panel
        action.getRemoveStatus().setBackground(Color.GREEN);
        action.getRemoveStatus().setText("Done Removing " + filesToDelete.size() + " files.");
        // These completion flags are set only when the run reaches the end; a cancelled run
        // returns early and leaves abortRemoval's state instead.
        action.setRemoveActivityDone(true);
        action.setRemoveState(false);
        action.updateRemovePanel();

        //Exit Deletion
        return;
    }

    /**
     * Private Methods *
     */
    private static Path getCanonicalRoot(final File folder) {
        // Falls back to the absolute path when canonical resolution fails, so a root is always
        // returned for the containment check.
        try {
            return folder.getCanonicalFile().toPath();
        } catch (final IOException e) {
            return folder.getAbsoluteFile().toPath();
        }
    }

    /**
     * Returns the number of non-directory files under the given list, recursing into folders; it
     * returns 0 as soon as a cancel is seen.
     */
    private int analyzePlaylists(final File[] files, final FileSystemView fsv) {
        //Check to Cancel
        if (action.getError()) {
            return 0;
        }

        int fileCount = 0;
        //Count Files, Recursing Into Directories
        for (final File file : files) {

            //Check to Cancel
            if (action.getError()) {
                return 0;
            }

            if (file.isDirectory()) {
                // Directories themselves are not counted, which matches fillPlayllists
                // incrementing current only for files.
                fileCount += analyzePlaylists(fsv.getFiles(file, false), fsv);
            } else {
                fileCount++;
            }
        }
        return fileCount;
    }

    private void fillPlayllists(final File[] files, final FileSystemView fsv, final ArrayList<Playlist> allPlaylists) {
        //Check to Cancel
        if (action.getError()) {
            return;
        }

        for (final File file : files) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            if (file.isDirectory()) {
                fillPlayllists(fsv.getFiles(file, false), fsv, allPlaylists);
            } else {
                // Counts every file, not only playlists, so progress tracks the analysePlaylists
                // total.
                current++;
                if (!Playlist.isPlaylistExtension(file)) {
                    continue;
                }

                try {
                    // An unreadable playlist is only logged here, so its tracks are not protected
                    // as kept tracks.
                    final PlaylistSet set = PlaylistUtility.makeToUSBPlaylistSet(file, false, false, false, false);
                    allPlaylists.add(set.getComputerPlaylist());
                } catch (final Exception e) {
                    LOG.log(Level.INFO, "Invalid Playlist when searching all playlists.", e);
                }
            }
        }
    }

    /**
     * Recursive Method that must run children first *
     */
    private void fillFolders(final File folder, final FileSystemView fsv, final ArrayList<File> folders) {
        //Check to Cancel
        if (action.getError()) {
            return;
        }

        if (!folder.isDirectory()) {
            return;
        }

        final File[] files = fsv.getFiles(folder, false);

        for (final File file : files) {

            //Check to Cancel
            if (action.getError()) {
                return;
            }

            if (file.isDirectory()) {
                fillFolders(file, fsv, folders);
            }
        }

        // Post-order: added after all its subfolders, so deletion in list order removes the
        // deepest folders first.
        folders.add(folder);
    }

    /**
     * Flags the error so that every running loop stops, and marks the status as cancelled without
     * marking the activity done.
     */
    private void abortRemoval() {
        action.setError(true);
        action.getRemoveStatus().setText("CANCELED");
        action.getRemoveStatus().setBackground(Color.GREEN);
        action.setRemoveState(false);
    }
}
