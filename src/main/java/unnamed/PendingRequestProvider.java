/*
 * Single-method source of a ValueFlagPair for its callers.
 */
package unnamed;

public interface PendingRequestProvider
{
	ValueFlagPair getValueFlagPair();
}
