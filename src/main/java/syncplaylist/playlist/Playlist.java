/*
 * Represents one playlist file as its title, raw text contents, parsed tracks, format type and
 * source file, and supplies static lookups that map between type codes, file extensions, display
 * colors, descriptions and character encodings. Reading goes through readFileContents, which
 * decodes a file with the charset chosen for a given type code. Writing goes through
 * writeContents, which encodes the stored contents with the charset for this playlist's own
 * content type. The extension, color and file-check helpers centre on the four types in TYPES; the
 * UTF-16 codes are only told apart when picking an encoding.
 */
package syncplaylist.playlist;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import syncplaylist.SimpleConsoleLogger;
import syncplaylist.error.PlaylistException;

public class Playlist {
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    public static final int TYPE_M3U = 0;
    public static final int TYPE_M3U8 = 1;
    public static final int TYPE_WPL = 2;
    public static final int TYPE_ZPL = 3;
    public static final int TYPE_M3U_WINDOWS = 4;
    public static final int TYPE_M3U_UTF16 = 5;
    public static final int TYPE_WPL_UTF16 = 6;
    public static final int TYPE_ZPL_UTF16 = 7;

    /**
     * Holds only the four base formats; isPlaylistExtension iterates this array, so the Windows
     * and UTF-16 variants add no new extensions.
     */
    public static final int[] TYPES = {TYPE_M3U, TYPE_M3U8, TYPE_WPL, TYPE_ZPL};

    public static final String M3U = "m3u";
    public static final String M3U8 = "m3u8";
    public static final String WPL = "wpl";
    public static final String ZPL = "zpl";

    public static final String DESCRIPTION_WPL = "WPL - Windows Media Player";
    public static final String DESCRIPTION_M3U = "M3U - MPEG 3 URL";
    public static final String DESCRIPTION_M3U8 = "M3U8 - MPEG 3 URL (UTF-8)";
    public static final String DESCRIPTION_ZPL = "ZPL - Zune (Groove)";

    public static final String DESCRIPTION_M3U_LINUX = "M3U - MPEG 3 URL / macOS - Linux Path /";
    public static final String DESCRIPTION_M3U_WINDOWS = "M3U - MPEG 3 URL \\ Windows Path \\";

    private static final String ENCODING_WPL = "UTF-8";
    private static final String ENCODING_WPL_UTF16 = "UTF-16";
    private static final String ENCODING_M3U = "UTF-8";
    private static final String ENCODING_M3U8 = "UTF-8";
    private static final String ENCODING_ZPL = "UTF-8";
    private static final String ENCODING_ZPL_UTF16 = "UTF-16";
    private static final String ENCODING_M3U_WINDOWS = "UTF-8";
    private static final String ENCODING_M3U_UTF16 = "UTF-16";

    public static final Color COLOR_M3U8 = new Color(0, 128, 128);
    public static final Color COLOR_M3U = new Color(0, 0, 128);
    public static final Color COLOR_WPL = new Color(0, 96, 0);
    public static final Color COLOR_ZPL = new Color(128, 0, 128);

    private PlaylistTitle title;
    /**
     * Holds the full playlist text that writeContents writes out; it must be non-null before
     * writing.
     */
    private String contents;
    private ArrayList<Track> tracks;
    /**
     * Holds one of the TYPE_ constants; it picks the charset used by writeContents.
     */
    private int contentType;
    private File source;

    public Playlist(PlaylistTitle ti, String c, ArrayList<Track> t, int contentType, File source){
        this.title = ti;
        this.contents = c;
        this.tracks = t;
        this.contentType = contentType;
        this.source = source;
    }

    /**
     * With strict matching an unrecognised extension yields -1, which getTypeColor turns into
     * black.
     */
    public static Color getFileColor(File file){
        int type = getTypeForDotExtension(file, true);
        return getTypeColor(type);
    }

    public static Color getTypeColor(int type){
        switch(type){
            case Playlist.TYPE_M3U: return Playlist.COLOR_M3U;
            case Playlist.TYPE_M3U8: return Playlist.COLOR_M3U8;
            case Playlist.TYPE_WPL: return Playlist.COLOR_WPL;
            case Playlist.TYPE_ZPL: return Playlist.COLOR_ZPL;
            default: return Color.BLACK;
        }
    }

    /**
     * TYPE_M3U_WINDOWS shares the plain M3U description; the UTF-16 codes and any other value fall
     * to "Unknown Type".
     */
    public static String getDescriptionForType(int type){
        switch(type){
            case Playlist.TYPE_M3U: return Playlist.DESCRIPTION_M3U;
            case Playlist.TYPE_M3U8: return Playlist.DESCRIPTION_M3U8;
            case Playlist.TYPE_M3U_WINDOWS: return Playlist.DESCRIPTION_M3U;
            case Playlist.TYPE_WPL: return Playlist.DESCRIPTION_WPL;
            case Playlist.TYPE_ZPL: return Playlist.DESCRIPTION_ZPL;
            default: return "Unknown Type";
        }
    }

