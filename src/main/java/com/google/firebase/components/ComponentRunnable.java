/*
 * A deferred action chosen by kind: 0 sets second into first as an OptionalProvider, and any other
 * value adds second to first as a LazySet.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class ComponentRunnable implements Runnable {
    public final int kind;
    public final Provider first;
    public final Provider second;

    public ComponentRunnable(Provider providerInfo, Provider providerInfo2, int i) {
        this.kind = i;
        this.first = providerInfo;
        this.second = providerInfo2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each branch casts first, so a first of the wrong type fails with ClassCastException when
        // run, not when constructed.
        switch (this.kind) {
            case 0:
                ((OptionalProvider) this.first).set(this.second);
                return;
            default:
                ((LazySet) this.first).add(this.second);
                return;
        }
    }
}
