/*
 * Builds a panel showing program and runtime details, with a button that opens the license text in
 * a dialog. Both constructors go through initialize, which creates the license area, starts a
 * LicenseRunnable thread to fill it from the bundled resource, and lays out the button, the info
 * text and an optional caller-supplied text area in one GridBag column. The dialog shows the same
 * scroll pane the loader writes into, so its text appears whether loading finishes before or after
 * the button is pressed.
 */
package syncplaylist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class AboutPanel extends JPanel {
	
	private static final boolean LOG_ON = true;
	private static final Logger LOG = SimpleConsoleLogger.getLogger( LOG_ON );
	
	private static final String TERMS = "Terms of Use";
	
	private JButton licenseButton;
	private JTextArea licenseArea;
	private JScrollPane licenseScroll;
	private JTextArea messageArea;
	
	public AboutPanel() {
		super();
		initialize( null );
	}
	
	public AboutPanel( JTextArea additionalMessage ) {
		super();
		initialize( additionalMessage );
	}
	
	private void initialize( JTextArea additionalMessage ) {
		
		licenseButton = new JButton(TERMS);
		licenseButton.addActionListener( (evt)-> { licenseAction(); });
		
		licenseArea = new JTextArea(10,40);
		licenseArea.setEditable(false);
		licenseArea.setLineWrap(true);
		licenseArea.setWrapStyleWord(true);
		// The anonymous subclass fixes the preferred width at 500 pixels while keeping the height
		// computed for the 10-row area, so wrapped lines fit the dialog width and no horizontal
		// scrolling is needed.
		licenseScroll = new JScrollPane( licenseArea ){

			@Override
			public Dimension getPreferredSize() {
				Dimension dimesion = super.getPreferredSize();
				return new Dimension( 500, dimesion.height );
			}
			
		};
		licenseScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		
		System.gc();   // let's be neat and clean these temporary values before we get memory data
		String javaVersion = System.getProperty( "java.version" );
		String osArch      = System.getProperty( "os.arch"      );
		// The word size comes from the os.arch suffix: "x86" or "i386" end in "86" and give "32
		// bit", while "amd64" or "x86_64" keep the default "64 bit".
		String bits        = "64 bit";
		if( osArch.endsWith( "86" ) ) { bits = "32 bit"; }
		javaVersion = javaVersion + " - " + bits;
		
		String message = "SyncPlaylist\n"
				+ "Version: 9.1\n"
				+ "by: Maple Lane Software\n\n"
				+ "Bundled Java Version: " + javaVersion + "\n"
				+ "Runtime Memory: " + Main.memory + " MB\n"
				+ "Used Memory: "    + Main.getUsedMemory() + " MB\n";
		
		messageArea = new JTextArea(5,30);
		messageArea.setEditable(false);
		// Matching the panel background makes the read-only text read as a label rather than an
		// input box.
		messageArea.setBackground(this.getBackground());
		messageArea.setText(message);
		
		// Loading runs on its own thread, so the constructor returns without waiting for the
		// resource read.
		Thread t = new Thread( new LicenseRunnable() );
		t.start();
		
		this.setLayout( new GridBagLayout() );
		
		this.add( licenseButton, new GBC(0,0).setInsets(2,2,1,2).setAnchor( GridBagConstraints.WEST ) );
		this.add( messageArea  , new GBC(0,1).setInsets(10,2,2,2) );
		// This optional third row is made read-only and recoloured the same way as the info text.
		if( additionalMessage != null ) {
			additionalMessage.setEditable(false);
			additionalMessage.setBackground( this.getBackground() );
			this.add( additionalMessage, new GBC(0,2).setInsets(10,2,2,2) );
		}
		
	}
	
	private void licenseAction() {
		
		JOptionPane.showMessageDialog( this, licenseScroll, TERMS, JOptionPane.INFORMATION_MESSAGE );
		
	}
	
	private class LicenseRunnable implements Runnable {

		@Override
		public void run() {
		
			URL license = Main.class.getResource( "license/license.txt" );
			
			try( BufferedReader reader = new BufferedReader( new InputStreamReader( license.openStream() ) ) ) {
				
				boolean first = true;
				String  line ;
				while( (line = reader.readLine()) != null ) {
					// A newline goes before every line except the first, so the text ends without
					// a trailing newline. The area is changed on the event dispatch thread.
					String text = first ? line : "\n" + line;
					first = false;
					SwingUtilities.invokeLater( () -> licenseArea.append( text ) );
				}
				
			} catch (IOException ex) {
				// On a read failure the area keeps whatever lines were appended before the error.
				LOG.log(Level.SEVERE, "License Error", ex);
			}
			
		}
		
	}
	
}
