/*
 * Creates two shared TextRenderer instances when the class loads; the static getters return those
 * same instances, which this class never reassigns.
 */
package unnamed;

public final class RendererRegistry extends GameContext {
   private static TextRenderer primaryRenderer = new TextRenderer();
   private static TextRenderer secondaryRenderer = new TextRenderer();

   public static TextRenderer getPrimaryRenderer() {
      return primaryRenderer;
   }

   public static TextRenderer getSecondaryRenderer() {
      return secondaryRenderer;
   }
}
