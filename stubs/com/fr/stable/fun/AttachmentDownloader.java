// Stand-in for the maker's stable library (com.fr.stable.fun.AttachmentDownloader): written from this project's callers.
package com.fr.stable.fun;

/** Makes the script that downloads an attachment from its URL. */
public interface AttachmentDownloader {

    String createDownloadScript(String url);
}
