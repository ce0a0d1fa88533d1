/*
 * Copies a set of playlists and the tracks they list onto a USB device on a background thread,
 * keeping the transfer panel's status, progress and abort button in step. run() works in two
 * passes: it first builds a PlaylistSet for every queued item and asks the user what to do about
 * missing, removed, empty or DRM tracks, and then it writes each accepted playlist file and copies
 * its tracks. The panel's error flag is the shared stop signal. abortTransfer() sets it, either
 * from the abort button or from a failure inside run(), and every loop checks it before each step.
 * The current and target counters are volatile so that another thread can read progress while the
 * copy runs.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import syncplaylist.FileUtility;
import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.MissingTrack;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistSet;
import syncplaylist.playlist.PlaylistUtility;
import syncplaylist.playlist.Track;

/**
 * Transfers a list of AddedItems (playlists) and their tracks to the USB device.
 *
 * Prior to copying, each playlist is evaluated. Playlists with missing tracks
 * or without any tracks are skipped, and the user is asked what to do about
 * unsupported tracks that were removed from the destination playlist.
 * <p>
 * If a playlist can not be read the user has the option to skip it and
 * continue with the transfer, or to abort the transfer.
 * </p>
 */
public class TransferActivity implements Runnable {

    /**
     * Passed to SimpleConsoleLogger when the logger is created, so the logging in this class is
     * switched on.
     */
    private final static boolean LOG_ON = true;
    private final static Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * The panel supplies the user's options, the status label, the abort button and the error flag
     * that ends every loop in run().
     */
    private final TransferPanel panel;
    /**
     * A private copy of the queued items, so removing an unreadable playlist during analysis
     * leaves the caller's AddedList unchanged.
     */
    private final ArrayList<AddedItem> playlists;
    /**
     * Joined directly to relative paths such as "Music/Playlists/", with no separator added, so it
     * must already end with one.
     */
    private final String usbLeadPath;
    /**
     * Counts computer tracks as they are processed, plus one extra once the copy pass ends. With
     * sets of 3 and 2 tracks that are all copied, it finishes at 6 while target is 5.
     */
    private volatile int current;
    /**
     * Total number of USB playlist tracks in all accepted sets. It grows only during the analysis
     * pass.
     */
    private volatile int target;
    private final TransferingAbortListener abortListener = new TransferingAbortListener();


    /**
     * Resets every queued item when the activity is built, so the progress and error marks from an
     * earlier transfer are cleared before analysis starts.
     */
    public TransferActivity(AddedList playlistList, String usbLeadPath, TransferPanel panel) {
        this.panel = panel;
        playlists = new ArrayList<>();
        playlists.addAll(playlistList.getItemList());
        playlists.forEach((item) -> {item.reset();});
        this.usbLeadPath = usbLeadPath;
        current = 0;
        target = 0;
    }

