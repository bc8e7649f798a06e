package unnamed;

public final class ValueFlagPair {
    public final String key;
    public final boolean flag;

    ValueFlagPair(String str, boolean flag2) {
        this.key = str;
        this.flag = flag2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ValueFlagPair valueFlagPair = (ValueFlagPair) obj;
        if (this.flag != valueFlagPair.flag) {
            return false;
        }
        return this.key != null ? this.key.equals(valueFlagPair.key) : valueFlagPair.key == null;
    }

    public final int hashCode() {
        return (31 * (this.key != null ? this.key.hashCode() : 0)) + (this.flag ? 1 : 0);
    }
}
