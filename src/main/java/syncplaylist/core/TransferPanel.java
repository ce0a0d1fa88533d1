/*
 * Builds the transfer settings panel, saves and restores its options through a Properties object,
 * and runs a transfer with an optional clean of the destination first. beginTransfer can start a
 * DeleteActivity thread and then a TransferActivity thread, each watched by its own Swing timer.
 * The timers poll the activities for current and target counts and update the label and progress
 * bar. The threads and timers coordinate through the shared deleting, error and done flags, which
 * the activities change through the public setters. setCopyState resets the panel and the parent's
 * buttons when copying ends.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.GBC;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.Playlist;

/**
 *
 * Handles User Settings for Playlist Transfers and
 * Copying of Files to the Transfer Location
 */
public class TransferPanel extends JPanel  {
   
    // Logging parameters
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    // Property Variables    
    public static final String USER_PLAYLIST_LOCATION = "user_playlist_location";
    public static final String USER_SKIP = "user_skip";
    public static final String USER_WRITE_AS = "user_write_as";
    public static final String USER_ORDERED = "user_ordered";
    public static final String USER_ORDERED_NO_WPL = "user_ordered_no_wpl";
    public static final String USER_DISABLE_NAME_CONVERT = "user_disable_name_convert";
    /**
     * Only the exact, case-sensitive text TRUE reads as selected, so any other stored value,
     * including "true", loads as unticked.
     */
    public static final String TRUE = "True";
    public static final String FALSE = "False";
    
    // Variables    
    public JTextField transferState = new JTextField(25);
    /**
     * Shared between threads and polled by the transfer monitor; while it is true, the transfer
     * monitor makes no updates and does not stop, leaving the bar to the delete monitor.
     */
    public volatile boolean deleting = false;
    public JLabel fileCount;
    /**
     * Reset to false by beginTransfer and set through setError; once it is true, both monitors
     * stop on their next tick without updating the display.
     */
    public volatile boolean error = false;
    public JCheckBox playlistLocation = 
            new JCheckBox("Save Playlist Folder inside Music Folder");
    public JCheckBox skipSyncedFiles = 
            new JCheckBox("Skip Tracks that have already been Transferred to Destination");
    public JCheckBox cleanBeforeSync = 
            new JCheckBox("Clean Destination Folder before Transferring");
    /**
     * The combo lists these items in array order, and the settings store the position in this list
     * (0 to 4), not the number each WriteAsItem was built with.
     */
    private static final WriteAsItem[] WRITE_AS_ITEMS = {
        new WriteAsItem(Playlist.TYPE_M3U),
        new WriteAsItem(Playlist.TYPE_M3U_WINDOWS),
        new WriteAsItem(Playlist.TYPE_M3U8),
        new WriteAsItem(Playlist.TYPE_WPL),
        new WriteAsItem(Playlist.TYPE_ZPL)};
    public JComboBox<WriteAsItem> writeAsCombo = new JComboBox<>(WRITE_AS_ITEMS);
    public JCheckBox createPlaylistFolder = 
            new JCheckBox("Create Ordered Playlist Folders and Include Playlist Files");
    public JCheckBox createPlaylistFolderNoWPL = 
            new JCheckBox("Create Ordered Playlist Folders and Skip Playlist Files");    
    public JCheckBox disableNameConvert = 
            new JCheckBox("Disable Name Conversion (May not work in Playback Device)");    
    public JButton abortButton = new JButton("Cancel"); 
    
    /**
     * Swing timers fire every 500 ms on the event thread, so the label and bar are updated there
     * rather than from the worker threads.
     */
    private Timer deleteActivityMonitor;
    public Timer transferActivityMonitor;
    private final JProgressBar progressBar;
    private DeleteActivity deletingFiles;
    private TransferActivity transferingFiles;
    /**
     * beginTransfer clears each flag when its activity starts, and setDeleteActivityDone or
     * setTransferActivityDone sets it; a monitor stops once its flag is true.
     */
    public boolean deleteActivityDone;
    public boolean transferActivityDone;
    /**
     * Rebuilt empty on every beginTransfer and filled by getFilesToDelete; its size becomes the
     * progress maximum while deleting.
     */
    private ArrayList<File> filesToDelete;