    public int getTarget() {
        return target;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Overrides the Runnable run method.
     * <p>
     *  <ul>
     *      <li>Checks Playlist Source Media</li>
     *      <li>Checks For Missing Tracks</li>
     *      <li>Checks For Removed Tracks</li>
     *      <li>Checks For Empty Playlist</li>
     *      <li>Checks For DRM Tracks</li>
     *      <li>Transfers Playlist</li>
     *      <li>Transfers Files</li>
     *      <li>If Error Occurs Prompts User</li>
     *      <li>You Can Continue To Next Else Transfer Terminates</li>
     *  </ul>
     * </p>
     */
    @Override
    public void run() {
        LOG.info("Transfer Run Started");
        addAbortListener();

        //  Wait until a running delete has finished
        while ((panel.getDeleting() && !panel.getError()));

        // Reached only after the wait above, which ends when no delete is running or when the
        // error flag is already set.
        panel.setCopyState(true);
        panel.getTransferStatus().setBackground(Color.YELLOW);
        panel.getTransferStatus().setText(TransferPanel.STATUS_ANALYZE);
        panel.setProgressIndeterminent(true);

        int i;

        // Either of the two folder options turns on ordered folders. Only the "no WPL" variant
        // also skips writing a playlist file.
        boolean orderedFolders = panel.getCreatePlaylistFolder().isSelected() ||
                panel.getCreatePlaylistFolderNoWPL().isSelected();
        boolean disableNameConvert = panel.getDisableNameConvert().isSelected();
        boolean noWPL = panel.getCreatePlaylistFolderNoWPL().isSelected();
        // When playlistLocation is not selected, playlist files and tracks go under "Playlists/"
        // at the device root instead of "Music/Playlists/".
        boolean altLocation = !panel.playlistLocation.isSelected();
        String playlistFolder = "Music"+File.separator+"Playlists"+File.separator;
        if (altLocation) playlistFolder = "Playlists"+File.separator;

        // getSelectedIndex() returns -1 when nothing is selected, so type stays 0 and the default
        // M3U builder is used.
        int type = Playlist.TYPE_M3U;
        int writeAsIndex = panel.writeAsCombo.getSelectedIndex();
        if (writeAsIndex >= 0) type = panel.writeAsCombo.getItemAt(writeAsIndex).getType();
        ArrayList<PlaylistSet> playlistSets = new ArrayList<>();

        LOG.info("Checking Playists Source Media");
        // Analysis pass. It stops early once the error flag is set, and each readable playlist
        // either becomes a PlaylistSet in playlistSets or is marked with an error.
        for (i = 0; (i < playlists.size() && !panel.getError()); i++) {
            AddedItem playlist = playlists.get(i);
            playlist.setAnalyze(true);
            playlist.scrollTo();
            LOG.log(Level.INFO, "Verifying Playlist: {0}", playlist.getFile().getAbsolutePath());

            try {
                PlaylistSet thisSet;
                // Types 1 and 4 and every unknown type go to the M3U builder, which also receives
                // the type. The WPL and ZPL builders do not take it.
                switch (type) {
                    case Playlist.TYPE_M3U8:
                        thisSet = PlaylistUtility.makeToUSBPlaylistSetM3U(playlist.getFile(), type, orderedFolders, noWPL, disableNameConvert, altLocation);
                        break;
                    case Playlist.TYPE_WPL:
                        thisSet = PlaylistUtility.makeToUSBPlaylistSetWPL(playlist.getFile(), orderedFolders, noWPL, disableNameConvert, altLocation);
                        break;
                    case Playlist.TYPE_ZPL:
                        thisSet = PlaylistUtility.makeToUSBPlaylistSetZPL(playlist.getFile(), orderedFolders, noWPL, disableNameConvert, altLocation);
                        break;
                    case Playlist.TYPE_M3U_WINDOWS:
                        thisSet = PlaylistUtility.makeToUSBPlaylistSetM3U(playlist.getFile(), type, orderedFolders, noWPL, disableNameConvert, altLocation);
                        break;
                    default:
                        thisSet = PlaylistUtility.makeToUSBPlaylistSetM3U(playlist.getFile(), type, orderedFolders, noWPL, disableNameConvert, altLocation);
                }

                String title = thisSet.getComputerPlaylist().getTitle().getFilteredTitle();

                boolean include = true;

                // A playlist with missing tracks is always skipped, whatever the user picks. With
                // the custom options, the returned index maps as 0 Continue, 1 (NO_OPTION) Abort,
                // 2 (CANCEL_OPTION) Details. Closing the dialog returns -1 and matches no case.
                if (include && !thisSet.getMissing().isEmpty() && !panel.getError()) {

                    String[] options = {"Continue", "Abort Transfer", "Details"};

                    int result = JOptionPane.showOptionDialog(panel.getParent(),
                            "The Following Playlist\n is Missing Tracks\nand will be skipped:\n\n" + title + "\n",
                            "Missing Tracks",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            0
                    );

                    switch (result) {
                        case JOptionPane.NO_OPTION:
                            abortTransfer();
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            // The details dialog offers only Continue (0) and Abort (1), so only
                            // index 1 aborts.
                            int rslt = missingDetails(thisSet);
                            if (rslt == JOptionPane.NO_OPTION) abortTransfer();
                            break;
                    }

                    include = false;
                }

                // The four options return indexes 0 to 3. Index 3, "Details", has no JOptionPane
                // constant, so it is matched as a literal. Closing the dialog (-1) leaves include
                // true, so the playlist is transferred.
                if (include && !thisSet.getRemoved().isEmpty() && !panel.getError()) {

                    String[] options = {"Continue", "Skip Playlist", "Abort Transfer", "Details"};

                    int result = JOptionPane.showOptionDialog(panel.getParent(),
                            "The Following Playlist has some\nunsuppored tracks that were removed\nfrom the Destination Playlist:\n\n" + title + "\n",
                            "Missing Tracks",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            0
                    );

                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            break;
                        case JOptionPane.NO_OPTION:
                            include = false;
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            abortTransfer();
                            break;
                        case 3:
                            // showRemoved's options line up with the outer ones, so the same
                            // choice order applies: 0 keeps the playlist, 1 skips it, 2 aborts.
                            int rslt = showRemoved(title, thisSet.getRemoved());
                            if (rslt == JOptionPane.YES_OPTION) break;
                            if (rslt == JOptionPane.NO_OPTION) {
                                include = false;
                                break;
                            }
                            if (rslt == JOptionPane.CANCEL_OPTION) abortTransfer();
                            break;
                    }

                }

                // Checked on the computer playlist's tracks, after the missing and removed checks,
                // so a playlist left with nothing to copy is dropped with a warning.
                if (include && thisSet.getComputerPlaylist().getTracks().isEmpty() && !panel.getError()) {
                    JOptionPane.showMessageDialog(panel.getParent(),
                            "The Following Destination\nPlaylist is Empty\nand will be skipped:\n\n" + title + "\n",
                            "Empty Playlist",
                            JOptionPane.WARNING_MESSAGE);
                    LOG.log(Level.INFO, "Playlist Empty: {0}" , title);
                    include = false;
                }

                if (include && !panel.getError()) {
                    // A DRM warning is only informational. The playlist is still accepted.
                    if (Track.containsDRM(thisSet.getComputerPlaylist().getTracks())){
                        JOptionPane.showMessageDialog(panel.getParent(),
                                "The Following Destination Playlist Contains\nDRM (Digital Rights Management) Material\nand may not Play correctly without Proper Rights:\n\n" + title + "\n",
                                "DRM Warning",
                                JOptionPane.INFORMATION_MESSAGE);
                    }

                    // Links the set back to its list item so the copy pass can show progress on
                    // it. target is raised by the USB track count, the same count later used as
                    // the item's maximum.
                    thisSet.setItem(playlist);
                    playlistSets.add(thisSet);
                    target += thisSet.getUSBPlaylist().getTracks().size();
                } else if (!panel.getError()) {
                    playlist.start();
                    playlist.setError();
                }

            } catch (Exception ex) {

                LOG.log(Level.SEVERE, "Playlist Read Error", ex);

                playlist.start();
                playlist.setError();
                String playlistPath = playlist.getFile().getAbsolutePath();

                String[] options = new String[2];
                options[0] = "Skip This Playlist";
                options[1] = "Abort Transfer";

                String err = ex.toString();
                // Keeps only the text after the last colon. For example, "java.io.IOException:
                // Disk full" becomes " Disk full". With no colon, lastIndexOf gives -1 and the
                // whole string is kept.
                err = err.substring(err.lastIndexOf(":")+1, err.length());

                int choice = JOptionPane.showOptionDialog(
                        panel.getParent(),
                        "Could not read the following Playlist file:\n"+ playlistPath +"\nit may be corrupt.  " +
                        "The following Error occured: \n\n"+ err,
                        "Playlist Read Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, 0);
                // Index 0 is "Skip This Playlist". Any other result, including closing the dialog
                // (-1), aborts the transfer.
                if (choice == 0) {
                    playlists.remove(i);
                    // Stepping back keeps the loop from jumping over the playlist that moved into
                    // the removed slot. The local reference still lets setAnalyze(false) below
                    // clear the removed item.
                    i--;    //  Adjust to compensate for removed playlist
                } else abortTransfer();
            }
            playlist.setAnalyze(false);
        }

        // Copy pass. Both this pass and the final dialog are skipped when the error flag is set.
        if (panel.getError()) {
            LOG.info("Aborting Copying");
        } else LOG.info("Actually Copying");

        if (!panel.getError()) panel.getTransferStatus().setText(TransferPanel.STATUS_COPY);

        panel.setProgressIndeterminent(false);

        for (int j = 0; j < playlistSets.size() && !panel.getError(); j++) {
            final PlaylistSet thisSet = playlistSets.get(j);
            panel.getTransferStatus().setText("Copying: " + thisSet.getComputerPlaylist().getTitle().getFilteredTitle());
            AddedItem item = thisSet.getItem();
            // Progress for this item goes from 0 up to its USB track count, one increment for each
            // track handled, whether copied or skipped.
            item.setMax(thisSet.getUSBPlaylist().getTracks().size());
            item.start();
            item.scrollTo();

            // With the "no WPL" option, no playlist file is written and tracks are placed relative
            // to the device root rather than under playlistFolder.
            if (!noWPL) {
                try {
                    String playlistFileName = thisSet.getUSBFileNameFromComputer();
                    LOG.log(Level.INFO, "Resultant Playlist Name Before Convesion: {0}", playlistFileName);
                    // Unless name conversion is turned off, the playlist file name is converted to
                    // ASCII before the destination path is built.
                    if (!panel.disableNameConvert.isSelected()) playlistFileName = PlaylistUtility.convertToASCII(playlistFileName);
                    File usbPlaylistFile = new File(usbLeadPath + playlistFolder + playlistFileName);
                    thisSet.getUSBPlaylist().writeContents(usbPlaylistFile);
                    LOG.log(Level.INFO, "Final Playlist: {0}", usbPlaylistFile.getAbsolutePath());
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "File Transfer Error", e);
                    // Setting the error flag here stops the track loop below before it copies
                    // anything, and it also ends the outer loop. abortTransfer() then changes the
                    // status just set to IDLE into CANCELED.
                    panel.setError(true);
                    String err = e.toString();
                    err = err.substring(err.lastIndexOf(":")+1, err.length());
                    String msg = "Could not transfer the Playlist file\n The following Error occured: \n\n"+err;
                    JOptionPane.showMessageDialog(panel.getParent(), msg,
                            "File Transfer Error", JOptionPane.WARNING_MESSAGE);
                    panel.getTransferStatus().setText(TransferPanel.STATUS_IDLE);
                    panel.getTransferStatus().setBackground(Color.GREEN);
                    abortTransfer();
                }
            }

            try {
                ArrayList<Track> tracks = thisSet.getComputerPlaylist().getTracks();

                // Track n of the computer playlist is paired with track n of the USB playlist, so
                // both lists must be the same length and in the same order.
                for (int n = 0; n < tracks.size() && !panel.getError(); n++) {
                    current++;
                    //  See If We Must Prepend The Playlist Path
                    String music = thisSet.getComputerPlaylist().getSource().getParentFile().getAbsolutePath() + File.separator;
                    String testTrack = tracks.get(n).getTrackFile();
                    // An entry containing a colon (such as a drive letter) or starting with the
                    // separator is used as it stands. Any other entry is resolved against the
                    // playlist's own folder, so "Album/song.mp3" becomes "<playlist
                    // folder>/Album/song.mp3".
                    if (testTrack.contains(":")) music = "";
                    if (testTrack.startsWith(File.separator)) music = "";
                    //  And Copy The Track
                    File srcFile = PlaylistUtility.getFilteredTrackFile(music + tracks.get(n).getTrackFile());
                    File destFile;
                    if (noWPL) {
                        destFile = PlaylistUtility.getFilteredTrackFile(usbLeadPath +
                            thisSet.getUSBPlaylist().getTracks().get(n).getTrackFile());
                    } else {
                        destFile = PlaylistUtility.getFilteredTrackFile(usbLeadPath + playlistFolder +
                            thisSet.getUSBPlaylist().getTracks().get(n).getTrackFile());
                    }
                    LOG.log(Level.INFO, "Destination File = {0}", destFile);
                    // When the skip-synced option is selected, an existing destination file is
                    // left in place and still counts as progress.
                    if(destFile.exists() && panel.getSkipSyncedFiles().isSelected()){
                        LOG.info("File Exists");
                    } else {
                        FileUtility.copyFile(srcFile, destFile);
                    }
                    item.increment();
                }

            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Track Copy Error", e);
                // Any copy failure ends the whole transfer rather than only this playlist.
                panel.setError(true);
                String err = e.toString();
                err = err.substring(err.lastIndexOf(":")+1, err.length());
                String msg = "Could not copy a track - Operation Canceled\n"
                        + "The following Error occured: \n\n"+err;
                JOptionPane.showMessageDialog(panel.getParent(), msg,
                        "Track Copy Error", JOptionPane.WARNING_MESSAGE);
                abortTransfer();
            }
        }

        // Runs whether or not the transfer was aborted, after every loop has ended.
        current++;

        if (!panel.getError()) {
            panel.getTransferStatus().setText("     Done");
            JOptionPane.showMessageDialog(panel.getParent(), "Transfer Completed", "Sync Playlist", JOptionPane.INFORMATION_MESSAGE);
            panel.getTransferStatus().setText(TransferPanel.STATUS_IDLE);
            panel.getTransferStatus().setBackground(Color.GREEN);
        }

        // These steps always run, so the panel leaves the copying state and records that this
        // activity is done, even after an abort. After an abort, the status keeps the CANCELED
        // text set by abortTransfer().
        removeAbortListener();
        panel.setTransferActivityDone(true);
        panel.setCopyState(false);

        LOG.info("Transfer Run Done");
    }

