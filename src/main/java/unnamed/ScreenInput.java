package unnamed;

/**
 * Input side of a screen layer.
 */
public interface ScreenInput {

    /**
     * Called when this input layer becomes active.
     *
     * @param payload data passed with the activation command.
     */
    void onShow(Object payload);

    /** Called when this layer is deactivated. */
    void onHide();

    /**
     * Called once per tick.
     *
     * @param deltaMs delta time in milliseconds.
     */
    void onTick(int deltaMs);

    /**
     * Called when a key is pressed.
     *
     * @param keyCode the J2ME key code.
     */
    void onKey(int keyCode);
}
