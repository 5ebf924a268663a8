package com.fr.base.parameter;

import com.fr.base.Parameter;

/**
 * Parameters handed on between templates, as JSON; the same as the web platform's
 * TransmitParameters, under the name the reportlet code uses.
 */
public class TransmitParameters extends com.fr.web.platform.TransmitParameters {

    public TransmitParameters(Parameter[] parameters) {
        // Adds nothing to the parent; only the name differs.
        super(parameters);
    }
}
