/*
 * Gives the bundled Windows XP PhantomJS location under the PhantomJS folder and the fallback name
 * "phantomjs.exe". setExeAuthority does nothing, since no permission change is made.
 */
package com.fr.chart.phantom.system;

import com.fr.chart.phantom.SystemServiceProvider;

/**
 * WINXP系统服务
 */
public class WindowXpService implements SystemServiceProvider {
    private static String DEFAULT_PATH = "phantomjs.exe";

    private static String PHANTOMJS_PATH = "/phantomjs-winxp/bin/phantomjs.exe";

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
        //不需要添加权限
    }
}
