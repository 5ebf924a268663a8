/*
 * Pairs a sheet index with a cell element so the pair can serve as a value-based key in hashed
 * collections. Equality compares the index by value and the cell by reference. The static block
 * runs the same FineAssist and license checks as the other classes here before the class can be
 * used.
 */
package com.fr.report.core.reserve;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;

import java.lang.reflect.Modifier;

public class RelationElem {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Set only by the constructor and never changed, so the hash of a stored instance stays fixed.
     */
    private int sheetIndex;
    private CellElement cell;

    public RelationElem(int index, CellElement cell){
        this.sheetIndex = index;
        this.cell = cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * Cells are compared with ==, so two distinct cell objects with equal content are still
     * different elements.
     */
    @Override
    public boolean equals(Object rela) {
        return rela instanceof RelationElem
                && ((RelationElem) rela).sheetIndex == sheetIndex
                && ((RelationElem) rela).cell == cell;
    }

    /**
     * Combines the two fields, e.g. sheet 2 and a cell hash of 10 give 892; the int arithmetic
     * wraps on overflow, and a null cell makes this throw NullPointerException.
     */
    @Override
    public int hashCode() {
        int valueHash = 89 * cell.hashCode();
        return sheetIndex + valueHash;
    }

    /**
     * Recursive modular power: even exponents square the base and halve, odd ones multiply one
     * factor into the result of b-1; e.g. modPow(2,3,5) is 2*4 mod 5, which is 3.
     */
    private static long modPow(long a, long b, long m) {
        a = a%m;
        if (b==0)
            return 1;
        else if (b==1)
            return   (a);
        else if ((b%2)==0)
            return  (modPow((a*a)%m, b/2, m)%m);
        else if ((b%2)==1)
            return  ((a*(modPow(a, b-1, m)))%m);
        else return(0);
    }



    /**
     * Throws unless the license is an instance of one of the two loaded classes and its
     * signature's modPow result equals epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> licClass1 = null;
        Class<?> licClass2 = null;
        try {
            licClass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            licClass2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != licClass1 && license.getClass() != licClass2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long result = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != result) {
            throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws unless FineAssist.signature is native and its modPow result equals the current time
     * in ten-second units modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean right = false;
        try {
            right = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long result = modPow(signature, 17690435, 26693207);
        if (!right || timeCode != result) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + result + ",sign=" + signature + "}.");
        }
    }
}
