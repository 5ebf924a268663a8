// Stand-in for the maker's barcode library: creates the barcode drawer for the attributes.
package com.fr.code.bar.core;

import com.fr.code.BarcodeImpl;
import com.fr.code.bar.BarcodeException;

public class BarCodeUtils {

    public static BarcodeImpl getBarcodeImpl(BarcodeAttr attr, String data) throws BarcodeException {
        BarcodeAttr a = attr == null ? new BarcodeAttr() : attr;
        if (a.getType() != BarcodeAttr.CODE_39) {
            throw new BarcodeException("Barcode type " + a.getType() + " is not supported");
        }
        return new BarcodeImpl(data, a.getBarWidth(), a.getBarHeight(), a.isDrawingText());
    }
}
