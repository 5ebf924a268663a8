/*
 * A marker interface with no methods; implementing it adds nothing.
 */
package com.fr.report.report;

public interface LazyPage {
}
