/*
 * Copies the tracks of selected USB playlists back to the computer on a worker thread, then writes
 * a matching computer playlist for each. run makes two passes. The first turns each playlist file
 * into a PlaylistSet and checks that every track exists, asking whether to skip or cancel on a
 * missing track or a read failure, and sums the track counts of the accepted sets. The second
 * copies each set's tracks and writes its playlist file under a timestamped name. Progress lives
 * in the volatile current and target fields, which the owning SyncBackUtility polls, and its
 * shared error flag stops both passes and the final message.
 */
package syncplaylist.syncback;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import syncplaylist.FileUtility;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistSet;
import syncplaylist.playlist.PlaylistUtility;

/**
 * A new instance is created and run on its own thread each time the start action in
 * SyncBackUtility fires; all UI state and the error flag belong to the SyncBackUtility passed in.
 */
public class SyncBackActivity implements Runnable
{
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    private final SyncBackUtility action;
    /**
     * Track paths as read from the USB playlist and from the computer playlist; during copying,
     * entry n of one pairs with entry n of the other.
     */
    private ArrayList<String> tracksIN;
    private ArrayList<String> tracksOUT;
    /**
     * The user's selection; the first pass removes an entry when its file can't be read and the
     * user chooses to skip it.
     */
    private final ArrayList <File> playlists;
    /**
     * Absolute playlist folder with a trailing separator, so track paths and playlist names can be
     * appended directly.
     */
    private final String playlistsFolder;
    /**
     * Count of tracks started so far across all sets; volatile because the Swing timer reads it on
     * the event thread while run updates it.
     */
    private volatile int current;
    private volatile int target;


    public SyncBackActivity (ArrayList<File> playlists, SyncBackUtility action)
    {
        this.action = action;
        this.playlists = playlists;
        this.playlistsFolder = PlaylistUtility.getPlaylistFolder().getAbsolutePath() + File.separator;
        current = 0;
    }


    public int getTarget() { return target;  }


    public int getCurrent() { return current; }


