/*
 * Keeps up to ten GameCallback listeners in a fixed array, in the order they were added.
 */
package unnamed;

public final class ListenerRegistry {
   private int count = 0;
   private GameCallback[] listeners;

   public ListenerRegistry() {
      this.listeners = new GameCallback[10];
   }

   public final void addListener(GameCallback listener) {
      if (this.count >= 10) {
         throw new RuntimeException("MessageSystem : Maximum listeners number reached!");
      } else {
         // Duplicates are found by identity, so adding the same instance twice throws.
         for(int i = 0; i < this.count; ++i) {
            if (this.listeners[i] == listener) {
               throw new RuntimeException("MessageSystem : Listener has been already added!");
            }
         }

         this.listeners[this.count] = listener;
         ++this.count;
      }
   }
}
