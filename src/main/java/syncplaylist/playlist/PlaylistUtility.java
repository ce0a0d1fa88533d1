/*
 * Turns playlist files (WPL, ZPL, M3U and M3U8) into paired computer and USB forms and writes them
 * out. In the to-USB direction, makeToUSBPlaylistSet picks a parser by the file's type code and
 * reads the file with a first and then a second read code. It parses each track entry and builds
 * the USB track path through addWPLSequence and its path helpers. It wraps the result as a WPL
 * document inside a PlaylistSet, which also carries the removed and missing tracks, and
 * makeToUSBPlaylistSetM3U and makeToUSBPlaylistSetZPL then rewrite that WPL output into their own
 * formats. The to-computer direction moves every track under a "SyncBack Music" folder, and both
 * directions share the static SyncFrame.myMusic path, the XML entity helpers and the ASCII name
 * conversion.
 */
package syncplaylist.playlist;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

import syncplaylist.SimpleConsoleLogger;
import syncplaylist.core.SyncFrame;
import syncplaylist.error.PlaylistException;

/**
 * Holds only static methods and constants; apart from the logger it keeps no state of its own, but
 * the folder and path logic reads the shared SyncFrame.myMusic value.
 */
public class PlaylistUtility {
    
    /**
     * Passed to SimpleConsoleLogger.getLogger when LOG is created.
     */
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    /**
     * Written first by makeWPLContents; makeToUSBPlaylistSetZPL finds this exact text in the USB
     * contents and swaps in ZPL_TYPE_DESCRIPTOR, so the two must match the header that is actually
     * written.
     */
    private static final String WPL_TYPE_DESCRIPTOR = "<?wpl version=\"1.0\"?>";
    private static final String ZPL_TYPE_DESCRIPTOR = "<?zpl version=\"2.0\"?>";
    /**
     * Must appear with no newline before it when an M3U is read for the USB direction, and is the
     * first line both M3U writers emit.
     */
    private static final String M3U_TYPE_DESCRIPTOR = "#EXTM3U";
    
    
    /**
     * Looks for the playlist folder in a fixed order: SyncFrame.myMusic\Playlists, then
     * SyncFrame.myMusic\My Playlists, then user.home\Music\Playlists, then user.home\My
     * Documents\My Music\My Playlists. The first that exists wins. If none exists, user.home
     * itself is returned, so the result is never null but may be the bare home folder. Example:
     * with myMusic null and only home\Music\Playlists present, the first two checks are skipped
     * and that folder is returned.
     */
    public static File getPlaylistFolder() {
        
        Properties prop = System.getProperties();
        String playlistDir = prop.getProperty("user.home");
        
        // Set only by the myMusic branch; while it stays false the user.home fallbacks run,
        // starting from the user.home value still held in playlistDir.
        boolean foundMusic = false;
        if (SyncFrame.myMusic != null) {
            File checkDefaultFirst = new File(SyncFrame.myMusic + File.separator + "Playlists");

            File checkDefaultSecond = new File(SyncFrame.myMusic + File.separator + "My Playlists");

            if (checkDefaultFirst.exists()) {
                playlistDir = checkDefaultFirst.getAbsolutePath();
                foundMusic = true;
            } else if (checkDefaultSecond.exists()) {
                playlistDir = checkDefaultSecond.getAbsolutePath();
                foundMusic = true;
            } else {
                LOG.info("Playlist folder not in CSIDL_MYMUSIC");
            }
        } else {
            LOG.info("CSIDL_MYMUSIC Failed - myMusic is Null");
        }
        
        // playlistDir still holds user.home here, because the myMusic branch overwrites it only on
        // success.
        if (!foundMusic) {
            
            LOG.info("Playlist Folder not found Music");

            File tryThisFirst = new File(playlistDir + File.separator +
                    "Music" + File.separator + "Playlists");

            File tryThisSecond = new File(playlistDir + File.separator +
                    "My Documents" + File.separator + "My Music" + 
                    File.separator + "My Playlists");

            if (tryThisFirst.exists()) {
                playlistDir = tryThisFirst.toString();
                LOG.info("Playlist Folder in user.home Music");
            } else if (tryThisSecond.exists()) {
                playlistDir = tryThisSecond.toString();
                LOG.info("Playlist Folder in user.home My Music");
            } else {
                LOG.info("Playlist Folder not found");
            }
        } else {
            LOG.info("Plylist Folder found in CSIDL_MYMUSIC");
        }
        
        return new File(playlistDir);
    }
    
    /**
     * Chooses the parser from Playlist.getTypeForDotExtension: codes 0 and 4 use the M3U parser
     * with read codes 0 then 5, code 1 uses it with 1 then 5, code 2 uses the WPL parser with 2
     * then 6, and code 3 uses the ZPL parser with 3 then 7. The first attempt whose computer
     * playlist keeps at least one track is returned at once. Otherwise the attempt that removed
     * more tracks is returned, provided it removed at least one. A tie, including 0 against 0, or
     * two failed attempts, ends in a PlaylistException.
     */
    public static PlaylistSet makeToUSBPlaylistSet(File playlist,
        boolean ordered, boolean noWPL, boolean disableNameConvert,
        boolean altLocation) throws Exception {
        
        String fileName = playlist.getName();

        // getPlaylistTitle runs before the type check and throws for any name whose extension is
        // not wpl, zpl, m3u or m3u8, so such files fail here with that message. The title itself
        // is used only in the "Did not find any tracks" messages.
        PlaylistTitle title = getPlaylistTitle(playlist);

        int type = Playlist.getTypeForDotExtension(playlist,true);
        
        // A negative code means the extension is not a playlist type.
        if (type < 0) {
            throw new PlaylistException("This is not a valid Playlist");
        } else {
        
            switch (type) {
                case Playlist.TYPE_M3U:
                    
                    PlaylistSet setM3U = null;
                    PlaylistSet setM3U_UTF16 = null;
                    
                    // Any exception from parsing or verifying is logged and swallowed so the
                    // second read code still gets its turn. setM3U then stays null, or keeps the
                    // built set if verifySet itself threw.
                    try {
                        setM3U = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        // verifySet only records missing files on the set and does not take them
                        // out of the computer track list. The emptiness test below therefore
                        // counts tracks that parsed and got a USB path, whether or not their files
                        // exist.
                        PlaylistUtility.verifySet(setM3U);

                        if (!setM3U.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U - Verified: {0}",
                                    fileName);
                            return setM3U;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }

                    // Second attempt with read code 5, which the log labels the UTF-16 variant;
                    // reached only when the first attempt threw or kept no tracks.
                    try {
                        setM3U_UTF16 = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U_UTF16, playlist, ordered,
                                noWPL, disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setM3U_UTF16);

                        if (!setM3U_UTF16.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U_UTF16 - Verified: {0}",
                                    fileName);
                            return setM3U_UTF16;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U_UTF16 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U_UTF16 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }
                    
                    // A removed count stays 0 for an attempt that threw before its set was built.
                    int removedM3U = 0;
                    int removedM3U_UTF16 = 0;

                    if (setM3U != null) {
                        removedM3U = setM3U.getRemoved().size();
                    }
                    
                    if (setM3U_UTF16 != null) {
                        removedM3U_UTF16 = setM3U_UTF16.getRemoved().size();
                    }
                    
                    // Falls back to the attempt that removed more tracks. Example: 3 removed on
                    // the first read and 0 on the second returns setM3U, with an empty computer
                    // list and its 3 removed tracks. Counts of 0 and 0, or 2 and 2, reach the
                    // exception.
                    if (removedM3U > 0 && removedM3U_UTF16 < removedM3U && setM3U != null) {
                        return setM3U;
                    } else if (removedM3U_UTF16 > 0 && removedM3U < removedM3U_UTF16 && setM3U_UTF16 != null) {
                        return setM3U_UTF16;
                    } else {
                        String msg = "Did not find any tracks in M3U playlist - "
                                + title.getFilteredTitle();
                        throw new PlaylistException(msg);
                    }

                // M3U8 uses the same two-attempt pattern as the M3U case, with read code 1 first
                // and the same code 5 second.
                case Playlist.TYPE_M3U8:
                    
                    PlaylistSet setM3U8 = null;
                    PlaylistSet setM3U8_UTF16 = null;
                    
                    try {
                        
                        setM3U8 = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U8, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setM3U8);

                        if (!setM3U8.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U8 - Verified: {0}",
                                    fileName);
                            return setM3U8;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U8 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U8 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }

                    try {
                        setM3U8_UTF16 = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U_UTF16, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);
                        PlaylistUtility.verifySet(setM3U8_UTF16);

                        if (!setM3U8_UTF16.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U8_UTF16 - Verified: {0}",
                                    fileName);
                            return setM3U8_UTF16;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U8_UTF16 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U8_UTF16 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }

