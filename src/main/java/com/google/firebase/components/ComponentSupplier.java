/*
 * Defers one registrar lookup until get() is called. kind picks the call: 0 and 1 pass argument as
 * a ComponentRegistrar to two provide methods, and other values pass it as a String to
 * ComponentDiscovery.loadRegistrar.
 */
package com.google.firebase.components;

import inject.ProviderInfo;

public final class ComponentSupplier implements ProviderInfo {
    public final int kind;
    public final Object argument;

    public ComponentSupplier(int i, Object obj) {
        this.kind = i;
        this.argument = obj;
    }

    @Override // inject.ProviderInfo
    public final Object get() {
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                return ComponentDiscovery.loadRegistrar((String) this.argument);
            }
            return ComponentRuntime.Builder.provideAddedRegistrar((ComponentRegistrar) this.argument);
        }
        return ComponentRuntime.provideRegistrar((ComponentRegistrar) this.argument);
    }
}
