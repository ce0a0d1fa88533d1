/*
 * Tracks a zero-based position and renders it one-based, zero-padded to the digit count of the
 * track total.
 */
package syncplaylist.playlist;

public class OrderedIndex {
	private final int digits;
	private int index;

	public OrderedIndex(int tracksSize){
		// For example, 250 tracks gives 3 digits, so index 4 renders as "005".
		digits = (int) Math.log10(tracksSize) + 1;
		index = 0;
	}

	public void incrementIndex(){
		index++;
	}
	public void decrementIndex(){ index--; }

	public int getIndex(){ return index; }

	public String getOrder(){
		String number = "" + (index+1);
		StringBuilder zeros = new StringBuilder();
		for(int z=number.length(); z<digits; z++) zeros.append("0");
		number = zeros.toString() + number;
		return number;
	}

}
