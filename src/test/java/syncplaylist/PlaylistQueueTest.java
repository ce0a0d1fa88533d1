/*
 * Queueing playlists: the chooser card, Browse, Scan, Reset, drag and drop, and the queued rows.
 */
package syncplaylist;

import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syncplaylist.core.AddedItem;
import syncplaylist.core.AddedList;
import syncplaylist.core.PlaylistButton;
import syncplaylist.core.SyncFrame;
import syncplaylist.core.ViewContentFrame;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistUtility;

/**
 * Each test drives the real frame through the Gui helpers and checks the queue by reading the
 * AddedList rows, the saved Playlist_Folder property and the chooser state.
 */
class PlaylistQueueTest {

	/**
	 * Default playlist folder under the test home. Tests that write here first call Gui.reset and
	 * then Gui.restart, so the chooser card finds these files when the frame starts.
	 */
	private static final File PLAYLISTS = new File( Gui.HOME, "Music/Playlists" );

	@AfterEach
	void close() throws Exception {
		// Closing every window after each test keeps a leftover dialog or chooser from being found
		// by title in the next test.
		Gui.closeAll();
	}

	/**
	 * Writes the track into the folder's parent and the playlist into the folder, with a relative
	 * entry. For folder WORK/lists, the track is WORK/Artist/Album/01 One.mp3, and
	 * "../Artist/Album/01 One.mp3" in WORK/lists/A.m3u resolves to it.
	 */
	static File m3u( File folder, String name ) throws Exception {
		Gui.write( new File( folder.getParentFile(), "Artist/Album/01 One.mp3" ), "one" );
		return Gui.write( new File( folder, name ), "#EXTM3U\n../Artist/Album/01 One.mp3\n" );
	}

	/**
	 * The always-true predicate takes the first AddedList in the frame. The list is fetched again
	 * on each call, so polling lambdas see the current rows, not an old copy.
	 */
	static List<AddedItem> rows( SyncFrame frame ) {
		return Gui.find( frame, AddedList.class, (x)-> true ).getItemList();
	}

	/**
	 * The value can hold several folders joined by '?', as written in
	 * browseStartsInTheLastSavedFolderElseTheDefault, and is "" after Reset Folders.
	 */
	static String savedFolders( SyncFrame frame ) {
		return frame.syncPlaylistPanel.getUserData().getProperty( "Playlist_Folder" );
	}

	@Test
	void chooserCardListsPlaylistsAndAddsTheSelectedOnes() throws Exception {
		Gui.reset();
		File mix = m3u( PLAYLISTS, "Mix.m3u" );
		Gui.write( new File( PLAYLISTS, "Road.wpl" ), "<?wpl version=\"1.0\"?><smil><head><title>Road</title></head>"
				+ "<body><seq><media src=\"..\\Artist\\Album\\01 One.mp3\"/></seq></body></smil>" );
		// A file named only ".m3u" with just a header line. It must not become a button, since the
		// asserted button list is only Mix and Road.
		Gui.write( new File( PLAYLISTS, ".m3u" ), "#EXTM3U\n" );
		SyncFrame frame = Gui.restart();

		Gui.press( frame, "Add Playlist" );
		// The read-error dialog has to be answered before the chooser card shows, so this comes
		// before the wait for choosePanel.
		assertTrue( Gui.answer( "Playlist Read Errors", "OK" ).contains( "This is not a valid MP3 Playlist" ) );
		Gui.until( "chooser card", frame.choosePanel::isShowing );
		List<PlaylistButton> buttons = Gui.onEdt( ()-> Gui.findAll( frame.choosePanel, PlaylistButton.class ) );
		assertEquals( Arrays.asList( "Mix", "Road" ),
				buttons.stream().map( PlaylistButton::getText ).collect( Collectors.toList() ) );
		// Each button takes its foreground colour from Playlist.getFileColor for its file.
		assertEquals( Playlist.getFileColor( mix ), buttons.get( 0 ).getForeground() );

		Gui.onEdt( ()-> {
			// Select All is clicked with doClick on the EDT for every button with that exact text,
			// rather than through Gui.press.
			Gui.findAll( frame.choosePanel, javax.swing.JButton.class ).stream()
					.filter( (b)-> "Select All".equals( b.getText() ) ).forEach( (b)-> b.doClick() );
			return null;
		});
		Gui.press( frame.choosePanel, "Unselect All" );
		Gui.until( "Mix unselected", ()-> !buttons.get( 0 ).isSelected() && buttons.get( 1 ).isSelected() );
		// After the select and unselect presses, only Road is still selected, so exactly one row
		// is added, from Road.wpl, and the view returns to the sync card.
		Gui.press( frame.choosePanel, "Add Selected" );
		Gui.until( "one row", ()-> rows( frame ).size() == 1 );
		assertEquals( "Road.wpl", rows( frame ).get( 0 ).getFile().getName() );
		assertTrue( frame.syncPlaylistPanel.isShowing() );
	}

