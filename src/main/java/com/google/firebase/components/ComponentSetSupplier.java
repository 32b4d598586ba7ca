/*
 * Supplies an empty default chosen by kind: OptionalProvider.emptyValue() for 0, and the shared
 * immutable Collections.EMPTY_SET for any other value.
 */
package com.google.firebase.components;

import inject.ProviderInfo;

import java.util.Collections;

public final class ComponentSetSupplier implements ProviderInfo {
    public final int kind;

    public ComponentSetSupplier(int i) {
        this.kind = i;
    }

    @Override // inject.ProviderInfo
    public final Object get() {
        if (this.kind != 0) {
            return Collections.EMPTY_SET;
        }
        return OptionalProvider.emptyValue();
    }
}
