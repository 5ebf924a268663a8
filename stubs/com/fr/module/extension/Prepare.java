// Stand-in for the maker's module framework: an activator that declares what it needs before any
// activator starts.
package com.fr.module.extension;

public interface Prepare {

    void prepare();
}
