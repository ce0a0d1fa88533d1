/*
 * Reports the progress of a long task in one of two ways. The full mode is a modal, undecorated
 * dialog with a message, a percent label, an elapsed-time label, a 0–100 progress bar and
 * Cancel/Minimize buttons; the minimal mode uses labels alone, with no dialog and no bar. Counting
 * lives in the Status object: increment advances it, reads back its percent and refreshes the
 * labels and bar, while zero, setMaximum and status text are forwarded to it. Worker code polls
 * the public cancel flag, which the Cancel button sets. A typical run is construct, setMaximum,
 * display, repeated increment, then close.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class StatusDialog {

    /**
     * Turn off log info messages
     */
    private static final boolean LOG_ON = false;

    /**
     * Global logger
     */
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * Null in both minimal constructors, so display and close test it before touching the dialog.
     */
    private final JDialog dialog;
    private final JFrame frame;
    private final JLabel messageLabel;
    private final JLabel percentLabel;
    private final JLabel timeLabel;
    private final Status status;
    /**
     * Null in minimal mode, so every bar update here sits behind a null check.
     */
    private final JProgressBar progress;
    /**
     * True only for the two constructors that build no dialog; isMinimal reports it.
     */
    private final boolean minimal;

    /**
     * Set when the object is created and reset by setStartTime; updateTime measures elapsed time
     * from this value.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * public flag to query cancel state
     */
    public volatile boolean cancel;

    /**
     * Initial dialog size, also used to centre the dialog over the frame.
     */
    public static final int DEFAULT_WIDTH = 300;
    public static final int DEFAULT_HEIGHT = 150;

    /**
     * Build a minimal Status Dialog Without progress bar
     */
    public StatusDialog() {

        messageLabel = new JLabel();
        percentLabel = new JLabel();
        timeLabel = new JLabel();
        status = new Status();
        progress = null;
        dialog = null;
        frame = null;
        minimal = true;
    }

    /**
     * Build a minimal Status Dialog Without progress bar
     *
     * @param status
     */
    public StatusDialog(Status status) {
        messageLabel = new JLabel();
        percentLabel = new JLabel();
        timeLabel = new JLabel();
        // The caller's Status is kept, so the counter and text changed here are the caller's own;
        // dialog, frame and bar stay null.
        this.status = status;
        progress = null;
        dialog = null;
        frame = null;
        minimal = true;
    }

    /**
     * Build a full version with progress bar
     *
     * @param frame
     * @param title
     * @param message
     * @param status
     */
    public StatusDialog(JFrame frame, String title, String message, Status status) {
        this.status = status != null ? status : new Status();
        this.frame = frame;
        messageLabel = new JLabel();
        timeLabel = new JLabel("0.0 sec");
        percentLabel = new JLabel("0%");
        progress = new JProgressBar();
        dialog = new JDialog(frame);
        minimal = false;
        // Passing true means this constructor always shows the Minimize button.
        this.init(title, message, true);
    }

    /**
     * Build a full version with progress bar
     *
     * @param frame Frame (needed by dialog model)
     * @param title Header title of the panel (may be an empty string)
     * @param message Optional message in a JLabel (may be null)
     * @param status Status bar object for display status messages (may be
     * null)
     * @param minimize if false, remove minimize button
     */
    public StatusDialog(JFrame frame, String title, String message, Status status, boolean minimize) {
        // A null Status is replaced by one of the dialog's own, which does the counting.
        this.status = status != null ? status : new Status();
        this.frame = frame;
        startTime = System.currentTimeMillis();
        messageLabel = new JLabel();
        timeLabel = new JLabel("0.0 sec");
        percentLabel = new JLabel("0%");
        progress = new JProgressBar();
        dialog = new JDialog(frame);
        minimal = false;
        this.init(title, message, minimize);
    }

    /**
     * Builds the layout and positions the dialog. The frame must be non-null because its location
     * and size are read, and progress and dialog must already exist, which is why both full
     * constructors call this last.
     */
    private void init(String title, String message, boolean minimize) {
        // Cleared when the dialog is built; the Cancel button sets it on the event dispatch thread
        // while worker threads read it, hence the volatile field.
        cancel = false;
        JButton cancelButton = new JButton("Cancel");
        // The button only raises the flag; the running task must check cancel and stop itself.
        cancelButton.addActionListener((ActionEvent) -> cancel());
        JButton minimizeButton = new JButton("Minimize");
        minimizeButton.addActionListener((ActionEvent) -> minimize());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(cancelButton, new GBC(0, 0).setInsets(2));
        // Minimize is placed in column 1 beside Cancel only when requested.
        if (minimize) {
            buttonPanel.add(minimizeButton, new GBC(1, 0).setInsets(2));
        }

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());
        progressPanel.add(percentLabel, new GBC(0, 1).setInsets(2, 2, 2, 10));
        progressPanel.add(timeLabel, new GBC(1, 1).setInsets(2, 10, 2, 2));

        messageLabel.setText(message);
        // The bar's range is fixed at 0–100, so updatePercent can pass a percentage straight
        // through, whatever the Status maximum is.
        progress.setMaximum(100);
        JPanel panel = new JPanel();

        Border line = BorderFactory.createSoftBevelBorder(1);
        panel.setBorder(BorderFactory.createTitledBorder(line, title));

        panel.setLayout(new GridBagLayout());
        panel.add(messageLabel, new GBC(0, 0).setInsets(2));
        panel.add(progressPanel, new GBC(0, 1).setInsets(2));
        panel.add(progress, new GBC(0, 2).setInsets(2, 20, 2, 20).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        panel.add(buttonPanel, new GBC(0, 3).setInsets(10, 2, 2, 2));

        JPanel pane = new JPanel();
        pane.setLayout(new GridBagLayout());
        pane.setBorder(BorderFactory.createLineBorder(Color.GRAY, 5));
        pane.add(panel, new GBC(0, 0).setInsets(10).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

        dialog.setUndecorated(true);
        dialog.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
        // A modal dialog's setVisible(true) blocks its calling thread until dispose; display
        // therefore runs it later on the event dispatch thread, so the caller returns at once and
        // can run the task.
        dialog.setModal(true);
        dialog.setLocationRelativeTo(frame);
        dialog.setContentPane(pane);
        dialog.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // Centres the dialog by hand, replacing the position from setLocationRelativeTo. For
        // example, a frame at (100, 50) sized 800×600 gives x = 100 + (800 − 300) / 2 = 350 and y
        // = 50 + (600 − 150) / 2 = 275.
        int x = frame.getLocation().x + (frame.getWidth() - DEFAULT_WIDTH) / 2;
        int y = frame.getLocation().y + (frame.getHeight() - DEFAULT_HEIGHT) / 2;
        dialog.setLocation(x, y);
    }

    /**
     * @return True if display mode is minimal
     */
    public boolean isMinimal() {
        return minimal;
    }

    private void minimize() {
        if (frame != null) {
            // Iconifies the owner frame, not the dialog.
            frame.setState(JFrame.ICONIFIED);
        }
    }

    private void cancel() {
        cancel = true;
    }

    public void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void updateTime() {
        long current = System.currentTimeMillis();
        // The long difference is cast to int and then divided by 100, so i counts tenths of a
        // second; for example, 4,200 ms gives i = 42, shown as "4.2 sec".
        int i = (int) (current - startTime) / 100;

        // Above 600 tenths (60 s) the text splits into minutes and seconds. For example, 75,300 ms
        // gives i = 753, min = 1 and sec = 15.3, shown as "1 min 15.3 sec"; exactly 60 s still
        // shows "60.0 sec".
        if (i > 600) {
            int min = i / 600;
            double sec = (i - 600 * min) / 10.0;
            timeLabel.setText(min + " min " + sec + " sec");
        } else {
            double time = i / 10.0;
            timeLabel.setText(time + " sec");
        }
    }

    /**
     * Display Dialog if non-null (pointless if no progress bar)
     */
    public void display() {
        // abort if no dialog
        if (dialog != null) {
            SwingUtilities.invokeLater(() -> {
                dialog.setVisible(true);
            });
        }
    }

    public void close() {
        this.close("Ready");
    }

    public void close(String text) {
        // Resets the counter and bar, posts the final status text and leaves indeterminate mode
        // before the dialog is disposed later on the event dispatch thread.
        this.zero();
        this.setStatusBarText(text);
        this.setIndeterminate(false);
        if (dialog != null) {
            SwingUtilities.invokeLater(() -> {
                dialog.dispose();
            });
        }
    }

    /**
     * Change progressbar text And change progress bar
     *
     * @param percent
     */
    public void updatePercent(int percent) {
        // The percent label is updated even in minimal mode, where it is never shown.
        percentLabel.setText(percent + "%");
        if (progress != null) {
            progress.setValue(percent);
        }
    }

    /**
     * Only clear percent and time labels, retain title and message and progress
     * bar
     */
    public void clearDialog() {
        percentLabel.setText(" ");
        timeLabel.setText(" ");
    }

    /**
     * Inrement Counter and Status bar Must Be on Non-GUI thread
     *
     * @param increment
     */
    public void increment(int increment) {
        // Status does the counting; its percent drives both the label and the bar, and the time
        // label is refreshed on every call, both on the event dispatch thread.
        status.increment(increment);
        SwingUtilities.invokeLater(() -> {
            updatePercent(status.getPercent());
            updateTime();
        });
    }

    /**
     * Reset Status Counter and Progress bar Display Progress bar should only be
     * updated on the event dispatch thread
     */
    public void zero() {
        status.zero();
        if (progress != null) {
            progress.setValue(0);
        }
    }

    /**
     * Calculate simple progress bar step size
     *
     * @param count
     * @param percent
     * @return
     */
    public int getStep(int count, float percent) {
        // Rounds the share up: maximum 1000, percent 0.5 and count 3 give ceil(166.67) = 167. A
        // count of 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE, or NaN,
        // which becomes 0, when percent is also 0.
        double step = Math.ceil((double) getMaximum() * percent / count);
        return (int) step;
    }

    /**
     * Get Double precision progress bar step
     *
     * @param count
     * @param percent
     * @return
     */
    public double getStep(double count, float percent) {
        // Same share without rounding, e.g. 1000 × 0.5 / 3 ≈ 166.67.
        return (double) getMaximum() * percent / count;
    }

    public int getMaximum() {
        return status.getMaximum();
    }

    public void setMaximum() {
        // Default maximum of Integer.MAX_VALUE / 32 = 67,108,863.
        this.setMaximum(Integer.MAX_VALUE / 32);
    }

    public void setMaximum(int maximum) {
        status.setMaximum(maximum);
    }

    public void setDialogText(String text) {
        messageLabel.setText(text);
    }

    public void setStatusBarText(String text) {
        status.setText(text);
    }

    /**
     * Both the Status and the bar are changed inside invokeLater, so this may be called from any
     * thread, but the change takes effect after the call returns.
     */
    public void setIndeterminate(boolean state) {
        // Must run on event dispatch thread
        SwingUtilities.invokeLater(() -> {
            status.setIndeterminate(state);
            if (progress != null) {
                progress.setIndeterminate(state);
            }
        });
    }

    /**
     * @return Status bar associated with StatusPanel, make sure to adjust
     * visible count only on event dispatch thread
     */
    public Status getStatusBar() {
        return status;
    }

    /**
     * return JDialog for this Status Dialog
     *
     * @return
     */
    public JDialog getStatusDialog() {
        // Null in minimal mode.
        return dialog;
    }

}
