/*
 * Shows one radio button per filesystem root, two per row, and reports which roots are ticked. The
 * buttons share no ButtonGroup, so several roots can be selected at once, and roots whose system
 * type description contains local in any case start selected.
 */
package syncplaylist.core;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileSystemView;

import syncplaylist.GBC;

/**
 * Panel designed to hold Root Button objects
 * in an organized fashion
 */
public class RootButtonPanel extends JPanel {
	
	private final ArrayList<RootButton> buttons = new ArrayList<>();

    public RootButtonPanel() {
        setRootButtons();
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());
        int row = 0;
        int column = 0;
        for(int i = 0; i < buttons.size(); i++) {
            add(buttons.get(i), new GBC(column, row).setAnchor(GridBagConstraints.WEST).setInsets(2));
            // Wraps after two columns, e.g. five roots fill rows 0 and 1 and put the fifth at
            // column 0 of row 2.
            if (++column > 1) {
                column = 0;
                row++;
            }
        }
    }

    private void setRootButtons() {
        File[] roots = File.listRoots();
        for (File f : roots) {
            buttons.add(new RootButton(f));
        }
    }

    /**
     * Order follows File.listRoots; an empty array comes back when nothing is selected.
     */
    public File[] getSelectedRoots() {
        ArrayList<File> result = new ArrayList<>();
        for(RootButton button : buttons) {
            if(button.isSelected()) {
                result.add(button.file);
            }
        }
        return result.toArray(new File[]{});
    }

    private class RootButton extends JRadioButton {

        public File file;
        
        public RootButton(File file) {
            this.file = file;
            initRootButton();
        }

        private void initRootButton() {
            String name = FileSystemView.getFileSystemView().getSystemDisplayName(file);
            if(name == null) {
                name = file.getName();
            }
            setText(name);
            String type = FileSystemView.getFileSystemView().getSystemTypeDescription(file);
            if((type != null) && (type.toLowerCase().contains("local"))) {
                setSelected(true);
            }
        }
    }
}
