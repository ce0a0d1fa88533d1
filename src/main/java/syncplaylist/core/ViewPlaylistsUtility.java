/*
 * Builds the frame's view card, which lists the playlist files found under the chosen destination
 * and lets the user play or inspect the selected one. showChooser must run first: it creates the
 * selection panel that the play and view handlers read, wires the three buttons, and switches to
 * the card only when playlists exist. Playing copies or rewrites the selected file into a randomly
 * named temporary file beside it, then hands that file to the operating system or an external
 * program. Each temporary file is tracked in a shared list, and the Done button deletes those
 * files before returning to the manage card.
 */
package syncplaylist.core;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import syncplaylist.FileUtility;
import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistUtility;

public class ViewPlaylistsUtility {    
    private final static boolean LOG_ON = true;   
    private final static Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON); 
    
    private final SyncFrame frame;
    /**
     * Replaced on each showChooser call. playAction and viewContentAction read the current
     * selection from it, so they work only after showChooser has run.
     */
    private PlaylistSelectionPanel selectPanel;
    /**
     * Temporary playlist copies made while playing. Done deletes the ones still on disk, and
     * deleteOnExit removes any left when the JVM ends.
     */
    private final ArrayList<File> tempFiles;
    
    public ViewPlaylistsUtility(SyncFrame frame) {
        this.frame = frame;
        tempFiles = new ArrayList<>();
    }
    
    public void showChooser() {       
        
        String destination = frame.syncPlaylistPanel.getDestinationLocation();
        String usbFolder = frame.syncPlaylistPanel.getUSBFolder();
        
        // A null destination stops the method before any panel is built or cleared.
        if(destination == null) {
            JOptionPane.showMessageDialog(frame, "Select A Destination To View And Play From");
            return;
        }
    
        // The two parts are joined with no separator, so the USB folder value must bring its own
        // if one is needed. For example, "/media/usb" with an empty folder gives
        // "/media/usb/Music/Playlists" and "/media/usb/Playlists" below.
        String source = destination + usbFolder;
        
        File first  = new File(source + File.separator + "Music" + File.separator + "Playlists");
        File second = new File(source + File.separator + "Playlists");
        
        // Both candidate folders are passed on without an existence check here.
        ArrayList<File> playlistPaths = new ArrayList<>();
        playlistPaths.add(first);
        playlistPaths.add(second);
          
        selectPanel = new PlaylistSelectionPanel(playlistPaths, true);      
        JScrollPane viewPane = new JScrollPane(selectPanel);
        viewPane.getVerticalScrollBar().setUnitIncrement(5);
        viewPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
          
        // Clears whatever an earlier call put on the shared view panel before the panel is
        // rebuilt.
        frame.viewPanel.removeAll();
        frame.viewPanel.setLayout(new GridBagLayout());

        GradientButton playButton = new GradientButton(" Play Selected ", ManagePanel.COLOR_ACTION, ManagePanel.FADE_ACTION);
        playButton.setFontSize(ManagePanel.BUTTON_SIZE);
        playButton.addActionListener((evnt) -> {
            playAction();
        });

        GradientButton viewButton = new GradientButton(" View Selected Contents ", ManagePanel.COLOR_ACTION, ManagePanel.FADE_ACTION);
        viewButton.setFontSize(ManagePanel.BUTTON_SIZE);
        viewButton.addActionListener((evnt) -> {
            viewContentAction();
        });

        GradientButton doneButton = new GradientButton(" Done ", ManagePanel.COLOR_DONE, ManagePanel.FADE_DONE);
        doneButton.setFontSize(ManagePanel.BUTTON_SIZE);
        doneButton.addActionListener((evnt) -> {
            // Deletes each tracked temp file that still exists. The result of delete is not
            // checked, and the list is not emptied, so deleteOnExit stays the fallback.
            tempFiles.forEach((temp) -> {
                if(temp != null && temp.exists())  {
                    temp.delete();
                }
            });
            frame.setCard(SyncFrame.CARD_MANAGE);
        });
          
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(playButton, new GBC(0, 0).setInsets(2, 2, 2, 10));
        buttonPanel.add(viewButton, new GBC(1, 0).setInsets(2, 10, 2, 10));
        buttonPanel.add(doneButton, new GBC(2, 0).setInsets(2, 10, 2, 2));
         
        JLabel labelOne = new JLabel("Select a Playlist Located in " + destination + "   From Below");
        JLabel labelTwo = new JLabel("Then select \"Play Selected\" to open Windows Media Player and play");

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridBagLayout());
        labelPanel.add(labelOne, new GBC(0, 0).setInsets(2));
        labelPanel.add(labelTwo, new GBC(0, 1).setInsets(2));
                
        // The card changes only when the selection panel found at least one playlist. Otherwise
        // the user stays on the current card and sees a message, even though the view panel was
        // already emptied above.
        if(selectPanel.getFileCount() > 0) {      
            frame.viewPanel.add(labelPanel,  new GBC(0, 0).setInsets(2));
            frame.viewPanel.add(viewPane,    new GBC(0, 1).setInsets(2).setFill(GridBagConstraints.BOTH).setWeight(100.0, 100.0));
            frame.viewPanel.add(buttonPanel, new GBC(0, 2).setInsets(2)); 
            frame.setCard(SyncFrame.CARD_VIEW);   
        } else {
            JOptionPane.showMessageDialog(frame, "No Playlist found in destination folder\n");
        }   
    }
    
    private void playAction() {
        // Any os.name containing "win" takes the path that launches fixed executables. Every other
        // system goes through the desktop API.
        String os = System.getProperty("os.name").toLowerCase();
        if(os.contains("win")) {
            playWindows();
        } else {
            playLinuxMac();
        }   
    }
    
    private void playLinuxMac() {
        PlaylistButton button = selectPanel.getSelectedButton();
        if(button == null) return;
        int type = button.getType();
        // Only types 0 and 1 are copied byte for byte and opened here. Every other type is
        // refused, whereas the Windows path also handles types 2 and 3 by rewriting them.
        if(type != Playlist.TYPE_M3U && type != Playlist.TYPE_M3U8) {
            JOptionPane.showConfirmDialog(frame, 
                    "Playlist Type\nNot Supported", 
                    "Play", JOptionPane.OK_CANCEL_OPTION);
            return;
        }
        String path = button.getFile().getParentFile().getAbsolutePath();
        // The value falls in 0 to 9999. For example, 4821 with extension ".m3u" gives temp4821.m3u
        // in the original's folder, so entries written relative to that folder still point at the
        // same files.
        int random = (int)(Math.random() * 10000);
        String ext = Playlist.getDotExtensionForType(button.getType());
        File temp = new File(path + File.separator + "temp" + random + ext);        
        // The file is registered before any copy is attempted, so a failed copy still leaves it
        // tracked for deletion.
        temp.deleteOnExit();       
        tempFiles.add(temp);
        // When the desktop API is unsupported, nothing is copied or opened and no message is
        // shown.
        if(Desktop.isDesktopSupported()) {
            try {
                FileUtility.copyFile(button.getFile(), temp);
                Desktop desktop = Desktop.getDesktop();
                // Opens the copy with whatever application the operating system associates with
                // its extension.
                desktop.open(temp);
            } catch (Exception ex) {
                LOG.log(Level.INFO, "Play Playlist Failed: {0}", ex.getMessage());
                JOptionPane.showMessageDialog(frame, 
                        "Could Not Open Music Player:\n\n"                        
                                + ex.getMessage(),                   
                                "Play", JOptionPane.ERROR_MESSAGE);
            }
        }        
    }
    
    private void playWindows() {       
        PlaylistButton button = selectPanel.getSelectedButton();
        if(button == null) return;
        
        String path = button.getFile().getParentFile().getAbsolutePath();
        int random = (int)(Math.random() * 10000);
        String ext = Playlist.getDotExtensionForType(button.getType());
        // Named the same way as on other systems: a random number from 0 to 9999 plus the type's
        // extension, placed in the original's folder.
        File temp = new File(path + File.separator + "temp" + random + ext);
        
        temp.deleteOnExit();
        tempFiles.add(temp);
        
        String command;       
       
        // Types 0 and 1 are copied unchanged, while types 2 and 3 are read as text, get a new
        // title and are written out again. Even types go to one executable and odd types to a
        // shell start command. Any other type does nothing beyond leaving the tracked temp file.
        switch (button.getType()) {
            case Playlist.TYPE_M3U:
                try {
                    FileUtility.copyFile(button.getFile(), temp);
                    command = "C:\\Program Files\\Windows Media Player\\wmplayer.exe \"" 
                            + temp.getAbsolutePath() + "\"";
                    try {
                        // A launch failure gets its own message here, separate from copy failures,
                        // which reach the outer catch.
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Windows Media Player");
                        LOG.log(Level.SEVERE, "Playing M3U Playlist", e);
                    }
                } catch (Exception e) {  
                    JOptionPane.showMessageDialog (frame, "Error in Playing: " + e.getMessage());
                    LOG.log(Level.SEVERE, "Playing M3U Playlist", e);
                }
                break;           
            case Playlist.TYPE_M3U8:
                try {
                    FileUtility.copyFile(button.getFile(), temp);
                    // Launched through the command interpreter's start command instead of a direct
                    // executable path.
                    command = "cmd /c start \"explorer.exe shell:" +
                        "C:\\Program Files\\WindowsApps\\Microsoft.ZuneMusic_*__8wekyb3d8bbwe!Microsoft.ZuneMusic\" \"" 
                            + temp.getAbsolutePath() + "\"";
                    try {
                        Runtime.getRuntime().exec(command);                
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Groove Music Player");
                        LOG.log(Level.SEVERE, "Playing ZPL Playlist", e);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, "Error in Playing");
                    LOG.log(Level.SEVERE, "Playing ZPL Playlist", e);
                }
                break;              
            case Playlist.TYPE_WPL:
                try {
                    String contents = Playlist.readFileContents(button.getFile(), Playlist.TYPE_WPL);
                    // Trace: "<head><title>Road</title>" keeps everything before "<title>",
                    // inserts "<title>temp", then resumes at "</title>", giving
                    // "<head><title>temp</title>". Only the first occurrence of each tag is used.
                    // If either tag is absent, indexOf returns -1 and substring throws, which the
                    // outer catch reports.
                    int j = contents.indexOf("<title>");
                    int k = contents.indexOf("</title>");
                    contents = contents.substring(0, j) + "<title>temp" + contents.substring(k, contents.length());
                    // Written through the playlist utility rather than a byte copy, because the
                    // contents were changed.
                    PlaylistUtility.writePlaylistContents(temp, contents);                  
                    command = "C:\\Program Files\\Windows Media Player\\wmplayer.exe \"" 
                            + temp.getAbsolutePath() + "\"";
                    try {
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Windows Media Player");
                        LOG.log(Level.SEVERE, "Playing WPL Playlist", e);
                    }
                } catch(Exception e) {
                    JOptionPane.showMessageDialog(frame, "Error in Playing");
                    LOG.log(Level.SEVERE, "Playing WPL Playlist", e);                        
                }
                break;               
            case Playlist.TYPE_ZPL:
                try {
                    // Same title rewrite as the type 2 case, but the file is read as type 3.
                    String contents = Playlist.readFileContents(button.getFile(), Playlist.TYPE_ZPL);
                    int j = contents.indexOf("<title>");
                    int k = contents.indexOf("</title>");
                    contents = contents.substring(0, j) + "<title>temp" + contents.substring(k, contents.length());
                    PlaylistUtility.writePlaylistContents(temp, contents);                  
                    command = "cmd /c start \"explorer.exe shell:" +
                        "C:\\Program Files\\WindowsApps\\Microsoft.ZuneMusic_*__8wekyb3d8bbwe!Microsoft.ZuneMusic\" \"" 
                            + temp.getAbsolutePath() + "\"";
                    try {
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Groove Music Player");
                        LOG.log(Level.SEVERE, "Playing ZPL Playlist", e);
                    }
                } catch(Exception e) {
                    JOptionPane.showMessageDialog(frame, "Error in Playing");
                    LOG.log(Level.SEVERE, "Playing ZPL Playlist", e);                        
                }
                break;                
        }
    }
    
    private void viewContentAction() {
        PlaylistButton button = selectPanel.getSelectedButton();
            if(button == null) return;
            String path;
            String contents;
            String title;
            String type;
            try {
                path = button.getFile().getAbsolutePath();
                // All four values are gathered in one try, so any read or title failure stops
                // before a window opens. The exception is logged and a single error dialog is
                // shown.
                contents = Playlist.readFileContents(button.getFile(), button.getType());
                title = PlaylistUtility.getPlaylistTitle(button.getFile()).getFilteredTitle();
                type = Playlist.getDescriptionForType(button.getType());                
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Unable to Read Playlist", ex);
                JOptionPane.showMessageDialog(frame, "Unable to Read Playlist", "View Error", JOptionPane.ERROR_MESSAGE);
                return;
            }            
            // Each call opens a new, separate window, and DISPOSE_ON_CLOSE releases it on close
            // without touching the main frame.
            ViewContentFrame viewFrame = new ViewContentFrame(frame, title, type, contents, path);
            viewFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            viewFrame.setVisible(true);
    }
}
