/*
 * Callback that reports an error as an int type plus text for the user, or a general failure.
 */
package unnamed;

public interface ErrorCallback {
	void onError(int type, String userInformation);
	void onFailure();

}
