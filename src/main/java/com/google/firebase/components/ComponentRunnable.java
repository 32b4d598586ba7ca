package com.google.firebase.components;

import inject.ProviderInfo;

public final class ComponentRunnable implements Runnable {
    public final int kind;
    public final ProviderInfo first;
    public final ProviderInfo second;

    public ComponentRunnable(ProviderInfo providerInfo, ProviderInfo providerInfo2, int i) {
        this.kind = i;
        this.first = providerInfo;
        this.second = providerInfo2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 delivers second into an OptionalProvider and any other kind adds it to a LazySet.
        // first must be the matching type, or the cast throws.
        switch (this.kind) {
            case 0:
                ComponentRuntime.deliverToOptional((OptionalProvider) this.first, this.second);
                return;
            default:
                ComponentRuntime.addToLazySet((LazySet) this.first, this.second);
                return;
        }
    }
}
