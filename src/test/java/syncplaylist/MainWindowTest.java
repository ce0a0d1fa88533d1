/*
 * Start, settings and the Help and Tools menus of the main window.
 */
package syncplaylist;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syncplaylist.core.SyncFrame;
import syncplaylist.core.TransferPanel;

/**
 * Drives the main window through Gui as a user would. The tests check that it starts with its log
 * and saved settings, that settings survive a restart and can be reset, and that the Help, Donate,
 * Updates, About and Export Logs items open and answer as expected. Each test begins by emptying
 * the home and work folders, and every test closes all windows afterward so the next one starts
 * with none showing.
 */
class MainWindowTest {

	/**
	 * Settings file under the test home folder; writing it before start seeds the settings the
	 * window loads, and reading it after Restore Defaults shows what was saved.
	 */
	private static final File USER_DATA = new File( Gui.HOME, ".syncplaylist/SyncPlaylist/UserData.prop" );

	@AfterEach
	void close() throws Exception {
		Gui.closeAll();
	}

	@Test
	void startOpensTheMainWindowWithItsLogAndSavedSettings() throws Exception {
		Gui.reset();
		Gui.write( USER_DATA, "Destination_Folder=Car Music\nuser_write_as=3\n" );
		// Main.main may replace System.err, so the runner's stream is put back in finally whether
		// or not the start throws.
		PrintStream err = System.err;
		try {
			Main.main( new String[ 0 ] );
		} finally {
			System.setErr( err );
		}
		SyncFrame frame = Main.syncFrame;
		frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		Gui.until( "main window", frame::isShowing );

		assertEquals( "SyncPlaylist 9.1", frame.getTitle() );
		assertNotNull( frame.getIconImage() );
		assertEquals( "Help", frame.getJMenuBar().getMenu( 0 ).getText() );
		assertEquals( "Tools", frame.getJMenuBar().getMenu( 1 ).getText() );
		assertTrue( frame.syncPlaylistPanel.isVisible() );
		// The saved Destination_Folder value "Car Music" comes back with a leading separator, e.g.
		// "/Car Music" where the separator is "/".
		assertEquals( File.separator + "Car Music", Gui.onEdt( frame.syncPlaylistPanel::getUSBFolder ) );
		// user_write_as=3 in the seeded file selects the fourth entry of the write-as combo.
		assertEquals( 3, frame.syncPlaylistPanel.transferPanel.writeAsCombo.getSelectedIndex() );

		File[] logs = new File( System.getProperty( "java.io.tmpdir" ), Main.LOG_SUMMARY_FOLDER ).listFiles();
		// The log folder can hold logs from earlier starts, so the newest by modification time is
		// taken as this start's log.
		File newest = Arrays.stream( logs ).max( Comparator.comparingLong( File::lastModified ) ).get();
		assertTrue( newest.getName().endsWith( ".log" ) );
		assertTrue( Gui.read( newest ).contains( "Application Version:\t\t9.1" ) );
	}

