package com.fr.plugin.chart.bubble.utils;

/**
 * How the largest and smallest bubbles are shown: not at all, per series, independently, or
 * over all series.
 */
public enum DisplayType {
    /**
     * Constants are ordered as declared; moving one changes ordinal() and values().
     */
    NO_DISPLAY,
    IN_SERIES,
    INDEPENDENT,
    IN_ALL
}
