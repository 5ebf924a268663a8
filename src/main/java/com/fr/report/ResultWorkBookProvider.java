/*
 * Marker interface with no members; implementers only declare the type.
 */
package com.fr.report;

public interface ResultWorkBookProvider {
}
