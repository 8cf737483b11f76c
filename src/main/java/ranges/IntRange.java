/*
 * Models a closed int range with step 1 on top of Kotlin's IntProgression. Membership, emptiness,
 * equality and hashing all use first and last. Every empty range counts as equal to every other,
 * and they share the hash -1. The companion object exposes a shared empty instance, 1..0.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
   public static final IntRange.Companion Companion = new IntRange.Companion(null);
   private static final IntRange EMPTY = new IntRange(1, 0);
   
   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }
   
   public Integer getStart() {
      return this.getFirst();
   }
   
   public Integer getEndInclusive() {
      return this.getLast();
   }
   
   public boolean contains(int value) {
      return this.getFirst() <= value && value <= this.getLast();
   }
   
   @Override
   public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }
   
   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         // Two empty ranges compare equal even with different bounds, for example 5..2 and 1..0.
         return this.isEmpty() && ((IntRange)other).isEmpty() || this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast();
      } else {
         return false;
      }
   }
   
   @Override
   public int hashCode() {
      // For a non-empty range the hash is 31 * first + last, so 2..5 gives 67; -1 keeps empty
      // ranges consistent with equals.
      return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
   }
   
   @Override
   public String toString() {
      // Empty ranges still print their bounds, for example "1..0".
      return this.getFirst() + ".." + this.getLast();
   }
   
   public static final IntRange getEMPTY() {
      return EMPTY;
   }
   
   public static final class Companion {
      private Companion() {
      }

      public final IntRange getEmpty() {
         return IntRange.getEMPTY();
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
