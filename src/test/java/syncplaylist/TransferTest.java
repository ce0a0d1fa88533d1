/*
 * Step 1 and Start Transfer: the destination, the write-as forms and options, and the dialogs and
 * branches that a transfer passes through.
 */
package syncplaylist;

import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syncplaylist.core.SyncFrame;
import syncplaylist.core.TransferPanel;

/**
 * Each test queues playlists, presses Start Transfer, answers the dialogs in the order the
 * transfer raises them, and then reads the files written under usb/USB Music.
 */
class TransferTest {

	private SyncFrame frame;
	private TransferPanel panel;
	private File usb;
	private File mix;

	@BeforeEach
	void open() throws Exception {
		Gui.reset();
		Gui.write( music( "Artist/Album/01 One.mp3" ), "one" );
		Gui.write( music( "Artist/Album/02 Two.mp3" ), "two" );
		mix = playlist( "Mix.m3u", "../Artist/Album/01 One.mp3", "../Artist/Album/02 Two.mp3" );
		usb = new File( Gui.WORK, "usb" );
		usb.mkdirs();
		frame = Gui.restart();
		panel = frame.syncPlaylistPanel.transferPanel;
		Gui.onEdt( ()-> { frame.syncPlaylistPanel.setDestinationLocation( usb.getPath() ); return null; } );
	}

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	private static File music( String path ) {
		return new File( Gui.HOME, "Music/" + path );
	}

	private static File playlist( String name, String... tracks ) throws Exception {
		return Gui.write( music( "Playlists/" + name ), "#EXTM3U\n" + String.join( "\n", tracks ) + "\n" );
	}

	/**
	 * Path inside the default destination folder, "USB Music", under usb.
	 */
	private File out( String path ) {
		return new File( usb, "USB Music/" + path );
	}

	private static void click( AbstractButton button ) throws Exception {
		Gui.onEdt( ()-> { button.doClick(); return null; } );
	}

	/**
	 * Queues on the EDT, then presses Start. Any dialog the transfer raises must be answered by
	 * the caller, in order, before completed().
	 */
	private void start( File... playlists ) throws Exception {
		Gui.onEdt( ()-> frame.syncPlaylistPanel.addPlaylists( playlists ) );
		Gui.press( frame, "Start Transfer" );
	}

	/**
	 * Waits for both IDLE and an enabled Start button, so the files are finished and a second
	 * Start press is accepted.
	 */
	private void completed() throws Exception {
		assertTrue( Gui.answer( "Sync Playlist", "OK" ).contains( "Transfer Completed" ) );
		Gui.until( "idle", ()-> panel.transferState.getText().trim().equals( "IDLE" ) && ready() );
	}

	private boolean ready() {
		return Gui.find( frame, AbstractButton.class, (x)-> "Start Transfer".equals( x.getText().trim() ) ).isEnabled();
	}

	@Test
	void stepOneBrowseSetsTheDestination() throws Exception {
		// Clears the destination so that Select Destination asks for a folder and offers Browse.
		Gui.onEdt( ()-> { frame.syncPlaylistPanel.setDestinationLocation( null ); return null; } );
		File folder = new File( Gui.WORK, "stick" );
		folder.mkdirs();
		Gui.press( frame, "Select Destination" );
		Gui.answer( "Select Destination", "Browse" );
		Gui.choose( folder );
		Gui.until( "destination", ()-> folder.getPath().equals( frame.syncPlaylistPanel.getDestinationLocation() ) );
		// The chosen path shows in the frame text between a space and a line end, and is saved as
		// Destination_Root.
		assertTrue( Gui.onEdt( ()-> Gui.text( frame ) ).contains( " " + folder.getPath() + "\n" ) );
		assertEquals( folder.getPath(), frame.syncPlaylistPanel.getUserData().getProperty( "Destination_Root" ) );
	}

	@Test
	void transferCopiesTracksAndWritesThePlaylist() throws Exception {
		start( mix );
		completed();
		// By default the playlist goes to Music/Playlists and the tracks keep their Artist/Album
		// folders under Music, so the ../ entries stay valid.
		assertEquals( "#EXTM3U\n../Artist/Album/01 One.mp3\n../Artist/Album/02 Two.mp3\n",
				Gui.read( out( "Music/Playlists/Mix.m3u" ) ) );
		assertEquals( "one", Gui.read( out( "Music/Artist/Album/01 One.mp3" ) ) );
		assertEquals( "two", Gui.read( out( "Music/Artist/Album/02 Two.mp3" ) ) );
	}

