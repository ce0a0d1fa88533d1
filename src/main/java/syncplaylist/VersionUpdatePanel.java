/*
 * Builds a two-column panel showing the program name, this version, the latest version, the site
 * and a question about visiting it. It also starts a background thread that receives the program
 * name and the label kept for the latest version. Because the thread starts from the constructor,
 * that label can change after the panel is already on screen.
 */
package syncplaylist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VersionUpdatePanel extends JPanel {

    private final String programName;
    private final String version;
    private final String site;

    public VersionUpdatePanel(String programName, String version, String site) {
        this.programName = programName;
        this.version = version;
        this.site = site;
        this.init();
    }

    private void init() {
        JLabel programLabel = new JLabel("Application: " + programName);

        JLabel currentVersionOne = new JLabel("This Version is: ");
        JLabel currentVersionTwo = new JLabel(version);

        JLabel latestVersion = new JLabel("Latest Version is: ");
        // Left empty here; it is the only label handed to the VersionCheckerRun thread.
        VersionLabel latest = new VersionLabel();

        JLabel visitSiteOne = new JLabel("Latest version at: " + site);
        JLabel visitSiteTwo = new JLabel("Do you want to visit website now?");

        this.setLayout(new GridBagLayout());
        // Rows 0, 3 and 4 span both columns; rows 1 and 2 pair a caption on the left with its
        // value on the right.
        this.add(programLabel, new GBC(0, 0, 2, 1).setInsets(2, 2, 10, 2).setAnchor(GridBagConstraints.WEST));

        this.add(currentVersionOne, new GBC(0, 1).setInsets(2).setAnchor(GridBagConstraints.WEST));
        this.add(currentVersionTwo, new GBC(1, 1).setInsets(2).setAnchor(GridBagConstraints.WEST));
        this.add(latestVersion, new GBC(0, 2).setInsets(10, 2, 2, 2).setAnchor(GridBagConstraints.WEST));
        this.add(latest, new GBC(1, 2).setInsets(10, 2, 2, 2).setAnchor(GridBagConstraints.WEST));
        this.add(visitSiteOne, new GBC(0, 3, 2, 1).setInsets(30, 2, 2, 2).setAnchor(GridBagConstraints.WEST));
        this.add(visitSiteTwo, new GBC(0, 4, 2, 1).setInsets(10, 2, 20, 2).setAnchor(GridBagConstraints.WEST));

        // A plain thread, started once per panel; nothing here joins or stops it.
        Thread t = new Thread(new VersionCheckerRun(programName, latest));
        t.start();
    }
}
