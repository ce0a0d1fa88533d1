/*
 * Builds the SyncBack screen inside the main frame and holds the controls and flags that a
 * SyncBackActivity run shares. showChooser looks for playlists in two folders under the chosen
 * destination and shows a warning that must be accepted. It then lays out the selection list,
 * start and done buttons and a status panel, and switches to the syncBack card. The start action
 * clears the error flag and starts the activity on a new thread, plus a 100 ms Swing timer that
 * copies the activity's progress counters into the label and progress bar. The activity reports
 * back through setError, setSyncBackState, setSyncBackActivityDone and the status field.
 */
package syncplaylist.syncback;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.core.ManagePanel;
import syncplaylist.core.PlaylistSelectionPanel;
import syncplaylist.core.SyncFrame;

public class SyncBackUtility
{
  private final SyncFrame frame;
  private PlaylistSelectionPanel selectPanel;
  private GradientButton startSyncBackButton;
  private GradientButton doneButton;
  private JPanel fullSyncBackPanel;

  public SyncBackUtility(SyncFrame cntxFrame)
  {
    frame = cntxFrame;
  }

  public void showChooser()
    {
        String destination = frame.syncPlaylistPanel.getDestinationLocation();
        // The USB folder name is appended to the destination as it stands, with no separator
        // added.
        String usbFolder = frame.syncPlaylistPanel.getUSBFolder();
         
        if(destination != null)
	{     
            String source = destination + usbFolder;
            // Playlists may sit either under Music/Playlists or directly under Playlists below the
            // source; both folders are handed to the selection panel.
            File first = new File(source + File.separator + "Music" + File.separator + "Playlists");
            File second = new File(source + File.separator + "Playlists");
            ArrayList<File> playlistPaths = new ArrayList<>();
         
            playlistPaths.add(first);
            playlistPaths.add(second);
            
            selectPanel = new PlaylistSelectionPanel(playlistPaths, false);
            
            // The warning and the screen are built only when at least one playlist file was found.
            if(selectPanel.getFileCount() < 1)
            {
                JOptionPane.showMessageDialog(frame, "No Playlist found in destination folder\n");
            }
            else
            {
                        
                String syncBackWarning =        "ATTENTION:\n\n" +
                    "SyncBack is a powerful copying utility.  SyncBack will not overwrite existing media;\n" +
                    "however, IT WILL:\n\n"
                    + "\u25CF  Add Media To The Music Folder (Media will be stored in a folder called SyncBack Music)\n\n"
                    + "\u25CF  This May Cause new Albums to be created in your Library if they do not exist.\n\n"
                    + "\u25CF  This May Add tracks to Existing Albums IN your Library.  SyncBack WILL NOT\n"
                    + "      add to the actual Album folders in your Music Folder.  New Folders will be created\n"
                    + "      with the following appended tag: (SyncBack {Date Code}) and stored in the\n"
                    + "      SyncBack Music folder in Music\n\n"
                    + "\u25CF  Duplicate tracks on Albums In your Library if they already exist.\n\n"
                    + "This version of SyncBack is intended for media that does not already exist\n"
                    + "on your computer.  This version does not do redundancy checking.\n\n";
                
                String[] choices = new String[]{"Continue", " Cancel "};
                int choice = JOptionPane.showOptionDialog(frame, syncBackWarning, "Read Me First",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE, null, choices, 0);
                // Anything but Continue, including closing the dialog (-1), leaves the current
                // screen untouched.
                if(choice != 0)
                {
                    return;
                }
                
                // The card is rebuilt on each call, with a new selection panel, buttons and status
                // panel replacing earlier ones.
                frame.syncBackPanel.removeAll();
                frame.syncBackPanel.setLayout(new GridBagLayout());
                
                JScrollPane syncBackPane = new JScrollPane(selectPanel);
                syncBackPane.getVerticalScrollBar().setUnitIncrement(5);
                syncBackPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                
                startSyncBackButton = new GradientButton(" Start SyncBack ", ManagePanel.COLOR_ACTION, ManagePanel.FADE_ACTION);
                startSyncBackButton.setFontSize(ManagePanel.BUTTON_SIZE);
                startSyncBackButton.addActionListener(new StartSyncBackAction(this));
                
                doneButton = new GradientButton(" Done ", ManagePanel.COLOR_DONE, ManagePanel.FADE_DONE);
                doneButton.setFontSize(ManagePanel.BUTTON_SIZE);
                // Done returns to the manage card; setSyncBackState disables it while a transfer
                // runs.
                doneButton.addActionListener(evnt -> frame.setCard (SyncFrame.CARD_MANAGE) );

                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new GridBagLayout());

                buttonPanel.add(startSyncBackButton, new GBC(0, 0).setInsets(2, 2, 2, 10));
                buttonPanel.add(doneButton, new GBC(1, 0).setInsets(2, 10, 2, 2));

                JLabel labelOne = new JLabel("Select Playlists Located in "
                                                   + destination
                                                   + "   From Below");
                JLabel labelTwo = new JLabel("Then select \"Start SyncBack\" to begin the process of transfering Media Back To Music Folder");
                JPanel labelPanel = new JPanel();
                labelPanel.setLayout(new GridBagLayout());

                labelPanel.add(labelOne, new GBC(0, 0).setInsets(2));
                labelPanel.add(labelTwo, new GBC(0, 1).setInsets(2));
                // The status panel places the shared cancel button, state field, progress bar and
                // file-count label, the same instances the activity reaches through the getters
                // below.
                syncBackStatusPanel = new SyncBackStatusPanel();

                frame.syncBackPanel.add(labelPanel, new GBC(0, 0).setInsets(2));
                // The scroll pane is the only component that fills and takes weight, so the
                // playlist list gets the extra space.
                frame.syncBackPanel.add(syncBackPane, new GBC(0, 1).setInsets(2).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
                frame.syncBackPanel.add(buttonPanel, new GBC(0, 2).setInsets(10, 2, 10, 2));
                frame.syncBackPanel.add(syncBackStatusPanel, new GBC(0, 3).setInsets(10, 2, 10, 2));

                frame.setCard (SyncFrame.CARD_SYNC_BACK);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(frame, "Select A Destination To SyncBack From");
        }
    }
  
  @SuppressWarnings("serial")
  private class StartSyncBackAction extends AbstractAction
  {
    /**
     * The enclosing SyncBackUtility, handed to the activity so it can reach the controls and
     * flags.
     */
    private final SyncBackUtility action;
    
    public StartSyncBackAction (SyncBackUtility action)
    {
        this.action = action;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        ArrayList<File> playlists = new ArrayList<>();
        File[] files = selectPanel.getSelectedFiles();
        
	playlists.addAll(Arrays.asList(files));
	
        if(playlists.isEmpty())
        {
            JOptionPane.showMessageDialog(frame, "No Playlists selected");
            return;
        }
	
        // The activity's loops stop while getError is true, so a flag left true by an earlier
        // cancel would end the new run before it copied anything.
        error = false;  //  must be set before activity
        syncBackFiles = new SyncBackActivity(playlists, action);
        syncBackActivityDone = false;
        (new Thread(syncBackFiles)).start();
        // The timer polls progress every 100 ms on the event thread until the run finishes or
        // fails.
        syncBackActivityMonitor = new Timer(100, new SyncBackActivityAction());
        syncBackActivityMonitor.start();
    }
  }
  
  /**
   * Active enables only cancel and locks the start, done and selection buttons; inactive reverses
   * this and clears the file count and progress bar. The activity's abortTransfer and the end of
   * run both switch back to inactive.
   */
  public void setSyncBackState(boolean active)
  {
	if(active)
	{
	    cancelButton.setEnabled(true);
            startSyncBackButton.setEnabled(false);
	    doneButton.setEnabled(false);
	    selectPanel.setButtonsEnabled(false);
	}
	else
	{
	    fileCount.setText("Not Transferring");
	    progressBar.setValue(0);
            cancelButton.setEnabled(false);
            startSyncBackButton.setEnabled(true);
	    doneButton.setEnabled(true);
	    selectPanel.setButtonsEnabled(true);
	}
  }
  
  private class SyncBackStatusPanel extends JPanel
  {
    public SyncBackStatusPanel()
    {
      Border b = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "SyncBack Status");
      setBorder(b);

      // Cancel stays disabled until setSyncBackState(true) is called at the start of a run.
      cancelButton.setEnabled(false);

      syncBackState.setText("IDLE");
      syncBackState.setBackground (Color.GREEN);
      syncBackState.setEditable(false);
      GridBagLayout lay = new GridBagLayout();
      setLayout(lay);
      // Row 0 holds the label and the state field across two columns, row 1 the progress bar
      // across all three, and row 2 the file count over two columns with cancel in the third.
      add(new JLabel("Status:"), new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0,0).setInsets(5, 10, 2, 10));
      add(syncBackState, new GBC(1, 0, 2, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100, 100).setInsets(5, 10, 2, 10));
      add(progressBar, new GBC(0, 1, 3, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100, 100).setInsets(2, 10, 2, 10));
      add(fileCount, new GBC(0, 2, 2, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.WEST).setWeight(100, 100).setInsets(2, 10, 5, 10));
      add(cancelButton, new GBC(2, 2).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0, 0).setInsets(2, 10, 5, 10));
    }
  }

  private class SyncBackActivityAction implements ActionListener
  {
      @Override
    public void actionPerformed(ActionEvent event)
    {
      // Reads the volatile counters the worker thread updates; e.g. once the third of twelve
      // tracks has started, the label reads "Copying Track 3 of 12" and the bar shows 3 of a
      // maximum of 12.
      int current = syncBackFiles.getCurrent();
      int target = syncBackFiles.getTarget();
      if(!error && !syncBackActivityDone)
      {
        fileCount.setText("Copying Track " + current +" of " + target);
        progressBar.setMaximum(target);
        progressBar.setValue(current);
      }
      // After a finish or an error the display is left to setSyncBackState, and polling ends.
      if(syncBackActivityDone || error)
      {
        syncBackActivityMonitor.stop();
      }
      
    }
  }
  public JButton getCancelButton()
  {
    return cancelButton;
  }
  /**
   * The activity writes status text and colour into this field.
   */
  public JTextField getSyncBackStatus()
  {
    return syncBackState;
  }
  public boolean getError()
  {
    return error;
  }
  /**
   * Called from the worker thread, from the cancel listener and from the start action.
   */
  public void setError(boolean state)
  {
    error = state;
  }
  public void setSyncBackActivityDone(boolean state)
  {
    syncBackActivityDone = state;
  }
  
  public JPanel getFullSyncBackPanel()
  {
    return fullSyncBackPanel;
  }
  /**
   * volatile because the worker thread and the Swing event thread both read and write it.
   */
  private volatile boolean error = false;
  private SyncBackStatusPanel syncBackStatusPanel;
  /**
   * These controls are created with the object, before the constructor body runs, so the status
   * panel and the activity never find them null.
   */
  private final JButton cancelButton = new JButton("Cancel");
  private final JTextField syncBackState = new JTextField(10);
  private final JLabel fileCount = new JLabel("Not Transferring");
  /**
   * A new timer is created on each start.
   */
  private Timer syncBackActivityMonitor;
  private final JProgressBar progressBar = new JProgressBar();
  /**
   * The activity from the latest start; the timer reads its counters.
   */
  private SyncBackActivity syncBackFiles;
  /**
   * Set false by the start action and true at the end of run; the timer stops once it sees true.
   */
  private volatile boolean syncBackActivityDone;
}
