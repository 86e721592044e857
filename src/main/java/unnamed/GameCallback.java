package unnamed;

/**
 * Marker for the objects handed to the listener registry (the game itself).
 */
public interface GameCallback {
}
