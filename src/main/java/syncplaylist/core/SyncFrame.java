/*
 * Builds and runs the program's main window. The constructor first resolves the user's app-data,
 * music and documents folders into static fields, using WinFolder on Windows and folders under the
 * home directory elsewhere. It then stacks six panels in a CardLayout, loads the window icon,
 * sizes and centres the frame, builds the Help and Tools menus, and shows the sync card. Menu
 * items open dialogs for help, donating, updates, about, restoring defaults and exporting the log
 * summary. The sync panel and the log summary object both do their work through calls from here.
 */
package syncplaylist.core;

import com.openviewdesign.winutility.WinFolder;

import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import syncplaylist.AboutPanel;
import syncplaylist.CustomChooser;
import syncplaylist.DonateButton;
import syncplaylist.DonateFrame;
import syncplaylist.FileConstants;
import syncplaylist.FileType;
import syncplaylist.HelpAction;
import syncplaylist.LogSummary;
import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.VersionUpdatePanel;

/**
 * Main window that owns the card panels, the shared folder paths and the menu actions.
 */
public class SyncFrame extends JFrame {
	private final static boolean LOG_ON = true;
	private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
	public final static String VERSION = "9.1";
	public static final String TITLE="SyncPlaylist";
	public static final int DEFAULT_WIDTH=900;
	public static final int DEFAULT_HEIGHT=630;
	public static final String WEBSITE="https://www.mediatools.example";

	/**
	 * Only the sync and manage cards have their own panel classes; the other four cards are plain
	 * empty JPanels.
	 */
	public final SyncPlaylistPanel syncPlaylistPanel;
	public final JPanel choosePanel;
	public final ManagePanel managePanel;
	public final JPanel removePanel;
	public final JPanel syncBackPanel;
	public final JPanel viewPanel;

	public static final String CARD_SYNC="sync";
	public static final String CARD_CHOOSE="choose";
	public static final String CARD_MANAGE="manage";
	public static final String CARD_REMOVE="remove";
	public static final String CARD_SYNC_BACK="syncBack";
	public static final String CARD_VIEW="view";

	public final JPanel cardPanel;
	public final CardLayout cardLayout;

	public Image logoImage;
	public DonateButton donateButton;

	private LogSummary logSummary;

	/**
	 * Static and set by each construction, so other code reads them through the class. On Windows
	 * they stay null if WinFolder throws before assigning them, and a later failure can leave only
	 * some of them set.
	 */
	public static String appData=null;
	public static String myMusic=null;
	public static String myDocuments=null;
	
	
	public SyncFrame(LogSummary logSummary) {
		
		this.logSummary=logSummary;
		
		// A look-and-feel failure is ignored, so the frame falls back to the default Swing look.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			//never mind, just use default
		}
		
		// donateButton is left null on any failure, and DonateAction then shows a plain confirm
		// dialog instead.
		try {
			donateButton=new DonateButton();
		} catch (Exception e) {
			donateButton=null;
			LOG.log(Level.WARNING, "Could not create Donate Button", e);
		}

		final String os=System.getProperty("os.name").toLowerCase();
		if (os.contains("win")) {
			try {
				WinFolder winFolder=new WinFolder();
				// CSIDL ids: 26 AppData, 13 My Music, 5 My Documents
				appData =winFolder.getFolderLocation(26);
				myMusic =winFolder.getFolderLocation(13);
				myDocuments =winFolder.getFolderLocation(5);
			} catch (IOException e) {
				LOG.log(Level.INFO, "Could not find AppData with WinFolder", e);
			}
		} else {
			String homePath = System.getProperty( "user.home" );
			appData =  homePath +File.separator + ".syncplaylist";
			File appDataDir=new File(appData);
			if (!appDataDir.exists()){
				appDataDir.mkdir();
			}
			if (!appDataDir.exists()){
				appData =null;
			}

			// The music and documents paths fall back to the home path itself, so outside Windows
			// they are never null.
			File myMusicDir=new File(homePath+File.separator + "Music");
			if (myMusicDir.exists()){
				myMusic =myMusicDir.getAbsolutePath();
			} else {
				myMusic=homePath;
			}

			File myDocumentsDir=new File(homePath+File.separator + "Documents");
			if (myDocumentsDir.exists()){
				myDocuments =myDocumentsDir.getAbsolutePath();
			} else {
				myDocuments=homePath;
			}
		}

