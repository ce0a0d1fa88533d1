/*
 * Gathers playlist folders and shows the playlists in them on a selection card of the frame, so
 * the user can pick which to add to the transfer list. showChooser first rebuilds the shared
 * playlistPaths list from three sources: the default playlist folder, the folders saved in the
 * user data under "Playlist_Folder", and the locations found by earlier scans. It writes the
 * merged list back to the user data, and only then lays out the panel. When the selection panel
 * holds no files, a dialog offers a drive scan or a file browser instead. The scan runs a
 * PlaylistSearch on its own thread, handing it the same playlistPaths list and the sync panel's
 * searchedLocations list.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.Status;
import syncplaylist.StatusDialog;
import syncplaylist.playlist.PlaylistUtility;

/** collects playlists from the default folder, saved folders and searched locations
 * and displays them for selection */

public class ChoosePlaylistUtility 
{
    private static final boolean LOG_ON = false;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
                                                  
    /**
     * Only keeps the frame; no folder list or selection panel exists until showChooser runs.
     */
    public ChoosePlaylistUtility(SyncFrame frame)
    {
        this.frame = frame;
    }

/** shows choose panel */
    public void showChooser()
    {
        // setSelectPanel must come first, because showSelectionPanel reads selectPanel, which is
        // null until that call creates it.
        setSelectPanel();
        showSelectionPanel();
    }

    
    private void setSelectPanel()
    {
        // The list is cleared on each call so folders from an earlier display don't pile up; the
        // same list object is kept because scan hands this very instance to PlaylistSearch.
        playlistPaths.clear();
        File defaultPath = PlaylistUtility.getPlaylistFolder();
        // The default folder always goes in first; the two loops below only add folders not
        // already present.
        playlistPaths.add(defaultPath);
        String paths = frame.syncPlaylistPanel.getUserData().
                getProperty(SyncPlaylistPanel.PLAYLIST_FOLDER);
        ArrayList<File> savedLocations = PlaylistSearch.getPreviousLocations(paths);
        for (File savedLocation : savedLocations)
        {
            LOG.log(Level.INFO, "Saved: {0}", savedLocation.toString());
            // contains relies on File.equals, which compares path names, so a relative and an
            // absolute path to the same folder would both be added.
            if (!playlistPaths.contains(savedLocation))
                playlistPaths.add(savedLocation); 
        }
        for (File searchLocation : frame.syncPlaylistPanel.searchedLocations)
        {
            LOG.log(Level.INFO, "Searched: {0}", searchLocation.toString());
            if (!playlistPaths.contains(searchLocation))
                playlistPaths.add(searchLocation);
        }
        // The merged list, with the default folder and the scanned locations included, is saved
        // back so that the next call starts from it.
        frame.syncPlaylistPanel.getUserData().setProperty(SyncPlaylistPanel.PLAYLIST_FOLDER, 
                PlaylistSearch.setPlaylistFolders(playlistPaths));
        frame.syncPlaylistPanel.saveUserData();

        selectPanel = new PlaylistSelectionPanel(playlistPaths, false);       
    }

/** shows the playlist selection panel, or offers to scan or browse
  * when no playlists were found */
    private void showSelectionPanel()
    {
        JLabel labelOne = new JLabel("Select the Playlists That You Want To Transfer From Below");
        JLabel labelTwo = new JLabel("Then select \"Add Selected\" to add Playlists to Transfer List");
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridBagLayout());
        labelPanel.add(labelOne, new GBC(0,0).setInsets(2));
        labelPanel.add(labelTwo, new GBC(0,1).setInsets(2));
        JScrollPane selectPane = new JScrollPane(selectPanel);
        selectPane.getVerticalScrollBar().setUnitIncrement(5);
        selectPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        // The choose card is emptied before each layout, so repeated calls replace its components
        // instead of stacking them.
        frame.choosePanel.removeAll();
        frame.choosePanel.setLayout(new GridBagLayout());

        GradientButton addButton = new GradientButton(" Add Selected ", ManagePanel.COLOR_ACTION, ManagePanel.FADE_ACTION);
        addButton.setFontSize(ManagePanel.BUTTON_SIZE);
        addButton.addActionListener(new AddAction());

        GradientButton cancelButton = new GradientButton(" Cancel ", ManagePanel.COLOR_DONE, ManagePanel.FADE_DONE);
        cancelButton.setFontSize(ManagePanel.BUTTON_SIZE);
        // Cancel only switches back to the sync card; nothing is added.
        cancelButton.addActionListener((ActionEvent e) -> frame.setCard(SyncFrame.CARD_SYNC));
        
        JPanel addCancelPanel = new JPanel();
        addCancelPanel.setLayout(new GridBagLayout());
        addCancelPanel.add(addButton, new GBC(0,0).setInsets(15));
        addCancelPanel.add(cancelButton, new GBC(1,0).setInsets(15));

