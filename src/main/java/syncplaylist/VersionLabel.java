package syncplaylist;

import javax.swing.JLabel;

/**
 * This label message will be replaced by current site version in a separate
 * thread
 *
 */
public class VersionLabel extends JLabel {
}
