/*
 * A Swing panel that shows a heading, then a two-column table of files and their error messages,
 * with the rows in a scrollable area. The heading spans both columns, and the two underlined
 * column titles share the width equally. The scroll area takes all the remaining space.
 */
package syncplaylist.error;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import syncplaylist.GBC;

public class PlaylistErrorPanel extends JPanel {
    public PlaylistErrorPanel(ArrayList<PlaylistErrorSet> errorList) {
        
        JPanel errors = new JPanel();
        JScrollPane errorScroll = new JScrollPane(errors);

        JLabel columnOneLabel = new JLabel("Playlist File");
        Font columnOneFont = columnOneLabel.getFont();
        // Copied into a HashMap because getAttributes returns a map with a wildcard value type,
        // which cannot take the put below. deriveFont then gives the same font with underline
        // added.
        Map<TextAttribute, Object> columnOneAttributes = new HashMap<> (columnOneFont.getAttributes());
        columnOneAttributes.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        columnOneLabel.setFont (columnOneFont.deriveFont (columnOneAttributes));
        JPanel columnOnePanel = new JPanel();
        columnOnePanel.add(columnOneLabel);
        
        JLabel columnTwoLabel = new JLabel("Error Details");
        Font columnTwoFont = columnTwoLabel.getFont();
        Map<TextAttribute, Object> columnTwoAttributes = new HashMap<> (columnTwoFont.getAttributes());
        columnTwoAttributes.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        columnTwoLabel.setFont (columnTwoFont.deriveFont (columnTwoAttributes));
        JPanel columnTwoPanel= new JPanel();
        columnTwoPanel.add(columnTwoLabel);
        
        setPreferredSize(new Dimension(500,200));
        setLayout(new GridBagLayout());
        
        add(new JLabel("Some Playlists could not be read."), new GBC(0, 0, 2, 1).setInsets(2));
        add(columnOnePanel,    new GBC(0, 1).setInsets(2).setWeight(50.0, 0).setFill(GridBagConstraints.HORIZONTAL));
        add(columnTwoPanel,    new GBC(1, 1).setInsets(2).setWeight(50.0, 0).setFill(GridBagConstraints.HORIZONTAL));
        // Inset 0 at the top keeps the rows tight under the column titles.
        add(errorScroll,       new GBC(0, 2, 2, 1).setInsets(0, 2, 2, 2).setWeight(100, 100).setFill(GridBagConstraints.BOTH));
        
        errors.setLayout(new GridBagLayout());
        
        // Row i of the inner grid holds entry i, with the absolute file path on the left and the
        // message on the right. An empty list leaves the scroll area blank.
        for(int i = 0; i < errorList.size(); i++) {
            PlaylistErrorSet error = errorList.get(i);
            JLabel eFileLabel = new JLabel(error.file.getAbsolutePath());
            JLabel eMessageLabel = new JLabel(error.error);
            errors.add(eFileLabel,    new GBC(0, i).setInsets(2, 2, 2, 10));
            errors.add(eMessageLabel, new GBC(1, i).setInsets(2, 10, 2, 2));
        }  
    }    
}
