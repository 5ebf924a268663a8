/*
 * Gives the bundled 64-bit Linux PhantomJS location under the PhantomJS folder, plus the fallback
 * file name. When that binary is chosen, it is made executable for every user.
 */
package com.fr.chart.phantom.system;

import com.fr.chart.phantom.SystemServiceProvider;

/**
 *
 * linux64系统服务
 */
public class Linux64Service implements SystemServiceProvider {
    private static String DEFAULT_PATH = "phantomjs";

    private static String PHANTOMJS_PATH = "/phantomjs-linux64/bin/phantomjs";

    @Override
    public String getDefaultPath() {
        return DEFAULT_PATH;
    }

    @Override
    public String getPhantomPath() {
        return PHANTOMJS_PATH;
    }

    @Override
    public void setExeAuthority(String executePath) {
        // The false argument grants execute permission to all users, not just the owner; the
        // boolean result is ignored.
        new java.io.File(executePath).setExecutable(true, false);
    }
}
