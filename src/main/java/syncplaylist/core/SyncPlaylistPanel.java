/*
 * Builds the main transfer screen, where the user picks a destination, adds playlist files and
 * starts a transfer, with an overview text and the TransferPanel settings below. The constructor
 * fills a shared Properties object from the app-data folder before it creates TransferPanel and
 * the folder field, because both read their starting values from it. Button listeners hand work to
 * the chooser utilities, the AddedList, TransferPanel or the frame's card switch. Before each
 * transfer, and on restore, the folder text and transfer settings are written back into the same
 * Properties and saved to disk.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import syncplaylist.DonateButton;
import syncplaylist.FileTextField;
import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistErrorPanel;
import syncplaylist.error.PlaylistErrorSet;
import syncplaylist.error.PlaylistException;
import syncplaylist.playlist.Playlist;

public class SyncPlaylistPanel extends JPanel{

    private static final boolean LOG_ON = true;
    private final static Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    public static final String DEFAULT_USB_FOLDER = "USB Music";
    
    public static final String MY_MUSIC = "Music";
    public static final String MY_PLAYLIST = "Playlists";
    public static final float TEXT_SIZE = 12f;
    private static final float BUTTON_SIZE = 14f;
    private static final float LABEL_SIZE = 14f;
    private static final float TYPE_SIZE = 14f;
    /**
     * The left colour and fade go to the three step buttons (Add Playlist, Select Destination,
     * Start Transfer); the right pair goes to the helper buttons Clear and Manage.
     */
    public static final Color COLOR_ACTION_LEFT = new Color(19, 232, 131);
    public static final float FADE_ACTION_LEFT = 0.6f;
    public static final Color COLOR_ACTION_RIGHT = new Color(15, 200, 225);
    public static final float FADE_ACTION_RIGHT = 0.6f;
    private final SyncFrame frame;
    private final ChoosePlaylistUtility choosePlaylistUtility;
    private final ChooseDestinationUtility chooseDestinationUtility;
    public final ArrayList<File> searchedLocations;
    
    /**
     * Order matters here: userData must be loaded before TransferPanel and the folder field read
     * it, and init runs last because it lays out the components built above.
     */
    public SyncPlaylistPanel(SyncFrame frame){
        this.frame = frame;
        searchedLocations = new ArrayList<>();
        
        /* first init all components*/
        loadUserData();
        // TransferPanel takes its saved settings from userData, so loadUserData has to stay ahead
        // of this line.
        transferPanel = new TransferPanel(this);
        transferPanel.loadUserSettings(userData);
        
        selectPlaylist = new GradientButton(" Add Playlist ", COLOR_ACTION_LEFT, FADE_ACTION_LEFT);
        selectPlaylist.setFontSize(BUTTON_SIZE);
        
        clearPlaylists = new GradientButton(" Clear ", COLOR_ACTION_RIGHT, FADE_ACTION_RIGHT);
        clearPlaylists.setFontSize(BUTTON_SIZE);
        
        selectDestination = new GradientButton(" Select Destination ", COLOR_ACTION_LEFT, FADE_ACTION_LEFT);
        selectDestination.setFontSize(BUTTON_SIZE);
        
        manageButton = new GradientButton(" Manage ", COLOR_ACTION_RIGHT, FADE_ACTION_RIGHT);
        manageButton.setFontSize(BUTTON_SIZE);
        
        startSync = new GradientButton(" Start Transfer ", COLOR_ACTION_LEFT, FADE_ACTION_LEFT);
        startSync.setFontSize(BUTTON_SIZE);
        
        usbFolder = new FileTextField(10);
        usbFolder.setFont(usbFolder.getFont().deriveFont(TEXT_SIZE));
        // Null when no settings file was read or the key was never saved, in which case the
        // default folder name is shown.
        String usbUserFolder = userData.getProperty(DESTINATION_FOLDER);
        if(usbUserFolder == null) {
            usbFolder.setText(DEFAULT_USB_FOLDER);
        } else {
            usbFolder.setText(usbUserFolder);
        }
        
        playlistList = new AddedList(frame);
        playlistScroll = new JScrollPane(playlistList);
        playlistScroll.setBorder(BorderFactory.createEmptyBorder());
        playlistScroll.setBackground(Color.WHITE);
        // Scrolling moves 10 pixels per unit step on both axes, so a long list of playlists does
        // not crawl.
        playlistScroll.getVerticalScrollBar().setUnitIncrement(10);
        playlistScroll.getHorizontalScrollBar().setUnitIncrement(10);
        
        playlistArea = new JPanel();
        playlistArea.setBackground(Color.WHITE);
        playlistArea.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLoweredSoftBevelBorder(), "   Playlists To Transfer   "));
        playlistArea.setLayout(new GridBagLayout());
        
        playlistArea.add(playlistScroll, new GBC(0,0).setFill(GBC.BOTH)
                .setWeight(100d, 100d));
       
        // Filled only by setDestinationLocation; init makes it read-only, so the user cannot type
        // a destination.
        destinationField = new JTextField(30);
        destinationField.setFont( destinationField.getFont().deriveFont(TEXT_SIZE));
        
        /* config user actions */
        choosePlaylistUtility = new ChoosePlaylistUtility(frame);
        selectPlaylist.addActionListener(event -> {
            choosePlaylistUtility.showChooser();
        });
             
       chooseDestinationUtility = new ChooseDestinationUtility(frame);
        selectDestination.addActionListener(event ->{
            chooseDestinationUtility.chooseAction();
        }); 
        
        startSync.addActionListener(event ->{
                startSyncAction();
        });
        
        manageButton.addActionListener(event ->{
                manageAction();
        });
        
       // Clear empties the added list at once, with no confirmation dialog.
       clearPlaylists.addActionListener(event ->{
           playlistList.clear();
       });
        /* define layout */
        init(frame.donateButton);
    }
    
    /**
     * Builds the nested sub-panels and places every component on this panel's GridBagLayout, one
     * row per step, with the overview and the transfer settings below them. The donate button may
     * be null, in which case donatePanel stays empty but still takes its grid cell.
     */
    private void init(DonateButton donateButton){
        Border usbEmpty = new EmptyBorder(0,3,0,0);
        // The bevel stays as the outer border and the empty border adds a 3-pixel left inset, so
        // the folder text does not touch the bevel edge.
        Border usbBorder = new CompoundBorder(BorderFactory.createLoweredBevelBorder(), usbEmpty);
        usbFolder.setBorder(usbBorder);
       
        JPanel usbFolderPanel = new JPanel();
        usbFolderPanel.setLayout(new GridBagLayout());
        usbFolderPanel.add(new JLabel("in \\ "), 
                new GBC(0, 0));
        usbFolderPanel.add(usbFolder, 
                new GBC(1, 0).setFill(GBC.BOTH).setWeight(100, 0));
        usbFolderPanel.add(new JLabel(" Folder"), new GBC(2, 0));
        
        String overview = "SyncPlaylist is designed to correctly transfer working Playlists (and Media) " +
                "used by common media players to a USB Drive. SyncPlaylist supports " +
                "M3U, M3U8, WPL and ZPL Formats" + "\n\n" +
                "Use the default settings to Transfer a Playlist in three easy steps or modify " +
                "the Transfer Configuration before selecting Start Transfer. " +
                "Note: Not all Write Playlist As Formats work in all playback devices. Test each." + "\n\n" +
                "SyncPlaylist can also put the tracks of Playlists into Ordered Playlist Folders " + 
                "for use in many automobiles that don\'t recognize playlists. This option works best " + 
                "with a blank folder in the destination and the Skip Playlist Files option.";
        
        JTextArea overviewArea = new JTextArea(40,40);
        overviewArea.setWrapStyleWord(true);
        overviewArea.setLineWrap(true);
        overviewArea.setEditable(false);
        // Using the panel's background makes the read-only text area look like a label instead of
        // an input box.
        overviewArea.setBackground(getBackground());
        overviewArea.append(overview);
       
        JPanel donatePanel = new JPanel();
        if(donateButton != null) donatePanel.add(donateButton);
        
        JPanel overviewPanel = new JPanel();
        overviewPanel.setLayout(new GridBagLayout());
        overviewPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLUE), "SyncPlaylist - Overview" ));
        overviewPanel.add(overviewArea, new GBC(0,0).setInsets(2).setWeight(100, 0).setFill(GBC.BOTH));
        overviewPanel.add(donatePanel, new GBC(0,1).setInsets(2).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER));
        
        // Each format name is coloured with its Playlist colour and placed in a two-row grid: M3U
        // - M3U8 on top, WPL - ZPL underneath.
        JLabel m3uLabel = new JLabel(Playlist.M3U.toUpperCase());
        m3uLabel.setFont(m3uLabel.getFont().deriveFont(LABEL_SIZE));
        m3uLabel.setForeground(Playlist.COLOR_M3U);
        JLabel dashOneLabel = new JLabel(" - ");
        dashOneLabel.setFont(dashOneLabel.getFont().deriveFont(LABEL_SIZE));
        JLabel m3u8Label = new JLabel(Playlist.M3U8.toUpperCase());
        m3u8Label.setFont(m3uLabel.getFont().deriveFont(LABEL_SIZE));
        m3u8Label.setForeground(Playlist.COLOR_M3U8);
        JLabel wplLabel = new JLabel(Playlist.WPL.toUpperCase());
        wplLabel.setFont(wplLabel.getFont().deriveFont(LABEL_SIZE));
        wplLabel.setForeground(Playlist.COLOR_WPL);
        JLabel dashTwoLabel = new JLabel(" - ");
        dashTwoLabel.setFont(dashTwoLabel.getFont().deriveFont(LABEL_SIZE));
        JLabel zplLabel = new JLabel(Playlist.ZPL.toUpperCase());
        zplLabel.setFont(zplLabel.getFont().deriveFont(LABEL_SIZE));
        zplLabel.setForeground(Playlist.COLOR_ZPL);
        JPanel typePanel = new JPanel();
        typePanel.setLayout(new GridBagLayout());
        typePanel.add(m3uLabel,new GBC(0,0));
        typePanel.add(dashOneLabel,new GBC(1,0));
        typePanel.add(m3u8Label,new GBC(2,0));
        typePanel.add(wplLabel,new GBC(0,1));
        typePanel.add(dashTwoLabel,new GBC(1,1));
        typePanel.add(zplLabel,new GBC(2,1));
        
        JPanel selectButtonPanel = new JPanel();
        selectButtonPanel.setLayout(new GridBagLayout());
        selectButtonPanel.add(selectPlaylist,new GBC(0,0).setInsets(2, 0, 2, 0).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(100, 0));
        selectButtonPanel.add(typePanel, new GBC(0,1).setInsets(2, 0, 2, 0));
        
        destinationField.setBorder(BorderFactory.createLoweredBevelBorder());
        destinationField.setEditable(false);
        destinationField.setBackground(Color.WHITE);
        
        JLabel stepOneLabel = new JLabel("Step 1 -");
        stepOneLabel.setFont(stepOneLabel.getFont().deriveFont(LABEL_SIZE));
        JLabel stepTwoLabel = new JLabel("Step 2 -");
        stepTwoLabel.setFont(stepTwoLabel.getFont().deriveFont(LABEL_SIZE));
        JLabel stepThreeLabel = new JLabel("Step 3 -");
        stepThreeLabel.setFont(stepThreeLabel.getFont().deriveFont(LABEL_SIZE));
        
        setLayout(new GridBagLayout());
        add(stepOneLabel, new GBC(0, 1, 1, 1).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10, 10, 10, 0));
        add(selectDestination, new GBC(1, 1, 1, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10, 10, 10, 0));
        // The destination field and the folder panel share the row's spare width with weights 70
        // and 30.
        add(destinationField, new GBC(2, 1, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(70, 0).setInsets(10, 5, 10, 2));
        add(usbFolderPanel, new GBC(4, 1, 1, 1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(30, 0).setInsets(10, 0, 10, 10));
        add(manageButton, new GBC(5, 1).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(3, 0, 5, 10));
        
        add(stepTwoLabel, new GBC(0, 2).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10, 10, 10, 0));
        add(selectButtonPanel, new GBC(1, 2).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10, 10, 10, 0));
        add(playlistArea, new GBC(2, 2, 3, 1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(100, 100).setInsets(10,5,10,10));
        add(clearPlaylists, new GBC(5, 2).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10,0,10,10));

        add(stepThreeLabel, new GBC(0, 3).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(10, 10, 10, 0));
        add(startSync, new GBC(1, 3).setFill(GBC.HORIZONTAL).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(5, 10, 5, 0));
        add(overviewPanel, new GBC(3, 3, 3, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(100, 10).setInsets(10, 10, 10, 10));
        add(transferPanel, new GBC(0, 4, 3, 1).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0).setInsets(5, 10, 10, 10));

    }  
    
    /**
     * Manage needs a destination; without one the user gets a message and the card stays as it is.
     */
    private void manageAction(){
        if(getDestinationLocation() == null){
            JOptionPane.showMessageDialog(frame, "Select A Destination To Manage");
        } else {
            frame.setCard(SyncFrame.CARD_MANAGE);
        }
    }
    
    /**
     * Puts focus on the Step 1 button so keyboard users start at the first step.
     */
    public void setButtonFocus(){
        selectDestination.requestFocus();
    }
    
    /**
     * Reads appData/SyncPlaylist/UserData.prop into userData. A missing file throws an IOException
     * that is only logged, and a null appData is logged as well; either way userData stays empty
     * and callers fall back to their defaults.
     */
    private void loadUserData(){
        try {
            String appData = SyncFrame.appData;
            if(appData != null){
                File data = new File(appData + File.separator + USER_DATA_FOLDER 
                        + File.separator + USER_DATA_FILE);
                try (FileInputStream fis = new FileInputStream(data)) {
                    userData.load(fis);
                }
            } else {
                LOG.info("appData is null");
            }
        } catch (IOException ex) {
            LOG.log(Level.INFO,"Unable To Load User Data", ex);
        }
    }
   
    /**
     * Writes userData to the same path loadUserData reads. mkdir creates only the SyncPlaylist
     * level, so if appData itself does not exist the stream fails and the IOException is logged
     * rather than thrown. store replaces the whole file each time.
     */
    public void saveUserData(){ 
        try {
            String appData = SyncFrame.appData;
            if(appData != null){
                File folder = new File(appData + File.separator + USER_DATA_FOLDER);
                if(!folder.exists()) folder.mkdir();
                File data = new File(folder.getAbsoluteFile() + File.separator + USER_DATA_FILE);
                try (FileOutputStream fis = new FileOutputStream(data)) {
                    userData.store(fis, "UserData");
                }
            } else {
                LOG.info("appData is null");
            }
        } catch (IOException ex) {
            LOG.log(Level.INFO,"Unable To Save User Data", ex);
        }
            
    }
    
    /**
     * Returns the live Properties object, so a caller's changes are included in the next
     * saveUserData.
     */
    public Properties getUserData(){
        return userData;
    }
    
    /**
     * Resets the folder name and the transfer settings to defaults, copies them into userData and
     * saves straight away, so the defaults survive a restart.
     */
    public void restoreAction(){
        usbFolder.setText(DEFAULT_USB_FOLDER);
        userData.setProperty(DESTINATION_FOLDER, usbFolder.getText());
        transferPanel.setDefaults();
        transferPanel.setUserSettings(userData);
        saveUserData();
    }
    
    /**
     * The leading space exists only in the displayed text; destinationLocation keeps the value as
     * given. Passing null clears the field and makes Manage refuse to open.
     */
    public void setDestinationLocation(String location){
        destinationLocation = location;
        if(destinationLocation != null){
            destinationField.setText(" " + destinationLocation);
        } else{
            destinationField.setText("");
        }
    }
    
    /**
     * Each file is added on its own, so one bad playlist does not stop the rest; every failure is
     * gathered and shown together in a single warning dialog. Returns true if any file failed, and
     * false for a null or empty array, in which case no dialog appears.
     */
    public boolean addPlaylists(File[] files){
        boolean error = false;
        ArrayList<PlaylistErrorSet> errorList = new ArrayList<>();
        if(files != null){
            for(File file : files){
               try{
                   playlistList.addItem(file);
               } catch(PlaylistException ex){
                   errorList.add(new PlaylistErrorSet(file, ex.getMessage()));
               }
            }
        }
        if(!errorList.isEmpty()){
            error = true;
            // The dialog's parent is Main.syncFrame, not the frame passed to the constructor.
            JOptionPane.showMessageDialog(Main.syncFrame,
                    new PlaylistErrorPanel(errorList), "Playlist Read Errors", JOptionPane.WARNING_MESSAGE);
        }
        return error;
        
    }
    
    /**
     * Settings are saved before the transfer begins, so they persist whatever the transfer does.
     * The folder property is read from the raw field text; getUSBFolder trims the field only
     * afterwards, so the saved value keeps any spaces the user typed.
     */
    private void startSyncAction(){
        userData.setProperty(DESTINATION_FOLDER, usbFolder.getText());
        transferPanel.setUserSettings(userData);
        saveUserData();
        LOG.info("Begin Transfer");
        transferPanel.beginTransfer(playlistList, 
                getDestinationLocation(), getUSBFolder());  
    }
    
    /**
     * Turns all five buttons on or off together; the folder field and the playlist list are not
     * changed.
     */
    public void setEnableButtons(boolean state){
        selectPlaylist.setEnabled(state);
        selectDestination.setEnabled(state);
        startSync.setEnabled(state);
        manageButton.setEnabled(state);
        clearPlaylists.setEnabled(state);
    }
    
    /**
     * Removes at most one trailing separator, so on Windows "E:\" becomes "E:" and "E:\\" becomes
     * "E:\". Null is returned unchanged.
     */
    public String getDestinationLocation(){
        if(destinationLocation == null) return null;
        String destination = destinationLocation;
        if(destination.endsWith(File.separator))
            destination = destination.substring(0, destination.length() -1);
        return destination;
    }
    
    /**
     * Normalises the folder name in two reversed passes and writes the result back into the field.
     * Only the space character counts as white space, so tabs are kept. Example with backslash
     * separators: "  \Music\Car  " loses its trailing spaces in the first pass, giving "raC\cisuM\
     * " reversed; the second pass skips the leading spaces and backslash, giving "Music\Car", and
     * the method returns "\Music\Car". Trailing separators are not removed.
     */
    public String getUSBFolder() {
        String text = usbFolder.getText();
        //trim trailing spaces, building the text reversed
        StringBuilder folder = new StringBuilder();
        boolean whiteSpace = true;
        for (int i = text.length() - 1; i >= 0; i--) {
            char cp = text.charAt(i);
            // Once the first kept character is seen, every remaining character is copied, so inner
            // spaces survive.
            if (!whiteSpace) {
                folder.append(cp);
            } else {
                if (cp != 32) {
                    whiteSpace = false;
                    folder.append(cp);
                }
            }
        }
        text = folder.toString();
        //trim leading spaces and separators, restoring the original order
        folder = new StringBuilder();
        whiteSpace = true;
        for (int i = text.length() - 1; i >= 0; i--) {
            char cp = text.charAt(i);
            if (!whiteSpace) {
                folder.append(cp);
            } else {
                // Only leading characters are checked against File.separatorChar, so the returned
                // path never begins with a doubled separator.
                if (cp != 32 && cp != File.separatorChar) {
                    whiteSpace = false;
                    folder.append(cp);                  
                }
            }
        }
        text = folder.toString();
        usbFolder.setText(text);
        
        
        //get usb Folder
        if(text.isEmpty()) return "";
        return File.separator + text; 
    }
    
    /**
     * Null until a destination is chosen; getDestinationLocation and manageAction both test for
     * that.
     */
    private String destinationLocation = null;
       
    private final GradientButton selectPlaylist;
    private final GradientButton clearPlaylists;
    private final GradientButton selectDestination;
    private final GradientButton manageButton;
    private final GradientButton startSync;
    private final JPanel playlistArea;
    private final AddedList playlistList; 
    private final JScrollPane playlistScroll;
    private final JTextField destinationField;
    /**
     * Public and not final, so other classes can reach the settings panel directly.
     */
    public TransferPanel transferPanel;
    private final FileTextField usbFolder;
    
    /**
     * Created with the field declaration, so it already exists when the constructor calls
     * loadUserData.
     */
    private final Properties userData = new Properties();
    public static final String USER_DATA_FOLDER = "SyncPlaylist";
    public static final String USER_DATA_FILE = "UserData.prop";
    /**
     * Property key under which the folder field's text is saved and read back at start-up.
     */
    public static final String DESTINATION_FOLDER = "Destination_Folder";
    public static final String DESTINATION_ROOT = "Destination_Root";
    public static final String PLAYLIST_FOLDER = "Playlist_Folder";
}
