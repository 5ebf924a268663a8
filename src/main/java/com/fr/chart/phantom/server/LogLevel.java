package com.fr.chart.phantom.server;

/**
 * Log level of the image server process.
 */
public enum LogLevel {
    /**
     * The name is passed as the -loglevel argument to the server process.
     */
    DEBUG,
    INFO,
    WARN,
    ERROR
}
