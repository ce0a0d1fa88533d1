/*
 * Manage: removing, viewing and playing, browsing and syncing back the destination's playlists.
 */
package syncplaylist;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syncplaylist.core.PlaylistButton;
import syncplaylist.core.SyncFrame;
import syncplaylist.core.ViewContentFrame;

/**
 * Drives the Manage card against a destination folder under the work folder. The destination holds
 * three tracks and two M3U playlists, Blues with One and Four and Zed with Four and Five, so Four
 * is shared. Tests remove playlists, view and play one, browse the destination and sync a playlist
 * back to the computer's Music folder under the test home. Each test reopens the window on this
 * layout and closes all windows afterward.
 */
class ManageTest {

	/**
	 * WPL playlist text with two %s slots, the title and the media lines; ZPL files are made from
	 * it by swapping the first line.
	 */
	private static final String WPL = "<?wpl version=\"1.0\"?>\n<smil>\n<head><title>%s</title></head>\n"
			+ "<body>\n<seq>\n%s</seq>\n</body>\n</smil>\n";

	private SyncFrame frame;
	private File usb;

	@BeforeEach
	void open() throws Exception {
		Gui.reset();
		// The computer's playlist folder starts empty, so a sync back leaves exactly the one
		// playlist it wrote.
		new File( Gui.HOME, "Music/Playlists" ).mkdirs();
		usb = new File( Gui.WORK, "usb" );
		for( String track : new String[]{ "01 One", "04 Four", "05 Five" } ) {
			Gui.write( out( "Artist/" + track + ".mp3" ), track );
		}
		Gui.write( out( "Playlists/Blues.m3u" ), "#EXTM3U\n../Artist/01 One.mp3\n../Artist/04 Four.mp3\n" );
		Gui.write( out( "Playlists/Zed.m3u" ), "#EXTM3U\n../Artist/04 Four.mp3\n../Artist/05 Five.mp3\n" );
		frame = Gui.restart();
		// Set on the event thread before Manage is pressed, so the card lists the playlists of
		// this destination.
		Gui.onEdt( ()-> { frame.syncPlaylistPanel.setDestinationLocation( usb.getPath() ); return null; } );
		Gui.press( frame, "Manage" );
		Gui.until( "manage card", frame.managePanel::isShowing );
	}

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * Maps a path into the destination's music folder, usb/USB Music/Music.
	 */
	private File out( String path ) {
		return new File( usb, "USB Music/Music/" + path );
	}

	/**
	 * After waiting for the card to show, selects exactly the buttons whose text is among the
	 * titles and clears every other one.
	 */
	private static void select( JPanel card, String... titles ) throws Exception {
		Gui.until( "card " + card.getName(), card::isShowing );
		Gui.onEdt( ()-> {
			for( PlaylistButton button : Gui.findAll( card, PlaylistButton.class ) ) {
				button.setSelected( Arrays.asList( titles ).contains( button.getText() ) );
			}
			return null;
		});
	}

	/**
	 * Removes the titled playlists and returns the status text once it starts with "Done", which
	 * the tests check for the count of deleted files.
	 */
	private String remove( String... titles ) throws Exception {
		Gui.press( frame.managePanel, "Remove Playlist" );
		select( frame.removePanel, titles );
		Gui.press( frame.removePanel, "Start Removal" );
		JTextField status = Gui.onEdt( ()-> Gui.find( frame.removePanel, JTextField.class, (x)-> true ) );
		Gui.until( "removal done", ()-> status.getText().startsWith( "Done" ) );
		return status.getText();
	}

	@Test
	void removeDeletesThePlaylistAndTracksNoOtherPlaylistUses() throws Exception {
		// Blues gives 2 deletions, the playlist and One; Four stays because Zed still lists it.
		assertEquals( "Done Removing 2 files.", remove( "Blues" ) );
		assertFalse( out( "Playlists/Blues.m3u" ).exists() );
		assertFalse( out( "Artist/01 One.mp3" ).exists() );
		assertTrue( out( "Artist/04 Four.mp3" ).exists() );
		assertTrue( out( "Playlists/Zed.m3u" ).exists() );
	}

	@Test
	void removeCountsASharedTrackOnce() throws Exception {
		// Both playlists give 5: two playlist files plus One, Four and Five, with Four counted
		// once though both list it.
		assertEquals( "Done Removing 5 files.", remove( "Blues", "Zed" ) );
		assertFalse( out( "Artist/04 Four.mp3" ).exists() );
	}

	@Test
	void removeResolvesEntitiesInWplTracks() throws Exception {
		// The WPL names encode & as &amp; and ' as &apos;, which removal must decode to find "05
		// Rock & Roll.mp3" and "06 Don't Stop.mp3".
		Gui.write( out( "Artist/05 Rock & Roll.mp3" ), "rock" );
		Gui.write( out( "Artist/06 Don't Stop.mp3" ), "stop" );
		Gui.write( out( "Playlists/Amp.wpl" ), String.format( WPL, "Amp",
				"<media src=\"..\\Artist\\05 Rock &amp; Roll.mp3\"/>\n<media src=\"..\\Artist\\06 Don&apos;t Stop.mp3\"/>\n" ) );
		Gui.write( out( "Playlists/Keep.wpl" ), String.format( WPL, "Keep",
				"<media src=\"..\\Artist\\06 Don&apos;t Stop.mp3\"/>\n" ) );
		// Amp gives 2, Amp.wpl and Rock & Roll; Don't Stop stays because Keep lists it.
		assertEquals( "Done Removing 2 files.", remove( "Amp" ) );
		assertFalse( out( "Artist/05 Rock & Roll.mp3" ).exists() );
		assertTrue( out( "Artist/06 Don't Stop.mp3" ).exists() );
	}

