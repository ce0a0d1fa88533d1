/*
 * Keeps a rotating set of timestamped log files in a named folder under the system temp directory,
 * copies everything written to System.err into the newest one, and can zip the folder into a
 * summary file. monitorErrorStream prunes the oldest files and opens a new log. It then replaces
 * System.err with a stream that writes each byte both to that file and to the previous error
 * stream. saveLogSummary later packs the folder's files into a new zip. Two static helpers report
 * the path of the running Java executable and the location of the code holding Main.
 */
package syncplaylist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogSummary {
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    /**
     * This is the cap on files in the folder. Pruning leaves NUMBER_OF_LOGS - 1 old files, so with
     * the new log there are at most this many.
     */
    public static final int NUMBER_OF_LOGS = 10;
    public static final String SUFFIX = ".log";
    private final String logFolderName;
    
    public LogSummary(String logFolderName) {
        this.logFolderName = logFolderName;
    }//Constuctor
    
    public String getLogFolderName() {
        return logFolderName;
    }//getLogFolderName()
    
    public boolean monitorErrorStream() {
        boolean sucess = true;
        try {
            // The stream to the new log is opened first. If that throws, System.err is never
            // replaced.
            ErrorStreamMonitor errorStreamMonitor = new ErrorStreamMonitor(getErrorLogStream());
            System.setErr(new PrintStream(errorStreamMonitor));
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Unable to Monitor Logs", ex);
            sucess = false;
        }//catch
        return sucess;
    }//monitorErrorStream()
    
    private class ErrorStreamMonitor extends FilterOutputStream {
        private final FileOutputStream fos;
        public ErrorStreamMonitor(FileOutputStream fos) {
            // super receives System.err as it is at construction, which is before
            // monitorErrorStream calls setErr. Output therefore still reaches the original
            // console.
            super(System.err);
            this.fos = fos;
        }//Constructor
    
        @Override
        public void write(int b) {
            try {
                fos.write(b);
                super.write(b);
            } catch (IOException ex) {
                // Errors go to System.out, because writing to System.err here would come back into
                // this method.
                System.out.println(ex.getMessage());
            }
        }//write()
    }//ErrorStreamMonitor
    
    private FileOutputStream getErrorLogStream() throws IOException {
        File logFolderPath = getLogFolderPath();
        ArrayList<File> logs = new ArrayList<>();
        // listFiles returns everything in the folder, not just .log files, so any file there
        // counts toward the cap and may be deleted.
        logs.addAll(Arrays.asList(logFolderPath.listFiles()));
        // Files are sorted oldest first by modification time, so index 0 is always the next one to
        // delete.
        logs.sort((one, two) -> Long.compare(one.lastModified(), two.lastModified()));
        
        // Files are deleted from the oldest until fewer than the cap remain. With 12 files and a
        // cap of 10, three are removed, leaving 9 plus the new log. Math.max keeps the cap at
        // least 1 for a NUMBER_OF_LOGS of 0 or less.
        while (logs.size() >= Math.max(NUMBER_OF_LOGS, 1)) {
            logs.get(0).delete();
            logs.remove(0);
        }//while
        
        Date dat = new Date(System.currentTimeMillis());
        // Hyphens separate the time fields, so the name has no colons. Milliseconds keep two logs
        // opened in the same second apart, and hh with aa gives a 12-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd  hh-mm-ss-SS aa");
        String timeStamp = sdf.format(dat); 
        File log = new File(logFolderPath.getAbsolutePath() + File.separator + timeStamp + SUFFIX);
        return new FileOutputStream(log);
    }//getErrorLogStream()
    
    private File getLogFolderPath() throws IOException {
        // Creating and then deleting a throwaway temp file reveals the platform temp directory.
        // The named log folder is placed there.
        File temp = File.createTempFile("prefix", "suffix");
        String tempFolder = temp.getParent();
        temp.delete();
        File logFolderPath = new File(tempFolder + File.separator + logFolderName);
        // mkdir makes a single level, which is enough because the temp directory already exists.
        if (!logFolderPath.exists()) logFolderPath.mkdir();
        return logFolderPath;
    }//getLogFolderPath()
    
    public void saveLogSummary(File logSummary) throws IOException {
        pack(getLogFolderPath().getAbsolutePath(), logSummary.getAbsolutePath());
    }//saveLogSummary()
    
    private void pack(String sourceDirPath, String zipFilePath) throws IOException {
        // createFile throws FileAlreadyExistsException if the summary path exists, so the caller
        // must pass a new name.
        Path p = Files.createFile(Paths.get(zipFilePath));
	Path pp = Paths.get(sourceDirPath);
        try (ZipOutputStream zs = new ZipOutputStream(Files.newOutputStream(p));
                Stream<Path> paths = Files.walk(pp)) {
        paths
            .filter(path -> !Files.isDirectory(path))
            .forEach(path -> {
                ZipEntry zipEntry = new ZipEntry(pp.relativize(path).toString());
                try {
                    zs.putNextEntry(zipEntry);
                    Files.copy(path, zs);
                    zs.closeEntry();
                } catch (IOException e) {
                        // A file that fails to copy is logged and the walk moves on, so the caller
                        // gets no exception for it.
                        LOG.log(Level.SEVERE, "Error Zipping Folder", e);
                }//catch
            });
        }
    }//pack()
    
    /**
     * Builds java.home/bin/java with the platform separator. No file extension is added.
     */
    public static String getJVM() {
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("java.home"));
        builder.append(File.separator);
        builder.append("bin");
        builder.append(File.separator);
        builder.append("java");
        return builder.toString();
    }
    
    /**
     * Returns the absolute, decoded location of the code source holding Main, such as its jar or
     * class folder. jarName is returned only if decoding throws.
     */
    public static String getAppPath(String jarName) {
        String path = jarName;
        try {
            String urlpath = Main.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            // Decoding turns URL escapes such as %20 back into characters, so a folder name with
            // spaces resolves; a plus sign is escaped first so that it is not read as a space.
            String decodedPath = URLDecoder.decode(urlpath.replace("+", "%2B"), "UTF-8");
            File file = new File(decodedPath);
            path = file.getAbsolutePath();
        } catch (UnsupportedEncodingException ex) {
            LOG.log(Level.WARNING, "Error Decoding URL Path: ", ex);
        }
        return path;
    }//getAppPath()
}//LogSummary
