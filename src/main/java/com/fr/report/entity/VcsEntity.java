/*
 * An empty public class that declares no fields or methods.
 */
package com.fr.report.entity;

public class VcsEntity {
}
