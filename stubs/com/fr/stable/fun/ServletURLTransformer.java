// Stand-in for the maker's stable library (com.fr.stable.fun.ServletURLTransformer): written from this project's callers.
package com.fr.stable.fun;

import com.fr.stable.CheckOut;
import com.fr.stable.web.BrowserProvider;

/** Lets a plug-in change the URL prefixes the server writes into pages. */
public interface ServletURLTransformer {

    String prefixForImage(String servletURL, String type);

    String prefixForResource(String servletURL, CheckOut checkOut);

    String prefixForWrite(String servletURL, Object callback, String type);

    boolean shouldResetIconCss(String url, BrowserProvider browser);
}
