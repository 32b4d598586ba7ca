/*
 * Serves two callback roles: handle forwards each provider to OptionalProvider.acceptProvider, and
 * processRegistrar returns the component list that the registrar reports, unchanged.
 */
package com.google.firebase.components;

import inject.ProviderInfo;
import inject.PlaybackPreparedListener;

import java.util.List;

public final class ComponentRegistrarHandler implements PlaybackPreparedListener, ComponentRegistrarProcessor {
    @Override // inject.PlaybackPreparedListener
    public void handle(ProviderInfo provider) {
        OptionalProvider.acceptProvider(provider);
    }

    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar registrar) {
        return registrar.getComponents();
    }
}
