/*
 * Shows one queued playlist file as a row: a read-only text field holding the file's title in a
 * per-type colour, View and Remove buttons, and a border titled with the type description. The
 * field's paintComponent draws translucent overlays over its text. One is a progress bar driven by
 * setMax, start and increment, with an error tint after setError. The other is a block that a
 * Swing Timer sweeps back and forth while setAnalyze(true) is in effect. Remove hands the row back
 * to its AddedList, and state changes repaint through the owning frame.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import syncplaylist.GBC;
import syncplaylist.GradientButton;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistException;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistTitle;
import syncplaylist.playlist.PlaylistUtility;

/**
 * Playlist added to the list
 *
 */
public class AddedItem extends JPanel {

    /**
     * Turn on log info messages
     */
    private static final boolean LOG_ON = true;

    /**
     * Global logger
     */
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    private static final float NAME_FONT_SIZE = 14f;

    // Background Colors for each button
    private static final Color VIEW_COLOR = new Color(225, 215, 245);
    private static final Float VIEW_FADE = 0.6f;
    private static final Color REMOVE_COLOR = new Color(245, 235, 215);
    private static final Float REMOVE_FADE = 0.6f;

    // Background color for active panel
    private static final Color BACKGROUND_COLOR = new Color(180, 220, 220);

    // Background Bar Colors
    private static final Color COLOR_ERROR = new Color(250, 150, 140, 64);
    private static final Color COLOR_ANALYZE = new Color(125, 175, 225, 64);
    private static final Color COLOR_BAR = new Color(125, 255, 175, 64);

    // Analyze Bar Width
    private static final int ANALYZE_WIDTH = 30;

    // Pause between each analyze step in milliseconds
    private static final int ANALYZE_STEP_MS = 80;

    /**
     * Owner frame, revalidated and repainted after state changes.
     */
    private final SyncFrame frame;

    private final AddedList list;

    private final File file;
    private final String path;
    private final String description;

    private final JTextField field;
    private final GradientButton viewButton;
    private final GradientButton removeButton;
    private final Timer timer;

    /**
     * The progress bar covers value / max of the field width.
     */
    private int max;
    private int value;
    /**
     * The progress bar and the error tint are drawn only while this is true.
     */
    private boolean transfer;
    private boolean error;
    private boolean analyze;
    /**
     * Left edge of the analyze block as a fraction of the field width, moved by analyzeStep and
     * reset by setAnalyze.
     */
    private float analyzePercent;
    /**
     * True while the block moves left.
     */
    private boolean reverse;

