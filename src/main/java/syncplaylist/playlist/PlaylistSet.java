/*
 * Pairs the computer-side and USB-side versions of one playlist with the tracks removed between
 * them, and collects tracks found missing during a sync. The filename helpers carry one side's
 * base name over to the other side's format.
 */
package syncplaylist.playlist;

import java.util.ArrayList;

import syncplaylist.core.AddedItem;

public class PlaylistSet {
    private final Playlist computer;
    private final Playlist usb;
    /**
     * Stays null until setItem is called.
     */
    private AddedItem item;
    private final ArrayList<Track> removed;
    private final ArrayList<MissingTrack> missing;

    public PlaylistSet(Playlist c, Playlist u, ArrayList<Track> removed){
        this.computer = c;
        this.usb = u;
        this.removed = removed;
        this.item = null;
        this.missing = new ArrayList<>();
    }

    public Playlist getComputerPlaylist(){
        return this.computer;
    }

    public Playlist getUSBPlaylist(){
        return this.usb;
    }

    public String getUSBFileNameFromComputer(){
        return getAdjustedFileName(this.computer.getSource().getName(), this.usb.getContentType());
    }

    public String getComputerFileNameFromUSB(){
        return getAdjustedFileName(this.usb.getSource().getName(), this.computer.getContentType());
    }

    /**
     * Keeps the base name before the last dot and appends the target type's extension, e.g. "Road
     * Trip.wpl" with TYPE_M3U gives "Road Trip.m3u". A name with no dot, or only a leading dot,
     * becomes "Unknow" plus the extension.
     */
    private String getAdjustedFileName(String fullName, int contentType){
        int i = fullName.lastIndexOf(".");
        StringBuilder name = new StringBuilder();
        if(i > 0) name.append(fullName.substring(0, i));
        else name.append("Unknow");
        name.append(Playlist.getDotExtensionForType(contentType));
        return name.toString();
    }

    public void setItem(AddedItem item){
        this.item = item;
    }

    public AddedItem getItem(){
        return this.item;
    }

    public ArrayList<Track> getRemoved(){
        return this.removed;
    }

    /**
     * Appends to the existing list, so repeated calls accumulate entries and keep duplicates.
     */
    public void addMissing(ArrayList<MissingTrack> missing){
        this.missing.addAll(missing);
    }

    public ArrayList<MissingTrack> getMissing(){
        return missing;
    }

}
