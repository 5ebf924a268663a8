/*
 * Turns an attachment URL into a one-line script that navigates the current window to it, and
 * shares a single instance.
 */
package com.fr.web.fun;

import com.fr.stable.fun.AttachmentDownloader;

/**
 * Downloads an attachment by sending the window to its URL.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static final DefaultAttachmentDownloader INSTANCE = new DefaultAttachmentDownloader();

    private DefaultAttachmentDownloader() {
    }

    public static DefaultAttachmentDownloader getInstance() {
        return INSTANCE;
    }

    public String createDownloadScript(String url) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a'b becomes window.location.href='a\'b';.
        return "window.location.href='" + url.replace("\\", "\\\\").replace("'", "\\'") + "';";
    }
}
