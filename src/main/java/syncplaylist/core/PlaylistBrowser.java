/*
 * Opens a multi-select file chooser limited to WPL, M3U, M3U8 and ZPL playlists and passes the
 * chosen files to the sync panel. The chooser starts in the stored playlist folder when one is
 * saved. Before the dialog is shown, the code searches the chooser's component tree for its file
 * list and wraps that list's renderer, so each file name is coloured by Playlist.getFileColor.
 * After a successful add, the folder of the first chosen file is appended to the saved locations
 * in the user data and written out.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import syncplaylist.ExtensionFileFilter;
import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistUtility;

/** lets the user browse for playlist files and adds the selected ones to the transfer list */

public class PlaylistBrowser 
{
    private static final boolean LOG_ON = false;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
                                                  
    public PlaylistBrowser(SyncPlaylistPanel panel)
    {
        this.panel = panel;
    }

    public void browse()
    {
        LOG.info("In PlaylistBrowser");

        // The default playlist folder is used unless the user data holds saved Playlist_Folder
        // folders, in which case the last one saved is the starting directory.
        File playlistDir = PlaylistUtility.getPlaylistFolder();
        String userLocation = panel.getUserData().getProperty(SyncPlaylistPanel.PLAYLIST_FOLDER);
        ArrayList<File> saved = PlaylistSearch.getPreviousLocations(userLocation);
        if(!saved.isEmpty())
            playlistDir = saved.get(saved.size() - 1);  
        
        chooser = new JFileChooser();
        // The renderer is fitted while the chooser is being set up, before showDialog, so the very
        // first listing already shows coloured names.
        addNameDisplayer(chooser);
        chooser.setCurrentDirectory(playlistDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // One combined filter covers all four extensions, followed by one filter per format.
        // Turning off the accept-all filter below leaves only these playlist filters to choose
        // from.
        ExtensionFileFilter filterALL = new ExtensionFileFilter();
        filterALL.addExtension(Playlist.WPL);
        filterALL.addExtension(Playlist.M3U);
        filterALL.addExtension(Playlist.M3U8);
        filterALL.addExtension(Playlist.ZPL);

        filterALL.setDescription("All Supported Playlist Formats");
        chooser.addChoosableFileFilter(filterALL); 

        ExtensionFileFilter filterWPL = new ExtensionFileFilter();
        filterWPL.addExtension(Playlist.WPL);
        filterWPL.setDescription(Playlist.DESCRIPTION_WPL);
        chooser.addChoosableFileFilter(filterWPL); 

        ExtensionFileFilter filterM3U = new ExtensionFileFilter();
        filterM3U.addExtension(Playlist.M3U);
        filterM3U.setDescription(Playlist.DESCRIPTION_M3U);
        chooser.addChoosableFileFilter(filterM3U); 

        ExtensionFileFilter filterM3U8 = new ExtensionFileFilter();
        filterM3U8.addExtension(Playlist.M3U8);
        filterM3U8.setDescription(Playlist.DESCRIPTION_M3U8);
        chooser.addChoosableFileFilter(filterM3U8); 

        ExtensionFileFilter filterZPL = new ExtensionFileFilter();
        filterZPL.addExtension(Playlist.ZPL);
        filterZPL.setDescription(Playlist.DESCRIPTION_ZPL);
        chooser.addChoosableFileFilter(filterZPL); 

        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);


        int result = chooser.showDialog(Main.syncFrame, "Select");
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File[] files = chooser.getSelectedFiles();
            // A true result from addPlaylists is treated as an error. The folder is remembered
            // only when at least one file was chosen and that call reported no error.
            boolean error = panel.addPlaylists(files);
            if(files.length > 0 && !error)
            {
                ArrayList<File> list = PlaylistSearch.getPreviousLocations(
                        panel.getUserData().getProperty(SyncPlaylistPanel.PLAYLIST_FOLDER));
                // Only the first file's parent folder is recorded.
                list.add(files[0].getParentFile());
                panel.getUserData().setProperty(SyncPlaylistPanel.PLAYLIST_FOLDER,
                        PlaylistSearch.setPlaylistFolders(list));
                panel.saveUserData();
            }
        }
    }

    
/** this recursive method iterates down through linked components looking for
 *  the FileChooser's list and adds the coloring renderer to the first one found */
    
    private boolean addNameDisplayer(Component c)
    {
        // Depth-first search: a JList ends the search, a JComponent has its children tried in
        // order until one returns true, and any other component yields false.
        if(c instanceof JList)
        {
            JList list = (JList)c;
            // The chooser's existing renderer is wrapped rather than replaced, so its normal cell
            // rendering is kept and only the text colour changes.
            list.setCellRenderer(new CustomRenderer(list.getCellRenderer()));
            return true;
        }
        else if(c instanceof JComponent)
        {
            Component[] components = ((JComponent)c).getComponents();
            boolean found = false;
            // The !found test stops the loop at the first subtree that held a list, so only one
            // list gets the renderer.
            for(int i=0; i < components.length && !found; )
            {
                found = addNameDisplayer(components[i++]);
            }
            return found;
        }
        else
            return false;
    }
       
    
    private class NameDisplayer extends MouseMotionAdapter
    {
        @Override
        public void mouseMoved(MouseEvent e)
        {
            JList l = (JList)e.getSource();
            ListModel m = l.getModel();
            int index = l.locationToIndex(e.getPoint());
            if( index>-1 )
                l.setToolTipText(m.getElementAt(index).toString());
        }
    }

    
/** colors each playlist file on the list */    
private class CustomRenderer extends DefaultListCellRenderer 
    {
        private final ListCellRenderer original;

        public CustomRenderer(ListCellRenderer original) 
        {
            this.original = original;
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            // The wrapped renderer builds the cell first, and its colour is then overwritten.
            Component c = original.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            // Black is set for every cell, selected or not, so a non-File value never keeps a
            // colour left over from an earlier cell when the component is reused.
            c.setForeground(Color.BLACK);
            if (value instanceof File) 
            {
                File file = (File) value;
                c.setForeground(Playlist.getFileColor(file));
            }
            return c;
        }
    }
    
    private final SyncPlaylistPanel panel;
    private JFileChooser chooser;
}