    @Override
    public void run()
    {
        // Cancel only sets the shared error flag that every loop below tests, so the worker stops
        // at its next check; a copyFile call already under way is not interrupted by this
        // listener. It is removed again when the run ends.
        ActionListener cancelListener = event -> {
                                                     action.setError(true);
                                                     abortTransfer();
                                                   };
        action.getCancelButton().addActionListener(cancelListener);
        action.setSyncBackState(true);
        action.getSyncBackStatus().setBackground(Color.YELLOW);
        action.getSyncBackStatus().setText("Copying");

        tracksIN = new ArrayList <> ();
        tracksOUT = new ArrayList <> ();
        target = 0;
        ArrayList<PlaylistSet> sets = new ArrayList<> ();

             /*-------------------------------------------------------------------

                lets check the USB playlists first to make sure their
                tracks exist before we start

             --------------------------------------------------------------------*/

        for(int i = 0; i < playlists.size() && !action.getError(); i++)
        {
            try
            {
                boolean noTrack = false;
                PlaylistSet set = PlaylistUtility.makeToComputerPlaylistSet(playlists.get(i));
                Playlist INPlaylist =set.getUSBPlaylist();

                tracksIN = INPlaylist.getTrackFiles();
                for(int t = 0; t < tracksIN.size(); t++)
                {
                    // Track entries are relative to the folder that holds the USB playlist file.
                    File test =
                               PlaylistUtility.getFilteredTrackFile(set.getUSBPlaylist().getSource().getParent()
                                                                    + File.separator
                                                                    + tracksIN.get(t));
                    // The loop keeps testing after the first miss; one missing track is enough to
                    // reject the whole playlist.
                    if(!test.exists())
                    {
                        noTrack = true;
                    }
                }

                if(noTrack)
                {
                    String[] options = new String[]
                    { "Skip This Playlist",
                      "Cancel Transfer" };
                    int choice =
                                JOptionPane.showOptionDialog(null, "Some Tracks could not be found for the following Playlist file:\n\n"
                                                               + playlists.get(i).toString()
                                                               + "\n\nThey may have been previously deleted.\n\n",
                                                             "Playlist Missing Track Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                                             options, 0);
                    // Choice 1 is Cancel Transfer; Skip, or closing the dialog (-1), simply leaves
                    // this playlist out of sets.
                    if(choice == 1)
                    {

                        action.setError(true);
                        abortTransfer();
                    }
                }
                else
                {
                    sets.add(set);
                    // Only accepted sets add to target, so the progress total excludes skipped
                    // playlists.
                    target += set.getUSBPlaylist().getTracks().size();
                }
            }
            catch (Exception ex)
            {
                String err = ex.toString();
                // Keeps the text after the last colon of toString, e.g. "java.io.IOException:
                // Stream closed" becomes " Stream closed"; with no colon, lastIndexOf gives -1 and
                // the whole string is kept.
                err = err.substring(err.lastIndexOf(":") + 1, err.length());
                String[] options = new String[]
                { "Skip This Playlist",
                  "Cancel Transfer" };
                int choice = JOptionPane.showOptionDialog(null,
                                                        "Could not read the following Playlist file:\n" + playlists.get(i).toString()
                                                        + "\nit may be corrupt.\n\nThe following Error occured: \n\n" + err,
                                                        "Playlist Read Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                                        options, 0);
                // Unlike the missing-track dialog, only an explicit Skip (0) continues here;
                // closing the dialog cancels the transfer.
                if(choice == 0)
                {
                    // Removing shifts the next playlist into index i, so i is stepped back to
                    // avoid skipping it.
                    playlists.remove(i);
                    --i;
                }
                else
                {
                    action.setError(true);
                    abortTransfer();
                }
            }
        }

        for(int j = 0; j < sets.size() && !action.getError(); j++)
        {
            PlaylistSet thisSet = sets.get(j);
            action.getSyncBackStatus().setText("Copying: "
                    + thisSet.getUSBPlaylist().getTitle().getFilteredTitle());
            
            try
            {
                tracksIN = thisSet.getUSBPlaylist().getTrackFiles();
                tracksOUT = thisSet.getComputerPlaylist().getTrackFiles();
                // Tracks are paired by position, so unequal counts would pair the wrong files;
                // abortTransfer sets the error flag, which keeps the inner loop from copying
                // anything and the playlist file from being written.
                if(tracksOUT.size() != tracksIN.size())
                {
                    JOptionPane.showMessageDialog(action.getFullSyncBackPanel(),
                                   "Playlist Alignment Error\nNumber of tracks in source playlist does not\nmatch number of tracks in destination playlist\n",
                                   "Internal Error", JOptionPane.WARNING_MESSAGE);
                    abortTransfer();
                }
                for(int n = 0; n < tracksIN.size() && !action.getError(); n++)
                {
                  // Incremented before the copy, so the counter names the track in progress, e.g.
                  // the first copy shows 1 of target.
                  ++ current;
                  File srcFile =
                                 PlaylistUtility.getFilteredTrackFile(thisSet.getUSBPlaylist().getSource().getParent()
                                                                      + File.separator
                                                                      + tracksIN.get(n));
                  // The destination is the computer playlist's entry at the same index, resolved
                  // under the playlist folder.
                  File destFile = PlaylistUtility.getFilteredTrackFile(playlistsFolder + tracksOUT.get(n));
                  FileUtility.copyFile(srcFile, destFile);
                 }
            }
            catch (Exception ex)
            {
                action.setError(true);
                String err = ex.toString();
                err = err.substring(err.lastIndexOf(":") + 1, err.length());
                JOptionPane.showMessageDialog(action.getFullSyncBackPanel(),
                                              "Could not copy a track - Operation Canceled\nThe following Error occured: \n\n"
                                                  + err,
                                              "Track Copy Error", JOptionPane.WARNING_MESSAGE);
                abortTransfer();
            }

            // A failed or cancelled copy leaves the error flag set, so no playlist is written for
            // tracks that were not copied.
            if(!action.getError())
            try
            {
                String playlistFileName = thisSet.getComputerFileNameFromUSB();                                                                  
                // addTimeStamp replaces any earlier SyncBack stamp in the name, so repeated runs
                // do not stack stamps.
                File computerPlaylistFile = new File(playlistsFolder + addTimeStamp(playlistFileName));
                thisSet.getComputerPlaylist().writeContents(computerPlaylistFile);
             }
            catch (Exception ex)
            {
                action.setError(true);
                String err = ex.toString();
                err = err.substring(err.lastIndexOf(":") + 1, err.length());
                JOptionPane.showMessageDialog(action.getFullSyncBackPanel(),
                                              "Could not transfer the Playlist file\nThe following Error occured: \n\n" + err,
                                              "File Transfer Error", JOptionPane.WARNING_MESSAGE);
                action.getSyncBackStatus().setText("IDLE");

                action.getSyncBackStatus().setBackground(Color.GREEN);
                abortTransfer();
            }
        }

        // Skipping a playlist does not set the error flag, so a run that skipped some still
        // reports completion.
        if(!action.getError())
        {
            action.getSyncBackStatus().setText("DONE");
            JOptionPane.showMessageDialog(action.getFullSyncBackPanel(),
                                          "SyncBack Completed\n\nIt may take a few seconds for your Playlists to\nappear in your Media Player Library after it has started.\n\nYou may need to refresh you Library.",
                                          "SyncBack Playlist",
                                          JOptionPane.INFORMATION_MESSAGE);
            action.getSyncBackStatus().setText("IDLE");
            action.getSyncBackStatus().setBackground(Color.GREEN);
        }
        // Reached after both passes whether or not they were cancelled; tells the polling timer
        // the run is over and re-enables the controls.
        action.setSyncBackActivityDone(true);
        action.setSyncBackState(false);
        action.getCancelButton().removeActionListener(cancelListener);
    }


    /**
     * Prefixes "(SyncBack " + the current time as MM-dd-yyyy HHmmss + ") ", 29 characters in all;
     * e.g. "Mix.m3u" becomes "(SyncBack <stamp>) Mix.m3u". If the name already contains "(SyncBack
     * ", the 29 characters from there are cut before the new prefix is added. Anything before the
     * old stamp is dropped too.
     */
    private String addTimeStamp(String filename)
    {
        String syncBack = "(SyncBack ";
        
        GregorianCalendar c = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HHmmss"); 
        String stamp = df.format(c.getTime());
        String fileStamp = syncBack + stamp + ") ";
        
        int existingStamp = filename.lastIndexOf(syncBack);
        String fn = filename;
        if(existingStamp >= 0)
        {
            fn = fn.substring(existingStamp + fileStamp.length(), fn.length());
        }
        return fileStamp + fn;
    }


    /**
     * Shared by the cancel listener and every failure path; sets the error flag that ends both
     * passes, shows CANCELED and resets the panel controls. It may run more than once in one
     * transfer, repeating the same settings.
     */
    private void abortTransfer()
    {
        action.setError(true);
        action.getSyncBackStatus().setText("CANCELED");
        action.getSyncBackStatus().setBackground(Color.GREEN);
        action.setSyncBackState(false);
    }
}