    // Pointers and CONSTANTS
    private final SyncPlaylistPanel parent;
    /**
     * Status texts for transferState; the constructor shows STATUS_IDLE on a green background.
     */
    public static final String STATUS_IDLE               = "        IDLE";
    public static final String STATUS_COPY               = "    COPYING";
    public static final String STATUS_ABORT              = "   CANCELED";
    public static final String STATUS_DELETE           = " DELETING";
    public static final String STATUS_ANALYZE  = " ANALYZING...";
    
    /**
     * Build the transfer configuration panel
     * @param parent
     */
    public TransferPanel(SyncPlaylistPanel parent) {
        // Instantiate Variables
        this.parent = parent;
        writeAsCombo.setSelectedIndex(0);
        
        // Navigation Panel
        Border c = BorderFactory.createLineBorder(Color.BLUE);
        Border titledBorder = BorderFactory.createTitledBorder(c, "Transfer Configuration");
        setBorder(titledBorder);  
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);  
        playlistLocation.setSelected(true);
        skipSyncedFiles.setSelected(true); // initial action
        skipSyncedFiles.setEnabled(true); // initial action
        
        // Set Action for cleanBeforeSync check box
        cleanBeforeSync.addActionListener((ActionEvent ev) -> {
            // While clean is ticked, the skip option is greyed out, but its ticked state is kept
            // and is still what gets saved.
            skipSyncedFiles.setEnabled(!cleanBeforeSync.isSelected());
        });
        // Programmatic setSelected does not fire ActionListeners, so this does not re-run the
        // listener above; skip stays enabled as set just before.
        cleanBeforeSync.setSelected(false);
        
        // Mutually Exclude Ordered and Ordered without WPL check boxes
        createPlaylistFolder.addActionListener((ActionEvent ev) -> {
            // Ticking either ordered-folder option clears the other, while unticking one leaves
            // the other unchanged, so both may be off but the user cannot leave both on.
            if (createPlaylistFolder.isSelected()) {
                createPlaylistFolderNoWPL.setSelected(false);
            }                
        });
        createPlaylistFolderNoWPL.addActionListener((ActionEvent ev) -> {
            if (createPlaylistFolderNoWPL.isSelected()) {
                createPlaylistFolder.setSelected(false);
            }           
        });
        
        // Transfer State Text Field
        transferState.setEditable(false);  
        transferState.setText(STATUS_IDLE);
        transferState.setBackground(Color.GREEN);
        Border b = BorderFactory.createLineBorder(Color.BLACK);
        transferState.setBorder(b);
        
        // Progress Bar
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setBorderPainted(true);
        fileCount = new JLabel("Not Transferring");
        
        JLabel writeAsLabel = 
                new JLabel("Note: Not all formats work in all playback devices. Test each.");        
        JPanel writeAsPanel = new JPanel();        
        c = BorderFactory.createLineBorder(Color.BLUE);
        writeAsPanel.setBorder(c);
        writeAsPanel.setLayout(new GridBagLayout());        
        writeAsPanel.add(
                new JLabel("Write Playlist As:"), new GBC(0, 0).setInsets(2, 2, 2, 6));
        writeAsPanel.add(
                writeAsCombo, new GBC(1, 0).setInsets(2).setAnchor(GBC.WEST)
                .setFill(GBC.HORIZONTAL).setWeight(100, 0));                
        writeAsPanel.add(
                writeAsLabel, new GBC(0, 1, 2, 1).setInsets(1));    
        
        // Rows 0 to 6 hold the options across all four columns, row 7 holds the status label and
        // field, row 8 the progress bar, and row 9 the file count with the Cancel button.
        add(writeAsPanel, new GBC(0, 0, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 1, 10));   
                
        add(playlistLocation, new GBC(0, 1, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 1, 10));   
        
        add(skipSyncedFiles, new GBC(0, 2, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 1, 10));  
        
        add(cleanBeforeSync, new GBC(0, 3, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 5, 10)); 
        
        add(createPlaylistFolder, new GBC(0, 4, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 5, 10)); 
        
        add(createPlaylistFolderNoWPL, new GBC(0, 5, 4, 1).setFill(GBC.HORIZONTAL)
                .setAnchor(GBC.EAST).setWeight(100, 100).setInsets(1, 10, 5, 10)); 
        
