// Stand-in for the maker's general library: starts a module by class name on the module host
// (com.fr.module.ModuleContext).
package com.fr.general;

import com.fr.module.BaseModule;

public class ModuleContext {

    public static BaseModule startModule(String className) {
        return com.fr.module.ModuleContext.startModule(className);
    }
}
