/*
 * Text field for a file or folder name, with the right-click Cut, Copy and Paste menu.
 */
package syncplaylist;

import javax.swing.JTextField;

public class FileTextField extends JTextField {

	public FileTextField( int columns ) {
		super( columns );
		this.addMouseListener( new CutCopyPasteListener( this, true, true, true ) );
	}

}
