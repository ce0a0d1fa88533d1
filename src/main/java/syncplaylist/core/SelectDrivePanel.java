/*
 * Lists removable media as a single-choice group of radio buttons, each paired with a View
 * Contents button that opens a dialog of that drive's top-level contents. On Windows the
 * constructor reads drive roots; on other systems it reads folders under /media/<user> and
 * /Volumes. Either way it fills two parallel lists of display names and paths whose indexes match
 * the buttons. getSelectedDrive maps the chosen button back to its path and hasDrives tells
 * callers whether anything was found; when nothing is found the panel shows a message instead.
 */
package syncplaylist.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.GBC;
import syncplaylist.SimpleConsoleLogger;

class SelectDrivePanel extends JPanel 
{
	private final static boolean LOG_ON = true;
	private final static Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
	/**
	 * driveNames, drivePaths, buttons and views stay index-aligned, and getSelectedDrive relies on
	 * that.
	 */
	private final ArrayList<String> driveNames = new ArrayList<>();
	private final ArrayList<String> drivePaths = new ArrayList<>();
	private final ButtonGroup group = new ButtonGroup();
	private final ArrayList<JRadioButton> buttons = new ArrayList<>();
	private final ArrayList<View> views = new ArrayList<>();

	public SelectDrivePanel()
	{			
		String os = System.getProperty("os.name").toLowerCase();
		// Index of the button to preselect, or -1 for none.
		int selected; 
		if(os.contains("win")) {
			selected = fillDrivesWindows();
		}
		else {
			selected = fillDrivesLinux();
		}
		int n = driveNames.size();
		if(n > 0) {
		setLayout(new GridBagLayout());
			for(int k = 0; k < n; k++) {
				JRadioButton button = new JRadioButton(driveNames.get(k));
				button.setFont(button.getFont().deriveFont(14F));
				if(selected == k) {
					button.setSelected(true);
				}
				buttons.add(button);
				group.add(button);
				View view = new View(
						this, 
						drivePaths.get(k));
				views.add(view);
				add(
						button, 
						new GBC(0, k).setInsets(5, 10, 5, 5));
				add(
						view.getViewButton(), 
						new GBC(1, k).setInsets(5, 5, 5, 10));
			}
		}
		else
		{
			setLayout(new GridBagLayout());
			JTextArea notFoundMsg = new JTextArea(5, 50);
			notFoundMsg.setWrapStyleWord(true);
			notFoundMsg.setLineWrap(true);
			notFoundMsg.setEditable(false);
			notFoundMsg.setBackground(getBackground());
			notFoundMsg.append(
					"No Media was found.\n\nSelect Browse to Browse the File System\nor Cancel to cancel.");
			add(
					notFoundMsg, 
					new GBC(0, 0).setInsets(2));
		}
	}
	
	/**
	 * Keeps a root only if FileSystemView calls it a drive and its type description is at least
	 * five characters long and starts with neither CD nor Local. Returns the index of the last
	 * kept root whose description starts with USB Drive, or -1.
	 */
	private int fillDrivesWindows() {
		FileSystemView fsv = FileSystemView.getFileSystemView();	
		File[] roots = File.listRoots();
		int selected = -1;
		if(roots == null || fsv == null) {
			return selected;
		}
			
		for(File root : roots) {
			if(root == null) {
				continue;
			}	
			String path = root.getAbsolutePath();
			if(path == null) {
				continue;
			}
			String drive = path.toUpperCase();
			String name = fsv.getSystemTypeDescription(root);
			String type = fsv.getSystemTypeDescription(root);
			if(name == null || type == null)
			{
				continue;
			}	
			boolean notCD = false;
			boolean notLocal = false;
			if(name.length() >= 2)
			{
				if(!name.substring(0, 2).equals("CD"))
				{
					notCD = true;
				}
			}
			if(name.length() >= 5)
			{
				if(!name.substring(0, 5).equals("Local")) {
					notLocal = true;
				}
			}
			if(!fsv.isDrive(root) || !notCD || !notLocal) {
				continue;
			}	
			// The label drops the colon and what follows, e.g. type description T and path E:\
			// give T: E.
			int sep = drive.lastIndexOf(":");
			if(sep != -1)
			{
				driveNames.add(type + ": " +  drive.substring(0, sep));
			} 
			else
			{
				driveNames.add(type + ": " + drive);
			}	
			drivePaths.add(path);
			LOG.info(name); 
			if(name.length() >= 9)
			{
				if(name.substring(0, 9).equals("USB Drive"))
				{
					selected = driveNames.size() - 1;
				}
			}
		}
		
		return selected;
	}	
	
