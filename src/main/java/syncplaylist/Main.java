/*
 * Starts the application. It redirects System.err into a rotating log file, prints system and JVM
 * details into it, builds the main SyncFrame, and holds any splash screen until about two seconds
 * after the point just before the frame is built. Then it shows the frame. The frame and the
 * maximum heap size are kept in public static fields, and getUsedMemory reports current heap use
 * in megabytes.
 */
package syncplaylist;

import java.awt.SplashScreen;
import java.util.logging.Logger;

import javax.swing.JFrame;

import syncplaylist.core.SyncFrame;

public class Main {
    private static final boolean LOG_ON = true;
    public static final String LOG_SUMMARY_FOLDER = "SyncPlaylist Logs";
    public static final String JAR_NAME = "SyncPlaylist.jar";
    
    /**
     * Assigned once in main, before the frame is shown.
     */
    public static SyncFrame syncFrame;
    /**
     * Maximum heap the JVM may use, in whole megabytes after truncation, set in main.
     */
    public static int memory;
    
    public static void main(String[] args) {
        LogSummary logSummary = new LogSummary(LOG_SUMMARY_FOLDER);
        // This must run before anything is printed to System.err so the details below reach the
        // log file. Its boolean result is not checked; on false, output goes only to the console.
        logSummary.monitorErrorStream();

        Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

        int mb = 1024*1024;
        memory = (int)(Runtime.getRuntime().maxMemory() / mb);

        System.err.println("=========================================================");
        System.err.println("* Operating System:\t\t" + System.getProperty("os.name"));
        System.err.println("* System Version:\t\t" + System.getProperty("os.version"));
        System.err.println("* System Architecture:\t\t" + System.getProperty("os.arch"));
        System.err.println("* JVM Location:\t\t" + LogSummary.getJVM());
        System.err.println("* JVM Version:\t\t\t" + System.getProperty("java.version"));
        System.err.println("* JVM Vendor:\t\t\t" + System.getProperty("java.vendor"));
        System.err.println("* Available Memeory (MB):\t" + memory);
        System.err.println("* Application Location:\t" + LogSummary.getAppPath(JAR_NAME));
        System.err.println("* Application Version:\t\t9.1");

        System.err.println("=========================================================");
        
        // Target moment for closing the splash: two seconds after this point, taken before the
        // frame is built.
        long timeStamp = System.currentTimeMillis() + 2000;
        
        syncFrame = new SyncFrame(logSummary);
        
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            try {
                // Frame construction time counts toward the two seconds. If construction took 1500
                // ms, the sleep is 500 ms; if it took longer than two seconds, the sleep drops to
                // 10 ms.
                long sleep = timeStamp - System.currentTimeMillis();
                if (sleep < 10) sleep = 10; // Pause Min Time
                Thread.sleep(sleep);
                splash.close();
            } catch (InterruptedException e) {
                LOG.warning(e.getMessage());
            }//catch
        } else LOG.info("Splash Screen is null");

        // Closing the window ends the JVM.
        syncFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        syncFrame.setVisible(true);
        syncFrame.setButtonFocus();
    }//main()
    
    public static int getUsedMemory() {
        int mb = 1024*1024;
        // Used heap is total allocated minus free, truncated to whole megabytes. Heap not yet
        // claimed up to maxMemory is not counted.
        return (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/ mb);
    }//getUsedMemory()
}//Main
