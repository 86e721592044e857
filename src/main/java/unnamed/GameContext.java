/*
 * Holds one shared LayerSystem and one ListenerRegistry as static singletons, created when the
 * class is loaded.
 */
package unnamed;

public class GameContext {

    private static LayerSystem layerSystem = new LayerSystem();
    private static ListenerRegistry navigator = new ListenerRegistry();

    public static LayerSystem getLayerSystem()
    {
        return layerSystem;
    }

    public static ListenerRegistry getNavigator()
    {
        return navigator;
    }


}
