/*
 * Walks an int progression from first towards last by step, handing out primitive ints. The
 * constructor decides up front whether the progression is empty; nextInt then advances until it
 * returns the element equal to finalElement.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
   private final int finalElement;
   private boolean hasNextValue;
   private final int step;
   private int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.finalElement = last;
      // true when the progression holds no elements
      boolean hasNext;
      if (step > 0) {
         hasNext = first > last;
      } else {
         hasNext = first < last;
      }

      this.hasNextValue = !hasNext;
      // For an empty progression, next starts at last, so the first nextInt call throws
      // NoSuchElementException.
      int next = this.hasNextValue ? first : last;

      this.next = next;
   }

   @Override
   public boolean hasNext() {
      return this.hasNextValue;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      int last = this.finalElement;
     
       // Reaching last ends iteration; last must be reachable from first by step, or next runs
       // past it. For example, 1, 3, step 1 yields 1, 2, 3.
       if (value == last) {
         if (!this.hasNextValue) {
            throw new NoSuchElementException();
         }

         this.hasNextValue = false;
      } else {
         this.next += this.step;
      }

      return value;
   }
}
