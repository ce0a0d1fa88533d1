/*
 * Wraps a numeric playlist format code from 0 to 4 and gives a readable label for it through
 * toString. Any other code shows "Unknown".
 */
package syncplaylist.core;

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
            case 0:
                return "M3U - MPEG 3 URL / macOS - Linux Path /";
            case 1:
                return "M3U8 - MPEG 3 URL (UTF-8)";
            case 2:
                return "WPL - Windows Media Player";
            case 3:
                return "ZPL - Zune (Groove)";
            case 4:
                return "M3U - MPEG 3 URL \\ Windows Path \\";
            default:
                return "Unknown";
        }        
    }
}
