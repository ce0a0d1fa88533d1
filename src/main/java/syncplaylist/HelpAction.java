/*
 * Opens a help window for one part of the program: 0 is General Help and 1 is SyncBack Help. The
 * help text is read from a bundled resource beside the license and shown read-only in a scrolling
 * area, with the program logo as the window icon when it was loaded.
 */
package syncplaylist;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HelpAction implements ActionListener {

	private static final boolean LOG_ON = true;
	private static final Logger LOG = SimpleConsoleLogger.getLogger( LOG_ON );

	private static final String[] TITLES = { "General Help", "SyncBack Help" };
	private static final String[] LOCATIONS = { "help/generalHelp.txt", "help/syncBackHelp.txt" };

	private final Image logo;
	private final int which;

	public HelpAction( Image logo, int which ) {
		this.logo = logo;
		this.which = which;
	}

	@Override
	public void actionPerformed( ActionEvent event ) {

		JTextArea helpArea = new JTextArea( 25, 60 );
		helpArea.setEditable( false );
		helpArea.setLineWrap( true );
		helpArea.setWrapStyleWord( true );

		URL help = Main.class.getResource( LOCATIONS[ which ] );
		try( BufferedReader reader = new BufferedReader( new InputStreamReader( help.openStream(), StandardCharsets.UTF_8 ) ) ) {
			String line;
			while( (line = reader.readLine()) != null ) {
				helpArea.append( line + "\n" );
			}
		} catch( IOException ex ) {
			LOG.log( Level.SEVERE, "Help Error", ex );
		}
		helpArea.setCaretPosition( 0 );

		JFrame helpFrame = new JFrame( "SyncPlaylist - " + TITLES[ which ] );
		if( logo != null ) { helpFrame.setIconImage( logo ); }
		helpFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		helpFrame.add( new JScrollPane( helpArea ), BorderLayout.CENTER );
		helpFrame.pack();
		helpFrame.setLocationRelativeTo( null );
		helpFrame.setVisible( true );

	}

}
