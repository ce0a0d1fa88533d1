/*
 * GridBagConstraints with short constructors for the grid cell and setters that return this, so
 * that a component can be added with its constraints built in one line.
 */
package syncplaylist;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GBC extends GridBagConstraints {

	public GBC( int gridx, int gridy ) {
		this.gridx = gridx;
		this.gridy = gridy;
	}

	public GBC( int gridx, int gridy, int gridwidth, int gridheight ) {
		this( gridx, gridy );
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
	}

	public GBC setAnchor( int anchor ) {
		this.anchor = anchor;
		return this;
	}

	public GBC setFill( int fill ) {
		this.fill = fill;
		return this;
	}

	public GBC setInsets( int distance ) {
		return this.setInsets( distance, distance, distance, distance );
	}

	public GBC setInsets( int top, int left, int bottom, int right ) {
		this.insets = new Insets( top, left, bottom, right );
		return this;
	}

	public GBC setWeight( double weightx, double weighty ) {
		this.weightx = weightx;
		this.weighty = weighty;
		return this;
	}

}
