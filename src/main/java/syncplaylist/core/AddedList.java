/*
 * Stacks AddedItem rows vertically, one per playlist file, in the order of an ArrayList. Each add,
 * remove or clear rebuilds the whole layout from that list, so afterwards grid row i holds list
 * index i.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;

import syncplaylist.GBC;
import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistException;

public class AddedList extends JPanel {

    /**
     * Turn on log info messages
     */
    private static final boolean LOG_ON = true;

    /**
     * Global logger
     */
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * Returned live by getItemList; changes made through it do not rebuild the layout until the
     * next add, remove or clear.
     */
    private final ArrayList<AddedItem> list;
    private final SyncFrame frame;

    public AddedList(SyncFrame frame) {
        this.frame = frame;
        list = new ArrayList<>();

        init();
    }

    private void init() {
        this.setBackground(Color.WHITE);
        this.setTransferHandler(new PlaylistDropTransfer(frame));
    }

    private void update() {
        // Rebuilds from scratch; horizontal fill with weight stretches every row to the panel
        // width.
        this.removeAll();
        this.setLayout(new GridBagLayout());

        for (int i = 0; i < list.size(); i++) {
            this.add(list.get(i), new GBC(0, i).setInsets(1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        }

        this.invalidate();
        frame.validate();
        frame.repaint();
    }

    public void removeAdded(AddedItem item) {
        // Removes by equality; an item not in the list leaves it unchanged, but the layout is
        // still rebuilt.
        list.remove(item);
        update();
    }

    public void addItem(File file) throws PlaylistException {
        // If the constructor throws, nothing is added. The same file can be added more than once,
        // since no duplicate check is made.
        AddedItem item = new AddedItem(frame, this, file);
        list.add(item);
        update();
    }

    public void clear() {
        list.clear();
        update();
    }

    public ArrayList<AddedItem> getItemList() {
        return list;
    }

}