        JButton scanButton = new JButton("Scan Computer");
        scanButton.addActionListener(new ScanAction());
        JButton browseButton = new JButton("Browse Computer");
        browseButton.addActionListener(new BrowseAction());
        JButton resetButton = new JButton("Reset Folders");
        resetButton.addActionListener(new ResetAction());

        JPanel toolsPanel = new JPanel();
        toolsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.BLUE),"Tools"));
        toolsPanel.setLayout(new GridBagLayout());
        toolsPanel.add(scanButton, new GBC(0,0).setInsets(10));
        toolsPanel.add(browseButton, new GBC(1,0).setInsets(10));
        toolsPanel.add(resetButton, new GBC(2,0).setInsets(10));
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(addCancelPanel, new GBC(0,0));
        buttonPanel.add(toolsPanel, new GBC(0,1));

        // The choose card is shown only when at least one playlist file was found; otherwise the
        // scan/browse dialog appears and the card is not shown.
        if (selectPanel.getFileCount() > 0)
        {
            frame.choosePanel.add(labelPanel, new GBC(0,0).setInsets(2));
            frame.choosePanel.add(selectPane, 
                    new GBC(0,1).setFill(GridBagConstraints.BOTH).setWeight(100,100).setInsets(10,10,10,10));
            frame.choosePanel.add(buttonPanel, new GBC(0,2).setInsets(10,2,10,2));

            frame.setCard(SyncFrame.CARD_CHOOSE);
        }
        else
        {
            String[] options = {"  Scan Computer  ", "Browse","Cancel"};
            int choice = JOptionPane.showOptionDialog(Main.syncFrame, 
                      "No Playlist found in standard source folder",
                      "Playlists Not Found", JOptionPane.YES_NO_CANCEL_OPTION,
                      JOptionPane.PLAIN_MESSAGE, null,options, 0);
            // choice is the index into options: 0 scans and 1 browses. Cancel (2) or closing the
            // dialog (-1) does nothing.
            if (choice == 0)
                scan();
            if (choice == 1)
            {
                PlaylistBrowser playlistBrowser = new PlaylistBrowser(frame.syncPlaylistPanel);
                playlistBrowser.browse();
            }
        }
    }

    
    /**
     * Hands the files ticked in selectPanel to the sync panel and returns to the sync card.
     */
    private class AddAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            frame.syncPlaylistPanel.addPlaylists(selectPanel.getSelectedFiles());
            frame.setCard(SyncFrame.CARD_SYNC);
        }
    }
    
    private class BrowseAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            // Switches to the sync card first, so the choose card is not left behind the file
            // chooser.
            frame.setCard(SyncFrame.CARD_SYNC);
            PlaylistBrowser playlistBrowser = new PlaylistBrowser(frame.syncPlaylistPanel);
            playlistBrowser.browse();
        }
    }
    
    private class ScanAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            frame.setCard(SyncFrame.CARD_SYNC);
            scan();
        }
    }

    /**
     * Asks which drive roots to search, then starts the search in the background and returns.
     */
    private void scan()
    {
        RootButtonPanel rootPanel = new RootButtonPanel();
        String[] options = {"Continue","Cancel"};
        int result = JOptionPane.showOptionDialog(Main.syncFrame, 
                rootPanel, "Select Drives", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null,options, 0);
        // Any answer other than Continue stops here, including closing the dialog, which gives -1.
        if (result != 0)
            return;
        File[] selectedRoots = rootPanel.getSelectedRoots();
        // With no roots selected there is nothing to scan, so no status dialog or thread is
        // created.
        if (selectedRoots.length == 0)
            return;
        StatusDialog dialog = new StatusDialog(frame, "Scan", 
                "Scanning Computer for Playlist Locations", new Status(), false);
        dialog.display();
        // The search receives the live searchedLocations and playlistPaths lists, not copies,
        // along with the status dialog.
        PlaylistSearch search = new PlaylistSearch(dialog, 
                frame.syncPlaylistPanel.searchedLocations, playlistPaths, selectedRoots);
        // A separate thread lets scan return at once instead of holding up the Swing event thread
        // that called it.
        Thread t = new Thread(search);
        t.start();

    }


    /**
     * Forgets the saved and scanned folders. The property is blanked and saved, and
     * searchedLocations is emptied, so the next setSelectPanel has neither source to merge.
     */
    private class ResetAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            frame.setCard(SyncFrame.CARD_SYNC);
            frame.syncPlaylistPanel.getUserData().setProperty(SyncPlaylistPanel.PLAYLIST_FOLDER, "");
            frame.syncPlaylistPanel.saveUserData();
            frame.syncPlaylistPanel.searchedLocations.clear();
        }
    }
 
 
    
    /**
     * Rebuilt by each setSelectPanel and shared with any PlaylistSearch that scan starts.
     */
    private final ArrayList<File> playlistPaths = new ArrayList<>();
    private final SyncFrame frame; 
    /**
     * Set by setSelectPanel; it is null before the first showChooser.
     */
    private PlaylistSelectionPanel selectPanel;
}
