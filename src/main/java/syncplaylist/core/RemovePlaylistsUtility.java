/*
 * Builds and runs the screen for deleting playlists from the chosen destination. showChooser
 * checks that a destination is set. buildRemovePanel then fills the frame's remove card with a
 * playlist selection list, Start Removal and Done buttons and a status panel, and switches to that
 * card only when playlists exist. Start Removal hands the selected files to a
 * RemovePlaylistsActivity on its own thread, while a Swing timer polls its progress every 100 ms.
 * The activity is given this utility and can reach the public getters and setters at the end,
 * whose volatile flags the timer reads.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.SimpleConsoleLogger;

/**
 * Utility used to remove playlists from the device
 * 
 */
public class RemovePlaylistsUtility {

   
	private static final boolean LOG_ON = true;
	private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
	private final SyncFrame frame;
	/**
	 * Created once and reused: each rebuild empties it and adds the current scroll pane.
	 */
	private final JPanel selectionPanel;
	/**
	 * Replaced on every rebuild by setSelectPanel; StartRemoveAction and setRemoveState use
	 * whichever instance is current.
	 */
	private PlaylistSelectionPanel selectPanel;
	private JScrollPane selectPane;
	private GradientButton startRemoveButton;
	private GradientButton doneButton;
	private RemoveStatusPanel removeStatusPanel;

	public RemovePlaylistsUtility(SyncFrame frame) {
		this.frame = frame;
		selectionPanel = new JPanel();
	}

	public void showChooser() {
		String destination = frame.syncPlaylistPanel.getDestinationLocation();
		String usbFolder = frame.syncPlaylistPanel.getUSBFolder();
		// Only a missing destination is checked here; the USB folder is appended to it unchanged
		// in buildRemovePanel.
		if(destination == null) {
			JOptionPane.showMessageDialog(
					frame,
					"Select A Destination To Remove Playlists From");
			return;
		} 
	
		buildRemovePanel(destination, usbFolder);
	}
	
	/*
	 * Construct the Remove Panel
	 */
	private void buildRemovePanel(String destination, String usbFolder) {
		// Clearing the card first lets repeated calls rebuild it without stacking a second copy of
		// every component.
		frame.removePanel.removeAll();
		frame.removePanel.setLayout(new GridBagLayout());
		// Plain concatenation with no separator added, e.g. destination /media/user/PLAYER and
		// folder /SD give /media/user/PLAYER/SD.
		String source = destination + usbFolder;
		
		setSelectPanel(source);
		selectPane = new JScrollPane(selectPanel);
		selectPane.getVerticalScrollBar().setUnitIncrement(5);
		selectPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		
		selectionPanel.removeAll();
		selectionPanel.setLayout(new GridBagLayout());
		
		selectionPanel.add(
				selectPane, 
				new GBC(0,0).setFill(GridBagConstraints.BOTH).setWeight(100D, 100D));
		
		startRemoveButton = new GradientButton(
				" Start Removal ", 
				ManagePanel.COLOR_ACTION, 
				ManagePanel.FADE_ACTION);
		startRemoveButton.setFontSize(ManagePanel.BUTTON_SIZE);
		// The action is given this utility so the removal activity it starts can call back into
		// it.
		startRemoveButton.addActionListener(
				new StartRemoveAction(this));
		
		doneButton = new GradientButton(
				" Done ",
				ManagePanel.COLOR_DONE,
				ManagePanel.FADE_DONE);
		doneButton.setFontSize(ManagePanel.BUTTON_SIZE);
		// Done only switches cards; the remove card keeps its components until the next build.
		doneButton.addActionListener(
				event -> {
					frame.setCard(SyncFrame.CARD_MANAGE);
				});
	
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(
				startRemoveButton, 
				new GBC(0,0).setInsets(2, 2, 2, 10));
		buttonPanel.add(
				doneButton,
				new GBC(1,0).setInsets(2, 10, 2, 2));
		
		JLabel labelOne = new JLabel("Select Playlists Located in " +
				destination +
				"   From Below");
		JLabel labelTwo = new JLabel(
				"Then select \"Start Removal\" to begin the process of removing Playlists from Destination");
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridBagLayout());
		labelPanel.add(
				labelOne, 
				new GBC(0,0).setInsets(2));
		labelPanel.add(
				labelTwo, 
				new GBC(0,1).setInsets(2));
		
		// A new status panel is built each time, but it adds the same cancel button, status field,
		// label and progress bar held in this class's final fields, so state set on them carries
		// over between builds.
		removeStatusPanel = new RemoveStatusPanel();
		
