package com.fr.base.regist;

/**
 * Where the licence is kept: in a licence file, or obtained from the cloud.
 */
public enum LicenseType {
    /**
     * File is the type LicenseConfigManager starts with.
     */
    File, Cloud
}
