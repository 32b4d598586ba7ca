/*
 * Lazily passes on only those elements of unfiltered that satisfy predicate, searching one step
 * ahead. hasNext finds and caches the next match in nextElement; next returns it, clears the cache
 * and sets state back to its starting value of 2.
 */
package com.google.common.collect;

import base.Predicate;
import enums.EnumOrdinals;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator extends UnmodifiableIterator {
    public Object nextElement;
    public final Predicate predicate;
    public int state = 2;
    public final Iterator unfiltered;

    public FilteringIterator(Iterator it, Predicate predicate) {
        super(0);
        this.unfiltered = it;
        this.predicate = predicate;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        Object next;
        int current = this.state;
        if (current == 4) {
            throw new IllegalStateException();
        }
        int ordinal = EnumOrdinals.ordinal(current);
        if (ordinal == 0) {
            return true;
        }
        if (ordinal == 2) {
            return false;
        }
        // state is 4 while the predicate runs, so if the predicate throws or calls hasNext again,
        // later calls fail with IllegalStateException instead of resuming a broken search.
        this.state = 4;
        do {
            Iterator it = this.unfiltered;
            if (!it.hasNext()) {
                // Running out stores state 3 and a null nextElement, so false is returned.
                this.state = 3;
                next = null;
                break;
            }
            next = it.next();
        } while (!this.predicate.apply(next));
        this.nextElement = next;
        if (this.state != 3) {
            this.state = 1;
            return true;
        }
        return false;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 2;
        Object obj = this.nextElement;
        this.nextElement = null;
        return obj;
    }
}