	@Test
	void settingsComeBackAfterRestartAndRestoreDefaultsResetsThem() throws Exception {
		SyncFrame frame = Gui.start();
		TransferPanel panel = frame.syncPlaylistPanel.transferPanel;
		Gui.onEdt( ()-> {
			panel.writeAsCombo.setSelectedIndex( 3 );
			// doClick toggles the box; its default is selected, as checked after Restore Defaults,
			// so one click leaves it clear, which the restart must keep.
			panel.skipSyncedFiles.doClick();
			panel.createPlaylistFolderNoWPL.doClick();
			Gui.find( frame, FileTextField.class, (x)-> true ).setText( "Car Music" );
			return null;
		});
		// With no destination chosen, Start Transfer only shows this message, which is answered
		// here before the restart closes every window.
		Gui.press( frame, "Start Transfer" );
		assertTrue( Gui.answer( "Message", "OK" ).contains( "First Select a Destination" ) );

		// Restart keeps the home folder, so the new window reads the settings the first one saved.
		SyncFrame again = Gui.restart();
		TransferPanel restored = again.syncPlaylistPanel.transferPanel;
		assertEquals( 3, restored.writeAsCombo.getSelectedIndex() );
		assertFalse( restored.skipSyncedFiles.isSelected() );
		assertTrue( restored.createPlaylistFolderNoWPL.isSelected() );
		assertEquals( File.separator + "Car Music", Gui.onEdt( again.syncPlaylistPanel::getUSBFolder ) );

		Gui.menu( again, "Restore Defaults" );
		Gui.answer( "Restore Defaults", "Yes" );
		// The menu item and the Yes press run later on the event thread, so the test waits for the
		// combo to return to index 0 before checking the rest.
		Gui.until( "defaults", ()-> restored.writeAsCombo.getSelectedIndex() == 0 );
		assertTrue( restored.skipSyncedFiles.isSelected() );
		assertFalse( restored.createPlaylistFolderNoWPL.isSelected() );
		Properties saved = new Properties();
		saved.load( new java.io.StringReader( Gui.read( USER_DATA ) ) );
		// Defaults written back to the settings file: destination "USB Music", write-as index 0
		// and skip set to TransferPanel.TRUE.
		assertEquals( "USB Music", saved.getProperty( "Destination_Folder" ) );
		assertEquals( "0", saved.getProperty( TransferPanel.USER_WRITE_AS ) );
		assertEquals( TransferPanel.TRUE, saved.getProperty( TransferPanel.USER_SKIP ) );
	}

	@Test
	void helpItemsOpenTheirOwnHelpWithTheLogo() throws Exception {
		SyncFrame frame = Gui.start();
		Gui.menu( frame, "General Help" );
		JFrame general = Gui.frame( "SyncPlaylist - General Help" );
		assertSame( frame.logoImage, general.getIconImage() );
		assertTrue( Gui.onEdt( ()-> Gui.text( general ) ).contains( "Step 1 - Select Destination" ) );

		Gui.menu( frame, "SyncBack Help" );
		JFrame syncBack = Gui.frame( "SyncPlaylist - SyncBack Help" );
		assertTrue( Gui.onEdt( ()-> Gui.text( syncBack ) ).contains( "SyncBack Music" ) );
	}

	@Test
	void donateWindowClosesOnPressAndGivesTheButtonBack() throws Exception {
		SyncFrame frame = Gui.start();
		Gui.menu( frame, "Donate" );
		DonateFrame donate = Gui.window( DonateFrame.class );
		// While the donate window is open, the main window's button sits in it, since a component
		// has one parent.
		assertSame( donate, SwingUtilities.getWindowAncestor( frame.donateButton ) );

		clickDonate( frame.donateButton );
		Gui.until( "donate window closed", ()-> !donate.isDisplayable() );
		// After the press the window disposes itself, and the button must be back and showing in
		// the main window.
		assertSame( frame, SwingUtilities.getWindowAncestor( frame.donateButton ) );
		assertTrue( frame.donateButton.isShowing() );

		// A second press after the return checks that the button still works from its home panel
		// once the donate window has removed its listener.
		clickDonate( frame.donateButton );
	}

	/**
	 * Clicks the button and answers the notice and, where this machine has no browser, the
	 * failure message.
	 */
	private void clickDonate( DonateButton button ) throws Exception {
		// Filled by a donateURL property change listener, which tells when the press has been
		// handled.
		List<Boolean> done = new ArrayList<>();
		button.addPropertyChangeListener( DonateButton.donateURL, (evt)-> done.add( true ) );
		// Sent as one MOUSE_CLICKED event at (5,5) in the button's own coordinates, later on the
		// event thread, so the modal notice it opens does not block the test.
		SwingUtilities.invokeLater( ()-> button.dispatchEvent( new MouseEvent( button,
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false ) ) );
		assertTrue( Gui.answer( "Message", "OK" ).contains( "A Browser Window will open." ) );
		// Each poll presses OK on a "Browser Launch" dialog if one is showing, since on a machine
		// with no browser that message can stay open while the press is handled.
		Gui.until( "donate press handled", ()-> {
			Gui.dismiss( "Browser Launch", "OK" );
			return !done.isEmpty();
		});
	}

