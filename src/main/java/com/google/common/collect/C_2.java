/*
 * Presents a head value and a non-null array as one fixed-size random-access list without copying
 * the array: index 0 is the head and index i is tail[i - 1].
 */
package com.google.common.collect;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

// Read-only list of one element followed by the elements of an array.
public final class C_2 extends AbstractList implements Serializable, RandomAccess {

   public final Object a;

   public final Object[] b;

   public C_2(Object head, Object[] tail) {
      this.a = head;
      // rejects a null array
      tail.getClass();
      this.b = tail;
   }

   public Object get(int index) {
      Preconditions.checkElementIndex(index, size());
      return index == 0 ? a : b[index - 1];
   }

   public int size() {
      // The size is summed as a long, so a tail of Integer.MAX_VALUE elements clamps to
      // Integer.MAX_VALUE instead of wrapping negative; a tail of 3 elements gives 4.
      long size = 1L + b.length;
      if (size > 2147483647L) {
         return Integer.MAX_VALUE;
      } else if (size < -2147483648L) {
         return Integer.MIN_VALUE;
      } else {
         return (int) size;
      }
   }

}
