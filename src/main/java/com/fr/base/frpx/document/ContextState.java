package com.fr.base.frpx.document;

/**
 * Whether a workbook package is being read or written.
 */
public enum ContextState {
    /**
     * Set on the thread's DocumentContextProxy by register.
     */
    READ, WRITE
}
