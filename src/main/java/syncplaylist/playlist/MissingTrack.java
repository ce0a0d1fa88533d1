/*
 * Records a playlist track whose file could not be found, with the root it was looked for under,
 * and formats it as a multi-line error message.
 */
package syncplaylist.playlist;

public class MissingTrack {
	public final Track track;
	public final String root;
	public final String path;
	public final int number;

	public MissingTrack(String root, Track track, int number) {
		this.track = track;
		this.root = root;
		this.path = track.getTrackFile();
		this.number = number;
	}

	public String getError() {
		// The stored number is zero-based, so the message shows it plus one.
		int tn = (this.number + 1);
		StringBuilder builder = new StringBuilder();
		builder.append("=== Missing Track Number: ");
		builder.append(tn);
		builder.append(" At Line: ");
		builder.append(this.track.getLineNumber());
		builder.append(" ===");
		builder.append("\nRoot: ");
		builder.append(root);
		builder.append("\nPath: ");
		builder.append(path);
		return builder.toString();
	}
}
