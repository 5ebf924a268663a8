/*
 * Holds the server-wide parameter array in a single instance. The getter and setter hand out and
 * take in copies of the array, while the Parameter objects inside are shared.
 */
package com.fr.base;

/**
 * The server's global parameters, seen by every template.
 */
public class ParameterConfig {

    private static final ParameterConfig INSTANCE = new ParameterConfig();

    private Parameter[] globalParameters = new Parameter[0];

    private ParameterConfig() {
    }

    public static ParameterConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Parameter[] getGlobalParameters() {
        return globalParameters.clone();
    }

    public synchronized void setGlobeParameters(Parameter[] parameters) {
        // A null argument is stored as an empty array, so the getter never returns null.
        this.globalParameters = parameters == null ? new Parameter[0] : parameters.clone();
    }
}
