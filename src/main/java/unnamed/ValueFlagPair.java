/*
 * Immutable pair of a string key and a boolean flag with value equality: two pairs are equal when
 * the flags match and the keys are equal or both null.
 */
package unnamed;

public final class ValueFlagPair {
    public final String key;
    public final boolean flag;

    ValueFlagPair(String key, boolean flag) {
        this.key = key;
        this.flag = flag;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        ValueFlagPair valueFlagPair = (ValueFlagPair) other;
        if (this.flag != valueFlagPair.flag) {
            return false;
        }
        return this.key != null ? this.key.equals(valueFlagPair.key) : valueFlagPair.key == null;
    }

    public final int hashCode() {
        // A null key contributes 0; key "a" (hash 97) with flag true gives 31*97+1 = 3008.
        return (31 * (this.key != null ? this.key.hashCode() : 0)) + (this.flag ? 1 : 0);
    }
}
