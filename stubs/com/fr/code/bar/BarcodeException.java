// Stand-in for the maker's barcode library: the data cannot be drawn as the asked barcode.
package com.fr.code.bar;

public class BarcodeException extends Exception {

    public BarcodeException(String message) {
        super(message);
    }
}
