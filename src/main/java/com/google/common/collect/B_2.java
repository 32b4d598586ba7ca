/*
 * Compares two iterables element by element: it walks both iterators in step and compares each
 * pair with the element ordering a, and the first nonzero result decides. When one iterable runs
 * out first, the shorter one is smaller. Equality and hash depend only on a.
 */
package com.google.common.collect;

import java.io.Serializable;
import java.util.Iterator;

// Orders iterables element by element with the ordering a; a shorter prefix comes first.
public final class B_2 extends Ordering implements Serializable {
   public final Ordering a;

   public B_2(final Ordering a) {
      super();
      this.a = a;
   }

   public final int compare(final Object leftObject, final Object rightObject) {
      final Iterator left = ((Iterable) leftObject).iterator();
      final Iterator right = ((Iterable) rightObject).iterator();

      // Example: [1, 2] against [1, 2, 3] matches twice, then left runs out while right still has
      // an element, so the final return gives -1; [1, 3] against [1, 2] returns a's result for 3
      // versus 2.
      while (left.hasNext()) {
         if (!right.hasNext()) {
            return 1;
         }

         final Object leftElement = left.next();
         final Object rightElement = right.next();
         final int result = this.a.compare(leftElement, rightElement);
         if (result != 0) {
            return result;
         }
      }

      return right.hasNext() ? -1 : 0;
   }

   public final boolean equals(final Object object) {
      if (object == this) {
         return true;
      } else if (object instanceof B_2) {
         B_2 other = (B_2) object;
         return this.a.equals(other.a);
      } else {
         return false;
      }
   }

   public final int hashCode() {
      return this.a.hashCode() ^ 0x7BB78CF5;
   }

   public final String toString() {
      String ordering = String.valueOf(this.a);
      return ordering + ".lexicographical()";
   }
}
