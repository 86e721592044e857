package unnamed;

public final class Fonts extends LayerRegistry {
   private static Font primaryRenderer = new Font();
   private static Font secondaryRenderer = new Font();

   public static Font getPrimaryRenderer() {
      return primaryRenderer;
   }

   public static Font getSecondaryRenderer() {
      return secondaryRenderer;
   }
}
