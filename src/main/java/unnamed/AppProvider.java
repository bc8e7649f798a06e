/*
 * Lets any implementer hand out the application's shared SessionManager.
 */
package unnamed;

public interface AppProvider {
	public SessionManager getApp();

}
