/*
 * Mouse listener that gives a text area or a text field a right-click popup with any chosen subset
 * of Cut, Copy and Paste. Each constructor binds one component and leaves the other field null,
 * and the action methods forward to whichever one is non-null. The popup is built once in the
 * constructor and reused for every click. The constructor does not register the listener, so the
 * caller must add it to the component, and only mouseClicked does anything.
 */
package syncplaylist;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CutCopyPasteListener implements MouseListener {

	private final JTextArea  area;
	private final JTextField field;
	
	private final JPopupMenu popup;
	
	public CutCopyPasteListener( 
			JTextArea area, 
			boolean   cut, 
			boolean   copy, 
			boolean   paste ) {
		
		this.area   = area;
		this.field  = null;
		// Items are added in the fixed order Cut, Copy, Paste, each only when its flag is true.
		this.popup  = new JPopupMenu();
		
		if( cut ) {
			JMenuItem cutItem = new JMenuItem( "Cut" );
			cutItem.addActionListener( (evt)-> { this.cutAction(); });
			popup.add( cutItem );
		}
		if( copy ) {
			JMenuItem copyItem = new JMenuItem( "Copy" );
			copyItem.addActionListener( (evt)-> { this.copyAction(); });
			popup.add( copyItem );
		}
		if( paste ) {
			JMenuItem pasteItem = new JMenuItem( "Paste" );
			pasteItem.addActionListener( (evt)-> { this.pasteAction(); });
			popup.add( pasteItem );
		}
		
	}
	
	public CutCopyPasteListener( 
			JTextField field,
			boolean    cut, 
			boolean    copy, 
			boolean    paste ) {
		
		this.area   = null;
		this.field  = field;
		// Same construction as the text-area constructor, with the roles of the two fields
		// swapped.
		this.popup  = new JPopupMenu();
		
		if( cut ) {
			JMenuItem cutItem = new JMenuItem( "Cut" );
			cutItem.addActionListener( (evt)-> { this.cutAction(); });
			popup.add( cutItem );
		}
		if( copy ) {
			JMenuItem copyItem = new JMenuItem( "Copy" );
			copyItem.addActionListener( (evt)-> { this.copyAction(); });
			popup.add( copyItem );
		}
		if( paste ) {
			JMenuItem pasteItem = new JMenuItem( "Paste" );
			pasteItem.addActionListener( (evt)-> { this.pasteAction(); });
			popup.add( pasteItem );
		}
		
	}
	
	private void cutAction() {
		if( area  != null ) { area.cut();  }
		if( field != null ) { field.cut(); }
	}
	
	private void copyAction() {
		if( area  != null ) { area.copy();  }
		if( field != null ) { field.copy(); }
	}
	
	private void pasteAction() {
		if( area  != null ) { area.paste();  }
		if( field != null ) { field.paste(); }
	}
	
	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent evetn) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Only the third mouse button opens the menu. It is placed at the event's x and y, which
		// are relative to the event source, so the listener should be added to the same component
		// given to the constructor.
		if( event.getButton() != MouseEvent.BUTTON3 ) {
			return;
		}
		
		if( area  != null ) { popup.show( area,  event.getX(), event.getY() ); }
		else                if( field != null ) { popup.show( field, event.getX(), event.getY() ); }

	}

}