	@Test
	void viewShowsTracksAndPlayHandsACopyToThePlayer() throws Exception {
		Gui.press( frame.managePanel, "View / Play" );
		select( frame.viewPanel, "Blues" );
		Gui.press( frame.viewPanel, "View Selected Contents" );
		ViewContentFrame view = Gui.window( ViewContentFrame.class );
		assertTrue( Gui.onEdt( ()-> Gui.text( view ) ).contains( "../Artist/04 Four.mp3" ) );

		Gui.press( frame.viewPanel, "Play Selected" );
		File[] copy = new File[ 1 ];
		// Each poll answers a "Play" dialog if one is showing, and waits for exactly one file
		// named temp... with content in the playlist folder, the copy handed to the player.
		Gui.until( "copy for the player", ()-> {
			Gui.dismiss( "Play", "OK" );
			File[] temp = out( "Playlists" ).listFiles( (f)-> f.getName().startsWith( "temp" ) );
			copy[ 0 ] = temp.length == 1 ? temp[ 0 ] : null;
			return copy[ 0 ] != null && copy[ 0 ].length() > 0;
		});
		assertEquals( Gui.read( out( "Playlists/Blues.m3u" ) ), Gui.read( copy[ 0 ] ) );
		Gui.press( frame.viewPanel, "Done" );
		// Done must delete the copy and return to the Manage card.
		Gui.until( "copy removed", ()-> !copy[ 0 ].exists() && frame.managePanel.isShowing() );
	}

	@Test
	void browseHandsTheDestinationToTheFileBrowser() throws Exception {
		Gui.press( frame.managePanel, "Browse" );
		// The test expects the system file browser to be unavailable here, so Browse ends in this
		// error.
		assertTrue( Gui.answer( "Browse Error", "OK" ).contains( "Unable to Open System File Browser" ) );
	}

	private File syncBack( String title ) throws Exception {
		Gui.press( frame.managePanel, "Sync Back" );
		Gui.answer( "Read Me First", "Continue" );
		select( frame.syncBackPanel, title );
		Gui.press( frame.syncBackPanel, "Start SyncBack" );
		assertTrue( Gui.answer( "SyncBack Playlist", "OK" ).contains( "SyncBack Completed" ) );
		// Exactly one playlist named "(SyncBack ..." must appear in the computer's playlist
		// folder, which started empty.
		File[] made = new File( Gui.HOME, "Music/Playlists" ).listFiles( (f)-> f.getName().startsWith( "(SyncBack " ) );
		assertEquals( 1, made.length );
		return made[ 0 ];
	}

	@Test
	void syncBackCopiesAPlaylistAndItsTracksToTheComputer() throws Exception {
		File copy = syncBack( "Zed" );
		assertTrue( copy.getName().endsWith( ") Zed.m3u" ) );
		// The copy's track paths point into the computer's SyncBack Music folder, and the track
		// itself is copied there.
		assertEquals( "#EXTM3U\n../SyncBack Music/Artist/04 Four.mp3\n../SyncBack Music/Artist/05 Five.mp3\n", Gui.read( copy ) );
		assertEquals( "05 Five", Gui.read( new File( Gui.HOME, "Music/SyncBack Music/Artist/05 Five.mp3" ) ) );
	}

	@Test
	void syncBackWritesNoPlaylistWhenATrackCannotBeCopied() throws Exception {
		// A plain file where the SyncBack Music folder goes makes the track copy fail.
		Gui.write( new File( Gui.HOME, "Music/SyncBack Music" ), "not a folder" );
		Gui.press( frame.managePanel, "Sync Back" );
		Gui.answer( "Read Me First", "Continue" );
		select( frame.syncBackPanel, "Zed" );
		// Threads alive before the press are noted, so only a new thread running
		// SyncBackActivity.run is joined, for up to 20 s, before checking that no playlist was
		// written.
		Set<Thread> before = new HashSet<>( Thread.getAllStackTraces().keySet() );
		Gui.press( frame.syncBackPanel, "Start SyncBack" );
		Gui.answer( "Track Copy Error", "OK" );
		for( Thread t : Thread.getAllStackTraces().keySet() ) {
			if( !before.contains( t ) && Arrays.toString( t.getStackTrace() ).contains( "SyncBackActivity.run" ) ) { t.join( 20000 ); }
		}
		assertEquals( 0, new File( Gui.HOME, "Music/Playlists" ).listFiles().length );
	}

	@Test
	void syncBackKeepsAZplAZpl() throws Exception {
		Gui.write( out( "Playlists/Zune.zpl" ), String.format( WPL, "Zune", "<media src=\"..\\Artist\\01 One.mp3\"/>\n" )
				.replace( "<?wpl version=\"1.0\"?>", "<?zpl version=\"2.0\"?>" ) );
		File copy = syncBack( "Zune" );
		assertTrue( copy.getName().endsWith( ") Zune.zpl" ) );
		// The copy keeps the zpl extension and header, and its backslash paths get the SyncBack
		// Music folder.
		assertTrue( Gui.read( copy ).startsWith( "<?zpl version=\"2.0\"?>" ) );
		assertTrue( Gui.read( copy ).contains( "<media src=\"..\\SyncBack Music\\Artist\\01 One.mp3\"/>" ) );
		assertEquals( "01 One", Gui.read( new File( Gui.HOME, "Music/SyncBack Music/Artist/01 One.mp3" ) ) );
	}

}
