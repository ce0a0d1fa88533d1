/*
 * Builds the destination management card: a bordered grid of five buttons, each next to a
 * describing label. The buttons open the remove, view/play and sync-back choosers, open the
 * destination folder in the system file browser, or return to the sync card. The three helper
 * utilities are created once with the panel and reused on every click. The public color, fade and
 * font-size constants are shared button styling that other panels also read, such as the add and
 * cancel buttons of the playlist chooser.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.syncback.SyncBackUtility;

/** contains buttons and supporting classes that give
 * access the the various Destination management functions */

public class ManagePanel extends JPanel
{
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    /**
     * COLOR_ACTION with FADE_ACTION styles buttons that start an action, such as Add Selected.
     * COLOR_DONE with FADE_DONE styles buttons that leave a screen, such as Cancel and Exit.
     */
    public static final Color COLOR_ACTION = new Color(19,232,131);     
    public static final float FADE_ACTION = 0.6F;
    public static final Color COLOR_DONE = new Color(235,235,20);   
    public static final float FADE_DONE = 0.75F;
    /**
     * COLOR_MANAGE, FADE_MANAGE and MANAGE_SIZE style the four management buttons here.
     * BUTTON_SIZE is the larger font used for the action and done buttons of the choosers.
     */
    public static final Color COLOR_MANAGE = new Color(15,200,225);     
    public static final float FADE_MANAGE = 0.6F;
    public static final float BUTTON_SIZE = 16F;
    public static final float MANAGE_SIZE = 14F;
    
    public ManagePanel(SyncFrame frame)
    {
        this.frame = frame;
        
        // Each utility is built once and keeps the frame, so every click on its button reuses the
        // same instance and its showChooser.
        removePlaylistsUtility = new RemovePlaylistsUtility(frame);
        removeButton = new GradientButton(" Remove Playlist ", COLOR_MANAGE, FADE_MANAGE);
        removeButton.setFontSize(MANAGE_SIZE);
        removeButton.addActionListener((ActionEvent e)->removePlaylistsUtility.showChooser());
        JLabel removeLabel = new JLabel("Remove a Playlist from the Destination");
        
        viewPlaylistsUtility = new ViewPlaylistsUtility(frame);
        viewButton = new GradientButton(" View / Play ", COLOR_MANAGE, FADE_MANAGE);
        viewButton.setFontSize(MANAGE_SIZE);
        viewButton.addActionListener((ActionEvent e)->viewPlaylistsUtility.showChooser());
        JLabel viewLabel = new JLabel("View and Play Playlists in the Destination");
 
        browseButton = new GradientButton(" Browse ", COLOR_MANAGE, FADE_MANAGE);
        browseButton.setFontSize(MANAGE_SIZE);
        browseButton.addActionListener((ActionEvent e)->browseAction());
        JLabel browseLabel = new JLabel("Browse the Destination with Sytem File Browser");

        syncBackUtility = new SyncBackUtility(frame);
        syncBackButton = new GradientButton(" Sync Back ", COLOR_MANAGE, FADE_MANAGE);
        syncBackButton.setFontSize(MANAGE_SIZE);
        syncBackButton.addActionListener((ActionEvent e)-> syncBackUtility.showChooser());
        JLabel syncBackLabel = new JLabel("Sync a Playlist from the Destinatioin back to this computers Music folder");
  
        exitButton = new GradientButton(" Exit ", COLOR_DONE, FADE_DONE);
        exitButton.setFontSize(MANAGE_SIZE);
        JLabel exitLabel = new JLabel("Exit Destination Management");
        exitButton.addActionListener((ActionEvent e) -> exit());
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(
                 BorderFactory.createLineBorder(Color.GREEN), "Destination Management"));
        // Buttons fill column 0 horizontally so all five share the widest button's width, and
        // labels sit left-aligned in column 1. The first and last rows get larger outer insets,
        // which pads the top and bottom of the box.
        panel.add(removeButton, new GBC(0,0).setInsets(10,5,5,5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
        panel.add(removeLabel, new GBC(1,0).setInsets(10,5,5,5).setAnchor(GridBagConstraints.WEST));
        panel.add(viewButton, new GBC(0,1).setInsets(5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
        panel.add(viewLabel, new GBC(1,1).setInsets(5).setAnchor(GridBagConstraints.WEST));
        panel.add(browseButton, new GBC(0,2).setInsets(5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
        panel.add(browseLabel, new GBC(1,2).setInsets(5).setAnchor(GridBagConstraints.WEST));
        panel.add(syncBackButton, new GBC(0,3).setInsets(5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
        panel.add(syncBackLabel, new GBC(1,3).setInsets(5).setAnchor(GridBagConstraints.WEST));
        panel.add(exitButton, new GBC(0,4).setInsets(10,5,10,5).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL));
        panel.add(exitLabel, new GBC(1,4).setInsets(10,5,10,5).setAnchor(GridBagConstraints.WEST));
  
        init(panel);
    }
    
    /**
     * The bordered panel goes into this JPanel's default FlowLayout, which centres it at its
     * preferred size instead of stretching it.
     */
    private void init(JPanel panel)
    {
        add(panel);
    }
    
    private void exit()
    {
        frame.setCard(SyncFrame.CARD_SYNC);
    }
    
    private void browseAction()
    {
        String destination = frame.syncPlaylistPanel.getDestinationLocation();
        String usbFolder = frame.syncPlaylistPanel.getUSBFolder();
        // Without a destination there is nothing to open, so the user is told and the method
        // returns before any path is built.
        if (destination == null)
        {
            JOptionPane.showMessageDialog(frame, "Select A Destination To View And Play From");
            return;
        }
        // Plain string concatenation with no separator added: a destination "E:/" and a USB folder
        // "Music" give "E:/Music".
        String source = destination + usbFolder;
        LOG.log(Level.INFO, "Open Exporer: {0}", source);
        try 
        {
            File file = new File(source);
            // Falls back to the destination root when the USB folder is not present there; the
            // error dialog appears only if the root is missing too.
            if(!file.exists())
                file=new File(destination);
            if(!file.exists()){
                JOptionPane.showMessageDialog(frame, "Destination Does Not Exist", 
                        "Explore", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Desktop.getDesktop throws UnsupportedOperationException where desktop actions are
            // unsupported, and open throws IOException when no application can open the folder.
            // Both land in the catch below, which logs and shows an error dialog.
            Desktop desktop = Desktop.getDesktop();
            desktop.open(file);
        }
        catch (RuntimeException | IOException ex) 
        {
          LOG.log(Level.SEVERE,"Unable to Open File Browser - browseAction", ex);
          JOptionPane.showMessageDialog(frame,"Unable to Open System File Browser",
                        "Browse Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private final SyncFrame frame;
    private final GradientButton removeButton, viewButton, browseButton, syncBackButton, exitButton;
    private final SyncBackUtility syncBackUtility;
    private final RemovePlaylistsUtility removePlaylistsUtility;
    private final ViewPlaylistsUtility viewPlaylistsUtility;
    
}