	@ParameterizedTest
	@ValueSource( ints = { 1, 2, 3, 4 } )
	void eachWriteAsFormWritesItsOwnPlaylist( int index ) throws Exception {
		// Index 0 is unused. 1 is M3U with CRLF and backslashes, 2 is M3U8 with LF and slashes, 3
		// is WPL and 4 is ZPL; only the XML forms, index above 2, get the title and media checks.
		String name = new String[]{ "", "Mix.m3u", "Mix.m3u8", "Mix.wpl", "Mix.zpl" }[ index ];
		String head = new String[]{ "", "#EXTM3U\r\n..\\Artist\\Album\\01 One.mp3\r\n",
				"#EXTM3U\n../Artist/Album/01 One.mp3\n", "<?wpl version=\"1.0\"?>", "<?zpl version=\"2.0\"?>" }[ index ];
		Gui.onEdt( ()-> { panel.writeAsCombo.setSelectedIndex( index ); return null; } );
		start( mix );
		completed();
		String written = Gui.read( out( "Music/Playlists/" + name ) );
		assertTrue( written.startsWith( head ), written );
		if( index > 2 ) {
			assertTrue( written.contains( "<title>Mix</title>" ) );
			assertTrue( written.contains( "<media src=\"..\\Artist\\Album\\02 Two.mp3\"/>" ) );
		}
		assertEquals( "two", Gui.read( out( "Music/Artist/Album/02 Two.mp3" ) ) );
	}

	@ParameterizedTest
	@ValueSource( booleans = { false, true } )
	void orderedFoldersNumberTheTracks( boolean noPlaylistFiles ) throws Exception {
		// The plain option writes numbered tracks under Music/Ordered Lists/Mix and points the
		// playlist at them. The NoWPL option writes the numbered tracks straight into Mix, with no
		// Music folder at all.
		click( noPlaylistFiles ? panel.createPlaylistFolderNoWPL : panel.createPlaylistFolder );
		start( mix );
		completed();
		if( noPlaylistFiles ) {
			assertEquals( "two", Gui.read( out( "Mix/(2) 02 Two.mp3" ) ) );
			assertFalse( out( "Music" ).exists() );
		} else {
			assertEquals( "two", Gui.read( out( "Music/Ordered Lists/Mix/(2) 02 Two.mp3" ) ) );
			assertEquals( "#EXTM3U\n../Ordered Lists/Mix/(1) 01 One.mp3\n../Ordered Lists/Mix/(2) 02 Two.mp3\n",
					Gui.read( out( "Music/Playlists/Mix.m3u" ) ) );
		}
	}

	@Test
	void playlistFolderOutsideMusicSitsBesideIt() throws Exception {
		// With the playlist folder beside Music instead of inside it, every entry gains a Music
		// step: ../Music/Artist/...
		click( panel.playlistLocation );
		start( mix );
		completed();
		assertEquals( "#EXTM3U\n../Music/Artist/Album/01 One.mp3\n../Music/Artist/Album/02 Two.mp3\n",
				Gui.read( out( "Playlists/Mix.m3u" ) ) );
		assertEquals( "one", Gui.read( out( "Music/Artist/Album/01 One.mp3" ) ) );
	}

	@Test
	void tracksUnderTheMusicFolderKeepTheirWholePath() throws Exception {
		// Both tracks end in Various/Hits/01.mp3. Because they sit under the music folder they
		// keep their whole relative path, so Pop and Rock do not collide.
		Gui.write( music( "Pop/Various/Hits/01.mp3" ), "pop" );
		Gui.write( music( "Rock/Various/Hits/01.mp3" ), "rock" );
		File hits = playlist( "Hits.m3u", music( "Pop/Various/Hits/01.mp3" ).getPath(),
				music( "Rock/Various/Hits/01.mp3" ).getPath() );
		start( hits );
		completed();
		assertEquals( "#EXTM3U\n../Pop/Various/Hits/01.mp3\n../Rock/Various/Hits/01.mp3\n",
				Gui.read( out( "Music/Playlists/Hits.m3u" ) ) );
		assertEquals( "pop", Gui.read( out( "Music/Pop/Various/Hits/01.mp3" ) ) );
		assertEquals( "rock", Gui.read( out( "Music/Rock/Various/Hits/01.mp3" ) ) );
	}

