/*
 * Builds a panel holding a name label beside a progress bar that has its own status text drawn
 * inside it. The bar and its inner label are set up the same way as in ProgressTextBar. The panel
 * from getStatusPanel is what gets placed in a window. The other methods set the name and status
 * text and move the bar through its range, but unlike ProgressTextBar there is no direct value or
 * fraction setter.
 */
package syncplaylist;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Status {
    public static final int DEFAULT_HEIGHT = 24;
    
    private final JLabel nameLabel;
    private volatile JProgressBar progress;
    private volatile JLabel statusLabel;
    private final JPanel statusPanel;
 
    public Status() {
        progress = new JProgressBar();
        nameLabel = new JLabel("");
        statusLabel = new JLabel("");
        statusPanel = new JPanel();
        init();
    }//Status Constructor
    
    private void init() {
        Dimension progressPS = progress.getPreferredSize();
        progressPS.height = DEFAULT_HEIGHT;
        // Only the height of the preferred size is replaced; the width stays as the look and feel
        // gives it.
        progress.setPreferredSize(progressPS);
        progress.setLayout(new GridBagLayout());
        // The status label can sit inside the bar only because of the GridBagLayout set on the
        // line above, so the text shows over the progress fill.
        progress.add(statusLabel, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2, 20, 2, 2).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        // The outer panel uses its own GridBagLayout, with the name label in the first column and
        // the bar in the second.
        statusPanel.setLayout(new GridBagLayout());
        statusPanel.add(nameLabel, new GBC(0, 0).setInsets(2));
        statusPanel.add(progress, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
    }//init()
    
    public JPanel getStatusPanel() {
        return statusPanel;
    }//getStatusPanel()
    
    /**
     * Status is not a Swing component, so this only changes the name label's text.
     */
    public void setName(String name) {
        nameLabel.setText(name);
    }//setName()
    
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
    
    public int getPercent() {
        // The fraction from getPercentComplete is scaled to 0..100 and truncated, so 0.999 reads
        // as 99.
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
     * Leaves the bar determinate at zero with new text. The name label is left unchanged.
     */
    public void clear(String text) {
        setIndeterminate(false);
        zero();
        setText(text);
    }//clear()

}//Status
