/*
 * Three private static booleans; only the second starts out true.
 */
package unnamed;

public final class FeatureFlags {

    private static boolean firstFlag;
    private static boolean secondFlag = true;
    private static boolean thirdFlag;

}
