/*
 * Base for immutable hash sets. fromArray removes duplicates through an open-addressing table
 * sized by chooseTableSize and returns a singleton or a table-backed set, while copyOf reuses an
 * existing instance where allowed. Subclasses supply iteration, SetOperations does equality and
 * hashing, and the list view is built once and kept in cachedAsList.
 */
package com.google.common.collect;

import sets.SetOperations;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

public abstract class ImmutableSetBase extends ImmutableCollection implements Set {
    public static final int ZERO;
    public transient ImmutableList cachedAsList;

    static {
        ZERO = 0;
    }

    // Smallest power-of-two table size that keeps the load factor below 0.7, capped at 2^30.
    public static int chooseTableSize(int setSize) {
        int max = Math.max(setSize, 2);
        // 751619276 is 0.7 × 2^30 rounded down; above it only the 2^30 cap is left, and 2^30 or
        // more is refused.
        if (max >= 751619276) {
            if (max >= 1073741824) {
                throw new IllegalArgumentException("collection too large");
            }
            return 1073741824;
        }
        // Doubles from twice the highest power of two below max until 0.7 of the size reaches max:
        // 5 gives 8 (8 × 0.7 = 5.6), 6 gives 16, and 0 to 2 give 4.
        int highestOneBit = Integer.highestOneBit(max - 1) << 1;
        while (highestOneBit * 0.7d < max) {
            highestOneBit <<= 1;
        }
        return highestOneBit;
    }

    /**
     * Reads the first n entries and rewrites elements in place, packing distinct ones to the front
     * in first-seen order and nulling the rest.
     */
    public static ImmutableSetBase fromArray(int n, Object... elements) {
        if (n == 0) {
            return RegularImmutableSet.EMPTY;
        }
        if (n == 1) {
            Object only = elements[0];
            Objects.requireNonNull(only);
            return new SingletonImmutableSet(only);
        }
        int tableSize = chooseTableSize(n);
        Object[] table = new Object[tableSize];
        int mask = tableSize - 1;
        int uniqueCount = 0;
        int hashSum = 0;
        for (int i = 0; i < n; i++) {
            Object element = elements[i];
            if (element == null) {
                throw new NullPointerException("at index " + i);
            }
            int hashCode = element.hashCode();
            int probe = com.bumptech.glide.HashMixer.mix(hashCode);
            while (true) {
                // Linear probing: a slot holding an unequal element moves the probe one on,
                // wrapped by mask; an equal one marks a duplicate, which is skipped.
                int slot = probe & mask;
                Object existing = table[slot];
                if (existing != null) {
                    if (existing.equals(element)) {
                        break;
                    }
                    probe++;
                } else {
                    elements[uniqueCount] = element;
                    table[slot] = element;
                    // The raw hashCode is summed, not the mixed probe, which gives the usual set
                    // hash code; int overflow wraps.
                    hashSum += hashCode;
                    uniqueCount++;
                    break;
                }
            }
        }
        Arrays.fill(elements, uniqueCount, n, (Object) null);
        if (uniqueCount == 1) {
            Object first = elements[0];
            Objects.requireNonNull(first);
            return new SingletonImmutableSet(first);
        } else if (chooseTableSize(uniqueCount) < (tableSize / 2) * 1) {
            return fromArray(uniqueCount, elements);
        } else {
            int length = elements.length;
            // The packed array is trimmed only when under three quarters full: with length 8, 5
            // elements are copied out, while 6 or more keep it.
            return new RegularImmutableSet(hashSum, mask, uniqueCount, uniqueCount < (length >> 1) + (length >> 2) ? Arrays.copyOf(elements, uniqueCount) : elements, table);
        }
    }

    public static ImmutableSetBase copyOf(Collection collection) {
        if ((collection instanceof ImmutableSetBase) && !(collection instanceof SortedSet)) {
            ImmutableSetBase immutableSetBase = (ImmutableSetBase) collection;
            if (!immutableSetBase.isPartialView()) {
                return immutableSetBase;
            }
        }
        Object[] array = collection.toArray();
        return fromArray(array.length, array);
    }

    @Override // com.google.common.collect.ImmutableCollection
    public ImmutableList asList() {
        ImmutableList list = this.cachedAsList;
        if (list == null) {
            ImmutableList createAsList = createAsList();
            this.cachedAsList = createAsList;
            return createAsList;
        }
        return list;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal sets have equal hash codes, so two RegularImmutableSet instances whose codes
        // differ are rejected before their elements are compared.
        if (o instanceof ImmutableSetBase && this instanceof RegularImmutableSet && o instanceof RegularImmutableSet && hashCode() != o.hashCode()) {
            return false;
        }
        return SetOperations.setEquals(this, o);
    }

    @Override // java.util.Collection, java.util.Set
    public int hashCode() {
        return SetOperations.setHashCode(this);
    }

    public ImmutableList createAsList() {
        Object[] array = toArray(ImmutableCollection.EMPTY_ARRAY);
        ImmutableListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        return ImmutableList.ofArray(array.length, array);
    }

    @Override // java.util.Collection, java.util.Set
    public abstract UnmodifiableIterator iterator();
}
