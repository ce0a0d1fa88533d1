/*
 * Accepts drag-and-drop of file lists onto the window, keeps only the dropped files that carry a
 * playlist extension, and passes them as an array to the frame's syncPlaylistPanel through
 * addPlaylists.
 */
package syncplaylist.core;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import syncplaylist.SimpleConsoleLogger;
import syncplaylist.playlist.Playlist;

public class PlaylistDropTransfer extends TransferHandler {

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    private final SyncFrame frame;

    public PlaylistDropTransfer(SyncFrame frame) {
        this.frame = frame;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Pastes from the clipboard are rejected; only a real drop can import.
        if (!support.isDrop()) {
            return false;
        }

        //Check for Files flavor
        final DataFlavor[] flavors = support.getDataFlavors();
        // The order of offered flavors does not matter; one Java file-list flavor anywhere in the
        // array is enough.
        for (final DataFlavor flavor : flavors) {
            if (flavor.isFlavorJavaFileListType()) {
                return true;
            }
        }

        //Flavor not found
        return false;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        LOG.info("Attempting Import");
        // Repeats the check so that a non-drop or a transfer without a file list returns false
        // before getTransferData is asked for a flavor it lacks.
        if (!canImport(support)) {
            return false;
        }

        //Get the transfer
        try {
            final Transferable transfer = support.getTransferable();
            if (transfer == null) {
                LOG.info("Transfer is NULL");
                return false;
            }

            //Get the file list
            final List list = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
            LOG.log(Level.INFO, "Number of Drop Files = {0}", list.size());

            //Test the files
            final ArrayList<File> droppedFiles = new ArrayList<>();
            // Entries that are not File objects and files without a playlist extension are skipped
            // without logging.
            for (final Object obj : list) {
                if (obj instanceof File) {
                    final File file = (File) obj;
                    if (Playlist.isPlaylistExtension(file)) {
                        droppedFiles.add(file);
                    }
                }
            }

            //Add them to the selection
            if (!droppedFiles.isEmpty()) {
                final File[] result = droppedFiles.toArray(new File[0]);
                frame.syncPlaylistPanel.addPlaylists(result);
            }

            //Done
            return true;
        } catch (final UnsupportedFlavorException | IOException e) {
            LOG.log(Level.INFO, "Playlist Drop Error", e);
            return false;
        }
    }
}
