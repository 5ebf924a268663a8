package com.fr.base.frpx.pack;

/**
 * The zip package the static factories of AbstractFRPackage make.
 */
class ZipFRPackage extends AbstractFRPackage {

    ZipFRPackage(PackageAccess access) {
        super(access);
    }
}
