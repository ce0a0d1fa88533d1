/*
 * Builds a panel of playlist buttons from a list of folders, grouped under one heading per folder
 * and playlist type. initialize reads each matching file's title through PlaylistUtility,
 * recording a Label at the index where each group's first button lands. setButtons sorts within
 * those groups, and the layout pass then places buttons two per row, starting a new heading
 * wherever getLabel finds a group start. Read failures are collected and shown in one warning
 * dialog. Selection can be single (a ButtonGroup) or multiple (with Select All/Unselect All per
 * group). The getters report the chosen files or button.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.CustomLine;
import syncplaylist.GBC;
import syncplaylist.Main;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistErrorPanel;
import syncplaylist.error.PlaylistErrorSet;
import syncplaylist.error.PlaylistException;
import syncplaylist.playlist.Playlist;
import syncplaylist.playlist.PlaylistTitle;
import syncplaylist.playlist.PlaylistUtility;

public class PlaylistSelectionPanel extends JPanel {

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * singleSelection is assigned before initialize because initialize reads it. The list fields,
     * though declared at the end, are initialized before this constructor body runs.
     */
    public PlaylistSelectionPanel(final ArrayList<File> locations, final boolean singleSelection) {
        super();
        this.singleSelection = singleSelection;
        initialize(locations);
    }

    private void initialize(final ArrayList<File> locations) {
        final ArrayList<PlaylistButton> btns = new ArrayList<>();
        // The outer loop is over types, so each folder can yield one group per playlist type that
        // it holds.
        for (int type : Playlist.TYPES) {
            //Filter playlists by file extension
            final String ext = Playlist.getDotExtensionForType(type);
            //Get Files In Each Location
            for (final File dir : locations) {

                if (dir.exists()) {
                    final FileSystemView fsv = FileSystemView.getFileSystemView();
                    final File[] f = fsv.getFiles(dir, false);

                    //Get Playlist For Each
                    boolean hasFile = false;
                    // Matching is by lower-cased file name suffix, so extensions match regardless
                    // of case.
                    for (final File file : f) {
                        final String fileName = file.getName().toLowerCase();

                        if (fileName.endsWith(ext)) {
                            try {
                                final PlaylistTitle title = PlaylistUtility.getPlaylistTitle(file);
                                // The label's count is btns.size(), the index of the first button
                                // of this folder/type group; a file whose title fails to read
                                // never starts a group.
                                if (!hasFile) {
                                    labels.add(new Label(dir, btns.size(), title.getDescription(), type));
                                    hasFile = true;
                                }
                                btns.add(new PlaylistButton(file, title.getFilteredTitle(), title.getKind()));
                            } catch (final PlaylistException e) {
                                // A failed file adds no button and is reported later in one
                                // dialog.
                                errorList.add(new PlaylistErrorSet(file, e.getMessage()));
                            }
                        }
                    }
                }
            }
        }

        // Regroups and sorts into buttons; label indices stay valid because sorting never moves a
        // button across a group start.
        setButtons(btns);
        //Add Buttons To Panel
        if (!buttons.isEmpty()) {
            //Set Layout
            setLayout(new GridBagLayout());

            //For Single Selection
            if (singleSelection) {
                final ButtonGroup group = new ButtonGroup();
                buttons.forEach((button) -> {
                    group.add(button);
                });
            }

            int row = 0;
            // Buttons are laid out two per row. Example with group starts at 0 and 3 and five
            // buttons: heading row 0, select row 1, buttons 0 and 1 on row 2, button 2 alone on
            // row 3, then a divider on row 4, a heading on row 5, select on row 6, and buttons 3
            // and 4 on row 7.
            for (int i = 0; i < buttons.size(); i++) {
                final String label = getLabel(i);
                if (label != null) {
                    // Every heading but the first is preceded by a divider line.
                    if (row > 0) {
                        add(new CustomLine(Color.DARK_GRAY, 2), new GBC(0, row, 2, 1).setInsets(2, 0, 2, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
                        row++;
                    }

                    add(new JLabel(label), new GBC(0, row, 2, 1).setInsets(2).setAnchor(GBC.WEST).setWeight(100, 100));
                    row++;

                    //Add Select All/Deselect All 
                    if (!singleSelection) {
                        add((new SelectAllPanel(i)), new GBC(0, row, 2, 1).setInsets(2));
                        row++;
                    }
                }

                //Add Buttons to First Column
                add(buttons.get(i), new GBC(0, row).setInsets(2).setAnchor(GBC.WEST).setWeight(100, 100));

                //Put Next Button in Second Column If No Label Starts There
                if (getLabel(i + 1) == null) {
                    // The index is advanced here so the for-loop's own increment moves past the
                    // paired button.
                    i++;
                    if (i < buttons.size()) {
                        add(buttons.get(i), new GBC(1, row).setInsets(2).setAnchor(GBC.WEST).setWeight(100, 100));
                    }
                }

                //Increment Row
                row++;
            }
        } else {
            add(new JLabel("No Playlists were found."));
        }
        if (!errorList.isEmpty()) {
            // The dialog is modal, so construction waits until it is dismissed.
            JOptionPane.showMessageDialog(Main.syncFrame,
                    new PlaylistErrorPanel(errorList),
                    "Playlist Read Errors",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Returns the heading HTML for a group starting at index, or null when index is inside a group
     * or past the end.
     */
    private String getLabel(final int index) {
        for (final Label label : labels) {
            if (label.count == index) {
                return label.title;
            }
        }
        return null;
    }

    /**
     * One heading: the folder path plus the type description, coloured by playlist type.
     */
    private class Label {

        public String title;
        public int count;

        /**
         * With an empty description the coloured bold span is still emitted but holds no text.
         */
        public Label(File dir, int count, String description, int type) {
            String trail = "";
            final Color color = Playlist.getTypeColor(type);
            if (description.length() != 0) {
                trail = " - " + description;
            }
            final StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<span style=\"font-size:12pt;\">");
            builder.append(dir.getAbsolutePath());
            builder.append("</span>");
            builder.append("<span style=\"font-size:14pt; color:rgb(");
            builder.append(color.getRed());
            builder.append(",");
            builder.append(color.getGreen());
            builder.append(",");
            builder.append(color.getBlue());
            builder.append(");\"><b>");
            builder.append(trail);
            builder.append("</b></span>");
            builder.append("</html>");
            title = builder.toString();
            this.count = count;
        }
    }

    /**
     * Splits the unsorted buttons into runs that begin at each label index, sorts each run with
     * the buttons' natural ordering, and appends the runs to buttons in their original order.
     */
    private void setButtons(final ArrayList<PlaylistButton> btns) {
        //Group buttons by label
        final ArrayList<ArrayList<PlaylistButton>> buttonSets = new ArrayList<>();
        ArrayList<PlaylistButton> set = new ArrayList<>();
        for (int i = 0; i < btns.size(); i++) {
            //Check for Label
            boolean nextLabel = false;
            for (final Label label : labels) {
                if (label.count == i) {
                    nextLabel = true;
                }
            }

            //Add Set to Sets
            if (i > 0 && nextLabel) {
                // A label at index 0 does not close an empty first run.
                buttonSets.add(set);
                set = new ArrayList<>();
            }

            //Add Button
            set.add(btns.get(i));
        }
        if (!set.isEmpty()) {
            buttonSets.add(set);
        }

        //Arrrange Buttons Alphabetically
        buttonSets.forEach((s) -> {
            Collections.sort(s);
        });

        buttonSets.forEach((s) -> {
            s.forEach((b) -> {
                buttons.add(b);
            });
        });
    }

    private class SelectAllPanel extends JPanel {

        private final ArrayList<PlaylistButton> btns = new ArrayList<>();
        private final JButton selectAllButton;
        private final JButton unselectAllButton;

        /**
         * Covers the buttons from index up to the next group start, so its actions affect only its
         * own group.
         */
        public SelectAllPanel(final int index) {

            btns.add(buttons.get(index));
            int i = index + 1;
            while (i < buttons.size() && getLabel(i) == null) {
                btns.add(buttons.get(i++));
            }

            selectAllButton = new JButton("Select All");
            selectAllButton.addActionListener((ActionEvent event) -> {
                btns.forEach((btn) -> {
                    btn.setSelected(true);
                });
            });
            unselectAllButton = new JButton("Unselect All");
            unselectAllButton.addActionListener((ActionEvent event) -> {
                btns.forEach((btn) -> {
                    btn.setSelected(false);
                });
            });
            init();
        }

        private void init() {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createRaisedSoftBevelBorder());
            add(selectAllButton, new GBC(0, 0).setInsets(2, 15, 2, 15));
            add(unselectAllButton, new GBC(1, 0).setInsets(2, 15, 2, 15));
        }
    }

    /**
     * Returns selected files in layout order, or an empty array when none are selected.
     */
    public File[] getSelectedFiles() {
        final ArrayList<File> selected = new ArrayList<>();
        for (final PlaylistButton button : buttons) {
            if (button.isSelected()) {
                selected.add(button.getFile());
            }
        }
        return selected.toArray(new File[0]);
    }

    /**
     * First selected button, or null if none; intended for single-selection mode, where at most
     * one is selected.
     */
    public PlaylistButton getSelectedButton() {
        for (final PlaylistButton button : buttons) {
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    public int getFileCount() {
        return buttons.size();
    }

    public void setButtonsEnabled(final boolean state) {
        buttons.forEach((button) -> {
            button.setEnabled(state);
        });
    }

    /**
     * Declared here but initialized before the constructor body calls initialize.
     */
    private final ArrayList<PlaylistErrorSet> errorList = new ArrayList<>();
    private final ArrayList<PlaylistButton> buttons = new ArrayList<>();
    private final ArrayList<Label> labels = new ArrayList<>();
    private final boolean singleSelection;
}
