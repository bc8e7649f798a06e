/*
 * BaseEntry subclass that only passes its string to the parent constructor.
 */
package unnamed;

public final class StringEntry extends BaseEntry {

    public StringEntry(final String string) {
        super(string);
    }

}
