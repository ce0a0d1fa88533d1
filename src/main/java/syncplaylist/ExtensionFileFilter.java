/*
 * File filter for a chooser that shows folders and the files ending in one of the added
 * extensions, compared without case.
 */
package syncplaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<>();
	private String description = "";

	public void addExtension( String extension ) {
		extensions.add( "." + extension.toLowerCase() );
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	@Override
	public boolean accept( File f ) {
		if( f.isDirectory() ) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for( String ext : extensions ) {
			if( name.endsWith( ext ) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
