/*
 * Exposes the JavaScript to run as a callback.
 */
package com.fr.js;

public interface Callback {

    JavaScript getCallBack();
}
