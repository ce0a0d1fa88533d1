/*
 * Asks the program's site for the latest version of a program and shows the answer in the given
 * label. The site answers at <site>/version/<programName>.txt in properties form, with the version
 * under the key "version". The site is SyncFrame.WEBSITE unless the system property
 * syncplaylist.site names another one. When the site cannot be read the label says so and the
 * cause is logged.
 */
package syncplaylist;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import syncplaylist.core.SyncFrame;

public class VersionCheckerRun implements Runnable {

	private static final boolean LOG_ON = true;
	private static final Logger LOG = SimpleConsoleLogger.getLogger( LOG_ON );

	public static final String SITE_PROPERTY = "syncplaylist.site";
	private static final int TIMEOUT = 10000;

	private final String programName;
	private final VersionLabel label;

	public VersionCheckerRun( String programName, VersionLabel label ) {
		this.programName = programName;
		this.label = label;
	}

	@Override
	public void run() {

		String site = System.getProperty( SITE_PROPERTY, SyncFrame.WEBSITE );
		String answer;
		try {
			URLConnection connection = new URL( site + "/version/" + programName + ".txt" ).openConnection();
			connection.setConnectTimeout( TIMEOUT );
			connection.setReadTimeout( TIMEOUT );
			Properties versions = new Properties();
			try( InputStream in = connection.getInputStream() ) {
				versions.load( in );
			}
			answer = versions.getProperty( "version" );
			if( answer == null || answer.trim().isEmpty() ) {
				throw new IOException( "Empty answer from " + site );
			}
			answer = answer.trim();
		} catch( IOException ex ) {
			LOG.log( Level.WARNING, "Could not read latest version", ex );
			answer = "Could not reach site";
		}

		final String text = answer;
		SwingUtilities.invokeLater( ()-> { label.setText( text ); } );

	}

}
