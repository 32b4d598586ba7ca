/*
 * Iterates a segmented concurrent map by walking segments from the last to the first. In each
 * segment it visits the table from its highest slot down, and each slot's chain in order. The next
 * result is prepared ahead in w, so hasNext is a null test, and d moves w into x before preparing
 * the following one. remove deletes x's key from the map and needs a fresh next() before each
 * call.
 */
package com.google.common.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

// Walks the live entries of every segment of the map y; z selects keys (1), values (2) or entries.
public final class E_2 implements Iterator {
   public final int z;
   // index of the next slot in the current table
   public int b;
   // index of the next segment
   public int a;
   public MapMakerInternalMap.Segment d;
   public AtomicReferenceArray i;
   public MapMakerInternalMap.InternalEntry v;
   public MapMakerInternalMap.WriteThroughEntry w;
   public MapMakerInternalMap.WriteThroughEntry x;
   public final MapMakerInternalMap y;

   public E_2(final MapMakerInternalMap map, int mode) {
      this.z = mode;
      this.y = map;
      // Segments are read from the last index down; b = -1 makes the first a() call skip straight
      // to loading a segment.
      this.a = map.segments.length - 1;
      this.b = -1;
      this.a();
   }

   /**
    * Advances in order through the rest of the current chain, then the remaining slots of the
    * current table, then earlier segments until one yields an entry; w stays null once the map is
    * exhausted.
    */
   public final void a() {
      this.w = null;
      if (!this.e()) {
         if (!this.f()) {
            while(this.a >= 0) {
               MapMakerInternalMap.Segment[] segments = this.y.segments;
               int index = this.a--;
               this.d = segments[index];
               // Segments whose count is 0 are skipped without reading their table.
               if (this.d.count != 0) {
                  this.i = this.d.table;
                  this.b = this.i.length() - 1;
                  if (this.f()) {
                     return;
                  }
               }
            }
         }
      }
   }

   // Stores the entry as the next result when it still has a value; the segment's postReadCleanup() runs after every read.
   public final boolean b(final MapMakerInternalMap.InternalEntry entry) {
      MapMakerInternalMap currentMap = this.y;

      Object key;
      Object value;
      try {
         key = entry.getKey();
         // An entry whose key or value reads as null is skipped, so entries without a live key and
         // value are never returned.
         value = entry.getKey() == null ? null : entry.getValue();
         if (value != null) {
            this.w = currentMap.new WriteThroughEntry(key, value);
            return true;
         }
      } finally {
         this.d.postReadCleanup();
      }

      return false;
   }

   public final boolean e() {
      if (this.v != null) {
         MapMakerInternalMap.InternalEntry entry;
         // Starts from the successor of v, since v itself was already tested by the caller.
         for(entry = this.v; true; entry = this.v) {
            this.v = entry.getNext();
            if (this.v == null) {
               break;
            }

            if (this.b(this.v)) {
               return true;
            }
         }
      }

      return false;
   }

   public final boolean f() {
      MapMakerInternalMap.InternalEntry currentEntry;
      do {
         if (this.b < 0) {
            return false;
         }

         currentEntry = (MapMakerInternalMap.InternalEntry)this.i.get(this.b--);
         this.v = currentEntry;
      } while(currentEntry == null || !this.b(currentEntry) && !this.e());

      return true;
   }

   public final boolean hasNext() {
      return this.w != null;
   }

   public final MapMakerInternalMap.WriteThroughEntry d() {
      if (this.w == null) {
         throw new NoSuchElementException();
      } else {
         this.x = this.w;
         this.a();
         return this.x;
      }
   }

   public final Object c() {
      return this.d();
   }

   public final void remove() {
      if (this.x == null) {
         throw new IllegalStateException("no calls to next() since the last call to remove()");
      }
      // Removal goes through the map by key; clearing x makes a second remove without next()
      // throw.
      this.y.remove(this.x.getKey());
      this.x = null;
   }

   @Override
   public Object next() {
      switch (z) {
          case 1: return d().getKey();
          case 2: return d().getValue();
          default: return this.c();
      }
   }

}