    /**
     * Reset some things if the transfer is stopped mid-flight.
     */
    public void abortTransfer() {
        // Can be called from the abort button on the event thread, or from run() after a failure.
        // run() does not stop at once; it sees the flag at its next check and then falls through
        // to its cleanup. Calling this more than once only repeats the same settings.
        removeAbortListener();
        panel.setError(true);
        panel.getTransferStatus().setText(TransferPanel.STATUS_ABORT);
        panel.getTransferStatus().setBackground(Color.GREEN);
        panel.setCopyState(false);
        LOG.info("Transfer Aborted");
    }

    private void addAbortListener() {
        panel.getAbortButton().addActionListener(abortListener);
    }

    private void removeAbortListener() {
        // Removes the listener only if it is still registered, so this is harmless when called
        // after an abort has already removed it.
        for (ActionListener listener : panel.getAbortButton().getActionListeners()) {
            if (listener == abortListener) {
                panel.getAbortButton().removeActionListener(abortListener);
            }
        }
    }

    /**
     * Triggers the abort process.
     */
    private class TransferingAbortListener implements ActionListener {

        /**
         * Registered for the length of run(), so the abort button stops only this activity.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            abortTransfer();
        }
    }

    /**
     * Shows the removed entries in a scrollable, copyable dialog and returns the index of the
     * chosen option: 0 Continue, 1 Skip Playlist, 2 Abort Transfer. It returns -1 if the dialog is
     * closed.
     */
    private int showRemoved(String playlist, ArrayList<Track> removed) {
        String[] options = {"Continue", "Skip Playlist", "Abort Transfer"};
        //  Build the GUI Component
        JPanel removedPanel = new JPanel();
        removedPanel.setLayout(new GridBagLayout());
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setLineWrap(true);
        JLabel copyLabel = new JLabel();
        GradientButton copyButton = new GradientButton("   Copy   ", ManagePanel.COLOR_MANAGE, ManagePanel.FADE_MANAGE);
        // Selects all the text and copies it to the system clipboard, then confirms in the label
        // beside the button.
        copyButton.addActionListener((event) -> {
            area.selectAll();
            area.copy();
            copyLabel.setText("Copied to Clipboard");
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(copyButton, new GBC(0,0).setInsets(4));
        buttonPanel.add(copyLabel, new GBC(1,0).setInsets(4));

        area.append("Unsupported Tracks in Playlist: "+ playlist);
        area.append("\n\nThe following tracks have been removed from Destination Playlist:\n\n");
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Track r: removed) {
            if (!first) builder.append("\n\n");
            first = false;
            builder.append("At Line ");
            builder.append(r.getLineNumber());
            builder.append(":\n");
            builder.append(r.getEntry());
        }
        // The same list is logged as a warning, so it is kept even after the dialog is closed.
        LOG.warning(builder.toString());
        area.append(builder.toString());

        // The fixed preferred size keeps the dialog at 600 by 300 pixels however long the list is.
        // Longer text scrolls.
        JScrollPane scroll =  new JScrollPane(area) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(600,300);
            }
        };
        removedPanel.add(scroll,new GBC(0,0).setInsets(2).setFill(GridBagConstraints.BOTH).setWeight(100,100));
        removedPanel.add(buttonPanel, new GBC(0,1).setInsets(4));

