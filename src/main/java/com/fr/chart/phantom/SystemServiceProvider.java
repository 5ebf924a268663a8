package com.fr.chart.phantom;

/**
 * What differs between operating systems in running the bundled PhantomJS: where its binary lies
 * and how to make it executable.
 */
public interface SystemServiceProvider {

    /**
     * @return the binary's file name, used when the bundled path does not exist
     */
    String getDefaultPath();

    /**
     * @return the bundled binary's path under the PhantomJS folder
     */
    String getPhantomPath();

    /**
     * Makes the binary at the path executable.
     */
    void setExeAuthority(String executePath);
}
