/*
 * Small window with a donate note and the program's DonateButton. The button is borrowed from the
 * panel that holds it in the main window, since a component has only one parent. A press of the
 * button fires its donateURL property change, which closes this window, and however the window
 * closes the button goes back to the panel it came from.
 */
package syncplaylist;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DonateFrame extends JFrame {

	private final DonateButton button;
	private final Container home;
	private final PropertyChangeListener pressed = (evt)-> { this.dispose(); };

	public DonateFrame( DonateButton button ) {
		super( "Donate" );
		this.button = button;
		this.home = button.getParent();
		this.button.addPropertyChangeListener( DonateButton.donateURL, pressed );

		JPanel panel = new JPanel( new GridBagLayout() );
		panel.add( new JLabel( "If you find this software useful, please consider donating." ),
				new GBC(0,0).setInsets(10,10,2,10) );
		panel.add( new JLabel( "Even One Dollar can make a difference.  Donations help support" ),
				new GBC(0,1).setInsets(2,10,2,10) );
		panel.add( new JLabel( "Website Costs and Updates." ), new GBC(0,2).setInsets(2,10,10,10) );
		panel.add( button, new GBC(0,3).setInsets(10) );
		this.add( panel );

		this.addWindowListener( new WindowAdapter() {
			@Override
			public void windowClosed( WindowEvent event ) {
				giveBack();
			}
		});
		this.pack();
		this.setLocationRelativeTo( Main.syncFrame );
	}

	private void giveBack() {
		button.removePropertyChangeListener( DonateButton.donateURL, pressed );
		if( home != null && button.getParent() != home ) {
			home.add( button );
			home.revalidate();
			home.repaint();
		}
	}

}
