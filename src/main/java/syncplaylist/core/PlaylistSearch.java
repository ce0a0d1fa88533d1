/*
 * Searches every local-disk root for folders that directly hold playlist files, driving a
 * StatusDialog progress bar, and converts between folder lists and a single delimited string. run
 * makes two recursive passes with searchDirectory. The first only counts directories, which sizes
 * the progress step. The second collects each playlist's parent folder into locations, which is
 * then compared with foundLocations for a results message. The static helpers join and split
 * folder paths on FOLDER_DELIMITER and keep only folders that still contain a playlist.
 */
package syncplaylist.core;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.StatusDialog;
import syncplaylist.playlist.Playlist;

public class PlaylistSearch implements Runnable {

    private static final boolean LOG_ON = false;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    private static final String LOCAL_DISK = "Local Disk";
    /**
     * Checked only for first-level folders under a root, by path-element match, so "C:\Program
     * Files" is skipped but a nested "D:\Music\Windows" is still searched.
     */
    private static final String[] EXCLUDED_DIRECTORIES = {"Windows", "Program Files (x86)", "Program Files", "PerfLogs"};
    /**
     * Separates the folder paths in the stored list of playlist folders.
     */
    public static final String FOLDER_DELIMITER = "?";

    /**
     * Cleared at the start of run and refilled with the distinct playlist folders found; declared
     * volatile so a reader on another thread sees the replaced contents.
     */
    public volatile ArrayList<File> locations;
    /**
     * Only read, to tell previously known folders from new ones in the result tally.
     */
    private final ArrayList<File> foundLocations;
    private final StatusDialog dialog;
    private final File[] roots;

    /**
     * Directories visited in the current pass; after the counting pass it becomes the total used
     * to size the second pass's step.
     */
    private int count;
    /**
     * Number of visible, non-excluded top-level folders under the local-disk roots, set by
     * getComputerRoots and used to size the counting pass's step.
     */
    private int rootCount;
    private int step;

    public PlaylistSearch(StatusDialog dialog, ArrayList<File> locations, ArrayList<File> foundLocations, File[] roots) {
        this.dialog = dialog;
        this.foundLocations = foundLocations;
        this.locations = locations;
        this.roots = roots;
    }
    
     @Override
    public void run() {

        //Set Progress Bar to Determinant
        dialog.setIndeterminate(false);

        //Count the root directories
        rootCount = 0;
        locations.clear();
        final ArrayList<Path> parents = new ArrayList<>();

        final Path[] rts = getComputerRoots();

        //Count Total
        dialog.setMaximum();
        // getComputerRoots must run first, since it fills rootCount, which this step is derived
        // from.
        step = dialog.getStep(rootCount, 0.5f);
        count = 0;
        for (final Path root : rts) {         //Check to Cancel
            if (dialog.cancel) {
                break;
            }
            // Counting pass: countOnly is true, so no playlists are recorded and the progress bar
            // advances once per top-level folder.
            searchDirectory(root.toFile(), parents, true, true, false);
        }

        //Find Playlist Files
        step = dialog.getStep(count, 0.5f);
        // count is reset so the second pass can advance the bar once per directory, against a step
        // sized from the first pass's total.
        count = 0;
        for (final Path root : rts) {         //Check to Cancel
            if (dialog.cancel) {
                break;
            }
            searchDirectory(root.toFile(), parents, false, true, false);
        }

        //Add Folders to Set
        parents.forEach(path -> {
            locations.add(path.toFile());
        });

        //Tally Previous / Newly Found Locations
        int found = 0;
        // Example: five folders found, two already in foundLocations, gives existing 2 and
        // foundNew 3.
        for (final File file : locations) {
            if (foundLocations.contains(file)) {
                found++;
            }
        }
        final int existing = found;
        final int foundNew = locations.size() - found;

        //Close Dialog
        dialog.close();

        //Report Results
        SwingUtilities.invokeLater(()
                -> JOptionPane.showMessageDialog(
                        Main.syncFrame,
                        "Search Results:\n"
                        + existing + " Previouly Found Location(s)\n"
                        + foundNew + " Newly Found Location(s)",
                        "Playlist Search Results",
                        JOptionPane.INFORMATION_MESSAGE));
    }

