// Stand-in for the maker's stable library (com.fr.stable.bridge.event.StableCustomerRegister): written from this project's callers.
package com.fr.stable.bridge.event;

import com.fr.stable.bridge.container.ResourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The customers of resource changes, by resource type. */
public class StableCustomerRegister {

    private static final StableCustomerRegister INSTANCE = new StableCustomerRegister();

    private final Map<ResourceType, List<StableFactoryCustomer>> customers = new ConcurrentHashMap<ResourceType, List<StableFactoryCustomer>>();

    public static StableCustomerRegister getInstance() {
        return INSTANCE;
    }

    public void add(StableFactoryCustomer customer, ResourceType[] types) {
        if (customer == null || types == null) {
            return;
        }
        for (ResourceType type : types) {
            List<StableFactoryCustomer> list = customers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<StableFactoryCustomer>();
                customers.put(type, list);
            }
            if (!list.contains(customer)) {
                list.add(customer);
            }
        }
    }

    public void remove(StableFactoryCustomer customer) {
        for (List<StableFactoryCustomer> list : customers.values()) {
            list.remove(customer);
        }
    }

    /** Tells every customer of the type. */
    public void fire(ResourceType type) {
        List<StableFactoryCustomer> list = customers.get(type);
        if (list == null) {
            return;
        }
        for (StableFactoryCustomer c : new ArrayList<StableFactoryCustomer>(list)) {
            c.resourceUpdated(type);
        }
    }
}
