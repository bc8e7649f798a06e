package unnamed;

/**
 * Gives access to a ClientController instance.
 */
public interface ServiceProvider {
   ClientController getService();
}
