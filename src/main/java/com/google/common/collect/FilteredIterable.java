/*
 * A lazy view of source that keeps only elements passing predicate; each iterator() call starts a
 * fresh filtered pass over source.
 */
package com.google.common.collect;

import com.google.common.base.Predicate;

import java.util.Iterator;

public final class FilteredIterable extends FluentIterable {
    public final Predicate predicate;
    public final Iterable source;

    public FilteredIterable(Iterable iterable, Predicate predicate) {
        this.source = iterable;
        this.predicate = predicate;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        Iterator it = this.source.iterator();
        // Calling getClass() on each value throws NullPointerException here if source's iterator
        // or the predicate is null, before any filtering starts.
        it.getClass();
        Predicate predicate = this.predicate;
        predicate.getClass();
        return Iterators.filter(it, predicate);
    }
}