		//if there are playlists in destination add the remove panels to card
		if(selectPanel.getFileCount() > 0) {
			frame.removePanel.add(
					labelPanel, 
					new GBC(0,0).setInsets(2));
			frame.removePanel.add(
					selectionPanel, 
					new GBC(0, 1).setInsets(2, 2, 10, 2).setFill(GridBagConstraints.BOTH).setWeight(100D, 100D));
			frame.removePanel.add(
					buttonPanel,
					new GBC(0,2).setInsets(10, 2, 10, 2));
			frame.removePanel.add(
					removeStatusPanel,
					new GBC(0,3).setInsets(10, 2, 10, 2));
			frame.setCard(SyncFrame.CARD_REMOVE);
		} else {
			frame.setCard(SyncFrame.CARD_MANAGE);
			JOptionPane.showMessageDialog(
					frame, 
					"No Playlist found in destination folder\n");
		}	
	}
	
	public void updateRemovePanel() {
		// Runs later on the event dispatch thread, so callers on other threads do not touch Swing
		// directly; it re-reads the destination and folder and rebuilds the list from disk, so it
		// shows the files that exist now.
		SwingUtilities.invokeLater(
				() -> {
					selectPane.removeAll();
					// The old pane is removed before a new one goes into the same cell, otherwise
					// both would sit at grid cell 0,0.
					selectionPanel.remove(selectPane);
					String destination = frame.syncPlaylistPanel.getDestinationLocation();
					String usbFolder = frame.syncPlaylistPanel.getUSBFolder();
					String source = destination + usbFolder;
					setSelectPanel(source);
					selectPane = new JScrollPane(selectPanel);
					selectPane.getVerticalScrollBar().setUnitIncrement(5);
					selectPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
					selectionPanel.add(
							selectPane, 
							new GBC(0,0).setFill(GridBagConstraints.BOTH).setWeight(100D, 100D));
					// validate lays out the newly added scroll pane inside the card that is
					// already showing.
					frame.removePanel.validate();
				});
	}
	
	/**
	 * Passes two candidate playlist folders under the source, source/Music/Playlists and
	 * source/Playlists, to a fresh PlaylistSelectionPanel.
	 */
	private void setSelectPanel(String source) {
		File first = new File(
				source + File.separator + "Music" + File.separator + "Playlists");
		File second = new File(
				source + File.separator + "Playlists");
		ArrayList<File> playlistPaths = new ArrayList<>();
		playlistPaths.add(first);
		playlistPaths.add(second);
		selectPanel = new PlaylistSelectionPanel(
				playlistPaths, 
				false);
	}

	/**
	 * Starts a removal run when Start Removal is pressed; the action field holds the outer utility
	 * that is handed to the activity.
	 */
	private class StartRemoveAction extends AbstractAction {
		private final RemovePlaylistsUtility action;

		public StartRemoveAction(RemovePlaylistsUtility action) {
			this.action = action;
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// Ignores a press made before any selection panel has been built.
			if(selectPanel == null) {
				return;
			}
			
			
			ArrayList<File> playlists = new ArrayList<>();
			// Selected files are gathered into a list; with none selected, a message is shown and
			// nothing starts.
			File[] files = selectPanel.getSelectedFiles();
			playlists.addAll(Arrays.asList(files));
            if(playlists.isEmpty()) {
            	JOptionPane.showMessageDialog(
						frame,
						"No Playlists Selected");
            	return;
            }
            // Clears an error left by a previous run, otherwise the new monitor would stop on its
            // first tick.
            error = false;
             // Every listener is stripped from the shared cancel button so listeners added in an
             // earlier run do not fire for this one; the activity can reach the button through
             // getCancelButton.
             ActionListener[] listeners = cancelButton.getActionListeners();
            for (ActionListener listener : listeners) {
                cancelButton.removeActionListener(listener);
            }
            removeActivity = new RemovePlaylistsActivity(playlists, action);
            removeActivityDone = false;
            new Thread(removeActivity).start();
            // The timer fires on the event dispatch thread every 100 ms and runs
            // RemoveActivityAction until the done or error flag is set.
            removeActivityMonitor = new Timer(100, new RemoveActivityAction());
            removeActivityMonitor.start();
		}
	}
	
	/**
	 * Row 0 holds the label and the read-only status field, row 1 the progress bar across three
	 * columns, and row 2 the file count with the cancel button at the right.
	 */
	private class RemoveStatusPanel extends JPanel {

        public RemoveStatusPanel() {
            Border b = BorderFactory.createTitledBorder(
            		BorderFactory.createLineBorder(Color.BLUE), "Removal Status");
            setBorder(b);
            // Starts idle: cancel is disabled and the status reads IDLE on green.
            cancelButton.setEnabled(false);
            removeState.setText("IDLE");
            removeState.setBackground(Color.GREEN);
            removeState.setEditable(false);
            GridBagLayout lay = new GridBagLayout();
            setLayout(lay);
            add
            (
                new JLabel("Status:"), 
                new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0D, 0D).setInsets(5, 10, 2, 10)
            );
            add
            (
            	removeState, 
            	new GBC(1, 0, 2, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100D, 100D).setInsets(5, 10, 2, 10)
            );
            add
            (
                progressBar, 
                new GBC(0, 1, 3, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100D, 100D).setInsets(2, 10, 2, 10)
            );
            add
            (
            	fileCount, 
            	new GBC(0, 2, 2, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.WEST).setWeight(100D, 100D).setInsets(2, 10, 5, 10)
            );
            add
            (
            	cancelButton, 
            	new GBC(2, 2).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0D, 0D).setInsets(2, 10, 5, 10)
            );
        }        
    }
	
	/**
	 * true locks the screen for a running removal, leaving only Cancel enabled; false restores the
	 * idle state by resetting the count label and bar and re-enabling the start, done and
	 * selection buttons.
	 */
	public void setRemoveState(boolean active) {
		if(active) {
			cancelButton.setEnabled(true);
			startRemoveButton.setEnabled(false);
			doneButton.setEnabled(false);
			selectPanel.setButtonsEnabled(false);
		}
		else {
			fileCount.setText("Not Removing");
			progressBar.setValue(0);
			cancelButton.setEnabled(false);
			startRemoveButton.setEnabled(true);
			doneButton.setEnabled(true);
			selectPanel.setButtonsEnabled(true);
		}
	}
	
	/**
	 * Each tick copies the activity's counters into the label and bar, e.g. current 3 and target
	 * 10 show 3 of 10 with the bar at 3 of a maximum of 10; while the indeterminent flag is set
	 * the bar only animates.
	 */
	private class RemoveActivityAction implements ActionListener {

	   @Override
		public void actionPerformed(ActionEvent event) {
			int current = removeActivity.getCurrent();
			int target = removeActivity.getTarget();
			if(!error && 
					!removeActivityDone && 
					!indeterminent) {
				progressBar.setIndeterminate(false);
				fileCount.setText(current + " of " + target);
				progressBar.setMaximum(target);
				progressBar.setValue(current);
			} else if(!error && 
					!removeActivityDone && 
					indeterminent) {
				progressBar.setIndeterminate(true);
			} 
			
			// Done or error ends polling and empties the bar; the count label keeps its last text.
			if(removeActivityDone || error) { 
				progressBar.setIndeterminate(false);
				progressBar.setValue(0);
				removeActivityMonitor.stop();
			}
		}
	}

   /*
	 * GETTERS, SETTERS AND METHODS FOR RemoveActivity THREAD
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}

	public JTextField getRemoveStatus() {
		return removeState;
	}
	
	public boolean getError() {
		return error;
	}
	
	public void setError(boolean state) {
		error = state;
	}
	
	public void setIndeterminent(boolean state) {
		indeterminent = state;
	}
	
	public void setRemoveActivityDone(boolean state) {
		removeActivityDone = state;
	}

	/**
	 * Returns null when no destination is set or the path does not exist, so callers need only a
	 * null check.
	 */
	public File getDestination() {
		String destination = frame.syncPlaylistPanel.getDestinationLocation();
		if(destination == null) {
			return null;
		}
		File result = new File(destination);
		if(!result.exists()) {
			return null;
		}
		return result;
	}

	/**
	 * Returns the destination joined with the USB folder, or null when the folder setting has no
	 * characters, the destination is unset, or the joined path does not exist.
	 */
	public File getUSBFolder() {
		String folder = frame.syncPlaylistPanel.getUSBFolder();
		if(folder.length() == 0) {
			return null;
		}
		String destination = frame.syncPlaylistPanel.getDestinationLocation();
		if(destination == null) {
			return null;
		}
		File result = new File(destination + folder);
		if(!result.exists()) {
			return null;
		}
		return result;
	}
	
	//CANCEL Button
	private final JButton cancelButton = new JButton("Cancel");
	/**
	 * Status text shown in the status panel; the activity can reach it through getRemoveStatus.
	 */
	private final JTextField removeState = new JTextField(10);
	private final JLabel fileCount = new JLabel("Not Removing");
	private final JProgressBar progressBar = new JProgressBar();
	private RemovePlaylistsActivity removeActivity;
	/**
	 * Volatile, so a value set from any thread is seen by the timer running on the event dispatch
	 * thread.
	 */
	private volatile boolean error = false;
	private volatile boolean indeterminent = false;
	private volatile boolean removeActivityDone;
	/**
	 * Recreated for each run; the previous timer stops itself once done or error is set.
	 */
	private Timer removeActivityMonitor;
}