	@Test
	void updatesShowsTheLatestVersionFromTheSite() throws Exception {
		SyncFrame frame = Gui.start();
		Gui.menu( frame, "Updates" );
		VersionLabel latest = Gui.find( Gui.dialog( "Update" ), VersionLabel.class, (x)-> true );
		// Polls until the label shows "9.2", the version the configured site is expected to
		// answer.
		Gui.until( "latest version", ()-> "9.2".equals( latest.getText() ) );
		Gui.press( Gui.dialog( "Update" ), "No" );
	}

	@Test
	void updatesSaysSoWhenTheSiteCannotBeRead() throws Exception {
		String site = System.getProperty( VersionCheckerRun.SITE_PROPERTY );
		// A file URI for a folder that does not exist under the work folder, so reading the
		// version file fails and the label gets the failure text.
		System.setProperty( VersionCheckerRun.SITE_PROPERTY, new File( Gui.WORK, "no-site" ).toURI().toString() );
		try {
			SyncFrame frame = Gui.start();
			Gui.menu( frame, "Updates" );
			VersionLabel latest = Gui.find( Gui.dialog( "Update" ), VersionLabel.class, (x)-> true );
			Gui.until( "failure message", ()-> "Could not reach site".equals( latest.getText() ) );
			// Yes then tries to open a browser, which the test expects to fail with "Could not
			// Find Browser".
			Gui.press( Gui.dialog( "Update" ), "Yes" );
			assertTrue( Gui.answer( "Message", "OK" ).contains( "Could not Find Browser" ) );
		} finally {
			// Puts back the earlier site so later tests read the usual one.
			System.setProperty( VersionCheckerRun.SITE_PROPERTY, site );
		}
	}

	@Test
	void aboutShowsTheTermsOfUse() throws Exception {
		SyncFrame frame = Gui.start();
		Gui.menu( frame, "About" );
		javax.swing.JDialog about = Gui.dialog( "About" );
		assertTrue( Gui.onEdt( ()-> Gui.text( about ) ).contains( "SyncPlaylist was designed" ) );
		Gui.press( about, "Terms of Use" );
		JTextArea terms = Gui.find( Gui.dialog( "Terms of Use" ), JTextArea.class, (x)-> true );
		// Waits for the text to start with the header rather than reading it once.
		Gui.until( "license text", ()-> terms.getText().startsWith( "SyncPlaylist 9.1 - Terms of Use" ) );
	}

	@Test
	void exportLogsZipsTheLogFolderAndAsksBeforeReplacing() throws Exception {
		SyncFrame frame = Gui.start();
		PrintStream err = System.err;
		try {
			// Sends System.err into a log in the log folder, so the marker printed next ends up in
			// the logs that Export Logs zips; the original stream is restored in finally.
			new LogSummary( Main.LOG_SUMMARY_FOLDER ).monitorErrorStream();
			System.err.println( "export marker" );
		} finally {
			System.setErr( err );
		}
		File zip = new File( Gui.WORK, "logs.zip" );
		// Two rounds: the first writes logs.zip, and the second finds it there and must ask
		// through File Warning before replacing it.
		for( int i = 0; i < 2; i++ ) {
			Gui.menu( frame, "Export Logs" );
			Gui.choose( zip );
			if( i == 1 ) {
				assertTrue( Gui.answer( "File Warning", "Yes" ).contains( "Do you want to replace it?" ) );
			}
			assertTrue( Gui.answer( "Log Summary", "OK" ).contains( "Log Summary Saved" ) );
		}
		StringBuilder all = new StringBuilder();
		try( ZipFile file = new ZipFile( zip ) ) {
			for( ZipEntry entry : java.util.Collections.list( file.entries() ) ) {
				// Every entry must be a .log file, and their joined text must hold the marker.
				assertTrue( entry.getName().endsWith( ".log" ) );
				all.append( new String( file.getInputStream( entry ).readAllBytes() ) );
			}
		}
		assertTrue( all.toString().contains( "export marker" ) );
	}

}