        add(disableNameConvert, new GBC(0, 6, 4, 1).setFill(GBC.HORIZONTAL)
                .setAnchor(GBC.EAST).setWeight(100, 100).setInsets(1, 10, 5, 10)); 
        
        add(new JLabel("STATUS:"), new GBC(0, 7, 1, 1).setFill(GBC.NONE).setAnchor(GBC.WEST)
                .setWeight(0, 0).setInsets(1, 10, 1, 1)); 
        
        add(transferState, new GBC(1, 7, 3, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST)
                .setWeight(100, 100).setInsets(1, 1, 1, 10)); 
        
        add(progressBar, new GBC(0, 8, 4, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST)
                .setWeight(100, 100).setInsets(1, 10, 1, 10));   
        
        add(fileCount, new GBC(0, 9, 2, 1).setFill(GBC.NONE).setAnchor(GBC.WEST)
                .setWeight(100, 100).setInsets(1, 10, 1, 10)); 
        
        add(abortButton, new GBC(2, 9, 1, 1).setFill(GBC.NONE).setAnchor(GBC.EAST)
                .setWeight(0, 0).setInsets(1, 10, 1, 10));            
    }
    
    /**
     * Set default settings for playlist transfers 
     */
    public void setDefaults() {
        playlistLocation.setSelected(true);
        skipSyncedFiles.setSelected(true);
        cleanBeforeSync.setSelected(false);
        writeAsCombo.setSelectedIndex(0);
        createPlaylistFolder.setSelected(false);
        createPlaylistFolderNoWPL.setSelected(false);
        disableNameConvert.setSelected(false);
        // Needed because the setSelected calls above do not trigger the clean listener; with clean
        // now unticked, this re-enables skip.
        skipSyncedFiles.setEnabled(!cleanBeforeSync.isSelected());
    }

    /**
     * Retrieve User Settings from stored Properties
     * @param userData 
     */
    public void loadUserSettings(Properties userData) {
        String userPlaylistLocation = userData.getProperty(USER_PLAYLIST_LOCATION);
        String userSkip = userData.getProperty(USER_SKIP);
        String writeAs = userData.getProperty(USER_WRITE_AS);
        String userOrdered = userData.getProperty(USER_ORDERED);    
        String userOrderedNoWPL = userData.getProperty(USER_ORDERED_NO_WPL);  
        String userDisableNameConvert = 
                userData.getProperty(USER_DISABLE_NAME_CONVERT);
        // Defaults are applied first, so a key missing from userData keeps its default while any
        // key present overrides it.
        setDefaults();
        
        // only override defaults for properties that are present
        if (userPlaylistLocation != null) {
            playlistLocation.setSelected(parseBool(userPlaylistLocation));
        }
        if (userSkip != null) {
            skipSyncedFiles.setSelected(parseBool(userSkip));
        }
        if (writeAs != null) {
            // A non-numeric value parses to 0 and selects the first item.
            writeAsCombo.setSelectedIndex(parseInt(writeAs));
        }
        if (userOrdered != null) {
            createPlaylistFolder.setSelected(parseBool(userOrdered));
        }
        if (userOrderedNoWPL != null) {
            createPlaylistFolderNoWPL.setSelected(parseBool(userOrderedNoWPL));
        }
        if (userDisableNameConvert != null) {
            disableNameConvert.setSelected(parseBool(userDisableNameConvert));
        }
    }    
    
    /**
     * Store User Settings in Saved Properties
     * @param userData 
     */
    public void setUserSettings(Properties userData) {
        // Every key is written on each save, so a later loadUserSettings restores the full set.
        userData.setProperty(USER_PLAYLIST_LOCATION, getBool(
                    playlistLocation.isSelected()));
        userData.setProperty(USER_SKIP, getBool(
                    skipSyncedFiles.isSelected()));
        int index = writeAsCombo.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected, which is saved as 0.
        if (index < 0) {
            index = 0;
        }
        userData.setProperty(USER_WRITE_AS, getInt(index));
        userData.setProperty(USER_ORDERED, getBool(
                    createPlaylistFolder.isSelected()));      
        userData.setProperty(USER_ORDERED_NO_WPL, getBool(
                    createPlaylistFolderNoWPL.isSelected()));
        userData.setProperty(USER_DISABLE_NAME_CONVERT, getBool(
                    disableNameConvert.isSelected()));
    }  
    
    /**
     * Returns true if String is equal to TRUE
     * @param str
     * @return 
     */
    private boolean parseBool(String str) {
        // The argument must be non-null; loadUserSettings checks this before each call.
        return str.equals(TRUE);
    }
    
    /**
     * Return TRUE if boolean is true
     * @param bool
     * @return FALSE, if boolean is false
     */
    private String getBool(boolean bool) {
        if (bool) {
            return TRUE;
        } else {
            return FALSE;
        }
    }
    
    /**
     * Return integer from String value, 0 if not a number
     * @param str
     * @return 
     */
    private int parseInt(String str) {
        // For example, "3" gives 3, while "abc" or "" throws NumberFormatException and leaves the
        // result at 0.
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            // No Action Necessary
        }
        return ret;
    }
    
    /**
     * Return String of Integer value passed
     * @param value
     * @return 
     */
    private String getInt(int value) {
        return String.valueOf(value);
    }

    /**
     * Begin file transfer to given destination, using given playlist 
     * that holds playlist analysis
     * 
     * @param playlistList 
     * @param destination
     * @param usbFolder 
     */    
    public void beginTransfer(AddedList playlistList, 
            String destination, String usbFolder) {
        // With no destination chosen, the user is prompted and nothing starts.
        if (destination == null) {
            JOptionPane.showMessageDialog(parent,
                    "First Select a Destination");
            return;
        }
        error = false; // reset
        // For example, destination "E:" with usbFolder "\USB Music" gives the lead path "E:\USB
        // Music\" for copies and the folder "E:\USB Music" for cleaning.
        String usbLeadPath = destination + usbFolder + File.separator;
        File destinationFolder = new File(destination + usbFolder);
        filesToDelete = new ArrayList<>();  
        // If clean Destination Folder is selected, 
        // delete all files in transfer directory (only if Default Folder)
        boolean enableDelete = false;
        // Cleaning is allowed only when the folder is exactly the separator plus "USB Music"; for
        // any other folder, a ticked clean just shows a notice.
        if (usbFolder.equals(File.separator + SyncPlaylistPanel.DEFAULT_USB_FOLDER)) {
            enableDelete = true;
        } else {
            if (cleanBeforeSync.isSelected()) {
                JOptionPane.showMessageDialog(parent, 
                        "Cleaning is only allowed for\nDefault USB Music Folder",
                        "Clean Before Transferring", JOptionPane.INFORMATION_MESSAGE);                
            }
        }
        // Deleting happens only when the folder exists, clean is ticked and the folder is the
        // default one; otherwise deleting is cleared so the transfer monitor can report at once.
        if (!destinationFolder.exists() || !cleanBeforeSync.isSelected() 
                || !enableDelete) {
            // Deleting Files Not Needed
            deleting = false;
        } else {            
            LOG.info("Activate Deleting Files");
            deleting = true; // activate
            // The list must be filled before the bar maximum is set from its size.
            getFilesToDelete(destinationFolder);
            progressBar.setMaximum(filesToDelete.size());  
            deletingFiles = new DeleteActivity(filesToDelete, this);                            
            // beginTransfer does not wait for the delete thread; the transfer thread starts
            // straight after it, and the transfer monitor holds back while deleting stays true.
            deleteActivityDone = false;
            new Thread(deletingFiles).start();
            deleteActivityMonitor = new Timer(500, new DeleteActivityAction());
            deleteActivityMonitor.setRepeats(true);
            deleteActivityMonitor.start();            
        } 
        // Now go transfer
        if (!error) { // do not perform if error occurred in delete
            LOG.info("Starting Transfer Activity");
            transferingFiles = 
                    new TransferActivity(playlistList, usbLeadPath, this);
            transferActivityDone = false;
            new Thread(transferingFiles).start();
            transferActivityMonitor = new Timer(500, new TransferActivityAction());
            transferActivityMonitor.setRepeats(true);
            transferActivityMonitor.start();           
        }
    }
  
    /**
     * Get Files in directory that need to be deleted, including sub-directories
     * @param dir 
     */
    public void getFilesToDelete(File dir) {
        // Passing false to getFiles lists hidden files too, so a folder that holds them can be
        // emptied and deleted.
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        File[] files = fileSystemView.getFiles(dir, false);
        for (File file : files) {
            if (file.isDirectory()) {
                // The recursion adds a subdirectory's contents before the subdirectory itself, so
                // each directory comes after its files in the list; dir itself is never added.
                getFilesToDelete(file);
            }
            filesToDelete.add(file);
        }
    }
    
    /**
     * Act on Copying boolean State
     * @param active 
     */
    public void setCopyState(boolean active) {
        // Passing true only disables the parent's buttons. Passing false also resets the count
        // text and bar and unticks clean, so cleaning must be chosen again for each transfer.
        if (active) {
            parent.setEnableButtons(false);
        } else {
            fileCount.setText("Not Transferring");   
            progressBar.setValue(0);
            parent.setEnableButtons(true);
            cleanBeforeSync.setSelected(false);
            skipSyncedFiles.setEnabled(true);
        }
    }

    /**
     * Update Current File Number and Total Files to Delete
     */
    private class DeleteActivityAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // The counts are read on every tick, even the last one, before the flags are checked.
            int current = deletingFiles.getCurrent();
            int target = deletingFiles.getTarget();
            if (!error && !deleteActivityDone) {
                fileCount.setText("Deleting File " + 
                        current + " of " + target);
                progressBar.setValue(current);
            }
            // Check for termination of any type
            if (deleteActivityDone || error) {
                // Checked after the update, so the tick that sees done or error only stops the
                // timer and leaves the last shown count.
                deleteActivityMonitor.stop();                
            }            
        }    
    }
    
    /**
     * Update Current Track Number and Total Playlist Tracks
     * and stop monitoring when the transfer is finished
     */
    private class TransferActivityAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            int current = transferingFiles.getCurrent();
            int target = transferingFiles.getTarget();
            // Check to make sure it is not in the process of clearing files
            if (!deleting) {
                if (!error && !transferActivityDone) {
                    // A current count past the target signals completion; for example, with target
                    // 10, current 11 shows "Copied 10 Trackes", while current 5 shows "Copying
                    // Track 5 of 10".
                    if (current > target) {
                        fileCount.setText("Copied " + target + " Trackes");
                    } else {
                        fileCount.setText("Copying Track " + current + " of " + target);
                    }
                    // With the maximum at target + 1, the bar is full only when current passes the
                    // target; for example, 11 of 11 is full, and 10 of 11 is not.
                    progressBar.setMaximum(target + 1);
                    progressBar.setValue(current);
                }
                // Check for termination of any type
                if (transferActivityDone || error) {
                    transferActivityMonitor.stop();                
                }
            }
        }    
    }
    
    /**
     * Switches the bar between the animated indeterminate mode and the normal value display.
     */
    public void setProgressIndeterminent(boolean state) {
        progressBar.setIndeterminate(state);
    }
    
    public JButton getAbortButton() {
        return abortButton;
    }
    
    /**
     * Accessors for the shared flags, widgets and timer that the monitors and activities rely on.
     */
    public boolean getError() {
        return error;
    }
    
    public void setError(boolean state) {
        error = state;
    }
    
    public boolean getDeleting() {
        return deleting;
    }
    
    public void setDeleting(boolean state) {
        deleting = state;
    }
    
    public JTextField getTransferStatus() {
        return transferState;
    }
    
    public JCheckBox getCreatePlaylistFolder() {
        return createPlaylistFolder;
    }

    public JCheckBox getCreatePlaylistFolderNoWPL() {
        return createPlaylistFolderNoWPL;
    }

    public JCheckBox getDisableNameConvert() {
        return disableNameConvert;
    }

    public JCheckBox getSkipSyncedFiles() {
        return skipSyncedFiles;
    }    

    public Timer getTransferActivityMonitor() {
        return transferActivityMonitor;
    }
 
    /**
     * Marks the transfer finished so the transfer monitor stops on its next tick once deleting is
     * false.
     */
    public void setTransferActivityDone(boolean state) {
        transferActivityDone = state;
    }
    
    /**
     * Marks the delete finished so the delete monitor stops on its next tick.
     */
    public void setDeleteActivityDone(boolean state) {
        deleteActivityDone = state;
    }
 }
