// Stand-in for the maker's stable library (com.fr.stable.fun.impl.AbstractRequestInterceptor): written from this project's callers.
package com.fr.stable.fun.impl;

import com.fr.stable.web.RequestCMDReceiver;

/** A plug-in receiver of one cmd that takes the place of the built-in one. */
public abstract class AbstractRequestInterceptor implements RequestCMDReceiver {
}
