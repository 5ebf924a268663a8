// Stand-in for the maker's stable library (com.fr.stable.bridge.event.StableFactoryCustomer): written from this project's callers.
package com.fr.stable.bridge.event;

import com.fr.stable.bridge.container.ResourceType;

/** Told when the registered resources of a type change. */
public interface StableFactoryCustomer {

    void resourceUpdated(ResourceType type);
}
