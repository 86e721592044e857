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
     * @param keyStates the key states, as GameCanvas.getKeyStates() gives them.
     */
    void onTick(int keyStates);

    /**
     * Called when a key is pressed.
     *
     * @param keyCode the J2ME key code.
     */
    void onKey(int keyCode);
}