    /**
     * Unknown codes, including the UTF-16 variants, default to ".wpl", matching the non-strict
     * fallback in getTypeForDotExtension.
     */
    public static String getDotExtensionForType(int type){
        switch(type){
            case Playlist.TYPE_M3U: return "." + Playlist.M3U;
            case Playlist.TYPE_M3U8: return "." + Playlist.M3U8;
            case Playlist.TYPE_WPL: return "." + Playlist.WPL;
            case Playlist.TYPE_ZPL: return "." + Playlist.ZPL;
            case Playlist.TYPE_M3U_WINDOWS: return "." + Playlist.M3U;
            default:return "." + Playlist.WPL;
        }
    }

    public static int getTypeForDotExtension(File file){
        return getTypeForDotExtension(file, false);
    }

    /**
     * Matching is case-insensitive on the text after the last dot, e.g. "Mix.M3U8" gives
     * TYPE_M3U8. The dot must not be the first character, so a name like ".m3u" has no extension.
     * In that case, as for an unknown extension, the result is TYPE_WPL, or -1 when strict.
     */
    public static int getTypeForDotExtension(File file, boolean strict){
        int fallback = TYPE_WPL;
        if(strict) fallback = -1;
        String name = file.getName().toLowerCase();
        int dot = name.lastIndexOf(".");
        if(dot > 0){
            String ext = name.substring(dot + 1);
            switch(ext){
                case Playlist.WPL: return TYPE_WPL;
                case Playlist.M3U: return TYPE_M3U;
                case Playlist.M3U8: return TYPE_M3U8;
                case Playlist.ZPL: return TYPE_ZPL;
                default: return fallback;
            }
        }
        return fallback;
    }

    /**
     * Every type code maps to UTF-8 except the three UTF-16 variants; unknown codes also get
     * UTF-8.
     */
    private static String getEncoding(int type){
        switch(type){
            case TYPE_WPL: return ENCODING_WPL;
            case TYPE_M3U: return ENCODING_M3U;
            case TYPE_M3U8: return ENCODING_M3U8;
            case TYPE_ZPL: return ENCODING_ZPL;
            case TYPE_M3U_WINDOWS: return ENCODING_M3U_WINDOWS;
            case TYPE_M3U_UTF16: return ENCODING_M3U_UTF16;
            case TYPE_WPL_UTF16: return ENCODING_WPL_UTF16;
            case TYPE_ZPL_UTF16: return ENCODING_ZPL_UTF16;
            default: return ENCODING_M3U;
        }
    }

    /**
     * Uses a plain suffix test rather than getTypeForDotExtension, so a bare ".wpl" name counts
     * here even though strict lookup would return -1 for it.
     */
    public static boolean isPlaylistExtension(File file){
        String fn = file.getName().toLowerCase();
        for(int type : TYPES){
            String test = getDotExtensionForType(type).toLowerCase();
            if(fn.endsWith(test)) return true;
        }
        return false;
    }

    /**
     * The type only selects the decoding charset. Because readLine drops the original line
     * terminators, every line, including the last, is rejoined with the platform separator. An
     * empty file yields an empty string.
     */
    public static String readFileContents(File source, int type) throws Exception{
        String linesep = System.getProperty("line.separator", "\n");
        String line;
        StringBuilder fileContents = new StringBuilder();
        try(BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(source), getEncoding(type)))){
            while((line = input.readLine()) != null){
                fileContents.append(line).append(linesep);
            }
        }catch(IOException ex){
            // Read failures, including a missing file or an unsupported charset, are logged and
            // rethrown as a PlaylistException with a fixed message.
            String error = "Unable To Read Playlist";
            LOG.log(Level.INFO, error, ex);
            throw new PlaylistException(error);
        }
        return fileContents.toString();
    }

    public void writeContents(File destination) throws Exception{
        // The parent is taken as the text before the last File.separator. If there is none, outdir
        // stays null and the file is written relative to the working directory.
        int filePos = destination.toString().lastIndexOf(File.separator);
        String outdir = null;
        if(filePos < destination.toString().length() && filePos >= 0)
            outdir = destination.toString().substring(0, filePos);
        if(outdir != null){
            File outDir = new File(outdir);
            // The mkdirs result is not checked; if the directory cannot be made, opening the
            // stream below fails and is reported as a write error.
            if(!outDir.exists()) outDir.mkdirs();
        }
        try(BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), getEncoding(this.contentType)))){
            output.write(this.contents, 0, this.contents.length());
        }catch(IOException e){
            // Open or write failures are logged and replaced by a PlaylistException naming the
            // destination.
            LOG.log(Level.INFO, "Error Writing Playlist Contents", e);
            throw new PlaylistException("Unable To Write a Playlist File:\n" + destination.toString());
        }
    }

    public PlaylistTitle getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    /**
     * Returns the live list, so callers that modify it change this playlist.
     */
    public ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * Builds a fresh list of each track's file path, in track order.
     */
    public ArrayList<String> getTrackFiles(){
        ArrayList<String> result = new ArrayList<>();
        this.tracks.forEach((track) -> {
            result.add(track.getTrackFile());
        });
        return result;
    }

    public int getContentType(){
        return this.contentType;
    }

    public File getSource(){
        return this.source;
    }

    public void setTitle(PlaylistTitle ti){
        this.title = ti;
    }

    public void setContents(String c){
        this.contents = c;
    }

    public void setTracks(ArrayList<Track> t){
        this.tracks = t;
    }

    public void setContentType(int contentType){
        this.contentType = contentType;
    }

    public void setSource(File source){
        this.source = source;
    }
}