                    int removedM3U8 = 0;
                    int removedM3U8_UTF16 = 0;

                    if (setM3U8 != null) {
                        removedM3U8 = setM3U8.getRemoved().size();
                    }
                    if (setM3U8_UTF16 != null) {
                        removedM3U8_UTF16 = setM3U8_UTF16.getRemoved().size();
                    }

                    if (removedM3U8 > 0 && removedM3U8_UTF16 < removedM3U8 && setM3U8 != null) {
                        return setM3U8;
                    } else if (removedM3U8_UTF16 > 0 && removedM3U8 < removedM3U8_UTF16 && setM3U8_UTF16 != null) {
                        return setM3U8_UTF16;
                    } else {
                        String msg = "Did not find any tracks in M3U playlist - "
                                + title.getFilteredTitle();
                        throw new PlaylistException(msg);
                    }

                // WPL files go through the WPL parser with read code 2 first and 6 second; the
                // fallback and exception rules match the M3U cases.
                case Playlist.TYPE_WPL:
                    
                    PlaylistSet setWPL = null;
                    PlaylistSet setWPL_UTF16 = null;
                    
                    try {
                        setWPL = PlaylistUtility.makeWPLToUSBPlaylistSetWPL(
                                Playlist.TYPE_WPL, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setWPL);

                        if (!setWPL.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_WPL - Verified: {0}",
                                    fileName);
                            return setWPL;
                        } else {
                            LOG.log(Level.INFO, "TYPE_WPL - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_WPL - No Verify: {0} - {1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }

                    try {
                        setWPL_UTF16 = PlaylistUtility.makeWPLToUSBPlaylistSetWPL(Playlist.TYPE_WPL_UTF16,
                                playlist, ordered, noWPL, disableNameConvert,
                                altLocation);

                        PlaylistUtility.verifySet(setWPL_UTF16);

                        if (!setWPL_UTF16.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_WPL_UTF16 - Verified: {0}",
                                    fileName);
                            return setWPL_UTF16;
                        } else {
                            LOG.log(Level.INFO, "TYPE_WPL_UTF16 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_WPL_UTF16 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }
                    
                    int removedWPL = 0;
                    int removedWPL_UTF16 = 0;

                    if (setWPL != null) {
                        removedWPL = setWPL.getRemoved().size();
                    }

                    if (setWPL_UTF16 != null) {
                        removedWPL_UTF16 = setWPL_UTF16.getRemoved().size();
                    }

                    if (removedWPL > 0 && removedWPL_UTF16 < removedWPL && setWPL != null) {
                        return setWPL;
                    } else if (removedWPL_UTF16 > 0 && removedWPL < removedWPL_UTF16 && setWPL_UTF16 != null) {
                        return setWPL_UTF16;
                    } else {
                        String msg = "Did not find any tracks in WPL playlist - "
                                + title.getFilteredTitle();
                        throw new PlaylistException(msg);
                    }

                // ZPL uses its own parser with read codes 3 then 7 and the same fallback.
                case Playlist.TYPE_ZPL:

                    PlaylistSet setZPL = null;
                    PlaylistSet setZPL_UTF16 = null;
                    
                    try {
                        setZPL = PlaylistUtility.makeZPLToUSBPlaylistSetWPL(Playlist.TYPE_ZPL, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setZPL);

                        if (!setZPL.getComputerPlaylist().getTracks().isEmpty()) {

                            LOG.log(Level.INFO, "TYPE_ZPL - Verified: {0}",
                                    fileName);
                            return setZPL;
                        } else {
                            LOG.log(Level.INFO, "TYPE_ZPL - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                       LOG.log(Level.WARNING, "TYPE_ZPL - No Verify: {0}\n{1}",
                               new Object[] {fileName,
                                PlaylistException.getRootMessage(ex)});
                       LOG.warning("Make To Set Exception");
                    }

                    try {
                        
                        setZPL_UTF16 = PlaylistUtility.makeZPLToUSBPlaylistSetWPL(
                                Playlist.TYPE_ZPL_UTF16, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setZPL_UTF16);

                        if (!setZPL_UTF16.getComputerPlaylist().getTracks().isEmpty()) {

                            LOG.log(Level.INFO, "TYPE_ZPL_UTF16 - Verified: {0}",
                                    fileName);
                            return setZPL_UTF16;
                        } else {
                            LOG.log(Level.INFO, "TYPE_ZPL_UTF16 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                         LOG.log(Level.WARNING, "TYPE_ZPL_UTF16 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                 PlaylistException.getRootMessage(ex)});
                       LOG.warning("Make To Set Exception");
                    }
                    
                    int removedZPL = 0;
                    int removedZPL_UTF16 = 0;

                    if (setZPL != null) {
                        removedZPL = setZPL.getRemoved().size();
                    }

                    if (setZPL_UTF16 != null) {
                        removedZPL_UTF16 = setZPL_UTF16.getRemoved().size();
                    }

                    if (removedZPL > 0 && removedZPL_UTF16 < removedZPL && setZPL != null) {
                        return setZPL;
                    } else if (removedZPL_UTF16 > 0 && removedZPL < removedZPL_UTF16 && setZPL_UTF16 != null) {
                        return setZPL_UTF16;
                    } else {
                        String msg = "Did not find any tracks in ZPL playlist - "
                                + title.getFilteredTitle();
                        throw new PlaylistException(msg);
                    }


                // Code 4 repeats the M3U case, with read codes 0 and 5 and the M3U parser; only the
                // log labels differ.
                case Playlist.TYPE_M3U_WINDOWS:
                    PlaylistSet setM3U_Windows = null;
                    PlaylistSet setM3U_Windows_UTF16 = null;
                    
                    try {
                        setM3U_Windows = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setM3U_Windows);

                        if (!setM3U_Windows.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U_WINDOWS - Verified: {0}",
                                    fileName);
                            return setM3U_Windows;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U_WINDOWS - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U_WINDOWS - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }

                    try {
                        setM3U_Windows_UTF16 = PlaylistUtility.makeM3UToUSBPlaylistSetWPL(
                                Playlist.TYPE_M3U_UTF16, playlist, ordered, noWPL,
                                disableNameConvert, altLocation);

                        PlaylistUtility.verifySet(setM3U_Windows_UTF16);

                        if (!setM3U_Windows_UTF16.getComputerPlaylist().getTracks().isEmpty()) {
                            LOG.log(Level.INFO, "TYPE_M3U_WINDOWS_UTF16 - Verified: {0}",
                                    fileName);
                            return setM3U_Windows_UTF16;
                        } else {
                            LOG.log(Level.INFO, "TYPE_M3U_WINDOWS_UTF16 - No Verify: {0}",
                                    fileName);
                        }
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "TYPE_M3U_WINDOWS_UTF16 - No Verify: {0}\n{1}",
                                new Object[]{fileName,
                                    PlaylistException.getRootMessage(ex)});
                        LOG.warning("Make To Set Exception");
                    }
                    
                    int removedM3U_Windows = 0;
                    int removedM3U_Windows_UTF16 = 0;

                    if (setM3U_Windows != null) {
                        removedM3U_Windows = setM3U_Windows.getRemoved().size();
                    }
                    if (setM3U_Windows_UTF16 != null) {
                        removedM3U_Windows_UTF16 = setM3U_Windows_UTF16.getRemoved().size();
                    }

                    if (removedM3U_Windows > 0 && removedM3U_Windows_UTF16 < removedM3U_Windows && setM3U_Windows != null) {
                        return setM3U_Windows;
                    } else if (removedM3U_Windows_UTF16 > 0 && removedM3U_Windows < removedM3U_Windows_UTF16 && setM3U_Windows_UTF16 != null) {
                        return setM3U_Windows_UTF16;
                    } else {
                        String msg = "Did not find any tracks in M3U playlist - "
                                + title.getFilteredTitle();
                        throw new PlaylistException(msg);
                    }

                // Any other non-negative code is rejected here.
                default:
                    throw new PlaylistException("This is not a valid Playlist Type: " +
                            fileName);
            }
        }
    }

