/*
 * Holds a fixed-capacity stack of reusable objects: release pushes an item into the array and
 * acquire pops the most recently released one. A hash-code index alongside the array refuses an
 * item whose hash code is already pooled. Null items may be pooled and are found by scanning the
 * array instead.
 */
package app.media3;

import android.util.SparseArray;

import com.alvaza.utils.Log;

public abstract class ObjectPool {
   /**
    * Slots 0 to size - 1 hold pooled items, and slots from size upward are null.
    */
   private final Object[] items;
   // Pooled items keyed by hash code, used to detect duplicates
   private final SparseArray indexMap;
   private int size;

   /**
    * A capacity of zero or below throws instead of making a pool that could never hold anything.
    */
   public ObjectPool(int maxPoolSize) {
      if (maxPoolSize > 0) {
         this.items = new Object[maxPoolSize];
         this.indexMap = new SparseArray();
      } else {
         throw new IllegalArgumentException("The max pool size must be > 0");
      }
   }

   /**
    * A null item is looked for by scanning the occupied slots. Any other item is looked up by hash
    * code, so a distinct object with an equal hash code counts as already present.
    */
   private boolean containsItem(Object item) {
      boolean found = true;
      if (item == null) {
         for(int i = 0; i < this.size; ++i) {
            if (this.items[i] == null) {
               return true;
            }
         }

         return false;
      } else if (this.indexMap.get(item.hashCode()) != null) {
         return found;
      } else {
         return false;
      }
   }

   /**
    * Clears the popped slot and its index entry so the pool keeps no reference. An empty pool
    * returns null, just as a pooled null does.
    */
   public Object acquire() {
      int count = this.size;
      if (count > 0) {
         int last = count - 1;
         Object[] pooled = this.items;
         Object item = pooled[last];
         pooled[last] = null;
         this.size = last;
         if (item != null) {
            this.indexMap.remove(item.hashCode());
         }

         return item;
      } else {
         return null;
      }
   }

   /**
    * Returns false without storing when the item counts as already pooled (which is logged) or the
    * pool is full. Example: with capacity 2 and two items held, a third release returns false.
    */
   public boolean release(Object item) {
      if (this.containsItem(item)) {
         Log.e("AlvaZa", "Already in the pool!");
         return false;
      } else {
         int count = this.size;
         Object[] pooled = this.items;
         boolean added;
         if (count < pooled.length) {
            pooled[count] = item;
            this.size = count + 1;
            if (item != null) {
               this.indexMap.put(item.hashCode(), item);
            }

            added = true;
         } else {
            added = false;
         }

         return added;
      }
   }
}