    /**
     * Recursive walk. The isRoot/isFirst pair marks the first level below a root: the root call
     * passes isFirst false and isRoot true, so its children get isFirst true, and deeper calls get
     * false.
     */
    private void searchDirectory(final File dir, final ArrayList<Path> parents, final boolean countOnly, final boolean isRoot, boolean isFirst) {

        //Check to Cancel
        if (dialog.cancel) {
            return;
        }

        //Check if Directory
        if (!dir.isDirectory()) {
            return;
        }

        //On First Check for Excluded Folder
        if (isFirst) {
            // Exclusion and the counting pass's per-folder increment happen only at the first
            // level below a root.
            if (isExcludedFolder(dir)) {
                return;
            }
            //Update Progress Bar
            if (countOnly) {
                dialog.increment(step);
            }
        }
        isFirst = isRoot;

        //Go Through Files
        final File[] files = dir.listFiles();

        //Check Access
        if (files == null) {
            // listFiles returns null for unreadable folders; these are skipped rather than walked.
            return;
        }

        for (final File f : files) {
            // Hidden folders and hidden files are never searched.
            if (f.isDirectory() && !f.isHidden()) {
                searchDirectory(f, parents, countOnly, false, isFirst);
            } else if (!countOnly && f.isFile() && !f.isHidden()) {
                final Path path = f.toPath();

                //Check for Playlist
                if (Playlist.isPlaylistExtension(f)) {

                    //Get Parent Path & Add It
                    final Path parent = path.getParent();
                    // A folder holding several playlists is recorded only once, in the order first
                    // met.
                    if (!parents.contains(parent)) {
                        parents.add(parent);
                    }
                }
            }
        }

        //Update Progress Bar
        count++;
        // The search pass advances the bar for every directory; the counting pass only refreshes
        // the time estimate here.
        if (!countOnly) {
            dialog.increment(step);
        } else {

            //Update Estimated Time
            dialog.updateTime();
        }
    }
    
    /**
     * Keeps only roots that FileSystemView describes as "Local Disk" (case ignored). This drops
     * other kinds of drive, and it also counts their searchable top-level folders into rootCount.
     */
    private Path[] getComputerRoots() {
        final ArrayList<Path> paths = new ArrayList<>();

        final FileSystemView fsv = FileSystemView.getFileSystemView();
        for (final File root : roots) {

            final String description = fsv.getSystemTypeDescription(root);
            if (LOCAL_DISK.equalsIgnoreCase(description)) {
                paths.add(root.toPath());
                final File[] files = root.listFiles();
                if (files != null) {
                    for (final File f : files) {
                        if (f != null && f.isDirectory()
                                && !f.isHidden() && !isExcludedFolder(f)) {
                            rootCount++;
                        }
                    }
                }
            }

        }

        //Return the array of paths as Path[]
        return paths.toArray(new Path[paths.size()]);
    }

    private boolean isExcludedFolder(File dir) {
        for (final String excluded : EXCLUDED_DIRECTORIES) {
            // Path.endsWith compares whole name elements, so "Program Files" does not match a
            // folder named "My Program Files".
            if (dir.toPath().endsWith(excluded)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<File> getPreviousLocations(String playlistFolders) {
        final ArrayList<File> result = new ArrayList<>();
        if (playlistFolders == null) {
            return result;
        }
        // The delimiter is quoted because "?" is a regex quantifier; for example, "A?B" splits
        // into "A" and "B".
        final String[] paths = playlistFolders.split(Pattern.quote(FOLDER_DELIMITER));
        for (final String path : paths) {
            final File dir = new File(path);
            // Stored folders that no longer exist or no longer hold a playlist are dropped.
            if (isPlaylistFolder(dir)) {
                result.add(dir);
            }
        }
        return removeRedundantFolders(result);
    }

    /**
     * Reverse of getPreviousLocations: removes duplicates, drops folders without playlists, and
     * joins the rest with FOLDER_DELIMITER, with no leading or trailing delimiter; for an empty or
     * all-invalid list it returns "".
     */
    public static String setPlaylistFolders(ArrayList<File> playlistFolders) {
        final ArrayList<File> source = removeRedundantFolders(playlistFolders);
        boolean first = true;
        final StringBuilder builder = new StringBuilder();
        for (final File dir : source) {
            if (isPlaylistFolder(dir)) {
                if (!first) {
                    builder.append(FOLDER_DELIMITER);
                }
                first = false;
                builder.append(dir.toString());
            }
        }
        return builder.toString();
    }

    /**
     * True only when the folder directly contains a visible file with a playlist extension;
     * subfolders are not searched.
     */
    private static boolean isPlaylistFolder(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return false;
        }
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file != null && file.isFile() && !file.isHidden()) {
                    if (Playlist.isPlaylistExtension(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes duplicates by File.equals while keeping first-seen order.
     */
    private static ArrayList<File> removeRedundantFolders(ArrayList<File> source) {
        final ArrayList<File> result = new ArrayList<>();
        for (final File file : source) {
            if (!result.contains(file)) {
                result.add(file);
            }
        }
        return result;
    }
}
