package unnamed;

/**
 * Lifecycle of a screen layer.
 */
public interface ScreenLifecycle
{
    /**
     * Called when this screen becomes active.
     *
     * @param payload data passed with the activation command
     */
    void enter(Object payload);

    /** Called when this screen is left. */
    void exit();

    /**
     * Per-tick update.
     *
     * @param dtMs delta time in milliseconds
     */
    void update(int dtMs);
}
