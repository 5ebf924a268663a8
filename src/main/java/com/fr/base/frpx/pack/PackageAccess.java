package com.fr.base.frpx.pack;

/**
 * How a package file is opened.
 */
public enum PackageAccess {
    READ, WRITE, READ_WRITE
}