        final int result = JOptionPane.showOptionDialog(panel.getParent(),
                removedPanel,
                "Removed Items",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                0
        );
        return result;
    }

    /**
     * Show details about the Missing Items.
     *
     * @param set PlaylistSet built from Playlist.
     * @return if transfer is to Continue Or Abort Transfer
     */
    private int missingDetails(PlaylistSet set) {
        // Builds a dialog listing the error text for each missing track, with a Copy button, and
        // returns 0 for Continue, 1 for Abort Transfer, or -1 if the dialog is closed.
        String title = set.getComputerPlaylist().getTitle().getFilteredTitle();
        String playlistPath = set.getComputerPlaylist().getSource().getAbsolutePath();
        ArrayList<MissingTrack> missingTracks = set.getMissing();

        //  Build the GUI Component
        JPanel missingPanel = new JPanel();
        missingPanel.setLayout(new GridBagLayout());
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setLineWrap(true);
        JLabel copyLabel = new JLabel();
        GradientButton copyButton = new GradientButton("   Copy   ", ManagePanel.COLOR_MANAGE, ManagePanel.FADE_MANAGE);
        copyButton.addActionListener((event) -> {
            area.selectAll();
            area.copy();
            copyLabel.setText("Copied to Clipboard");
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(copyButton, new GBC(0,0).setInsets(4));
        buttonPanel.add(copyLabel, new GBC(1,0).setInsets(4));

        area.append("=== Error in Playlist:" +  title + " ===");
        area.append("\n"+ playlistPath);
        area.append("\n\nThe Following Tracks Could Not Be Found:");
        // Each missing track adds one line with its error text, in list order.
        for (int i = 0; i < missingTracks.size(); i++) {
            MissingTrack missing = missingTracks.get(i);
            area.append("\n");
            area.append(missing.getError());
        }

        // Uses the same fixed 600 by 300 size as the removed-tracks dialog, so a long list
        // scrolls.
        JScrollPane scroll =  new JScrollPane(area) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(600,300);
            }
        };
        missingPanel.add(scroll,new GBC(0,0).setInsets(2).setFill(GridBagConstraints.BOTH).setWeight(100,100));
        missingPanel.add(buttonPanel, new GBC(0,1).setInsets(4));

        String[] options = {"Continue", "Abort Transfer"};

        // The caller aborts only on NO_OPTION (index 1). Continue and closing the dialog both
        // leave the playlist skipped without aborting.
        int result = JOptionPane.showOptionDialog(panel.getParent(),
                missingPanel,
                "Details",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                0
        );
        return result;
    }

}
