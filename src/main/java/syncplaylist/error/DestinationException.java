/*
 * An IOException subtype, built with or without a message, that catch clauses can tell apart.
 */
package syncplaylist.error;

import java.io.IOException;

public class DestinationException extends IOException {
    public DestinationException() {
        super();
    }
    public DestinationException(String gripe) {
        super(gripe);
    }
}