	@Test
	void existingTracksAreSkippedUnlessTheOptionIsOff() throws Exception {
		// Skipping is on by default, so the existing "old" file survives. Clicking turns it off,
		// and the second Start, with the queue still filled, overwrites it.
		Gui.write( out( "Music/Artist/Album/01 One.mp3" ), "old" );
		start( mix );
		completed();
		assertEquals( "old", Gui.read( out( "Music/Artist/Album/01 One.mp3" ) ) );

		click( panel.skipSyncedFiles );
		Gui.press( frame, "Start Transfer" );
		completed();
		assertEquals( "one", Gui.read( out( "Music/Artist/Album/01 One.mp3" ) ) );
	}

	@Test
	void namesAreConvertedToAsciiUnlessDisabled() throws Exception {
		Gui.write( music( "Café/Ünï 日.mp3" ), "accents" );
		File named = playlist( "Mélange.m3u", "../Café/Ünï 日.mp3" );
		start( named );
		completed();
		// Accents are stripped and a character with no ASCII form is written as U plus its hex
		// code: 日 becomes U65E5. The playlist name is converted too, so Mélange becomes Melange.
		assertEquals( "#EXTM3U\n../Cafe/Uni U65E5.mp3\n", Gui.read( out( "Music/Playlists/Melange.m3u" ) ) );
		assertEquals( "accents", Gui.read( out( "Music/Cafe/Uni U65E5.mp3" ) ) );

		// With conversion off, the original names are written for both the tracks and the
		// playlist.
		click( panel.disableNameConvert );
		Gui.press( frame, "Start Transfer" );
		completed();
		assertEquals( "accents", Gui.read( out( "Music/Café/Ünï 日.mp3" ) ) );
		assertTrue( out( "Music/Playlists/Mélange.m3u" ).exists() );
	}

	@Test
	void playlistWithMissingTracksIsSkipped() throws Exception {
		File gone = playlist( "Gone.m3u", "../Artist/Album/01 One.mp3", "../Artist/Album/09 Nine.mp3" );
		start( gone, mix );
		// One missing track makes the whole playlist skipped once Continue is pressed; Mix is
		// still written.
		assertTrue( Gui.answer( "Missing Tracks", "Continue" ).contains( "Gone" ) );
		completed();
		assertFalse( out( "Music/Playlists/Gone.m3u" ).exists() );
		assertTrue( out( "Music/Playlists/Mix.m3u" ).exists() );
	}

	@Test
	void unsupportedTracksAreRemovedAndAnEmptyPlaylistIsSkipped() throws Exception {
		Gui.write( music( "Artist/notes.txt" ), "notes" );
		File some = playlist( "Some.m3u", "../Artist/notes.txt", "../Artist/Album/01 One.mp3" );
		File none = playlist( "None.m3u", "../Artist/notes.txt" );
		start( some, none );
		// The first dialog reports that the unsupported entry was removed from Some. None loses
		// its only entry, so a second Missing Tracks dialog is followed by Empty Playlist, and
		// None is not written.
		assertTrue( Gui.answer( "Missing Tracks", "Continue" ).contains( "removed" ) );
		Gui.answer( "Missing Tracks", "Continue" );
		assertTrue( Gui.answer( "Empty Playlist", "OK" ).contains( "None" ) );
		completed();
		assertEquals( "#EXTM3U\n../Artist/Album/01 One.mp3\n", Gui.read( out( "Music/Playlists/Some.m3u" ) ) );
		assertFalse( out( "Music/Playlists/None.m3u" ).exists() );
	}

	@Test
	void drmTracksWarnButAreTransferred() throws Exception {
		Gui.write( music( "Artist/Bought.m4p" ), "drm" );
		start( playlist( "Bought.m3u", "../Artist/Bought.m4p" ) );
		// The DRM dialog is only a warning: after OK the .m4p file is still copied.
		assertTrue( Gui.answer( "DRM Warning", "OK" ).contains( "Bought" ) );
		completed();
		assertEquals( "drm", Gui.read( out( "Music/Artist/Bought.m4p" ) ) );
	}

