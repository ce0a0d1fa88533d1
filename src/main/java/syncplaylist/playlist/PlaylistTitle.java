/*
 * Pairs a playlist title with its format kind, one of the Playlist TYPE_ constants, and offers
 * filtered and ASCII-converted forms through PlaylistUtility.
 */
package syncplaylist.playlist;

import java.util.logging.Logger;

import syncplaylist.SimpleConsoleLogger;

public class PlaylistTitle {
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    private final int kind;
    private final String title;

    public PlaylistTitle(String title, int kind){
        this.title = title;
        this.kind = kind;
    }

    public String getTitle(){
        return title;
    }

    public String getFilteredTitle(){
        return PlaylistUtility.getFilteredString(title);
    }

    public int getKind(){
        return this.kind;
    }

    /**
     * Unlike Playlist.getDescriptionForType, this does not list TYPE_M3U_WINDOWS, so that code
     * reports "Unknown Type", as do the UTF-16 codes.
     */
    public String getDescription(){
        switch(this.kind){
            case Playlist.TYPE_M3U: return Playlist.DESCRIPTION_M3U;
            case Playlist.TYPE_M3U8: return Playlist.DESCRIPTION_M3U8;
            case Playlist.TYPE_WPL: return Playlist.DESCRIPTION_WPL;
            case Playlist.TYPE_ZPL: return Playlist.DESCRIPTION_ZPL;
            default: return "Unknown Type";
        }
    }

    /**
     * Both copy methods return a new instance with the same kind; copyASCII changes only the title
     * text.
     */
    public PlaylistTitle copy(){
        return new PlaylistTitle(this.title, this.kind);
    }

    public PlaylistTitle copyASCII(){
        String titleASCII = PlaylistUtility.convertToASCII(this.title);
        return new PlaylistTitle(titleASCII, kind);
    }

}
