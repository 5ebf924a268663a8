// Stand-in for the maker's configuration library: a configuration object kept once per class
// (see ConfigContext), whose settings live under its name space.
package com.fr.config;

import com.fr.config.utils.UniqueKey;

public abstract class Configuration extends UniqueKey {

    public abstract String getNameSpace();
}