	@Test
	void browseQueuesChosenFilesAndRemembersTheFolder() throws Exception {
		// Gui.start does not write any playlists under the default folder, so Add Playlist shows
		// "Playlists Not Found", whose Browse answer opens the file chooser.
		SyncFrame frame = Gui.start();
		File lists = new File( Gui.WORK, "lists" );
		File a = m3u( lists, "A.m3u" );
		File b = Gui.write( new File( lists, "B.zpl" ), "<?zpl version=\"2.0\"?><smil><body><seq>"
				+ "<media src=\"..\\Artist\\Album\\01 One.mp3\"/></seq></body></smil>" );

		Gui.press( frame, "Add Playlist" );
		Gui.answer( "Playlists Not Found", "Browse" );
		JFileChooser chooser = Gui.chooser();
		// The filter order is fixed: the combined filter first, then one filter per format.
		assertEquals( Arrays.asList( "All Supported Playlist Formats", "WPL - Windows Media Player",
				"M3U - MPEG 3 URL", "M3U8 - MPEG 3 URL (UTF-8)", "ZPL - Zune (Groove)" ),
				Arrays.stream( chooser.getChoosableFileFilters() ).map( (f)-> f.getDescription() )
						.collect( Collectors.toList() ) );
		// The default filter is the combined one: it accepts the .zpl file and rejects a .txt file
		// in the same folder.
		assertTrue( chooser.getFileFilter().accept( b ) && !chooser.getFileFilter().accept( new File( lists, "x.txt" ) ) );
		Gui.choose( a, b );

		Gui.until( "two rows", ()-> rows( frame ).size() == 2 );
		// After choosing, Playlist_Folder holds the folder of the chosen files, and it is also
		// written to UserData.prop under the home folder.
		assertEquals( lists.getPath(), savedFolders( frame ) );
		assertTrue( Gui.read( new File( Gui.HOME, ".syncplaylist/SyncPlaylist/UserData.prop" ) ).contains( "lists" ) );
	}

	@Test
	void browseStartsInTheLastSavedFolderElseTheDefault() throws Exception {
		Gui.reset();
		File one = new File( Gui.WORK, "one" );
		File two = new File( Gui.WORK, "two" );
		m3u( one, "A.m3u" );
		m3u( two, "B.m3u" );
		// Two saved folders joined by '?'. The chooser is expected to open in the later one, two.
		Gui.write( new File( Gui.HOME, ".syncplaylist/SyncPlaylist/UserData.prop" ),
				"Playlist_Folder=" + one.getPath() + "?" + two.getPath() + "\n" );
		SyncFrame frame = Gui.restart();

		Gui.press( frame, "Add Playlist" );
		Gui.press( frame.choosePanel, "Browse Computer" );
		JFileChooser chooser = Gui.chooser();
		assertEquals( two, chooser.getCurrentDirectory() );
		// The chooser's modal loop runs on the EDT, so cancelSelection is posted there with
		// invokeLater instead of being called from the test thread.
		javax.swing.SwingUtilities.invokeLater( chooser::cancelSelection );

		Gui.press( frame, "Add Playlist" );
		Gui.press( frame.choosePanel, "Reset Folders" );
		// Reset Folders stores "" as Playlist_Folder. With no saved folder and nothing in the
		// default folder, the next Add Playlist shows "Playlists Not Found", and Browse opens at
		// PlaylistUtility.getPlaylistFolder().
		Gui.until( "folders forgotten", ()-> "".equals( savedFolders( frame ) ) );
		Gui.press( frame, "Add Playlist" );
		Gui.answer( "Playlists Not Found", "Browse" );
		assertEquals( PlaylistUtility.getPlaylistFolder(), Gui.chooser().getCurrentDirectory() );
	}

