/*
 * Extends the file chooser to show only directories and files with one extension taken from a
 * FileType, and to add that extension to a chosen name that lacks it. An empty extension turns off
 * both the filtering and the name completion. setRecent can attach a list of existing recent files
 * as the chooser's accessory.
 */
package syncplaylist;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class CustomChooser extends JFileChooser {

	private final String extension;
	private final String description;
	
	public CustomChooser( FileType type ) {
		super();
		this.extension = type.extension;
		this.description = type.description;
		this.init();
	}
	
	public CustomChooser( FileType type, String path ) {
		super( path );
		this.extension = type.extension;
		this.description = type.description;
		this.init();
	}
	
	private void init() {
		this.setAcceptAllFileFilterUsed( false );
		this.setFileFilter( new ChooserFilter() );
	}
	
	public String getExtension() {
		return this.extension;
	}
	
	/**
	 * Appends "." plus the extension unless the name already ends with it, ignoring case. With
	 * extension "m3u", "list" becomes "list.m3u" and "list.M3U" stays as it is. A name whose only
	 * dot is its first character (dot is 0) is treated as lacking the extension.
	 */
	private File getFileNoRedundantExtension( File file ) {
		
		if( this.extension.isEmpty() ) {
			return file;
		}
		
		String selected = file.getName();
		int dot = selected.lastIndexOf( "." );
		String ext = "." + this.extension;
		if( dot > 0 ?
					selected.substring( dot, selected.length() ).toLowerCase().equals( ext ) :
					false ) {
			ext = "";
		}
		return new File( file.getPath() + ext );
		
	}
	
	public File getSelectedFileNoRedundantExtension() {
		
		File select = this.getSelectedFile();
		return this.getFileNoRedundantExtension( select );
		
	}

	public void setRecent( File[] files ) {
		
		// An empty array returns early, leaving any earlier accessory in place.
		if( files.length == 0 ) { return; }
		
		RecentFileList recentFileList = new RecentFileList( this );
		
		// The array is walked from last to first, so the last file is added to the list first, and
		// missing files are skipped.
		for( int i = files.length; i > 0; i-- ) {
			if( files[ i - 1 ].exists() ) {
				recentFileList.add( files[ i - 1 ] );
			}
		}
		this.setAccessory( recentFileList );
		
	}
	
	private class ChooserFilter extends FileFilter {
		
		@Override
		public boolean accept(File f) {
			
			if( f.isDirectory() ) {
				return true;
			}
			
			return this.fileIsExtension( f );
		}

		@Override
		public String getDescription() {
			// An empty description falls back to the ALL_FILES label.
			return CustomChooser.this.description.isEmpty() ? ALL_FILES : CustomChooser.this.description;
		}
		
		private boolean fileIsExtension( File f ) {
		
			if( CustomChooser.this.extension.isEmpty() ) {
				return true;
			}
			String name = f.getName();
			int i = name.lastIndexOf(".");
			// A name ending in a dot, such as "song.", counts as having no extension.
			if( i < 0 || i == name.length() - 1 ) {  // No "." or no extension
				return false;
			}
			String ext = name.substring( i + 1, name.length() ).toLowerCase();
			return ext.equals( CustomChooser.this.extension.toLowerCase() );
			
		}
		
	}
	
	public static final String ALL_FILES = "All Files";
	
}
