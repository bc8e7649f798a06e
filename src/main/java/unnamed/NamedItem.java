/*
 * Pairs an id with a name; toString returns the name alone, or null if it is unset.
 */
package unnamed;

public final class NamedItem {
    public String id;
    public String name;

    @Override
    public final String toString() {
        return name;
    }
}