	@Test
	void scanEndsAndClosesItsDialog() throws Exception {
		SyncFrame frame = Gui.start();
		Gui.press( frame, "Add Playlist" );
		Gui.answer( "Playlists Not Found", "Scan Computer" );
		JDialog drives = Gui.dialog( "Select Drives" );
		Gui.onEdt( ()-> {
			// Selects the first drive radio button found, so Continue has at least one drive to
			// scan.
			Gui.find( drives, JRadioButton.class, (x)-> true ).setSelected( true );
			return null;
		});
		Gui.press( drives, "Continue" );
		assertTrue( Gui.answer( "Playlist Search Results", "OK" ).contains( "Newly Found Location(s)" ) );
		// The "Scanning Computer" window must be gone once the results dialog is answered; the
		// wait polls every showing window's text.
		Gui.until( "scan dialog closed", ()-> Arrays.stream( java.awt.Window.getWindows() )
				.noneMatch( (w)-> w.isShowing() && Gui.text( w ).contains( "Scanning Computer" ) ) );
	}

	@Test
	void resetForgetsSavedAndScannedFolders() throws Exception {
		Gui.reset();
		File lists = new File( Gui.WORK, "lists" );
		m3u( lists, "A.m3u" );
		Gui.write( new File( Gui.HOME, ".syncplaylist/SyncPlaylist/UserData.prop" ), "Playlist_Folder=" + lists.getPath() + "\n" );
		SyncFrame frame = Gui.restart();
		// Adding a folder straight to searchedLocations puts it in the state a scan would leave,
		// so the test can check that Reset Folders clears it too.
		frame.syncPlaylistPanel.searchedLocations.add( lists );

		Gui.press( frame, "Add Playlist" );
		Gui.press( frame.choosePanel, "Reset Folders" );
		// Reset Folders returns to the sync card and clears both the saved property and the
		// scanned locations.
		Gui.until( "sync card", frame.syncPlaylistPanel::isShowing );
		assertEquals( "", savedFolders( frame ) );
		assertTrue( frame.syncPlaylistPanel.searchedLocations.isEmpty() );
		Gui.press( frame, "Add Playlist" );
		// With both lists empty, Add Playlist finds nothing again. Cancel closes that dialog.
		Gui.answer( "Playlists Not Found", "Cancel" );
	}

