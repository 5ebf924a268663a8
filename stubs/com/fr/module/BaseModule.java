// Stand-in for the maker's module framework (plain host stand-in): a module started by class name.
// start() hands the services and weblet creators the module offers to the host, which collects them.
package com.fr.module;

import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

public abstract class BaseModule {

    public void start() {
        ModuleContext.collect(this, service4Register(), webletCreator4Register());
    }

    public void stop() {
    }

    public Service[] service4Register() {
        return new Service[0];
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    public String[] getFiles4WebClient() {
        return new String[0];
    }

    public String[] getCssFiles4WebClient() {
        return new String[0];
    }
}
