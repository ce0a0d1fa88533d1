/*
 * Wraps a numeric playlist format code from 0 to 4 and gives a readable label for it through
 * toString. Any other code shows "Unknown".
 */
package syncplaylist.core;

import syncplaylist.playlist.Playlist;

public class WriteAsItem {
    private final int type;
    public WriteAsItem(int type) {
       this.type = type; 
    }
    public int getType() {
        return type;
    }
    @Override
    public String toString() {
        switch(type) {
            case Playlist.TYPE_M3U:
                return Playlist.DESCRIPTION_M3U_LINUX;
            case Playlist.TYPE_M3U8:
                return Playlist.DESCRIPTION_M3U8;
            case Playlist.TYPE_WPL:
                return Playlist.DESCRIPTION_WPL;
            case Playlist.TYPE_ZPL:
                return Playlist.DESCRIPTION_ZPL;
            case Playlist.TYPE_M3U_WINDOWS:
                return Playlist.DESCRIPTION_M3U_WINDOWS;
            default:
                return "Unknown";
        }        
    }
}
