/*
 * Models one playlist entry: the raw entry text, its line number in the playlist file, the
 * resolved track file path, a removed flag and a DRM flag derived from the file's extension.
 * Setting trackFile also recomputes the DRM flag, except in the entry-only constructor. There the
 * path starts empty and DRM stays false until setTrackFile is called. Static helpers classify file
 * names by suffix against the two extension lists.
 */
package syncplaylist.playlist;

import java.util.ArrayList;

public class Track {
    private String trackFile;
    private int lineNumber;
    private String entry;
    private boolean removed;
    private boolean trackIsDRM;

    public Track(String entry, int lineNumber){
        this.lineNumber = lineNumber;
        this.entry = entry;
        this.trackFile = "";
        this.removed = false;
        this.trackIsDRM = false;
    }

    /**
     * Builds a track from a file alone, so the line number is 0 and the entry text is empty.
     */
    public Track(String trackFile){
        this.lineNumber = 0;
        this.entry = "";
        this.trackFile = trackFile;
        this.removed = false;
        this.trackIsDRM = isDRM(trackFile);
    }

    public Track(String entry, int lineNumber, String trackFile){
        this.lineNumber = lineNumber;
        this.entry = entry;
        this.trackFile = trackFile;
        this.removed = false;
        this.trackIsDRM = isDRM(trackFile);
    }

    /**
     * Returns true when the entry text is empty or contains only whitespace.
     */
    public boolean isEmpty(){
        boolean result = true;
        for(int i=0; i<this.entry.length(); i++){
            if(!Character.isWhitespace(entry.codePointAt(i))) result = false;
        }
        return result;
    }

    public void setTrackFile(String trackFile){
        this.trackFile = trackFile;
        this.trackIsDRM = isDRM(trackFile);
    }

    public String getTrackFile(){
        return this.trackFile;
    }

    public void setLineNumber(int lineNumber){
        this.lineNumber = lineNumber;
    }

    public int getLineNumber(){
        return this.lineNumber;
    }

    public void setEntry(String entry){
        this.entry = entry;
    }

    public String getEntry(){
        return this.entry;
    }

    public void setRemoved(){
        this.removed = true;
    }

    public void clearRemoved(){ this.removed = false; }

    public boolean isRemoved(){ return this.removed; }

    public boolean isDRM(){ return this.trackIsDRM; }

    /**
     * Uses a case-insensitive suffix match, e.g. "Book.AAX" matches ".aax".
     */
    private boolean isDRM(String file){
        for(String ext : Track.AUDIO_FILES_DRM){
            if(file.toLowerCase().endsWith(ext.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Checks the non-DRM list first, then the DRM list, each by case-insensitive suffix.
     */
    public static boolean isAudioFile(String file){
        for(String ext : Track.AUDIO_FILES_NON_DRM){
            if(file.toLowerCase().endsWith(ext.toLowerCase())) return true;
        }
        for(String ext : Track.AUDIO_FILES_DRM){
            if(file.toLowerCase().endsWith(ext.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Stops at the first DRM track; an empty list gives false.
     */
    public static boolean containsDRM(ArrayList<Track> tracks){
        for(Track track : tracks) if(track.isDRM()) return true;
        return false;
    }

    public static final String[] AUDIO_FILES_NON_DRM = { ".3gp", ".aac", ".act", ".aiff", ".alac", ".amr", ".ape",
            ".au", ".awb", ".dss", ".dvf", ".flac", ".gsm", ".iklax", ".m4a", ".m4b", ".mmf", ".movpkg", ".mp3",
            ".mpc", ".msv", ".nmf", ".ogg", ".oga", ".mogg",
            ".opus", ".ra", ".rm", ".raw", ".rf64", ".sln", ".tta", ".voc",
            ".vox", ".wav", ".wma", ".wv", ".webm", ".8svx", ".cda"};

    /**
     * ".wma" also appears in the non-DRM list, so such files pass isAudioFile and are still
     * flagged as DRM.
     */
    public static final String[] AUDIO_FILES_DRM = { ".aa", ".aax", ".ivs", ".m4p", ".wma" };
}
