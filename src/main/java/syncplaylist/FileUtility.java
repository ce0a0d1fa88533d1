/*
 * Copies single files and whole directory trees to a destination and deletes files, turning
 * failures around a single-file copy into DestinationException so callers see one error type.
 * copyFile picks its buffer size from the source length, creates any missing parent folders,
 * streams the bytes in a read/write loop, and then closes both streams in a finally block, where
 * each close failure raises DestinationException. copyDirectory walks the source tree, following
 * links, and recreates each folder and file at the same relative path under the target. Every
 * method is static, and the only shared state is the class logger.
 */
package syncplaylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import syncplaylist.error.DestinationException;

public class FileUtility {
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    /**
     * Buffer sizes are in bytes: 64 KiB for files up to the trigger and 512 KiB above it. The
     * trigger is 5 MiB, or 5,242,880 bytes.
     */
    private static final int BUFFER_SMALL = 65536;
    private static final int BUFFER_LARGE = 524288;
    private static final int BUFFER_TRIGGER = 5 * 1024 * 1024;
    
    public static void copyFile(File in, File out) throws Exception {
        double size = in.length();
        int bufferSize = BUFFER_SMALL;
        // The test is strictly greater. A file of exactly 5,242,880 bytes still uses the 64 KiB
        // buffer, while one byte more switches to 512 KiB.
        if (size > BUFFER_TRIGGER) bufferSize = BUFFER_LARGE;

        // The parent folder is the text before the last separator. For out = music/a/song.mp3 with
        // a slash separator, filePos is 7 and outdir is music/a. With no separator, filePos is -1,
        // outdir stays null and no folder is made.
        int filePos = out.toString().lastIndexOf(File.separator);
        String outdir = null;
        if (filePos < out.toString().length() && filePos >= 0)
            outdir = out.toString().substring(0, filePos);
        if (outdir != null) {
            File outDir = new File(outdir);
            // mkdirs creates every missing level of the parent path. If it cannot, opening the
            // output stream below is where the copy fails.
            if (!outDir.exists()) outDir.mkdirs();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
               fis = new FileInputStream(in);
               fos = new FileOutputStream(out);
               byte[] buf = new byte[bufferSize];
               int i;
               // read returns the count it actually filled, which can be less than the buffer, so
               // only that many bytes are written. A return of -1 marks the end of the input.
               while ((i = fis.read(buf)) != -1) {
                     fos.write(buf, 0, i);
               }//while 
        } catch (NullPointerException ex) {
            // A NullPointerException during the copy is reported as a removed drive and rethrown
            // as DestinationException. The finally block below still runs after it.
            String error = "Destination File Transfer Error\n\nDrive May Have Been Removed";
            LOG.log(Level.INFO, error, ex);
            throw new DestinationException(error);
        } finally {
            try {
                // fis is null only when the input stream never opened. An exception thrown in this
                // block replaces any exception already leaving the try block, and the
                // output-stream block below is then not reached.
                if (fis == null) {
                    String error = "Could Not Close Input File\nFile Not Found\n\nDrive May Have Been Removed";
                    LOG.info(error);
                    throw new DestinationException(error);
                } else fis.close();
            } catch (IOException ex) {
                String error = "Could Not Close Input File\n\nDrive May Have Been Removed";
                LOG.log(Level.INFO, error, ex);
                throw new DestinationException(error);
            }
            try {
                // fos is null when either stream failed to open. This check runs only after the
                // input stream has closed without error.
                if (fos == null) {
                    String error = "Could Not Close Output File\nFile Not Found\n\nDrive May Have Been Removed";
                    LOG.info(error);
                    throw new DestinationException(error);
                } else fos.close();
            } catch (IOException ex) {
                String error = "Could Not Close Output File\n\nDrive May Have Been Removed";
                LOG.log(Level.INFO, error, ex);
                throw new DestinationException(error);
            }
        }//finally
    }//copyFile
    
    public static void copyDirectory(File inDir, File outDir) throws Exception {
        final Path source = inDir.toPath();
        final Path target = outDir.toPath();

        // Only the top target folder is made here, and mkdir does not create parents, so the
        // parent of outDir must already exist. Nested folders are created by the visitor.
        if (!outDir.exists()) {
            if (!outDir.mkdir()) throw new DestinationException("Could not make Target Directory");
        }

        // FOLLOW_LINKS copies what symbolic links point to rather than the links themselves.
        // Integer.MAX_VALUE puts no limit on depth.
        Files.walkFileTree(source, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
                        // Each source path maps into the target by its relative path. With source
                        // /a and dir /a/b/c, relativize gives b/c and the result is target/b/c.
                        Path targetdir = target.resolve(source.relativize(dir));
                        try {
                                // Files.copy on a directory creates only an empty directory; its
                                // files arrive through visitFile. An existing directory at the
                                // target, such as the root made above, is accepted. An existing
                                // non-directory of that name aborts the walk.
                                Files.copy(dir, targetdir);
                        } catch (FileAlreadyExistsException e) {
                                if (!Files.isDirectory(targetdir))
                                        throw e;
                        }
                        return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                        // No copy options are passed, so an existing target file raises
                        // FileAlreadyExistsException. That ends the walk and propagates to the
                        // caller.
                        Files.copy(file, target.resolve(source.relativize(file)));
                        return FileVisitResult.CONTINUE;
                }
        });
    }//copyDirectory
    
    public static void deleteFile(File f) throws Exception {
        // File.delete reports failure only through its boolean result, which is not used here.
        // This method returns normally whether or not the file was removed.
        f.delete();
    }
}//FileUtility
