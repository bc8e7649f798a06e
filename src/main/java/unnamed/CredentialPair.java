/*
 * Keeps two values packed as one comma-joined credentials string and unpacks them on demand. The
 * getters split the string once and cache each piece in a transient field, and setParts writes
 * both caches and rebuilds the joined string together. A display name is stored beside it and is
 * read back as an empty string when unset.
 */
package unnamed;

import java.util.Vector;
import se.evvitor.sttmobile.util.StringUtil;

public final class CredentialPair {
    private String credentials = null;
    public String displayName = null;
    /**
     * Null means not yet split. Inside this class only setParts writes credentials, and it sets
     * both caches at the same time, so the cached pieces stay in step with the string.
     */
    private transient String firstPart = null;
    private transient String secondPart = null;

    private String getFirstPart() {
        if (firstPart == null) {
            if (credentials != null && credentials.length() > 0) {
                String[] split = StringUtil.split(credentials, ',');
                if (split.length > 0) {
                    firstPart = split[0];
                } else {
                    firstPart = "";
                }
            } else {
                firstPart = "";
            }
        }
        return firstPart;
    }

    private String getSecondPart() {
        if (secondPart == null) {
            if (credentials != null && credentials.length() > 0) {
                String[] split = StringUtil.split(credentials, ',');
                // This gives the second piece of the split. It gives "" when the split has fewer
                // than two pieces, or when credentials is null or empty.
                if (split.length > 1) {
                    secondPart = split[1];
                } else {
                    secondPart = "";
                }
            } else {
                secondPart = "";
            }
        }
        return secondPart;
    }

    private void setParts(String firstPart, String secondPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        Vector vector = new Vector();
        vector.addElement(firstPart);
        vector.addElement(secondPart);
        credentials = StringUtil.join(vector, ",");
    }

    public final String getDisplayName() {
        if (displayName == null) {
            displayName = "";
        }
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
