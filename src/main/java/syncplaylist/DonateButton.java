/*
 * Custom-painted panel that acts as a button: a mouse click or an Enter key release shows a
 * notice, asks the desktop to open a fixed web address, and then fires a property change. The
 * constructor loads two bundled images, plain and focused, and uses them to set the preferred
 * size. paint picks one image by focus state and centres a fixed label over it. The focus listener
 * only repaints, so the image swaps whenever focus moves, and if the images fail to load only the
 * text is drawn.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DonateButton extends JPanel {

	private static final boolean LOG_ON = false;
	
	private static final Logger LOG = SimpleConsoleLogger.getLogger( LOG_ON );
	
	public static final String imageLocation = "images/donateButton.png";
	
	public static final String focusedLocation = "images/donateButtonFocused.png";
	
	public static final String donateURL = "https://www.maplelane.example";
	
	/**
	 * This and focusedButton stay null if loading fails, and paint checks both before drawing.
	 */
	private BufferedImage button = null;
	
	private BufferedImage focusedButton = null;
	
	private Color   backColor;
	
	private Color   textColor = new Color( 0, 0, 153 );
	
	private Font    textFont;
	
	public DonateButton() {
		super();
		
		this.addMouseListener( new ButtonAction() );
		this.addKeyListener(   new KeyAction()    );
		this.addFocusListener( new FocusAction()  );
		this.setFocusable(true);
		
		this.textFont = new Font( "Arial Black", Font.BOLD | Font.ITALIC, 16 );
		
		URL urlButton = Main.class.getResource( imageLocation );
		URL urlFocused = Main.class.getResource( focusedLocation );
		
		try {
			
			this.button        = ImageIO.read( urlButton  );
			this.focusedButton = ImageIO.read( urlFocused );
			// Because this runs after both reads, it is skipped when either read throws, and the
			// preferred size is then not taken from the image.
			this.setPreferredSize( new Dimension( this.button.getWidth(), this.button.getHeight() ) );
			
		} catch( IOException ex ) {
			
			LOG.warning( ex.getMessage() );
			
		}
		JPanel panel = new JPanel();
		// The colour comes from a fresh JPanel, so it is the default panel colour and not this
		// panel's own setting.
		this.backColor = panel.getBackground();
		
	}
	
	@Override
    public void paint( java.awt.Graphics g ) {
		
		Graphics2D g2  = (Graphics2D) g;
		// Painting the panel first lets it clear itself, and the image and text are then drawn on
		// top.
		super.paint(g);
		
		String text = "Donate";
		
		if( this.button != null && this.focusedButton != null ) {
			
			g2.setBackground( backColor );
			if( this.hasFocus() ) {
				g2.drawImage( this.focusedButton, null, 0, 0 );
			} else {
				g2.drawImage( this.button, null, 0, 0 );
			}
			
		}
		
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont( this.textFont );
		// g and g2 are the same object, so these metrics are for textFont, which was just set.
		FontMetrics fm = g.getFontMetrics();
		// Centring uses the preferred size, so the text is centred on the image area: a width of
		// 150 and a text width of 70 give x = 40. For y, the baseline is the ascent plus half the
		// height left over after ascent and descent, moved up one pixel.
		int x = ( this.getPreferredSize().width - fm.stringWidth( text ) )/2;
		int y = fm.getAscent() + (this.getPreferredSize().height - (fm.getAscent() + fm.getDescent()))/2 - 1;
		g2.setColor( this.textColor );
		g2.drawString( text, x, y );
		
	}
	
	private void openURL() {
		
		// The notice is modal, so the browser is asked to open only after the user dismisses it.
		JOptionPane.showMessageDialog( this, "A Browser Window will open." ); 
		try {
			URL url = new URL( donateURL );
			Desktop.getDesktop().browse( url.toURI() );
		} catch( URISyntaxException | IOException | UnsupportedOperationException ex ) {
			LOG.warning( ex.getMessage() );
			JOptionPane.showMessageDialog( this, "Browser Launch Failed", "Browser Launch", JOptionPane.ERROR_MESSAGE );
		}
		
		// This fires even when the launch failed. The property name is the address string itself,
		// with old value false and new value true, so listeners on that name hear about every
		// press.
		this.firePropertyChange( donateURL, false, true );
		
	}
	
	private class FocusAction implements FocusListener {
		
		@Override
		public void focusLost( FocusEvent event ) {
			DonateButton.this.repaint();
		}

		@Override
		public void focusGained( FocusEvent event ) {
			DonateButton.this.repaint();
		}
		
	}
	
	private class ButtonAction implements MouseListener {

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			
			// A click with any mouse button opens the address.
			DonateButton.this.openURL();
			
		}
		
	}
	
	private class KeyAction implements KeyListener {

		@Override
		public void keyTyped(KeyEvent event) {}

		@Override
		public void keyPressed(KeyEvent event) {}

		@Override
		public void keyReleased(KeyEvent event) {
			// The panel is made focusable in the constructor so it receives keys, and it acts on
			// the release of Enter only.
			if( event.getKeyCode() == KeyEvent.VK_ENTER ) {
				DonateButton.this.openURL();
			}
		}
		
	}
	
}
