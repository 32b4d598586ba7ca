package com.google.common.collect;

import java.util.NoSuchElementException;

// Iterator that returns a single element once.
public final class A_2 extends UnmodifiableIterator {
   // the only element
   public final Object d;
   // whether the element was already returned
   public boolean b;

   public A_2(final Object d) {
      super();
      this.d = d;
   }

   public final boolean hasNext() {
      return !this.b;
   }

   /**
    * b is set before the element is returned, so every later call throws instead of returning d
    * again.
    */
   public final Object next() {
      if (this.b) {
         throw new NoSuchElementException();
      } else {
         this.b = true;
         return this.d;
      }
   }
}
