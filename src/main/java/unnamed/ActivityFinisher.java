package unnamed;

/**
 * Finishes the activity that its implementation holds.
 */
public interface ActivityFinisher {
    void finish();
}
