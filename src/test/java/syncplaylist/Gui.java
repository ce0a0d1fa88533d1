/*
 * Test helper: starts the main window as Main does, in a home folder inside target/, and drives it
 * the way a user does, by pressing buttons and answering the dialogs that the program opens.
 */
package syncplaylist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.fail;

import syncplaylist.core.SyncFrame;

public final class Gui {

	public static final File HOME = new File( System.getProperty( "user.home" ) );
	public static final File WORK = new File( System.getProperty( "java.io.tmpdir" ), "test-work" );
	private static final long WAIT_MS = 20000;

	private Gui() {}

	/**
	 * Closes every window, empties the home and work folders and opens a new main window.
	 */
	public static SyncFrame start() throws Exception {
		reset();
		return restart();
	}

	/**
	 * Closes every window and empties the home and work folders.
	 */
	public static void reset() throws Exception {
		closeAll();
		delete( HOME );
		delete( WORK );
		HOME.mkdirs();
		WORK.mkdirs();
	}

	/**
	 * Closes every window and opens a new main window on the same home folder.
	 */
	public static SyncFrame restart() throws Exception {
		closeAll();
		return onEdt( ()-> {
			SyncFrame frame = new SyncFrame( new LogSummary( Main.LOG_SUMMARY_FOLDER ) );
			Main.syncFrame = frame;
			frame.setVisible( true );
			return frame;
		});
	}

	public static void closeAll() throws Exception {
		onEdt( ()-> {
			for( Window window : Window.getWindows() ) { window.dispose(); }
			return null;
		});
	}

	public static <T> T onEdt( Callable<T> call ) throws Exception {
		List<T> result = new ArrayList<>();
		List<Exception> error = new ArrayList<>();
		SwingUtilities.invokeAndWait( ()-> {
			try {
				result.add( call.call() );
			} catch( Exception ex ) {
				error.add( ex );
			}
		});
		if( !error.isEmpty() ) { throw error.get( 0 ); }
		return result.get( 0 );
	}

