/*
 * Opens a separate window that shows the given playlist content as text, with its path above and a
 * button that copies all of the text to the clipboard. The constructor stores the values, sizes
 * and centres the window for the current screen, then adds an inner panel that reads the stored
 * content and path.
 */
package syncplaylist.core;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import syncplaylist.CutCopyPasteListener;
import syncplaylist.GBC;
import syncplaylist.GradientButton;

/**
 * Frame for Viewing the Playlist Content as a List
 */
public class ViewContentFrame extends JFrame {

    // Constants
    private final SyncFrame frame;
    /**
     * All of these are set before initFrame and the panel run, since both read them.
     */
    private final String title;
    private final String type;    
    private final String content;    
    private final String path;
    
    /**
     * Constructor
     * @param frame
     * @param title
     * @param type
     * @param content
     * @param path 
     */
    public ViewContentFrame(SyncFrame frame, String title, String type, 
            String content, String path) {        
        this.frame = frame;
        this.title = title;
        this.type = type;
        this.content = content;
        this.path = path;
        
        initFrame();  
        // The panel is built after the fields are assigned because its constructor reads content
        // and path from this frame.
        ViewContentPanel panel = new ViewContentPanel();
        add(panel);
    }
   
    /**
     * Initialize the Frame
     */
    private void initFrame() {
        // frame must be non-null; only its logo image is used here.
        setIconImage(frame.logoImage);
        
        // Set Default Location and Size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double w = screenSize.getWidth();
        double h = screenSize.getHeight();
        // The size is 850 by 580, shrunk to fit a small screen; for example, on an 800 by 600
        // screen it becomes 800 by 550, with 50 pixels kept for a taskbar.
        int taskBar = 50; // 50 pixel offset
        int ww = 850; // standard width
        if (ww > w) ww = (int) w; // override on too small screen
        int hh = 580; // standard height
        if (hh > (h - taskBar)) hh = (int)h - taskBar; // override on too small screen
        setSize(ww, hh); // set up frame
        // This centres the window above the reserved taskbar strip; for example, on 1366 by 768
        // the position is (258, 69).
        setLocation((int)((w - ww) / 2), (int)((h - hh - taskBar) / 2));            
        setTitle(type + " - Playlist Content - " + title);        
    }  
    
    /**
     * Private Panel class for the ViewContentFrame
     */
    private class ViewContentPanel extends JPanel {
        
        // Variables
        private final JTextArea viewArea = new JTextArea();
        private final JScrollPane viewScroll;        
        private final JLabel pathLabel;    
        private final GradientButton copyButton;
        
        public ViewContentPanel() {
            // View Text Area and its Scroll (for viewing playlist content)
            viewArea.addMouseListener(
                    new CutCopyPasteListener(viewArea, false, true, false));
            viewScroll = new JScrollPane(viewArea);
            viewScroll.setBorder(BorderFactory.createLoweredBevelBorder());
            // The text is set once here and is not refreshed if the playlist changes afterwards.
            viewArea.setText(content);
            pathLabel = new JLabel(path);
            
            copyButton = new GradientButton("   Copy   ", 
                    ManagePanel.COLOR_MANAGE, ManagePanel.FADE_MANAGE);
            copyButton.addActionListener((ActionEvent ae) -> {
                copy();
            });
            
            init(); // initialize 
        }
        
        /**
         * Initialize panel
         */
        private void init() {
            setLayout(new GridBagLayout());
            // Single column: path label, then the scroll area (which takes all extra space), then
            // the Copy button.
            add(pathLabel, new GBC(0, 0).setInsets(2));
            add(viewScroll, new GBC(0, 1).setInsets(2)
                    .setFill(GBC.BOTH).setWeight(100, 100));
            add(copyButton, new GBC(0, 2).setInsets(4));
        }

        /**
         * Copy to Clipboard
         */
        private void copy() {
            // Selecting everything first means copy places the whole text on the system clipboard,
            // not just what the user had highlighted; the selection then stays in place.
            viewArea.selectAll();
            viewArea.copy();
            JOptionPane.showMessageDialog(this, "Copied to Clipboard", 
                    "Copy", JOptionPane.INFORMATION_MESSAGE);  
        }
    }
}