	@Test
	void unreadablePlaylistCanBeSkipped() throws Exception {
		// No #EXTM3U header line, so reading fails and the dialog names the file. Skip drops only
		// this playlist.
		File bad = Gui.write( music( "Playlists/Bad.m3u" ), "../Artist/Album/01 One.mp3\n" );
		start( bad, mix );
		assertTrue( Gui.answer( "Playlist Read Error", "Skip This Playlist" ).contains( "Bad.m3u" ) );
		completed();
		assertTrue( out( "Music/Playlists/Mix.m3u" ).exists() );
		assertFalse( out( "Music/Playlists/Bad.m3u" ).exists() );
	}

	@Test
	void cancelStopsTheTransfer() throws Exception {
		File gone = playlist( "Gone.m3u", "../Artist/Album/09 Nine.mp3" );
		start( gone, mix );
		Gui.dialog( "Missing Tracks" );
		// Cancel is pressed while the Missing Tracks dialog is still open, and the state shows
		// CANCELED before that dialog is answered.
		Gui.press( panel, "Cancel" );
		Gui.until( "canceled", ()-> panel.transferState.getText().trim().equals( "CANCELED" ) );
		Gui.answer( "Missing Tracks", "Continue" );
		Gui.until( "stopped", this::ready );
		// The pause gives any late write time to appear before the checks that nothing went under
		// Music and that no completion dialog opened.
		Thread.sleep( 500 );
		assertFalse( out( "Music" ).exists() );
		assertTrue( Arrays.stream( java.awt.Window.getWindows() ).noneMatch( (w)-> w.isShowing()
				&& w instanceof javax.swing.JDialog && "Sync Playlist".equals( ((javax.swing.JDialog) w).getTitle() ) ) );
	}

	@Test
	void cleanEmptiesOnlyTheDefaultFolderFirst() throws Exception {
		Gui.write( out( "Old/old.mp3" ), "old" );
		Gui.write( out( "Old/.DS_Store" ), "hidden" );
		Gui.write( new File( usb, "Keep/keep.mp3" ), "keep" );
		// Cleaning empties the default USB Music folder, hidden files included, before copying,
		// and leaves sibling folders of usb untouched.
		click( panel.cleanBeforeSync );
		start( mix );
		completed();
		assertFalse( out( "Old" ).exists() );
		assertTrue( new File( usb, "Keep/keep.mp3" ).exists() );
		assertTrue( out( "Music/Playlists/Mix.m3u" ).exists() );
	}

	@Test
	void cleanIsRefusedForAnotherFolder() throws Exception {
		File other = new File( usb, "Car Music/Old/old.mp3" );
		Gui.write( other, "old" );
		// Any other folder name makes the transfer refuse to clean and say so, but it still writes
		// into Car Music.
		Gui.onEdt( ()-> { Gui.find( frame, FileTextField.class, (x)-> true ).setText( "Car Music" ); return null; } );
		click( panel.cleanBeforeSync );
		start( mix );
		assertTrue( Gui.answer( "Clean Before Transferring", "OK" ).contains( "Default USB Music Folder" ) );
		completed();
		assertTrue( other.exists() );
		assertTrue( new File( usb, "Car Music/Music/Playlists/Mix.m3u" ).exists() );
	}

	@Test
	void folderNameIsTrimmedAndKeepsCharactersOutsideTheBmp() throws Exception {
		JTextField field = Gui.onEdt( ()-> Gui.find( frame, FileTextField.class, (x)-> true ) );
		// Leading and trailing spaces and the leading separator are stripped from the field.
		// getUSBFolder returns the name with one separator in front, and the surrogate pair is
		// kept whole.
		Gui.onEdt( ()-> { field.setText( "  " + File.separator + "Music \uD83C\uDFB5  " ); return null; } );
		assertEquals( File.separator + "Music \uD83C\uDFB5", Gui.onEdt( frame.syncPlaylistPanel::getUSBFolder ) );
		assertEquals( "Music \uD83C\uDFB5", field.getText() );
	}

}
