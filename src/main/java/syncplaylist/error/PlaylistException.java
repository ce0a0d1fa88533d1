/*
 * An IOException subtype that requires a message, plus a helper that prefixes any throwable's
 * message with its first stack frame outside the java or javax packages.
 */
package syncplaylist.error;

import java.io.IOException;

public class PlaylistException extends IOException {
    public PlaylistException(String gripe) {
        super(gripe);
    }
    public static String getRootMessage(Throwable e) {
        StackTraceElement[] elements = e.getStackTrace();
        StackTraceElement location = null;
        int i = 0;
        while (location == null && i < elements.length) {     
            String cn = elements[i].getClassName();
            if(cn.toLowerCase().startsWith("java"))  {    
                i++;
            } else {
                location = elements[i];
            }            
        }
        StringBuilder builder = new StringBuilder();
        if(location != null) {
            builder.append(location.getClassName());
            builder.append(" At Line: ");
            builder.append(location.getLineNumber());
            builder.append(" - Message: ");
        }
        builder.append(e.getMessage());
        return builder.toString();
    }
}