    /**
     * Checks every computer track against the disk and records the absent ones on the set, each
     * with the directory lead used and the track's index in the list. Relative paths are resolved
     * against the playlist file's parent folder. Paths that contain ':' or start with
     * File.separator are taken as they are. Example: for a source of C:\Lists\a.wpl and a track of
     * ..\Artist\a.mp3, the path checked is C:\Lists\..\Artist\a.mp3.
     */
    private static void verifySet(PlaylistSet set) {

        ArrayList<MissingTrack> missing = new ArrayList<>();
        
        Playlist playlist = set.getComputerPlaylist();
        
        String source = playlist.getSource().getParent();
        
        ArrayList<Track> tracks = playlist.getTracks();

        for (int i = 0; i < tracks.size(); i++) {
            
            Track track = tracks.get(i);
            
            String trackFile = track.getTrackFile();
            
            String lead = source + File.separator;
            
            // Track files already use File.separator here, because the parsers call
            // updateTracksToSystemPath before building the set; a colon marks a drive-letter or
            // similar absolute form.
            if (trackFile.contains(":")) {
                lead = "";
            } else if (trackFile.startsWith(File.separator)) {
                lead = "";
            }
            
            // Entities such as &amp; are decoded first, since WPL entries keep the XML text as
            // read.
            File test = PlaylistUtility.getFilteredTrackFile(lead + trackFile);

            if (!test.exists()) {
                LOG.log(Level.WARNING, "Faild to find track: {0}", test.getAbsolutePath());
                missing.add(new MissingTrack(lead, track, i));
            }
        }
        
        // Called once per set with the whole list, even when the list is empty.
        set.addMissing(missing);

    }

    /**
     * Maps a path that starts with ..\ onto the USB directory lead, removing a leading Playlists
     * or Music folder. The substring keeps the backslash after the removed part.
     * "..\Playlists\Artist\a.mp3" cut at 3 + 9 = 12 leaves "\Artist\a.mp3", which with a lead of
     * ".." becomes "..\Artist\a.mp3". "..\Music\x.mp3" cut at 8 gives "\x.mp3", and
     * "..\Other\x.mp3" cut at 2 gives "\Other\x.mp3". Any other start returns null, as does a
     * result that isValidFilePath rejects.
     */
    private static String makeRelative(
            String dirLead, String usbTrackFile) throws Exception {
        
        String track;

        if (usbTrackFile.startsWith("..\\Playlists\\")) {
            track = usbTrackFile.substring(3 + "Playlists".length());
        } else if (usbTrackFile.startsWith("..\\Music\\")) {
            track = usbTrackFile.substring(3 + "Music".length());
        } else if (usbTrackFile.startsWith("..\\")) {
            track = usbTrackFile.substring(2);
        } else {
            return null;
        }

        String path = (dirLead + track);

        if (!isValidFilePath(path,true)) {
            return null;
        }
        
        return path;
    }

    /**
     * Rebuilds a USB path from the file name and at most its last two parent folders, placed under
     * the directory lead. Each piece keeps its leading backslash, and verifyParent blanks parents
     * named .., ., Playlists or Music. Example with lead "..": "C:\Music\Artist\Album\a.mp3" gives
     * file "\a.mp3", first parent "\Album" and second parent "\Artist", so
     * "..\Artist\Album\a.mp3". With no parent folder, as in "X:\a.mp3", the default
     * "..\Uncatagorized\a.mp3" is used.
     */
    private static String makeScattered(
            String dirLead, String usbTrackFile) throws Exception {
        
        String location = dirLead + "\\Uncatagorized";
        
        String file;
        String parents;
        
        int startOfFile = usbTrackFile.lastIndexOf("\\");
        
        // Callers pass backslash-separated text; a path with no backslash has no folder to work
        // from, so null is returned and addWPLSequence marks the track removed.
        if (startOfFile < 0) {
            return null;
        }
        
        file = usbTrackFile.substring(startOfFile,usbTrackFile.length());
        parents = usbTrackFile.substring(0, startOfFile);
        
        int startOfFirstParent = parents.lastIndexOf("\\");
        
        if (startOfFirstParent > -1) {
        
            String firstParent =
                    parents.substring(startOfFirstParent,parents.length());

            // Blanked parents collapse the path: "..\..\Music\a.mp3" has first parent "\Music" and
            // second parent "\..", both become empty, and the result with lead ".." is "..\a.mp3".
            firstParent = PlaylistUtility.verifyParent(firstParent);

            location = dirLead + firstParent;
            parents = parents.substring(0, startOfFirstParent);

            int startOfSecondParent = parents.lastIndexOf("\\");

            if (startOfSecondParent > -1) {

                String secondParent = parents.substring(startOfSecondParent,
                    parents.length());
                
                secondParent = PlaylistUtility.verifyParent(secondParent);

                // Two folder levels are the most kept; anything above the second parent is
                // discarded.
                location = dirLead + secondParent + firstParent;

            }

            
        }

        String path = location + file;
        
        if (!isValidFilePath(path,true)) {
            return null;
        }
        
        return path;

    }
    
    /**
     * Compares whole strings, leading backslash included, and is case-sensitive, so "\music" is
     * kept as a folder.
     */
    private static String verifyParent(String parent) {
        
        String result = parent;
        
        if (parent.equals("\\..")) {
            result = "";
        }
        
        if (parent.equals("\\.")) {
            result = "";
        }
        
        if (parent.equals("\\Playlists")) {
            result = "";
        }
        
        if (parent.equals("\\Music")) {
            result = "";
        }
        
        return result;
    }
    
    /**
     * Builds a USB path for ordered lists. The file name gets a "(n) " prefix from
     * index.getOrder() and goes into a folder named after the filtered USB title. With lead "..",
     * title "Mix" and getOrder() giving 3, "C:\A\b.mp3" becomes "..\Ordered Lists\Mix\(3) b.mp3".
     * When noWPL is set the leader is dropped, giving "Mix\(3) b.mp3", and a title of exactly
     * "Music" becomes "Music0", so the folder does not land in the shared Music folder beside it.
     * Returns null for input with no backslash or for a path that isValidFilePath rejects.
     */
    public static String makeOrdered(boolean noWPL, PlaylistTitle usbTitle,
            OrderedIndex index, String dirLead, String usbTrackFile) throws Exception {
        
        String file;
        
        int startOfFile = usbTrackFile.lastIndexOf("\\");
        
        if (startOfFile < 0) {
            return null;
        }
        
        file = usbTrackFile.substring(startOfFile,usbTrackFile.length());
        // The substring holds exactly one backslash, as its first character, so this replace only
        // inserts the prefix after it.
        file = file.replace("\\", "\\(" + index.getOrder() + ") ");

        String folder = usbTitle.getFilteredTitle();
        
        if (folder.equals("Music") && noWPL) {
            folder = folder + "0";
        }

        String orderedLeader = dirLead + "\\Ordered Lists\\";
        
        if (noWPL) {
            orderedLeader = "";
        }
        
        String location = orderedLeader + folder;
        
        String path = location + file;
        
        if (!isValidFilePath(path,true)) {
            return null;
        }
        
        return path;

    }
    
    /**
     * Accepts a path when File.getCanonicalPath succeeds. The file need not exist, and a relative
     * path is resolved against the working directory. The usb flag changes only the log label.
     */
    private static boolean isValidFilePath(String path, boolean usb) {
        
        String type = "Computer";
        if (usb) {
            type = "USB";
        }

        File f = new File(path);
        try {
            f.getCanonicalPath();
            LOG.log(Level.INFO, "Valid {0} Path: {1}" , new Object[]{type, path});
            return true;
        } catch (IOException ex) {
         LOG.log(Level.INFO, "Invalid {0} Path: {1}" , new Object[]{type, path});   
        }
        
        return false;
    }
    
