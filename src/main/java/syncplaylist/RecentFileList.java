/*
 * Accessory for a file chooser listing recent files. Selecting one in the list selects it in the
 * chooser.
 */
package syncplaylist;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RecentFileList extends JPanel {

	private final DefaultListModel<File> model = new DefaultListModel<>();

	public RecentFileList( JFileChooser chooser ) {
		super( new BorderLayout() );
		JList<File> list = new JList<>( model );
		list.addListSelectionListener( (evt)-> {
			File file = list.getSelectedValue();
			if( file != null ) { chooser.setSelectedFile( file ); }
		});
		this.add( new JLabel( "Recent Files" ), BorderLayout.NORTH );
		this.add( new JScrollPane( list ), BorderLayout.CENTER );
	}

	public void add( File file ) {
		model.addElement( file );
	}

}
