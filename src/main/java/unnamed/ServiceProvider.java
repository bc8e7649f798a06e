package unnamed;

/**
 * Gives access to a SessionManager instance.
 */
public interface ServiceProvider {
   SessionManager getService();
}
