/*
 * File types the program saves. The log summary is the zip that LogSummary writes.
 */
package syncplaylist;

public class FileConstants {

	private static final FileType LOG_SUMMARY = new FileType( "zip", "Zip Archive" );

	public static FileType getLogSummaryType() {
		return LOG_SUMMARY;
	}

}