    /**
     * Produces the USB <media> line for one computer track and adds the matching USB Track to
     * usbTracks, or marks the track removed and returns an empty Sequence. A track is removed when
     * it is empty, when Track.isAudioFile rejects its computer path, when that path fails
     * isValidFilePath, or when the chosen path builder returns null. Callers read
     * track.isRemoved() afterwards to sort the track and to decide whether the order index
     * advances.
     */
    private static Sequence addWPLSequence(boolean noWPL, boolean ordered,
        PlaylistTitle usbTitle, OrderedIndex index, boolean altLocation, String usbTrackFile,
        ArrayList<Track> usbTracks, Track track) throws Exception {

        String entryText = track.getEntry();
        
        // The truncation affects only the log text.
        if (entryText.length() > 200) {
            entryText = entryText.substring(0, 200);
        }
        
        LOG.log(Level.INFO, "At Line: {0} - Track Entry: {1}", new Object[]{track.getLineNumber(), entryText});
        
        if (track.isEmpty()) {

            track.setRemoved();

            LOG.info("Track is Empty");
            
            return new Sequence();
        }
        
        if (!Track.isAudioFile(track.getTrackFile())) {
            track.setRemoved();

            LOG.log(Level.INFO, "Track is not an Audio File: {0}", track.getTrackFile());

            return new Sequence();
        }

        // Checks the computer path here; the USB path is checked inside the path builders.
        if (!isValidFilePath(track.getTrackFile(),false)) {
            
            track.setRemoved();
            
            return new Sequence();
        }

        String linesep = System.getProperty("line.separator", "\n");

        String trackIndent = "            ";
        
        String usbSEQ = "";

        // USB paths are rooted at "..", or at "..\Music" with altLocation, and every builder
        // prefixes this lead.
        String dirLead = "..";
        
        if (altLocation) {
            dirLead = "..\\Music";
        }

        if (!ordered) {

            // A track under the My Music folder becomes a ..-relative path so it takes the
            // makeRelative branch. Example: with myMusic C:\Users\home\Music, the file
            // C:\Users\home\Music\Artist\a.mp3 becomes ..\Artist\a.mp3. myMusic is compared in
            // the backslash form of the track path.
            if (SyncFrame.myMusic != null &&
                usbTrackFile.startsWith(SyncFrame.myMusic.replace(File.separator, "\\"))) {

                usbTrackFile = ".." + usbTrackFile.substring(
                        SyncFrame.myMusic.length());
            }

            // Paths that climb more than one level, or that are not ..-relative, go to
            // makeScattered, which keeps only the file and its last two folders.
            boolean complex = usbTrackFile.contains("..\\..\\");
            boolean relative = usbTrackFile.startsWith("..\\");

            if (relative && !complex) {
                
                String path = PlaylistUtility.makeRelative(dirLead, usbTrackFile);
                
                if (path != null) {
                    Track usbTrack = new Track(path);
                    usbTracks.add(usbTrack);

                    // Indented twelve spaces to sit under <seq> in makeWPLContents.
                    usbSEQ += trackIndent + "<media src=\"" + path
                            + "\"/>" + linesep;
                } else {
                    track.setRemoved();
                }

            } else {

                String path =
                        PlaylistUtility.makeScattered(dirLead, usbTrackFile);
                
                if (path != null) {

                    Track usbTrack = new Track(path);
                    usbTracks.add(usbTrack);

                    usbSEQ += trackIndent + "<media src=\"" + path
                            + "\"/>" + linesep;
                } else {
                    
                    track.setRemoved();
                }

            }

        } else /* ordered */ {

                // Ordered mode ignores the path's shape and myMusic and places every track under
                // the title's ordered folder.
                String path = PlaylistUtility.makeOrdered(
                    noWPL, usbTitle,
                    index, dirLead, usbTrackFile);

                if (path != null) {
                    
                    Track usbTrack = new Track(path);
                    usbTracks.add(usbTrack);

                    usbSEQ += trackIndent + "<media src=\"" + path
                            + "\"/>" + linesep;
                } else {
                    track.setRemoved();
                }

        }

        //protect XML String
        String seq = PlaylistUtility.getUnfilteredString(usbSEQ);
        
        return new Sequence(seq);
    }

    /**
     * Wraps the collected <media> lines in a full WPL document: the header, <smil>, a <head>
     * holding the escaped USB title, and <body><seq> around the lines. Lines end with the platform
     * line separator, so the output differs between Windows and other systems. usbSEQ is inserted
     * as it is and must already be escaped.
     */
    private static String makeWPLContents(String usbSEQ, PlaylistTitle usbTitle) {
        String linesep = System.getProperty("line.separator", "\n");
        StringBuilder usbHeadBuilder = new StringBuilder();
        usbHeadBuilder.append(WPL_TYPE_DESCRIPTOR); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("<smil>"); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    <head>"); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("        <title>");
        usbHeadBuilder.append(PlaylistUtility.getUnfilteredString(usbTitle.getTitle()));
        usbHeadBuilder.append("</title>"); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    </head>"); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    <body>"); usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("        <seq>"); usbHeadBuilder.append(linesep);
        StringBuilder usbTailBuilder = new StringBuilder();
        usbTailBuilder.append("        </seq>"); usbTailBuilder.append(linesep);
        usbTailBuilder.append("    </body>"); usbTailBuilder.append(linesep);
        usbTailBuilder.append("</smil>"); usbTailBuilder.append(linesep);
        String usbContents = usbHeadBuilder.toString() + usbSEQ + usbTailBuilder.toString();
        
