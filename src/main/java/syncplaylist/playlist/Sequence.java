/*
 * Holds a fixed string that defaults to empty.
 */
package syncplaylist.playlist;

public class Sequence {
	public final String sequence;

	public Sequence(){
		this.sequence = "";
	}

	public Sequence(String sequence){
		this.sequence = sequence;
	}
}