	/**
	 * Returns -1 in every case, so no button starts selected outside Windows.
	 */
	private int fillDrivesLinux() {
		int selected = -1; 
		String home = System.getProperty("user.home");
		int i = home.lastIndexOf(File.separator);
		if(i < 0) {
			return selected;
		}	
		// Keeps the leading separator, e.g. home /home/user yields /user and so /media/user.
		String user = home.substring(i, home.length());
		String media = "/media" + user;
		File linux = new File(media);
		if(linux.exists()) {
			LOG.log(Level.INFO, "Linux Media Directory Found: {0}", media);
			File[] files = linux.listFiles();
			for(File f : files) {
				if(f.isDirectory() && f.exists()) {
					String path = f.getAbsolutePath();
					driveNames.add(path);
					drivePaths.add(path);
					LOG.info(path);
				}
			}
		}
		String volumes = "/Volumes";
		File mac = new File(volumes);
		if(mac.exists()) {
			LOG.log(Level.INFO,"Mac Media Directory Found: {0}", volumes);
			File[] files = mac.listFiles();
			for(File f : files) {
				if(f.isDirectory() && f.exists()) {
					String path = f.getAbsolutePath();
					// This one named system volume is left out; every other folder under /Volumes
					// is listed.
					if(f.getName().equals("Macintosh HD")) {
						continue;
					}	
					driveNames.add(path);
					drivePaths.add(path);
					LOG.info(path);
				} 
			}
		}
		return selected;
	}
	
	/**
	 * Returns the path paired with the selected button, or null when none is selected.
	 */
	public String getSelectedDrive() {
		for(int k = 0; k < buttons.size(); k++) {
			if(buttons.get(k).isSelected()) {
				return drivePaths.get(k);
			}	
		}
		return null;
	}

	public boolean hasDrives() {
		return !driveNames.isEmpty();
	}
	
	private class View 
	{
	    private static final int VIEW_WIDTH = 300;
	    private static final int VIEW_HEIGHT = 300;
		private final Component component;
		private final String drivePath;
		private final JButton viewButton;

		public View(Component component, String drivePath)
		{
			this.component = component;
			this.drivePath = drivePath;
			viewButton = new JButton("View Contents");
			viewButton.addActionListener(
					event -> {
						viewAction();
					});
		}	
		
		public JButton getViewButton() {
			return viewButton;
		}
		
		/**
		 * Shows a modal plain dialog with a fixed 300 by 300 scroll view over the drive's listing.
		 */
		private void viewAction() {
			JPanel panel = new JPanel();
			JScrollPane scroll = new JScrollPane(panel) {

	            @Override
	            public Dimension getPreferredSize() {
	                return new Dimension(
	                		VIEW_WIDTH, 
	                		VIEW_HEIGHT);
	            }
	
	        };
			scroll.getVerticalScrollBar().setBlockIncrement(10);
			fillPanel(panel);
			JOptionPane.showMessageDialog(
					component, 
					scroll, 
					"Contents", 
					JOptionPane.PLAIN_MESSAGE);
		}
	
		/**
		 * Lists non-hidden folders first, then non-hidden files, one labelled row each with its
		 * system icon; a missing path or an empty listing gets a single notice instead.
		 */
		private void fillPanel(JPanel panel) {
			panel.setLayout(new GridBagLayout());
			File drive = new File(drivePath);
			if(!drive.exists()) {
				JLabel label = new JLabel("Could not find file path"); 
				panel.add(label, 
						new GBC(0,0).setInsets(2));
				return;						
			}
			File[] list = drive.listFiles();
			// A listing that cannot be read is shown as an empty one.
			if(list == null) list = new File[0];
			ArrayList<File> folders = new ArrayList<>();
			ArrayList<File> files = new ArrayList<>();
			for(File file : list) {
				if(file.isDirectory() && !file.isHidden()) {
					folders.add(file);
				}	
				else if(file.isFile() && !file.isHidden()) {
					files.add(file);
				}	
			}
			
			if(files.isEmpty() && folders.isEmpty()) {
				JLabel label = new JLabel("No Folders or Files Found");
				panel.add(
						label,
						new GBC(0,0).setInsets(2));
				return;
			}
			int y = 0;
			for(File folder : folders) {
				Icon icon = FileSystemView.getFileSystemView().getSystemIcon(folder);
				JLabel label = new JLabel(folder.getName());
				label.setIcon(icon);
				panel.add(
						label, 
						new GBC(0,y).setInsets(5).setAnchor(GridBagConstraints.WEST));
				y++;
			}
			for(File file : files) {
				Icon icon = FileSystemView.getFileSystemView().getSystemIcon(file);
				JLabel label = new JLabel(file.getName());
				label.setIcon(icon);
				panel.add(
						label, 
						new GBC(0,y).setInsets(5).setAnchor(GridBagConstraints.WEST));
				y++;
			}
		}
	}
}
