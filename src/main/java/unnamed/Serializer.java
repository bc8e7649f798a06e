/*
 * Converts one event object into bytes, throwing IOException when it cannot.
 */
package unnamed;

import java.io.IOException;

public interface Serializer {
    byte[] toBytes(Object event) throws IOException;
}
