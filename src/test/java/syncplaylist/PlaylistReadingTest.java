/*
 * Reading each playlist form into the set that a transfer writes, and the path rules behind the
 * destination tracks.
 */
package syncplaylist;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syncplaylist.core.SyncFrame;
import syncplaylist.playlist.OrderedIndex;
import syncplaylist.playlist.PlaylistSet;
import syncplaylist.playlist.PlaylistTitle;
import syncplaylist.playlist.PlaylistUtility;

/**
 * Each test writes a playlist in a chosen charset and reads it with
 * PlaylistUtility.makeToUSBPlaylistSet, then compares the computer-side and destination-side track
 * lists.
 */
class PlaylistReadingTest {

	/**
	 * Deleted and refilled before every test, so each test starts from the same four tracks under
	 * DIR/Artist.
	 */
	private static final File DIR = new File( Gui.WORK, "read" );
	/**
	 * Computer-side track paths are expected with the platform separator, whether the file used
	 * '/' or '\'.
	 */
	private static final String S = File.separator;

	@BeforeEach
	void tracks() throws Exception {
		Gui.delete( DIR );
		// The music folder is WORK/Music, so the tracks under DIR are outside it. The path rule in
		// trackOutsideTheMusicFolderKeepsItsLastTwoFolders depends on this.
		SyncFrame.myMusic = new File( Gui.WORK, "Music" ).getPath();
		for( String track : new String[]{ "01 One.mp3", "02 Two.mp3", "Café.mp3", "05 Rock & Roll.mp3" } ) {
			Gui.write( new File( DIR, "Artist/" + track ), track );
		}
	}

