/*
 * Holds a title, a key and a note, all starting empty. Identity rests on the key alone, so two
 * triples with the same key but different titles are equal and hash alike.
 */
package unnamed;

public final class StringTriple {
    public String title = "";
    public String key = "";
    public String note = "";

    private void copyFrom(StringTriple t) {
        title = t.title;
        note = t.note;
        key = t.key;
    }

    private StringTriple(StringTriple t) {
        title = t.title;
        note = t.note;
        key = t.key;
    }

    public StringTriple() {
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof StringTriple) {
            StringTriple st = (StringTriple) object;
            return (st.key.equals(key));
        }
        // A plain String equals this triple when it matches the key.
        if (object instanceof String) {
            String s = (String) object;
            return s.equals(key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
