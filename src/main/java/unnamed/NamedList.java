/*
 * A name with a raw List of entries that starts as an empty ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class NamedList {
    public String name;
    public List entries = new ArrayList();
}
