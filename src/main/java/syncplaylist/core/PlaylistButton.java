/*
 * Radio button labelled with a playlist title that keeps the playlist file and an int type,
 * coloured by Playlist.getFileColor, with the file name as its tooltip.
 */
package syncplaylist.core;

import java.io.File;

import javax.swing.JRadioButton;

import syncplaylist.playlist.Playlist;

/** radio button that holds the playlist file and type it stands for */

public class PlaylistButton extends JRadioButton implements Comparable<PlaylistButton>
{

    
    public PlaylistButton(File file, String title, int type)
    {
        super(title);
        this.file = file;
        this.type = type;
        setForeground(Playlist.getFileColor(file));
        setToolTipText(file.getName());
    }
    
    public File getFile()
    {
        return file;
    }
    
  
    public int getType()
    {
        return type;
    }
    
    @Override
    public int compareTo(PlaylistButton b)
    {
        // Sorts by label using case-sensitive String.compareTo, so "Zoo" comes before "abc".
        return this.getText().compareTo(b.getText());
        
    }


    private final File file;
    private final int type;
}