	@Test
	void droppedPlaylistFilesAreQueued() throws Exception {
		SyncFrame frame = Gui.start();
		File mix = m3u( new File( Gui.WORK, "lists" ), "Mix.m3u" );
		File text = Gui.write( new File( Gui.WORK, "lists/notes.txt" ), "notes" );

		// Builds a separate "Files" window whose label exports a java file list of one playlist
		// and one text file as a COPY drag.
		JLabel source = Gui.onEdt( ()-> {
			JLabel label = new JLabel( "drag me" );
			label.setTransferHandler( new TransferHandler() {
				@Override
				public int getSourceActions( JComponent c ) {
					return COPY;
				}

				@Override
				protected Transferable createTransferable( JComponent c ) {
					return new Transferable() {
						public DataFlavor[] getTransferDataFlavors() {
							return new DataFlavor[]{ DataFlavor.javaFileListFlavor };
						}

						public boolean isDataFlavorSupported( DataFlavor flavor ) {
							return DataFlavor.javaFileListFlavor.equals( flavor );
						}

						public Object getTransferData( DataFlavor flavor ) {
							return Arrays.asList( mix, text );
						}
					};
				}
			});
			label.addMouseListener( new MouseAdapter() {
				@Override
				public void mousePressed( MouseEvent e ) {
					// The drag starts on mouse press, so the robot's press on the label is what
					// begins it.
					label.getTransferHandler().exportAsDrag( label, e, TransferHandler.COPY );
				}
			});
			JFrame files = new JFrame( "Files" );
			files.add( label );
			files.setBounds( 0, 0, 150, 80 );
			files.setVisible( true );
			return label;
		});
		AddedList list = Gui.onEdt( ()-> Gui.find( frame, AddedList.class, (x)-> true ) );
		// getLocationOnScreen throws for a component that is not showing, so both windows must be
		// on screen before their positions are read.
		Gui.until( "windows shown", ()-> source.isShowing() && list.isShowing() );
		Point from = Gui.onEdt( source::getLocationOnScreen );
		Point to = Gui.onEdt( list::getLocationOnScreen );

		Robot robot = new Robot();
		robot.setAutoDelay( 20 );
		robot.mouseMove( from.x + 20, from.y + 10 );
		robot.mousePress( InputEvent.BUTTON1_DOWN_MASK );
		// Moves in 20 even steps from (from.x+20, from.y+10) to (to.x+60, to.y+30), so the drop
		// target receives drag-over events before the release. For from=(10,40) and to=(300,200),
		// step 10 gives x = 30+(360-30)*10/20 = 195 and y = 50+(230-50)*10/20 = 140.
		for( int i = 1; i <= 20; i++ ) {
			robot.mouseMove( from.x + 20 + (to.x + 60 - from.x - 20) * i / 20, from.y + 10 + (to.y + 30 - from.y - 10) * i / 20 );
		}
		robot.mouseRelease( InputEvent.BUTTON1_DOWN_MASK );

		// Both files are dropped, but only the playlist becomes a row; the text file is left out.
		Gui.until( "dropped row", ()-> list.getItemList().size() == 1 );
		assertEquals( mix, list.getItemList().get( 0 ).getFile() );
	}

	@Test
	void queuedRowsCanBeViewedRemovedAndCleared() throws Exception {
		SyncFrame frame = Gui.start();
		File mix = m3u( new File( Gui.WORK, "lists" ), "Mix.m3u" );
		File road = m3u( new File( Gui.WORK, "lists" ), "Road.m3u" );
		// Queues both files directly on the EDT, skipping the chooser card.
		Gui.onEdt( ()-> frame.syncPlaylistPanel.addPlaylists( new File[]{ mix, road } ) );
		List<AddedItem> rows = rows( frame );
		assertEquals( 2, rows.size() );

		// rows is the list read once above, so rows.get(0) is still the Mix row when Remove is
		// pressed after View.
		Gui.press( rows.get( 0 ), "View" );
		ViewContentFrame view = Gui.window( ViewContentFrame.class );
		assertTrue( view.getTitle().endsWith( "Playlist Content - Mix" ) );
		// The content window shows the playlist's entries exactly as written in the file, with
		// forward slashes.
		assertTrue( Gui.onEdt( ()-> Gui.text( view ) ).contains( "../Artist/Album/01 One.mp3" ) );

		Gui.press( rows.get( 0 ), "Remove" );
		Gui.until( "one row", ()-> rows( frame ).size() == 1 );
		assertEquals( road, rows( frame ).get( 0 ).getFile() );
		// Clear empties the whole queue in one press, unlike Remove, which drops only its own row.
		Gui.press( frame, "Clear" );
		Gui.until( "no rows", ()-> rows( frame ).isEmpty() );
	}

}
