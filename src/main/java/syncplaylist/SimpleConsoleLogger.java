/*
 * Hands out a java.util.logging Logger named after the class that calls getLogger, detached from
 * the parent handlers and optionally given a console handler with a compact format. The format
 * prints the short class name and level before the message. For records that carry an exception,
 * it adds the exception and then its stack frames, one per line.
 */
package syncplaylist;

import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class SimpleConsoleLogger {
    
    public static Logger getLogger(boolean state) {
        // In a fresh exception's stack, this method is at index 0 and its caller at index 1, so
        // ste[1] names the calling class.
        StackTraceElement [] ste = new Exception().getStackTrace();
        String callerClassName = "Unknown";
        if (ste.length > 1) {
            callerClassName = ste[1].getClassName();
        }//if
        // Logger.getLogger returns the same instance for the same name. Each call with state true
        // therefore adds one more ConsoleHandler, and a record is printed once per handler.
        Logger log = Logger.getLogger(callerClassName);
        // Without parent handlers the root handler does not print records a second time, and when
        // state is false nothing is printed.
        log.setUseParentHandlers(false); //Remove Default Handler
        if (state) {
            // ConsoleHandler writes to System.err as it is when the handler is created. Handlers
            // made after LogSummary redirects the stream also feed the log file.
            ConsoleHandler handler = new ConsoleHandler();
            handler.setFormatter(new LogFormatter());
            log.addHandler(handler);
        }//if
        return log;
    }//getLogger()

    private static class LogFormatter extends SimpleFormatter {
        @Override
        public String format(LogRecord record) {
            Throwable e = record.getThrown();
            if (e != null) {
                String cl = record.getLoggerName();
                int i = cl.lastIndexOf(".");
                // Keeps only the simple class name, so syncplaylist.Main becomes Main. The i > 0
                // test leaves a name without a dot unchanged.
                if (i > 0) cl = cl.substring(i + 1, cl.length());
                StringBuilder builder = new StringBuilder();
                builder.append(cl);
                builder.append("-");
                builder.append(record.getLevel());
                builder.append(": ");
                builder.append("Exception: ");
                // Parameters are not substituted on this branch; the message appears as given.
                builder.append(record.getMessage());
                builder.append("\n");
                builder.append(e.toString());
                StackTraceElement[] elements = e.getStackTrace();
                for (StackTraceElement t : elements) {
                    builder.append("\n");
                    builder.append(t.toString());
                }
                builder.append("\n");
                return builder.toString();
            } else {
                String cl = record.getLoggerName();
                int i = cl.lastIndexOf(".");
                if (i > 0) cl = cl.substring(i + 1, cl.length());
                StringBuilder builder = new StringBuilder();
                builder.append(cl);
                builder.append("-");
                builder.append(record.getLevel());
                builder.append(": ");
                Object[] parameters = record.getParameters();
                String msg = record.getMessage();
                if (parameters != null){
                    for (int k = 0; k < parameters.length; k++) {
                        // Fills {0}, {1} and so on by plain text replacement; no other
                        // MessageFormat syntax is handled. With message "Copied {0}" and parameter
                        // 5, the output is "Copied 5".
                        msg = msg.replace("{" + k + "}", parameters[k].toString());
                    }
                }
                builder.append(msg);
                builder.append("\n");
                return builder.toString();
            }
        }
    }
}//SimpleConsoleLogger