	private static PlaylistSet read( String name, String text, Charset charset ) throws Exception {
		File file = new File( DIR, "Playlists/" + name );
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), text.getBytes( charset ) );
		// Writes the text as raw bytes in the given charset, so the reader has to work out the
		// encoding itself. The four boolean options are all false.
		return PlaylistUtility.makeToUSBPlaylistSet( file, false, false, false, false );
	}

	@Test
	void m3uSkipsDirectivesAndBlankLinesInCrlfText() throws Exception {
		// CRLF line ends, an #EXTINF directive, leading spaces and a blank line. Only the two
		// track entries survive, one written with '/' and one with '\'.
		PlaylistSet set = read( "Mix.m3u", "#EXTM3U\r\n#EXTINF:1,One\r\n  ../Artist/01 One.mp3\r\n\r\n"
				+ "..\\Artist\\02 Two.mp3\r\n", StandardCharsets.UTF_8 );
		assertEquals( Arrays.asList( ".." + S + "Artist" + S + "01 One.mp3", ".." + S + "Artist" + S + "02 Two.mp3" ),
				set.getComputerPlaylist().getTrackFiles() );
		assertTrue( set.getMissing().isEmpty() );
		// The destination playlist is built as WPL-style media elements with backslash paths.
		assertTrue( set.getUSBPlaylist().getContents().contains( "<media src=\"..\\Artist\\02 Two.mp3\"/>" ) );
	}

	@Test
	void m3u8ReadsUtf8NamesAndConvertsThemForTheDestination() throws Exception {
		Gui.write( new File( DIR, "Artist/\uD83C\uDFB5 Song.mp3" ), "song" );
		PlaylistSet set = read( "Mix.m3u8", "#EXTM3U\n../Artist/Café.mp3\n../Artist/\uD83C\uDFB5 Song.mp3\n", StandardCharsets.UTF_8 );
		assertEquals( Arrays.asList( ".." + S + "Artist" + S + "Café.mp3", ".." + S + "Artist" + S + "\uD83C\uDFB5 Song.mp3" ),
				set.getComputerPlaylist().getTrackFiles() );
		assertTrue( set.getMissing().isEmpty() );
		// The accent is removed only in the destination name (Café becomes Cafe); the
		// computer-side list keeps the original names.
		assertEquals( ".." + S + "Artist" + S + "Cafe.mp3", set.getUSBPlaylist().getTrackFiles().get( 0 ) );
	}

	@Test
	void wplReadsItsTitleAndMediaEntries() throws Exception {
		// &amp; is decoded in both the title and the path. The empty src entry is dropped, which
		// leaves one track, and on output the tid attribute is not written.
		PlaylistSet set = read( "Road.wpl", "<?wpl version=\"1.0\"?>\n<smil><head><title>Road &amp; Rail</title></head>\n"
				+ "<body><seq>\n<media src=\"..\\Artist\\05 Rock &amp; Roll.mp3\" tid=\"1\"/>\n<media src=\"\"/>\n"
				+ "</seq></body></smil>\n", StandardCharsets.UTF_8 );
		assertEquals( "Road & Rail", set.getComputerPlaylist().getTitle().getFilteredTitle() );
		assertEquals( 1, set.getComputerPlaylist().getTracks().size() );
		assertTrue( set.getMissing().isEmpty() );
		assertTrue( set.getUSBPlaylist().getContents().contains( "<media src=\"..\\Artist\\05 Rock &amp; Roll.mp3\"/>" ) );
	}

	@Test
	void zplAndUtf16FilesAreRead() throws Exception {
		String body = "<smil><head><title>Zune</title></head><body><seq>"
				+ "<media src=\"..\\Artist\\01 One.mp3\"/></seq></body></smil>\n";
		PlaylistSet zpl = read( "Zune.zpl", "<?zpl version=\"2.0\"?>\n" + body, StandardCharsets.UTF_8 );
		assertEquals( "Zune", zpl.getComputerPlaylist().getTitle().getTitle() );
		assertEquals( 1, zpl.getUSBPlaylist().getTracks().size() );

		// Java's UTF_16 encoder writes a byte-order mark, so this checks that a UTF-16 file with
		// one is read like the UTF-8 one.
		PlaylistSet utf16 = read( "Wide.wpl", "<?wpl version=\"1.0\"?>\n" + body, StandardCharsets.UTF_16 );
		assertEquals( Arrays.asList( ".." + S + "Artist" + S + "01 One.mp3" ), utf16.getComputerPlaylist().getTrackFiles() );
	}

	@Test
	void trackOutsideTheMusicFolderKeepsItsLastTwoFolders() throws Exception {
		File far = Gui.write( new File( DIR, "Elsewhere/Band/Live/01 Live.mp3" ), "live" );
		// An absolute path outside the music folder keeps only its last two folders.
		// DIR/Elsewhere/Band/Live/01 Live.mp3 becomes ../Band/Live/01 Live.mp3.
		PlaylistSet set = read( "Far.m3u", "#EXTM3U\n" + far.getPath() + "\n", StandardCharsets.UTF_8 );
		assertEquals( Arrays.asList( ".." + S + "Band" + S + "Live" + S + "01 Live.mp3" ), set.getUSBPlaylist().getTrackFiles() );
	}

	@Test
	void orderedNamesArePaddedAndAMusicFolderBesideMusicIsRenamed() throws Exception {
		OrderedIndex index = new OrderedIndex( 12 );
		// Eight increments on an index sized for 12 tracks give "(09)", padded to two digits.
		for( int i = 0; i < 8; i++ ) { index.incrementIndex(); }
		assertEquals( "..\\Ordered Lists\\Mix\\(09) a.mp3",
				PlaylistUtility.makeOrdered( false, new PlaylistTitle( "Mix", 0 ), index, "..", "..\\Artist\\a.mp3" ) );
		assertEquals( "..\\Ordered Lists\\Music\\(09) a.mp3",
				PlaylistUtility.makeOrdered( false, new PlaylistTitle( "Music", 0 ), index, "..", "..\\Artist\\a.mp3" ) );
		// With the first argument true, the Ordered Lists prefix is dropped and a title of "Music"
		// becomes the folder "Music0"; with false, "Music" is kept under Ordered Lists.
		assertEquals( "Music0\\(09) a.mp3",
				PlaylistUtility.makeOrdered( true, new PlaylistTitle( "Music", 0 ), index, "..", "..\\Artist\\a.mp3" ) );
	}

}
