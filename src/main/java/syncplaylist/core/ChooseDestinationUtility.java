/*
 * Lets the user pick a sync destination through one dialog, either as a drive chosen in
 * SelectDrivePanel or as a folder picked with a directory chooser. Either result becomes the
 * destination location of the frame's syncPlaylistPanel. A browsed folder is also saved under the
 * Destination_Root user property, so the next browse starts there.
 */
package syncplaylist.core;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;

public class ChooseDestinationUtility {

    /**
     * Turn on log info messages
     */
    private static final boolean LOG_ON = true;

    /**
     * Global logger
     */
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    private final SyncFrame frame;

    public ChooseDestinationUtility(SyncFrame frame) {
        this.frame = frame;
    }

    public void chooseAction() {
        SelectDrivePanel driveChoicePanel = new SelectDrivePanel();
        String[] choices;
        if (driveChoicePanel.hasDrives()) {
            // With drives, index 0 is Ok and 1 is Browse; without drives, index 0 is Browse, so
            // the same index means different actions below.
            choices = new String[]{"Ok", "Browse", "Cancel"};
        } else {
            choices = new String[]{"Browse", "Cancel"};
        }

        // Returns the index of the clicked choice, or -1 (CLOSED_OPTION) when the dialog is
        // closed, which matches no branch and does nothing.
        int choice = JOptionPane.showOptionDialog(frame, driveChoicePanel,
                "Select Destination",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, choices, 0);

        boolean usb = false;
        boolean browse = false;
        if (driveChoicePanel.hasDrives() && choice == 0) {
            usb = true;
        } else if (driveChoicePanel.hasDrives() && choice == 1) {
            browse = true;
        } else if (!driveChoicePanel.hasDrives() && choice == 0) {
            browse = true;
        }

        if (usb) {
            frame.syncPlaylistPanel.setDestinationLocation(driveChoicePanel.getSelectedDrive());
        } else if (browse) {
            JFileChooser chooser = new JFileChooser();

            // Attempt to set last directory from the properties file
            String destinationRoot = frame.syncPlaylistPanel.getUserData().getProperty(SyncPlaylistPanel.DESTINATION_ROOT);
            // The start folder falls back in order: saved Destination_Root, then
            // SyncFrame.myDocuments, then user.home. Each must exist and be a directory, or the
            // chooser's default folder is kept.
            boolean isSet = false;
            if (destinationRoot != null) {
                File root = new File(destinationRoot);
                if (root.exists() && root.isDirectory()) {
                    chooser.setCurrentDirectory(root);
                    isSet = true;
                }
            }
            if (!isSet) {
                String altDestination = SyncFrame.myDocuments;
                if (altDestination != null) {
                    File altRoot = new File(altDestination);
                    if (altRoot.exists() && altRoot.isDirectory()) {
                        chooser.setCurrentDirectory(altRoot);
                        isSet = true;
                    }
                }
            }
            if (!isSet) {
                String home = System.getProperty("user.home");
                if (home != null) {
                    File homeRoot = new File(home);
                    if (homeRoot.exists() && homeRoot.isDirectory()) {
                        chooser.setCurrentDirectory(homeRoot);
                        isSet = true;
                    }
                }
            }
            LOG.log(Level.INFO, "Browse Folder is Set = {0}", isSet);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            // Only Select continues; Cancel or closing the chooser leaves the destination
            // unchanged.
            int result = chooser.showDialog(Main.syncFrame, "Select");
            
            if (result == JFileChooser.APPROVE_OPTION) {
                // After the null and directory checks, a folder whose name equals getUSBFolder
                // without its leading separator is replaced by its parent. Picking the USB folder
                // itself therefore gives the same destination as picking the folder that holds it.
                File selection = chooser.getSelectedFile();
                if (selection == null) {
                    return;
                }
                // only directories (just in case)
                if (!selection.isDirectory()) {
                    return;
                }

                // Special Case if user selects a folder with USB folder name inside
                if (frame.syncPlaylistPanel.getUSBFolder().equals(File.separator + selection.getName())) {
                    // Use the parent of the USB folder
                    selection = selection.getParentFile();

                }
                // Update folder text field
                String destination = selection.getAbsolutePath();
                frame.syncPlaylistPanel.setDestinationLocation(destination);
                if (destination != null) {
                    // Saved only after a browse, never for a drive chosen with Ok.
                    frame.syncPlaylistPanel.getUserData().setProperty(SyncPlaylistPanel.DESTINATION_ROOT, destination);
                }
            }

        }
    }

}