        return usbContents;
    }
    
    /**
     * Rewrites each track's file in place so that both '/' and '\' become File.separator. On
     * Windows "../a/b.mp3" becomes "..\a\b.mp3"; elsewhere "..\a\b.mp3" becomes "../a/b.mp3".
     */
    private static void updateTracksToSystemPath(ArrayList<Track> tracks) {
        
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            
            String trackFile = track.getTrackFile();
            
            trackFile = trackFile.replace("/", File.separator);
            trackFile = trackFile.replace("\\", File.separator);
            
            track.setTrackFile(trackFile);
        }
        
    }
    
    /**
     * Adds the number of '\n' characters in text to lineCount; starting from 1, "a\nb\n" gives 3.
     * Lone '\r' line endings are not counted.
     */
    private static int adjustLineNumber(int lineCount, String text) {
        int newline = '\n';
        int result = lineCount;
        for (int i = 0; i < text.length(); i++) {
            if (text.codePointAt(i) == newline) {
                result++;
            }
        }
        return result;
    }
    
    /**
     * Parses a WPL file into tracks and builds the matching USB set. Entries are the text between
     * each "<media src=" and the next "/>" inside the first <seq> and </seq>, and line numbers are
     * kept by counting newlines up to the end of each entry. The file path is the text between the
     * entry's first character, expected to be the opening quote, and the next quote. Only kept
     * tracks advance the order index, so ordered names number the surviving tracks. Both playlists
     * in the set are recorded with type code 2.
     */
    private static PlaylistSet makeWPLToUSBPlaylistSetWPL(int sourceEncoding,
            File playlist, boolean ordered, boolean noWPL,
            boolean disableNameConvert, boolean altLocation) throws Exception {

        ArrayList<Track> removed = new ArrayList<>();

        // The title comes from its own reads of the file with codes 2 and 6, independent of
        // sourceEncoding.
        PlaylistTitle title = getWPLPlaylistTitle(playlist);
        
        PlaylistTitle usbTitle;
        
        if (!disableNameConvert) {
            usbTitle = title.copyASCII();
        } else {
            usbTitle = title.copy();
        }
        
        String contents =
                Playlist.readFileContents(playlist, sourceEncoding);
        
        int lineNumber = 1;

        // Without "<seq>", headEnd is -1 and the substring below throws; makeToUSBPlaylistSet
        // catches that and treats the attempt as failed.
        int headEnd = contents.indexOf("<seq>");
        int tailStart = contents.indexOf("</seq>");
        
        String preceeding = contents.substring(0, headEnd);
        lineNumber = adjustLineNumber(lineNumber, preceeding);
        
        // 5 is the length of "<seq>", so the track text starts right after the tag.
        String trackSeq = contents.substring(headEnd + 5, tailStart);

        ArrayList<Track> computerTracks = new ArrayList<>();
        ArrayList<Track> usbTracks = new ArrayList<>();

        String usbSEQ = "";

        ArrayList<Track> tracks = new ArrayList<>();

        boolean found = true;

        // Each pass consumes text up to and including one "/>"; the loop ends when no further
        // "<media src=" or closing "/>" remains, and an unterminated last entry is ignored.
        while (found) {
            
            int trackStart = trackSeq.indexOf("<media src=");

            if (trackStart > -1) {
                
                String text = trackSeq.substring(0, trackStart);
                lineNumber = adjustLineNumber(lineNumber, text);
                trackSeq = trackSeq.substring(trackStart + "<media src=".length());
                
                int trackEnd = trackSeq.indexOf("/>");
                
                if (trackEnd > -1) {
                    
                    String entry = trackSeq.substring(0, trackEnd);
                    // Counting the newlines inside the entry makes the recorded line the one where
                    // the entry ends.
                    lineNumber = adjustLineNumber(lineNumber, entry);
                    
                    Track track = new Track(entry, lineNumber);
                    
                    tracks.add(track);
                    
                    trackSeq = trackSeq.substring(trackEnd + 2, trackSeq.length());
                    
                } else {
                    found = false;
                }

            } else {
                found = false;
            }
        }

        // Sized to the number of parsed entries, before any are removed.
        OrderedIndex index = new OrderedIndex(tracks.size());

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            
            if (!track.isEmpty()) {
                
                String entry = track.getEntry();

                // Drops the opening quote; for the entry "..\a.mp3" tid="1" (quotes included) the
                // path read next is ..\a.mp3.
                entry = entry.substring(1, entry.length());

                int endOfFile = entry.indexOf("\"");
                
                if (endOfFile > -1) {
                    String trackFile = entry.substring(0, endOfFile);
                    
                    trackFile = convertURIToPath(trackFile);
                    
                    track.setTrackFile(trackFile);
                    
                    String usbTrackFile = trackFile;

                    // The computer track keeps its original name; only the USB copy is converted.
                    if (!disableNameConvert) {
                        usbTrackFile = convertToASCII(trackFile);
                    }

                    Sequence sequence = PlaylistUtility.addWPLSequence(
                            noWPL, ordered, usbTitle, index, altLocation,
                            usbTrackFile, usbTracks, track);

                    usbSEQ += sequence.sequence;
                    
                    if (track.isRemoved()) {
                        removed.add(track);
                    } else {
                        computerTracks.add(track);
                        index.incrementIndex();
                    }
                } else {
                    
                    // An entry with no closing quote yields no path and is counted as removed.
                    track.setRemoved();
                    removed.add(track);
                }
            } else {
                // Empty entries are marked removed but not added to removed, so they do not count
                // toward the removed totals that makeToUSBPlaylistSet compares.
                track.setRemoved();
                LOG.log(Level.INFO, "Empty Track at Line: {0}", track.getLineNumber());
            }
        }

        String usbContents =
                makeWPLContents(usbSEQ, usbTitle);

        // Separators are switched only after all USB paths are built, because the path builders
        // look for backslashes.
        PlaylistUtility.updateTracksToSystemPath(computerTracks);

        PlaylistUtility.updateTracksToSystemPath(usbTracks);

        // The computer playlist keeps the original file contents and source file; the USB playlist
        // has no source file yet.
        return new PlaylistSet(new Playlist(title, contents, computerTracks,
                Playlist.TYPE_WPL, playlist), new Playlist(usbTitle,
                usbContents, usbTracks, Playlist.TYPE_WPL, null), removed);

    }

    /**
     * Converts a URI entry to a file system path; other text is returned unchanged.
     * @param text
     * @return 
     */
    private static String convertURIToPath(String text) {
        String result = text;
        
        if (text.contains("://")) {
            try {
                result = PlaylistUtility.getURIPath(text);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "URI={0} MSG={1}", new Object [] {text, ex.getMessage()});
            }
        }
        
        return result;
    }

    /**
     * URI parses the text and Paths.get resolves it through the installed file system provider,
     * which decodes percent escapes; relative or unsupported URIs throw.
     */
    private static String getURIPath(String text) throws Exception {
       
        URI uri = new URI(text);
        Path path = Paths.get(uri);
        return path.toString();
    }
    
    /**
     * Parses an M3U file line by line and builds the USB set. The file must contain #EXTM3U with
     * no newline before it, or a PlaylistException is thrown. Lines whose first non-blank
     * character is '#' are skipped. Other lines have leading spaces and tabs trimmed, URIs decoded
     * and '/' turned into '\', and a ".\" prefix is added when the path has no colon and starts
     * with neither '.' nor '\'. The computer playlist is recorded with type 0 and the USB one with
     * type 2.
     */
    private static PlaylistSet makeM3UToUSBPlaylistSetWPL(
            int sourceEncoding, File playlist, boolean ordered,
            boolean noWPL, boolean disableNameConvert,
            boolean altLocation) throws Exception {

        ArrayList<Track> removed = new ArrayList<>();

        // The title is the file name before its last dot, stored with the read code of this
        // attempt.
        PlaylistTitle title = getM3UPlaylistTitle(playlist, sourceEncoding);
        
        PlaylistTitle usbTitle;
        
        if (!disableNameConvert) {
            usbTitle = title.copyASCII();
        } else {
            usbTitle = title.copy();
        }

        String contents =
                Playlist.readFileContents(playlist, sourceEncoding);
        
        int headerLocation = contents.indexOf(M3U_TYPE_DESCRIPTOR);

        if (headerLocation < 0) {
            throw new PlaylistException("M3U Header not found");
        }

        String proceeding = contents.substring(0, headerLocation);
        // ln counts the newlines before the header, so any at all means it is not on the first
        // line; text before it on that same line still passes.
        int ln = adjustLineNumber(0, proceeding);

        if (ln > 0) {
            throw new PlaylistException("M3U Header is not first line");
        }

        // Lines are numbered from 1, and every line, directives and blanks included, advances the
        // count.
        int lineNumber = 1;

        ArrayList<Track> computerTracks = new ArrayList<>();
        ArrayList<Track> usbTracks = new ArrayList<>();

        String usbSEQ = "";

        ArrayList<Track> tracks = new ArrayList<>();
        
        // Removing every '\r' turns CRLF endings into LF, so one split handles both.
        String trackLines = contents.replaceAll(Pattern.quote("\r"), "");
        
        String [] lines = trackLines.split(Pattern.quote("\n"));
        
        for (String line : lines) {
            
            StringBuilder builder = new StringBuilder();
            
            boolean directive = false;
            boolean start = true;
            
            // Once a non-blank character is seen, start turns false and every later character,
            // spaces included, is kept.
            for (int i = 0; i < line.length(); i++) {
                int cp = line.charAt(i);
                
                // Only a '#' at the start of the trimmed line marks a directive; a '#' later in a
                // path is kept.
                if (start && cp == '#') {
                    directive = true;
                    break;
                }
                // trim leading whitespace
                if (cp != ' ' && cp != '\t' || !start) {
                    builder.appendCodePoint(cp);
                    start = false;
                }
            }
            
            if (!directive) {
                
                String entry = builder.toString();
                
                String trackLine = convertURIToPath(entry);
                
                int colonIndex = trackLine.indexOf(":");
                boolean colon = colonIndex > -1;
                
                // A blank or whitespace-only line yields no track.
                if (builder.length() > 0) {

                    StringBuilder trackBuilder = new StringBuilder();

                    for (int i = 0; i < trackLine.length(); i++) {
                        int cp = trackLine.charAt(i);
                        if (cp == '/') {
                            trackBuilder.append('\\');
                        } else {
                            trackBuilder.appendCodePoint(cp);
                        }
                    }

                    String trackFile = trackBuilder.toString();

                    int first = trackFile.codePointAt(0);

                    // "Artist/a.mp3" becomes ".\Artist\a.mp3", which addWPLSequence sends to
                    // makeScattered; with lead ".." it ends up as "..\Artist\a.mp3".
                    if (!colon && first != '.' && first != '\\') {
                        trackFile = ".\\" + trackFile;
                    }

                    // Both the raw line and the prepared path are stored; whether the track counts
                    // as empty is decided by Track.
                    tracks.add(new Track(entry, lineNumber, trackFile));
                }
            }
            
            lineNumber++;
        }

        OrderedIndex index = new OrderedIndex(tracks.size());

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            
            // Same keep-or-remove handling as the WPL parser; empty tracks are marked removed
            // without entering the removed list.
            if (!track.isEmpty()) {
                String usbTrackFile = track.getTrackFile();


                if (!disableNameConvert) {
                    usbTrackFile = convertToASCII(usbTrackFile);
                }

                Sequence sequence = PlaylistUtility.addWPLSequence(noWPL,
                        ordered, usbTitle, index, altLocation, usbTrackFile,
                        usbTracks, track);

                usbSEQ += sequence.sequence;
                
                if (track.isRemoved()) {
                    removed.add(track);
                } else {
                    index.incrementIndex();
                    computerTracks.add(track);
                }
            } else {
                track.setRemoved();
                LOG.log(Level.INFO, "Empty Track at Line: {0}", track.getLineNumber());
            }

        }

        String usbContents =
                makeWPLContents(usbSEQ, usbTitle);

        PlaylistUtility.updateTracksToSystemPath(computerTracks);

        PlaylistUtility.updateTracksToSystemPath(usbTracks);

        return new PlaylistSet(new Playlist(title, contents, computerTracks,
                Playlist.TYPE_M3U, playlist), new Playlist(usbTitle,
                usbContents, usbTracks, Playlist.TYPE_WPL, null), removed);

    }

    /**
     * Parses the same way as makeWPLToUSBPlaylistSetWPL, but takes its title from the ZPL title
     * reader with codes 3 and 7; both resulting playlists carry type code 2.
     */
    private static PlaylistSet makeZPLToUSBPlaylistSetWPL(
            int sourceEncoding, File playlist, boolean ordered,
            boolean noWPL, boolean disableNameConvert,
            boolean altLocation) throws Exception {

        ArrayList<Track> removed = new ArrayList<>();

        PlaylistTitle title = getZPLPlaylistTitle(playlist);
        
        PlaylistTitle usbTitle;
        
        if (!disableNameConvert) {
            usbTitle = title.copyASCII();
        } else {
            usbTitle = title.copy();
        }

        String contents = Playlist.readFileContents(playlist, sourceEncoding);
        
        int lineNumber = 1;

        int headEnd = contents.indexOf("<seq>");
        int tailStart = contents.indexOf("</seq>");
        
        String preceeding = contents.substring(0, headEnd);
        lineNumber = adjustLineNumber(lineNumber, preceeding);
        
        // Same cut as in the WPL parser, with the tag length written out.
        String trackSeq = contents.substring(headEnd + "<seq>".length(), tailStart);

        ArrayList<Track> computerTracks = new ArrayList<>();
        ArrayList<Track> usbTracks = new ArrayList<>();

        String usbSEQ = "";

        ArrayList<Track> tracks = new ArrayList<>();

        boolean found = true;

        while (found) {
            
            int trackStart = trackSeq.indexOf("<media src=");

            if (trackStart > -1) {
                
                String text = trackSeq.substring(0, trackStart);
                lineNumber = adjustLineNumber(lineNumber, text);
                trackSeq = trackSeq.substring(trackStart + "<media src=".length());
                
                int trackEnd = trackSeq.indexOf("/>");
                
                if (trackEnd > -1) {
                    
                    String entry = trackSeq.substring(0, trackEnd);
                    lineNumber = adjustLineNumber(lineNumber, entry);
                    
                    Track track = new Track(entry, lineNumber);
                    
                    tracks.add(track);
                    
                    trackSeq = trackSeq.substring(trackEnd + 2, trackSeq.length());
                    
                } else {
                    found = false;
                }

            } else {
                found = false;
            }
        }

        OrderedIndex index = new OrderedIndex(tracks.size());

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            
            if (!track.isEmpty()) {
                String entry = track.getEntry();

                entry = entry.substring(1, entry.length());

                int endOfFile = entry.indexOf("\"");
                
                if (endOfFile > -1) {
                    String trackFile = entry.substring(0, endOfFile);
                    
                    trackFile = convertURIToPath(trackFile);
                    
                    track.setTrackFile(trackFile);
                    
                    String usbTrackFile = trackFile;

                    if (!disableNameConvert) {
                        usbTrackFile = convertToASCII(trackFile);
                    }

                    Sequence sequence = PlaylistUtility.addWPLSequence(
                            noWPL, ordered, usbTitle, index, altLocation,
                            usbTrackFile, usbTracks, track);

                    usbSEQ += sequence.sequence;

                    if (track.isRemoved()) {
                        removed.add(track);
                    } else {
                        index.incrementIndex();
                        computerTracks.add(track);
                    }
                } else {
                    track.setRemoved();
                    removed.add(track);
                }
            } else {
                track.setRemoved();
                LOG.log(Level.INFO, "Empty Track at Line: {0}", track.getLineNumber());
            }
        }

        String usbContents =
                makeWPLContents(usbSEQ, usbTitle);

        PlaylistUtility.updateTracksToSystemPath(computerTracks);

        PlaylistUtility.updateTracksToSystemPath(usbTracks);

        return new PlaylistSet(new Playlist(title, contents, computerTracks,
                Playlist.TYPE_WPL, playlist), new Playlist(usbTitle,
                usbContents, usbTracks, Playlist.TYPE_WPL, null), removed);
    }

    /**
     * Pass-through, since makeToUSBPlaylistSet already produces WPL contents for the USB playlist.
     */
    public static PlaylistSet makeToUSBPlaylistSetWPL(
            File playlist, boolean ordered, boolean noWPL,
            boolean disableNameConver, boolean altLocation) throws Exception {

        return PlaylistUtility.makeToUSBPlaylistSet(playlist,
                ordered, noWPL, disableNameConver, altLocation);
    }

    /**
     * Builds the USB set through makeToUSBPlaylistSet and replaces its WPL contents with an M3U
     * list of the USB track paths. Type 4 uses "\r\n" endings and backslashes. Any other type uses
     * "\n" and forward slashes. Entities are decoded first, so "..\A &amp; B\x.mp3" becomes
     * "../A & B/x.mp3". Only the contents and content type of the USB playlist change.
     */
    public static PlaylistSet makeToUSBPlaylistSetM3U(File playlist,
            int m3uType, boolean ordered, boolean noWPL,
            boolean disableNameConver, boolean altLocation) throws Exception {

        String linesep;
        if (m3uType == Playlist.TYPE_M3U_WINDOWS) {
            linesep = "\r\n";
        } else {
            linesep = "\n";
        }
        
        PlaylistSet wpl = makeToUSBPlaylistSet(
                playlist, ordered, noWPL, disableNameConver, altLocation);

        // The set is changed in place and returned, so its computer playlist and its removed and
        // missing lists stay as makeToUSBPlaylistSet left them.
        Playlist usb = wpl.getUSBPlaylist();

        ArrayList<Track> tracks = usb.getTracks();

        StringBuilder builder = new StringBuilder();
        builder.append(M3U_TYPE_DESCRIPTOR); builder.append(linesep);
        
        for (Track track : tracks) {
            String trackFile = track.getTrackFile();
            String filteredTrack = PlaylistUtility.getFilteredString(trackFile);
            String linuxTrack = filteredTrack.replace("\\", "/");
            String windowsTrack = filteredTrack.replace("/", "\\");
            
            if (m3uType == Playlist.TYPE_M3U_WINDOWS) {
                builder.append(windowsTrack);
            } else {
                builder.append(linuxTrack);
            }
            builder.append(linesep);
        }
        
        usb.setContents(builder.toString());
        usb.setContentType(m3uType);
        
        return wpl;
    }

    /**
     * Reuses the WPL output and swaps the WPL header line for the ZPL one; the XML body is
     * unchanged, and the content type becomes 3.
     */
    public static PlaylistSet makeToUSBPlaylistSetZPL(File playlist,
            boolean ordered, boolean noWPL, boolean disableNameConver,
            boolean altLocation) throws Exception {

        PlaylistSet wpl = PlaylistUtility.makeToUSBPlaylistSet(playlist,
                ordered, noWPL, disableNameConver, altLocation);

        Playlist usb = wpl.getUSBPlaylist();

        String contents = usb.getContents();

        // Matches only the exact header text makeWPLContents writes.
        String zplContents = contents.replace(WPL_TYPE_DESCRIPTOR,
                ZPL_TYPE_DESCRIPTOR);

        usb.setContents(zplContents);
        usb.setContentType(Playlist.TYPE_ZPL);

        return wpl;
    }

    /**
     * Reverse direction: types 0 and 1 go to the M3U reader, and 2 and 3 to the WPL/ZPL reader;
     * any other code, 4 included, throws. Each file is read once with its own type code, with no
     * second-code retry as in the USB direction.
     */
    public static PlaylistSet makeToComputerPlaylistSet(File playlist)
            throws Exception {

        int type = Playlist.getTypeForDotExtension(playlist,true);

        switch (type) {
            case Playlist.TYPE_M3U:
            case Playlist.TYPE_M3U8:
                return PlaylistUtility.makeToComputerPlaylistSetM3U(playlist,
                        type);

            case Playlist.TYPE_WPL:
            case Playlist.TYPE_ZPL:
                return PlaylistUtility.makeToComputerPlaylistSetWPLZPL(playlist, type);

            default:
                throw new PlaylistException(
                        "This is not a valid Playlist");
        }
    }

    /**
     * Rebuilds a computer playlist from a USB WPL or ZPL file. The head up to and including <seq>,
     * and the tail from </seq>, are kept, and the <media> lines between them are replaced with one
     * per track. Each path has everything up to "SyncBack Music" and one following separator cut,
     * then a leading ..\ cut, then "..\SyncBack Music\" added. So "..\Artist\a.mp3" and
     * "..\SyncBack Music\Artist\a.mp3" both give "..\SyncBack Music\Artist\a.mp3". The USB
     * playlist keeps the original contents and source file, and removed is always empty.
     */
    private static PlaylistSet makeToComputerPlaylistSetWPLZPL(
            File playlist, int playlistType) throws Exception {

        ArrayList<Track> removed = new ArrayList<>();
        
        String linesep = System.getProperty("line.separator", "\n");

        String trackIndent = "            ";
        PlaylistTitle title;

        // Type 3 takes the ZPL title reader and type 2 the WPL one.
        if (playlistType == Playlist.TYPE_ZPL) {
            title = getZPLPlaylistTitle(playlist);
        } else {
            title = getWPLPlaylistTitle(playlist);
        }

        String contents =
                Playlist.readFileContents(playlist, playlistType);

        int headEnd = contents.indexOf("<seq>");

        // Adding linesep after <seq> puts the first rebuilt line on its own line.
        String head = contents.substring(0, headEnd + "<seq>".length())
                + linesep;

        int tailStart = contents.indexOf("</seq>");

        String tail = contents.substring(tailStart, contents.length());

        String trackSeq = contents.substring(headEnd + "<seq>".length(), tailStart);

        ArrayList<String> computerTracks = new ArrayList<>();
        ArrayList<String> usbTracks = new ArrayList<>();

        String computerSEQ = "";

        ArrayList<String> tracks = new ArrayList<>();

        boolean found = true;

        while (found) {
            int trackStart = trackSeq.indexOf("<media src=");

            if (trackStart > -1) {
                
                int trackEnd = trackSeq.indexOf("/>");
                
                tracks.add(trackSeq.substring(trackStart +
                        "<media src=".length(), trackEnd));
                
                trackSeq = trackSeq.substring(trackEnd + 2, trackSeq.length());
                
            } else {
                found = false;
            }
        }
        
        for (int i = 0; i < tracks.size(); i++) {
            String track = tracks.get(i);
            
            // Drops the opening quote and reads up to the next quote, as in the USB-direction
            // parser.
            track = track.substring(1, track.length());
            
            int endOfFile = track.indexOf("\"");
            
            String trackFile = track.substring(0, endOfFile);
            
            // The USB side keeps the path exactly as written in the file.
            usbTracks.add(trackFile);
            
            // Finds the first occurrence anywhere in the path, so a folder or file name that
            // contains these words also matches.
            int syncedBack = trackFile.indexOf("SyncBack Music");
            
            if (syncedBack > -1) {
                // skip the folder name and the separator after it
                trackFile = trackFile.substring(syncedBack + "SyncBack Music".length() + 1,
                        trackFile.length());
            }
            
            if (trackFile.startsWith("..\\")) {
                trackFile = trackFile.substring(3, trackFile.length());
            }

            // Written with backslashes; updateTracksToSystemPath later converts the Track copies,
            // but computerContents keeps this form.
            trackFile = "..\\SyncBack Music\\" + trackFile;
            
            computerTracks.add(trackFile);
            
            computerSEQ += trackIndent + "<media src=\"" + trackFile
                    + "\"/>" + linesep;
        }

        String computerContents = head + computerSEQ + tail;

        ArrayList<Track> cTracks = new ArrayList<>();
        
        computerTracks.forEach((trackFile) -> {
            cTracks.add(new Track(trackFile));
        });

        PlaylistUtility.updateTracksToSystemPath(cTracks);

        ArrayList<Track> uTracks = new ArrayList<>();
        
        usbTracks.forEach((trackFile) -> {
            uTracks.add(new Track(trackFile));
        });

        PlaylistUtility.updateTracksToSystemPath(uTracks);

        // Both playlists take the source's type, WPL or ZPL, and share the same title object.
        return new PlaylistSet(new Playlist(title, computerContents, cTracks,
                playlistType, null), new Playlist(title, contents,
                uTracks, playlistType, playlist),removed);

    }

    /**
     * Rebuilds a computer M3U from a USB M3U or M3U8 file, skipping lines that start with '#', so
     * no header is required. A line counts as absolute when its second kept character is ':', as
     * in "C:\..."; otherwise "." and a separator are prefixed unless it already starts with '.' or
     * a separator. Separators become '/' for type 1 and File.separator otherwise, and each path is
     * moved under a SyncBack Music folder as in the WPL/ZPL reader. The output starts with
     * #EXTM3U, and both playlists are type 0.
     */
    private static PlaylistSet makeToComputerPlaylistSetM3U(
            File playlist, int playlistType) throws Exception {

        LOG.info("Entering Make To Computer Playlist M3U");

        ArrayList<Track> removed = new ArrayList<>();
        
        String linesep = System.getProperty("line.separator", "\n");

        PlaylistTitle title = getM3UPlaylistTitle(playlist, playlistType);

        String contents = Playlist.readFileContents(playlist, playlistType);

        ArrayList<String> computerTracks = new ArrayList<>();
        ArrayList<String> usbTracks = new ArrayList<>();

        StringBuilder computerM3U = new StringBuilder();
        computerM3U.append(M3U_TYPE_DESCRIPTOR);
        computerM3U.append(linesep);
        
        ArrayList<String> tracks = new ArrayList<>();
        
        String trackLines = contents.replaceAll(Pattern.quote("\r"), "");
        
        String [] lines = trackLines.split(Pattern.quote("\n"));
        
        for (String line: lines) {
            
            char [] ca = line.toCharArray();
            
            StringBuilder builder = new StringBuilder();
            
            boolean directive = false;
            boolean start = true;
            boolean colon = false;
            for (char c : ca) {
                if (start && c == '#') {
                    directive = true;
                    break;
                }
                
                // builder.length() == 1 means exactly one character has been kept, so only a colon
                // in the second position of the trimmed line sets the flag.
                if (builder.length() == 1 && c == ':') {
                    colon = true;
                }
                
                // trim leading whitespace
                if (c != ' ' && c != '\t' || !start) {
                    builder.append(c);
                    start = false;
                }
            }
            
            if (!directive && builder.length() > 0) {
                
                char[] ta = builder.toString().toCharArray();
                
                StringBuilder trackBuilder = new StringBuilder();
                
                for (char t: ta) {
                    if (t == '/' || t == '\\') {
                        // M3U8 paths get '/' whatever the platform.
                        if (playlistType == Playlist.TYPE_M3U8) {
                            trackBuilder.append("/");
                        } else {
                            trackBuilder.append(File.separator);
                        }
                    } else {
                        trackBuilder.append(t);
                    }
                }
                
                String track = trackBuilder.toString();
                
                // builder was non-empty, so track has a first character.
                char first = track.charAt(0);
                
                if (!colon) {
                    if (first != '.' && first != File.separator.charAt(0)) {
                        track = "." + File.separator + track;
                    }
                }
                
                tracks.add(track);
            }
            
        }

        for (int i = 0; i < tracks.size(); i++) {
            String track = tracks.get(i);

            String trackFile = track;
            
            usbTracks.add(trackFile);
            
            int syncedBack = trackFile.indexOf("SyncBack Music");
            
            if (syncedBack > -1) {
                // skip the folder name and the separator after it
                trackFile = trackFile.substring(syncedBack + "SyncBack Music".length() + 1,
                        trackFile.length());
            }
            
            // Cuts three characters only when the path starts with ".." and the platform
            // separator; on Windows "..\Artist\a.mp3" becomes "Artist\a.mp3" before the SyncBack
            // Music prefix goes on.
            if (trackFile.startsWith(".." + File.separator)) {
                trackFile = trackFile.substring(3, trackFile.length());
            }

            trackFile = ".." + File.separator + 
                    "SyncBack Music" + File.separator + trackFile;
            
            computerTracks.add(trackFile);
            
            computerM3U.append(trackFile);
            computerM3U.append(linesep);
        }

        ArrayList<Track> cTracks = new ArrayList<>();
        
        computerTracks.forEach((trackFile) -> {
            cTracks.add(new Track(trackFile));
        });
        
        PlaylistUtility.updateTracksToSystemPath(cTracks);

        ArrayList<Track> uTracks = new ArrayList<>();
        
        usbTracks.forEach((trackFile) -> {
            uTracks.add(new Track(trackFile));
        });
        
        PlaylistUtility.updateTracksToSystemPath(uTracks);

        return new PlaylistSet(new Playlist(title, computerM3U.toString(),
                cTracks, Playlist.TYPE_M3U, null),
                new Playlist(title, contents, uTracks, Playlist.TYPE_M3U,
                        playlist), removed);

    }

    /**
     * Dispatches on the text after the last dot, ignoring case; a name with no dot, or with any
     * other extension, throws. M3U titles get type code 0 and M3U8 titles 1.
     */
    public static PlaylistTitle getPlaylistTitle(File pl) throws PlaylistException {
        String name = pl.getName();

        int i = name.lastIndexOf(".");

        if (i < 0) {
            throw new PlaylistException("This is not a valid Playlist File Name");
        } else {
            String ext = name.substring(i + 1);
            if (ext.equalsIgnoreCase(Playlist.WPL)) {
                return getWPLPlaylistTitle(pl);
            } else if (ext.equalsIgnoreCase(Playlist.ZPL)) {
                return getZPLPlaylistTitle(pl);
            } else if (ext.equalsIgnoreCase(Playlist.M3U)) {
                return getM3UPlaylistTitle(pl, Playlist.TYPE_M3U);
            } else if (ext.equalsIgnoreCase(Playlist.M3U8)) {
                return getM3UPlaylistTitle(pl, Playlist.TYPE_M3U8);
            } else {
                throw new PlaylistException("This is not a valid Playlist File Name");
            }
        }
    }

    /**
     * Tries the <title> element from a read with code 2, then from one with code 6; a read failure
     * is only logged and leaves that text null. With no title found, the file name before its last
     * ".wpl" (any case) is used, so "Mix.wpl" gives "Mix", with & and ' escaped so it has the same
     * form as a title read from XML. A name that is just ".wpl", or lacks the extension, throws.
     */
    private static PlaylistTitle getWPLPlaylistTitle(File pl) throws PlaylistException {
        
        String xmlWPL = null;
        try {
            xmlWPL = Playlist.readFileContents(pl, Playlist.TYPE_WPL);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Could not contents TYPE_WPL", ex);
        }
    
        String xmlWPL_UTF16 = null;
        try {
            xmlWPL_UTF16 = Playlist.readFileContents(pl, Playlist.TYPE_WPL_UTF16);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Could not contents TYPE_WPL_UTF16", ex);
        }

        String title = getXMLTitle(xmlWPL);

        if (title == null) {
            title = getXMLTitle(xmlWPL_UTF16);
        }
            
        if (title == null) {
            String fn = pl.getName();
            int wpl = fn.toLowerCase().lastIndexOf(".wpl");
            if (wpl > 0) {
                title = fn.substring(0, wpl);

                title = title.replace("&", "&amp;");
                title = title.replace("'", "&apos;");
            } else {
                throw new PlaylistException("This is not a valid WPL Playlist");
            }
        }
        
        return new PlaylistTitle(title, Playlist.TYPE_WPL);
    }

    /**
     * Returns the text between the first <title> and the first </title>, or null for null input or
     * when the end tag does not come after the start. "<title>Mix</title>" gives "Mix". An empty
     * "<title></title>" gives null, since end then equals start, so the caller falls back to the
     * file name.
     */
    private static String getXMLTitle(String xml) {
        
        if (xml == null) {
            return null;
        }
        
        int start = xml.indexOf("<title>") + "<title>".length();
        int end = xml.indexOf("</title>");

        if (start >= 0 && end > start) {
            return xml.substring(start, end);
        } else {
            return null;
        }
    }

    /**
     * Works like the WPL title reader, using read codes 3 and 7, the ".zpl" extension and type
     * code 3.
     */
    private static PlaylistTitle getZPLPlaylistTitle(File pl) throws PlaylistException {

        String xmlZPL = null;
        try {
            xmlZPL = Playlist.readFileContents(pl, Playlist.TYPE_ZPL);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Could not contents TYPE_WPL", ex);
        }
    
        String xmlZPL_UTF16 = null;
        try {
            xmlZPL_UTF16 = Playlist.readFileContents(pl, Playlist.TYPE_ZPL_UTF16);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Could not contents TYPE_WPL_UTF16", ex);
        }

        String title = getXMLTitle(xmlZPL);

        if (title == null) {
            title = getXMLTitle(xmlZPL_UTF16);
        }
            
        if (title == null) {
            String fn = pl.getName();
            int zpl = fn.toLowerCase().lastIndexOf(".zpl");
            if (zpl > 0) {
                title = fn.substring(0, zpl);
                
                title = title.replace("&", "&amp;");
                title = title.replace("'", "&apos;");
            } else {
                throw new PlaylistException("This is not a valid ZPL Playlist");
            }
        }
        
        return new PlaylistTitle(title, Playlist.TYPE_ZPL);
    }

    /**
     * Takes the name before the last dot, so "Road Trip.m3u" gives "Road Trip". A name with no
     * dot, or whose only dot is its first character as in ".m3u", throws. The m3uType passed in
     * becomes the title's type code.
     */
    private static PlaylistTitle getM3UPlaylistTitle(File playlist, int m3uType) throws PlaylistException {

        String fn = playlist.getName();

        int i = fn.lastIndexOf(".");
        if (i > 0) {
            return new PlaylistTitle(fn.substring(0, i), m3uType);
        } else {
            throw new PlaylistException("This is not a valid MP3 Playlist");
        }
    }

    /**
     * Writes the text to the file, creating parent folders first; the folder is the text before
     * the last File.separator in the path. FileWriter uses the platform default charset and
     * replaces any existing file. An IOException is logged and rethrown as a PlaylistException
     * naming the file.
     */
    public static void writePlaylistContents(File playlist,
                String playlistContents) throws Exception {

        int filePos = playlist.toString().lastIndexOf(File.separator);

        String outdir = null;
        if (filePos < playlist.toString().length()) {
            outdir = playlist.toString().substring(0, filePos);
        }

        if (outdir != null) {
            File outDir = new File(outdir);

            // The result of mkdirs is not checked; if the folder still cannot be made, opening the
            // writer fails and goes through the catch below.
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
        }

        try {
            // Try-with-resources closes, and so flushes, the writer even when write throws.
            try (BufferedWriter output = new BufferedWriter(new FileWriter(playlist))) {
                output.write(playlistContents, 0, playlistContents.length());
            }
        } catch (IOException ex) {
            String error = "Unable To Write a Playlist File:\n"
                    + playlist.toString();

            LOG.log(Level.INFO, error, ex);

            throw new PlaylistException(error);
        }

    }

    /**
     * Decodes entities before building the File, so "A &amp; B.mp3" names the file "A & B.mp3".
     */
    public static File getFilteredTrackFile(String track) {
        return new File(getFilteredString(track));
    }
    
    /**
     * Undoes only the two entities getUnfilteredString writes, &amp; and &apos;; other escapes
     * such as &lt; are left as they are.
     */
    public static String getFilteredString(String text) {
        
        String filtered = text;
        
        filtered = filtered.replace("&amp;", "&");
        filtered = filtered.replace("&apos;", "'");

        return filtered;
   
    }
    
    /**
     * Decodes first and then escapes & and ', so "A &amp; B" and "A & B" both come out as "A &amp;
     * B", and &amp; never turns into &amp;amp;.
     */
    private static String getUnfilteredString(String text) {

        String unfiltered = PlaylistUtility.getFilteredString(text);

        unfiltered = unfiltered.replace("&", "&amp;");
        unfiltered = unfiltered.replace("'", "&apos;");
        
        return unfiltered;
    }

    /**
     * Makes a name pure ASCII for USB use. Accents are stripped first, so "é" becomes "e". Each
     * remaining non-ASCII char becomes "U" plus four hex digits, so "日" becomes "U65E5", and a
     * surrogate pair becomes two such groups. If that result is over 245 characters, the name is
     * rebuilt instead with one letter or digit per non-ASCII character, taken from charToAscii.
     */
    public static String convertToASCII(String in) {
        
        String stripped = StringUtils.stripAccents(in);
        
        char [] ca = stripped.toCharArray();
        
        StringBuilder builder = new StringBuilder();
        
        char c;
        int i;
        for (i = 0; i < ca.length; i++) {
            c = ca[i];

            // The length check keeps a high surrogate in the last position from reading past the
            // array; such a char falls to the single-character branch.
            if (Character.isHighSurrogate(c) && i < ca.length - 1) {
                builder.append("U");
                builder.append(charToHex(c));
                i++;
                c = ca[i];
                builder.append("U");
                builder.append(charToHex(c));
            } else {

                if (!CharUtils.isAscii(c)) {
                    builder.append("U");
                    builder.append(charToHex(c));
                } else {
                   builder.append(c);
                }
            }
        }
        
        String result = builder.toString();

        // too long for a file name: use one character per non-ASCII character instead
        if (result.length() > 245) {
            // Starts again from the accent-stripped text, so the hex form is discarded entirely.
            ca = stripped.toCharArray();
            builder = new StringBuilder();

            for (i = 0; i < ca.length; i++) {
                c = ca[i];

                // For a pair, only the low surrogate feeds charToAscii, so the pair yields one
                // character.
                if (Character.isHighSurrogate(c) && i < ca.length - 1) {
                    i++;
                    c = ca[i];
                    builder.append(charToAscii(c));
                } else if (!CharUtils.isAscii(c)) {
                    builder.append(charToAscii(c));
                } else {
                    builder.append(c);
                }
            }

            return builder.toString();
        }

        
        return result;
        
    }

    /**
     * Gives two uppercase hex digits for the high byte, then two for the low byte; U+65E5 gives
     * "65E5".
     */
    private static String charToHex(char c) {
        byte hi = (byte) (c >>> 8);
        byte lo = (byte) (c & 0xff);
        return byteToHex(hi) + byteToHex(lo);
    }
    
    private static String byteToHex(byte b) {
        char[] hexDigit = {
            '0', '1', '2', '3', '4', '5', '6', '7',
           '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        // Masking with 0x0f after the shift drops the sign bits a negative byte carries, so (byte)
        // 0xDF still gives "DF".
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    /**
     * Sums the four hex digits of the char, a range of 0 to 60, and maps 0-25 to 'A'-'Z', 26-51 to
     * 'a'-'z' and 52 upward to '0'-'9'. For U+65E5 the digits 5, 14, 5 and 6 sum to 30, giving
     * 'e'. Different characters with equal digit sums map to the same character.
     */
    private static char charToAscii(char c) {
        
        byte one = (byte) (c & 0x0f);
        byte two = (byte) ((c >> 4) & 0x0f);
        byte three = (byte) ((c >> 8) & 0x0f);
        byte four = (byte) ((c >> 12) & 0x0f);

        char ch;
        int i = one + two + three + four;

        if (i < 26) {
            ch = (char) (i + 'A');
        } else if (i - 26 < 26) {
            ch = (char) (i - 26 + 'a');
        } else if (i - 26 - 26 < 10) {
            ch = (char) (i - 26 - 26 + '0');
        } else {
            ch = '-';
        }
        return ch;
    }
    
}