    /**
     * A PlaylistException from reading the title in setField aborts construction.
     */
    public AddedItem(SyncFrame frame, AddedList list, File file) throws PlaylistException {
        this.frame = frame;
        this.list = list;
        this.file = file;
        path = file.getAbsolutePath();
        description = Playlist.getDescriptionForType(Playlist.getTypeForDotExtension(file));
        viewButton = new GradientButton(" View ", VIEW_COLOR, VIEW_FADE);
        viewButton.addActionListener((ActionEvent) -> viewAction());
        removeButton = new GradientButton(" Remove ", REMOVE_COLOR, REMOVE_FADE);
        removeButton.addActionListener((ActionEvent) -> removeAction());
        // Text field that also paints the progress and analyze bars
        field = new JTextField() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                paintProgress(g2);
                paintAnalyze(g2);
                // Called after the overlays, so any child components are painted on top of them.
                super.paintComponents(g);
            }
        };
        field.setEditable(false);
        field.setBackground(Color.WHITE);
        field.setFont(field.getFont().deriveFont(NAME_FONT_SIZE));
        field.setToolTipText(path);
        // set transfer handler so playlists can be dropped on the field
        field.setTransferHandler(new PlaylistDropTransfer(frame));
        setField();

        // Created stopped; setAnalyze starts and stops it, and while running it calls analyzeStep
        // every 80 ms on the event dispatch thread.
        timer = new Timer(ANALYZE_STEP_MS, (ActionEvent evnent) -> analyzeStep());
        transfer = false;
        error = false;
        analyze = false;
        analyzePercent = 0f;
        reverse = false;

        max = 0;
        value = 0;

        init();
    }

    private void init() {
        this.setBackground(BACKGROUND_COLOR);
        this.setTransferHandler(new PlaylistDropTransfer(frame));
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedSoftBevelBorder(), description));

        this.add(field, new GBC(0, 0).setInsets(2).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        this.add(viewButton, new GBC(1, 0).setInsets(2));
        this.add(removeButton, new GBC(2, 0).setInsets(2));

    }

    private void setField() throws PlaylistException {
        PlaylistTitle title = PlaylistUtility.getPlaylistTitle(file);
        // set color for different types of list
        field.setForeground(Playlist.getFileColor(file));
        field.setText(" " + title.getFilteredTitle());
    }

    public File getFile() {
        return file;
    }

    private void viewAction() {
        String contents;
        String title;
        String type;
        try {
            int typ = Playlist.getTypeForDotExtension(file);
            contents = Playlist.readFileContents(file, typ);
            title = PlaylistUtility.getPlaylistTitle(file).getFilteredTitle();
            type = Playlist.getDescriptionForType(typ);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unable to Read Playlist", ex);
            JOptionPane.showMessageDialog(frame, "Unable to Read Playlist",
                    "View Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ViewContentFrame viewFrame = new ViewContentFrame(frame, title, type, contents, path);
        // Closing the viewer disposes only that window.
        viewFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        viewFrame.setVisible(true);
    }

    private void removeAction() {
        list.removeAdded(this);
    }

    /**
     * Zero progress
     */
    public void reset() {
        // Clears the error and hides the bar; setMax and start are needed before progress shows
        // again.
        transfer = false;
        error = false;
        max = 0;
        value = 0;
        refresh();
    }

    /**
     * Enable progress bar
     */
    public void start() {
        transfer = true;
    }

    /**
     * The tint is painted only when transfer is true, so an error set before start stays hidden.
     */
    public void setError() {
        error = true;
        field.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Also restarts the count, so it must come before the increments it bounds.
     */
    public void setMax(int max) {
        this.max = max;
        value = 0;
    }

    public void increment() {
        value++;
        refresh();
    }

    /**
     * Moves the block by its own width, measured in field-width fractions. A 300-pixel field gives
     * 30 / 300 = 0.1 per tick, about ten ticks or 800 ms per crossing. The width is read on each
     * tick, so resizing the field changes the speed.
     */
    private void analyzeStep() {
        // Step across field and refresh
        refresh();
        // Increment size of new position
        float step = (float) ANALYZE_WIDTH / (float) field.getWidth();
        if (reverse) {
            analyzePercent -= step;
        } else {
            analyzePercent += step;
        }

        // When the left edge reaches the right edge (1.0) the block turns back, and at 0 it turns
        // forward again.
        if (analyzePercent >= 1.0f) {
            reverse = true;
        } else if (analyzePercent <= 0f) {
            reverse = false;
        }

    }

    public void setAnalyze(boolean state) {
        // Each call restarts the sweep from the left edge moving right.
        analyzePercent = 0f;
        reverse = false;
        analyze = state;
        if (state) {
            timer.start();
        } else {
            timer.stop();
            // One more repaint so the block disappears once the timer stops.
            refresh();
        }

    }

    public void scrollTo() {
        Container container = getParent();
        if (container instanceof JPanel) {
            JPanel panel = (JPanel) container;
            // Bounds are in the parent's coordinates, which is what the parent's
            // scrollRectToVisible expects; only a JPanel parent is handled.
            panel.scrollRectToVisible(this.getBounds());
        }
    }

    private void refresh() {
        // Revalidates and repaints the whole frame, not only this field.
        field.invalidate();
        frame.validate();
        frame.repaint();
    }

    private void paintProgress(Graphics2D g2) {

		if (!transfer) {
			return;
		}

        Color c = g2.getColor();

        int w = field.getWidth();
        int h = field.getHeight();

		if (error) {
			Rectangle2D err = new Rectangle2D.Double(0, 0, w, h);
			g2.setColor(COLOR_ERROR);
			g2.fill(err);
		}

        // With w = 400, value = 3 and max = 8 the bar is 0.375 × 400 = 150 px wide. If max is 0
        // and value is 0, the division gives NaN, which casts to 0 and draws no bar. If max is 0
        // and value is above 0, it gives Infinity, which casts to Integer.MAX_VALUE and fills the
        // field.
        double percent = (double) value / (double) max;
        double bw = (int) (w * percent);

        Rectangle2D bar = new Rectangle2D.Double(0, 0, bw, h);
        g2.setColor(COLOR_BAR);
        g2.fill(bar);

        g2.setColor(c);
    }

    public void paintAnalyze(Graphics2D g2) {

        if (!analyze) {
            return;
        }

        Color c = g2.getColor();

        int w = ANALYZE_WIDTH;
        int h = field.getHeight();
        // The block is a fixed 30 px wide; at analyzePercent 1.0 it starts at the right edge and
        // is clipped.
        int x = (int) (field.getWidth() * analyzePercent);
        int y = 0;

        Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
        g2.setColor(COLOR_ANALYZE);
        g2.fill(rect);

        g2.setColor(c);
    }
}
