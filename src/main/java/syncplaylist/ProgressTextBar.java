/*
 * Wraps a JProgressBar with a text label placed inside it, so status text appears over the bar
 * itself. The bar is given a GridBagLayout so it can hold the label, and its preferred height is
 * fixed at DEFAULT_HEIGHT. The other methods pass through to the bar or label, with helpers that
 * set progress from a fraction, read it back as a whole percent, and reset it.
 */
package syncplaylist;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressTextBar {
    public static final int DEFAULT_HEIGHT = 24;
    /**
     * Both fields are assigned only in the constructor.
     */
    private volatile JProgressBar progress;
    private volatile JLabel statusLabel;
 
    public ProgressTextBar() {
        progress = new JProgressBar();
        statusLabel = new JLabel("");
        init();
    }//Constructor
    
    private void init() {
        Dimension progressPS = progress.getPreferredSize();
        // The look and feel's preferred width is kept; only the height is replaced.
        progressPS.height = DEFAULT_HEIGHT;
        progress.setPreferredSize(progressPS);
        // A GridBagLayout on the bar lets it hold the label as a child, so the text is drawn on
        // top of the progress fill.
        progress.setLayout(new GridBagLayout());
        progress.add(statusLabel, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2, 20, 2, 2).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    }//init()
    
    public JProgressBar getStatusBar() {
        return progress;
    }//getStatusBar()
    
    public void setText(String status) {
        statusLabel.setText(status);
    }//setText()

    public void setIndeterminate(boolean state) {
        progress.setIndeterminate(state);
    }//setIndeterminate()
    
    public void setMaximum(int max) {
        progress.setMaximum(max);
    }//setMaximum()
    
    public int getMaximum() {
        return progress.getMaximum();
    }//getMaximum()
    
    public void setValue(int value) {
        progress.setValue(value);
    }//setValue()
    
    public void setPercentComplete(float percent) {
        // percent is a fraction, not 0 to 100. With maximum 200, 0.25 gives value 50. The cast
        // truncates, and the bar's model clamps values outside its range.
        int value = (int) (percent * progress.getMaximum());
        progress.setValue(value);
    }//setPercentComplete()
    
    public int getPercent() {
        // getPercentComplete gives a 0..1 fraction. Scaling by 100 and truncating gives 0..100, so
        // 0.999 reads as 99.
        return (int) (100 * progress.getPercentComplete());
    }//getPercent()
    
    public void zero() {
        progress.setValue(0);
    }//zero()
    
    public void max() {
        progress.setValue(progress.getMaximum());
    }//max()
    
    public void increment(int step) {
        // A step that would pass the maximum or minimum is clamped by the bar's model.
        progress.setValue(progress.getValue()+step);
    }//increment()
    
    /**
     * Leaves the bar determinate at zero with new text, ready for the next task.
     */
    public void clear(String text) {
        setIndeterminate(false);
        zero();
        setText(text);
    }//clear()

}//ProgressTextBar