		// The panels receive this frame while the constructor is still running, so they must not
		// rely on members that are set later, such as logoImage or the menus.
		syncPlaylistPanel=new SyncPlaylistPanel(this);
		choosePanel=new JPanel();
		managePanel=new ManagePanel(this);
		removePanel=new JPanel();
		syncBackPanel=new JPanel();
		viewPanel=new JPanel();
		cardPanel=new JPanel();
		cardLayout=new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(syncPlaylistPanel,CARD_SYNC);
		cardPanel.add(choosePanel,CARD_CHOOSE);
		cardPanel.add(managePanel,CARD_MANAGE);
		cardPanel.add(removePanel,CARD_REMOVE);
		cardPanel.add(syncBackPanel,CARD_SYNC_BACK);
		cardPanel.add(viewPanel,CARD_VIEW);
		
		// logoImage must be loaded before initFrame and setMenus, which pass it to setIconImage
		// and to HelpAction. If reading throws IOException, it stays null.
		final URL url=Main.class.getResource("images/SyncIcon.png");

		try {
			logoImage=ImageIO.read(url);
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Error Loading SyncIcon", e);
		}

		initFrame();

		setMenus();

		init();
		
	} //constructor end


	/**
	 * Adds the card stack and selects the sync card. It runs last, so the frame is already sized
	 * and its menus exist.
	 */
	private void init() {

		this.add(cardPanel);
		setCard(CARD_SYNC);

	}

	/**
	 * card must be one of the CARD_ constants. CardLayout.show does nothing for a name that was
	 * never added.
	 */
	public void setCard(String card){
		cardLayout.show(cardPanel, card);

	}

	/**
	 * Clamps the default size to the screen, keeping a 50-pixel margin in the height for a
	 * taskbar, then centres the frame in the remaining space. Example: on a 1366x768 screen the
	 * size stays 900x630, at x=(1366-900)/2=233 and y=(768-630-50)/2=44. On an 800x600 screen it
	 * becomes 800x550, at 0,0.
	 */
	private void initFrame(){

		this.setIconImage(logoImage);

		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		double screenWidth=screenSize.getWidth();
		double screenHeight=screenSize.getHeight();
		final int taskBar=50;

		int frameWidth=DEFAULT_WIDTH;
		if (frameWidth>screenWidth){frameWidth=(int)screenWidth;}

		int frameHeight=DEFAULT_HEIGHT;
		if (frameHeight>screenHeight-taskBar){frameHeight=(int)screenHeight-taskBar;}

		setSize(frameWidth,frameHeight);

		setLocation((int)((screenWidth-frameWidth)/2),(int)((screenHeight-frameHeight-taskBar)/2));

		this.setTitle(TITLE+" "+VERSION);


	}


	private void setMenus(){
		final JMenuBar menuBar=new JMenuBar();
		this.setJMenuBar(menuBar);

		//HELP MENU
		final JMenu helpMenu=new JMenu("Help");

		JMenu toolsMenu=new JMenu("Tools");


		JMenuItem helpItem=new JMenuItem("General Help");
		// The second HelpAction argument selects which help is shown; the same logo image is
		// shared by both help items.
		helpItem.addActionListener(new HelpAction(logoImage,0));
		helpMenu.add(helpItem);

		JMenuItem syncBackHelpItem=new JMenuItem("SyncBack Help");
		syncBackHelpItem.addActionListener(new HelpAction(logoImage,1));
		helpMenu.add(syncBackHelpItem);


		JMenuItem donateItem=new JMenuItem("Donate");
		donateItem.addActionListener(new DonateAction());
		helpMenu.add(donateItem);

		JMenuItem updateItem=new JMenuItem("Updates");
		updateItem.addActionListener(e->{
			updateAction();
		});

		helpMenu.add(updateItem);

		JMenuItem aboutItem=new JMenuItem("About");
		aboutItem.addActionListener(new AboutAction());
		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);


		//TOOLS MENU
		JMenuItem restoreItem=new JMenuItem("Restore Defaults");
		restoreItem.addActionListener(e->{
			restoreAction();
		});
		toolsMenu.add(restoreItem);
		
		JMenuItem logSummaryItem=new JMenuItem("Export Logs");
		logSummaryItem.addActionListener(e->{
			logSummaryAction();
		});
		toolsMenu.add(logSummaryItem);
		
		
		menuBar.add(toolsMenu);

	}

	public void setButtonFocus(){
		syncPlaylistPanel.setButtonFocus();
	}


	/**
	 * Opens the project website in the system browser. If the browser cannot be reached, or the
	 * URL cannot be converted to a URI, a message dialog is shown instead of an exception.
	 */
	private void browserLaunch(){
		try {
			URL url=new URL(WEBSITE);
			Desktop.getDesktop().browse(url.toURI());
		} catch (URISyntaxException | IOException | UnsupportedOperationException e) {
			JOptionPane.showMessageDialog(SyncFrame.this, "Could not Find Browser");
		}
	}

	private void updateAction(){
		VersionUpdatePanel panel=new VersionUpdatePanel(TITLE,VERSION,WEBSITE);
		int result = JOptionPane.showConfirmDialog(this, panel,
				"Update", JOptionPane.YES_NO_OPTION);
		// OK_OPTION and YES_OPTION are the same Swing value, so choosing Yes opens the website.
		if (result == JOptionPane.OK_OPTION){
			browserLaunch();
		}
	}

	private class DonateAction extends AbstractAction{

		@Override
		public void actionPerformed(ActionEvent e) {
			String msg;

			if (donateButton!=null){
				final DonateFrame donateFrame=new DonateFrame(donateButton);
				donateFrame.setVisible(true);
				donateFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			} else {
				msg="If you find this software useful, please consider donating.\n"
						+"Even One Dollar can make a difference.  Donations help support\n"
						+"Website Costs and Updates.";
				// This dialog has the default Yes/No/Cancel buttons, and only Yes launches the
				// browser.
				int result = JOptionPane.showConfirmDialog(SyncFrame.this,msg);
				if (result==JOptionPane.OK_OPTION){
					browserLaunch();
				}
			}
		}

	}

	private class AboutAction extends AbstractAction{

		@Override
		public void actionPerformed(ActionEvent e) {

			// The text area sets the preferred size of the About text, 4 rows by 30 columns,
			// before AboutPanel wraps it.
			JTextArea message=new JTextArea(4,30);
			String messageText="SyncPlaylist was designed to correctly put Playlists on USB Drives.\n\n"
					+"SyncPlaylist reads supported Playlists Files (M3U, M3U8, WPL and ZPL files) and\n"
					+"writes them along with associated media to a different destination\n"
					+"such as a USB drive.  The playlist in the destination can be M3U, M3U8, WPL, ZPL\n"
					+"and or Ordered Folder format.  SyncPlaylist works with most media servers";
			message.setText(messageText);
			AboutPanel panel=new AboutPanel(message);

			JOptionPane.showMessageDialog(SyncFrame.this, panel,
					"About", JOptionPane.INFORMATION_MESSAGE);
		}

	}
	
	/**
	 * Asks for confirmation, then hands off to the sync panel. The manage panel and the static
	 * folder paths are not reset here.
	 */
	private void restoreAction(){
		String msg="Do you want to reset all settings\n"
				+"to their default settings?";
		int result = JOptionPane.showConfirmDialog (this, msg, "Restore Defaults",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if(result != JOptionPane.OK_OPTION){
			return;
		}

		syncPlaylistPanel.restoreAction();


	}

	/**
	 * Offers a save dialog for the log summary. The default name is the log folder name plus the
	 * log type's extension, placed in myDocuments when known, otherwise in the chooser's current
	 * directory.
	 */
	private void logSummaryAction(){
		String msg;
		
		FileType logType=FileConstants.getLogSummaryType();
		CustomChooser chooser=new CustomChooser(logType);

		final String path; 
		
		if (myDocuments!=null){
			path=myDocuments;
		} else {
			path=chooser.getCurrentDirectory().getAbsolutePath();
		}
		final File logSummaryFile=new File(path + File.separator+logSummary.getLogFolderName()+"."+logType.extension);
		chooser.setSelectedFile(logSummaryFile);		

		int returnVal = chooser.showDialog(SyncFrame.this, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION){
			// Uses a selected file name that does not end with the extension added twice.
			final File file=chooser.getSelectedFileNoRedundantExtension();
			if (file.exists()){

				// Renaming the file onto itself is used as the in-use check. When the rename
				// fails, the export stops before the user is asked about replacing the file.
				if (file.renameTo(file)==false){
					msg="File is in currently in use.";
					JOptionPane.showMessageDialog(this, msg,"Error Writing File",JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				msg="File Already Exists.\n\nDo you want to replace it?";
				int result=JOptionPane.showConfirmDialog(this, msg,"File Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
				if (result!=JOptionPane.OK_OPTION){
					return;
				} else {
					// The old file is deleted before saving. The result of delete is not checked,
					// so a failed delete only shows up if saveLogSummary throws.
					file.delete();
				}
			}

			try {
				logSummary.saveLogSummary(file);
				msg="Log Summary Saved";
				JOptionPane.showMessageDialog(this, msg,"Log Summary",JOptionPane.INFORMATION_MESSAGE);								
			} catch(IOException ex){
				LOG.log(Level.SEVERE, "Error Saving log summary", ex);
				msg="Error Creating Log Summary:\n\n"+ex.getMessage();
				JOptionPane.showMessageDialog(this, msg,"Log Summary",JOptionPane.ERROR_MESSAGE);								
			}
		}

	}
	
}
