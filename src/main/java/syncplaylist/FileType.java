/*
 * A file extension, without its dot, and the description that a file chooser shows for it.
 */
package syncplaylist;

public class FileType {

	public final String extension;
	public final String description;

	public FileType( String extension, String description ) {
		this.extension = extension;
		this.description = description;
	}

}
