/*
 * Wraps an iterator so each element goes through function before the caller sees it; the parent
 * class drives the iteration and this class adds only the mapping.
 */
package com.google.common.collect;

import com.google.common.base.Function;

import java.util.Iterator;

public final class TransformingIterator extends TransformedIterator {
    public final Function function;

    public TransformingIterator(Iterator it, Function function) {
        super(it);
        this.function = function;
    }

    @Override // com.google.common.collect.TransformedIterator
    public final Object transform(Object obj) {
        return this.function.apply(obj);
    }
}