	public static void until( String what, Callable<Boolean> test ) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while( !onEdt( test ) ) {
			if( System.currentTimeMillis() > end ) { fail( "Timed out waiting for " + what ); }
			Thread.sleep( 50 );
		}
	}

	public static <T extends Component> T find( Container root, Class<T> type, Predicate<T> test ) {
		for( Component c : root.getComponents() ) {
			if( type.isInstance( c ) && test.test( type.cast( c ) ) ) { return type.cast( c ); }
			if( c instanceof JMenu ) { c = ((JMenu) c).getPopupMenu(); }
			if( c instanceof Container ) {
				T found = find( (Container) c, type, test );
				if( found != null ) { return found; }
			}
		}
		return null;
	}

	public static <T extends Component> List<T> findAll( Container root, Class<T> type ) {
		List<T> all = new ArrayList<>();
		for( Component c : root.getComponents() ) {
			if( type.isInstance( c ) ) { all.add( type.cast( c ) ); }
			if( c instanceof Container ) { all.addAll( findAll( (Container) c, type ) ); }
		}
		return all;
	}

	/**
	 * Waits for the showing dialog with this title.
	 */
	public static JDialog dialog( String title ) throws Exception {
		return titled( JDialog.class, title );
	}

	/**
	 * On the event thread: presses the button of the dialog with this title, if one is showing.
	 */
	public static void dismiss( String title, String button ) {
		for( Window w : Window.getWindows() ) {
			if( w instanceof JDialog && w.isShowing() && title.equals( ((JDialog) w).getTitle() ) ) {
				AbstractButton b = find( w, AbstractButton.class, (x)-> button.equals( x.getText() ) );
				SwingUtilities.invokeLater( ()-> b.doClick() );
			}
		}
	}

	public static JFrame frame( String title ) throws Exception {
		return titled( JFrame.class, title );
	}

	private static <T extends Window> T titled( Class<T> type, String title ) throws Exception {
		List<T> found = new ArrayList<>();
		until( "window " + title, ()-> {
			for( Window w : Window.getWindows() ) {
				String t = w instanceof Dialog ? ((Dialog) w).getTitle()
						: w instanceof Frame ? ((Frame) w).getTitle() : null;
				if( type.isInstance( w ) && w.isShowing() && title.equals( t ) ) {
					found.add( type.cast( w ) );
					return true;
				}
			}
			return false;
		});
		return found.get( 0 );
	}

	public static <T extends Window> T window( Class<T> type ) throws Exception {
		List<T> found = new ArrayList<>();
		until( "window " + type.getSimpleName(), ()-> {
			for( Window w : Window.getWindows() ) {
				if( type.isInstance( w ) && w.isShowing() ) {
					found.add( type.cast( w ) );
					return true;
				}
			}
			return false;
		});
		return found.get( 0 );
	}

	/**
	 * Waits for an enabled, showing button with this text (spaces around it ignored) and presses
	 * it later on the event thread, so that a modal dialog it opens does not hold up the test.
	 */
	public static void press( Container root, String text ) throws Exception {
		List<AbstractButton> found = new ArrayList<>();
		until( "button " + text, ()-> {
			AbstractButton b = find( root, AbstractButton.class,
					(x)-> text.equals( x.getText().trim() ) && x.isEnabled() && x.isShowing() );
			if( b != null ) { found.add( b ); }
			return b != null;
		});
		SwingUtilities.invokeLater( ()-> found.get( 0 ).doClick() );
	}

	/**
	 * Answers the dialog with this title by its button, and returns the text it showed.
	 */
	public static String answer( String title, String button ) throws Exception {
		JDialog dialog = dialog( title );
		String text = onEdt( ()-> text( dialog ) );
		press( dialog, button );
		return text;
	}

	public static void menu( SyncFrame frame, String item ) throws Exception {
		JMenuItem menuItem = onEdt( ()-> find( frame.getJMenuBar(), JMenuItem.class,
				(x)-> !(x instanceof JMenu) && item.equals( x.getText() ) ) );
		SwingUtilities.invokeLater( ()-> menuItem.doClick() );
	}

	/**
	 * Waits for the file chooser that the program shows.
	 */
	public static JFileChooser chooser() throws Exception {
		List<JFileChooser> found = new ArrayList<>();
		until( "file chooser", ()-> {
			for( Window w : Window.getWindows() ) {
				JFileChooser c = w.isShowing() ? find( w, JFileChooser.class, (x)-> true ) : null;
				if( c != null ) { found.add( c ); return true; }
			}
			return false;
		});
		return found.get( 0 );
	}

	/**
	 * Picks files in the file chooser that the program shows, as a user does, and approves them.
	 */
	public static void choose( File... files ) throws Exception {
		JFileChooser chooser = chooser();
		SwingUtilities.invokeLater( ()-> {
			if( chooser.isMultiSelectionEnabled() ) {
				chooser.setSelectedFiles( files );
			} else {
				chooser.setSelectedFile( files[ 0 ] );
			}
			chooser.approveSelection();
		});
	}

	/**
	 * The text of every label and text component under root, one per line.
	 */
	public static String text( Container root ) {
		StringBuilder builder = new StringBuilder();
		for( Component c : findAll( root, Component.class ) ) {
			if( c instanceof JLabel && ((JLabel) c).getText() != null ) {
				builder.append( ((JLabel) c).getText() ).append( "\n" );
			} else if( c instanceof JTextComponent ) {
				builder.append( ((JTextComponent) c).getText() ).append( "\n" );
			}
		}
		return builder.toString();
	}

	public static File write( File file, String text ) throws IOException {
		file.getParentFile().mkdirs();
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
		return file;
	}

	public static String read( File file ) throws IOException {
		return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
	}

	public static void delete( File root ) throws IOException {
		if( !root.exists() ) { return; }
		try( Stream<java.nio.file.Path> paths = Files.walk( root.toPath() ) ) {
			paths.sorted( Comparator.reverseOrder() ).forEach( (p)-> p.toFile().delete() );
		}
	}

}
