/*
 * Bundles an AnalyCellElement with a List and two FT values. The constructor fills all four
 * through the setters, and the list and both FT values can later be replaced through public
 * setters. The static initializer runs verifyFineAssist and then checkLicense, so no instance can
 * exist unless both pass.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 本类实现AnalyCellElement数据封装
 *
 */
public class CellElementData {
    private AnalyCellElement element = null;
    private List list = null;
    private FT ft = null;
    private FT secondFt = null;

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public CellElementData(AnalyCellElement _element,  List _list,  FT _ft,  FT _secondFt) {
        setElement(_element);
        setList(_list);
        setFt(_ft);
        setSecondFt(_secondFt);
    }

    public AnalyCellElement getElement() {
        return element;
    }

    private void setElement( AnalyCellElement element) {
        this.element = element;
    }

    public void setSecondFt( FT ft) {
        this.secondFt = ft;
    }

    public FT getSecondFt() {
        return this.secondFt;
    }

    public void setFt( FT ft) {
        this.ft = ft;
    }

    public FT getFt() {
        return this.ft;
    }

    public void setList( List list) {
        this.list = list;
    }

    public List getList() {
        return this.list;
    }

    /**
     * Computes base^exponent mod modulus by recursive squaring: an even exponent squares the base
     * and halves, and an odd one takes off one factor. Example: modPow(3, 5, 7) = 3·modPow(3, 4,
     * 7) = 3·modPow(2, 2, 7) = 3·modPow(4, 1, 7) = 3·4 % 7 = 5, which matches 243 % 7. Both moduli
     * used here are below 2^25, so every product of two reduced values stays under 2^50 and fits
     * in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;


        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else if (exponent % 2 == 0) {
            return modPow(base * base % modulus, (exponent / 2), modulus) % modulus;
        } else if (exponent % 2 == 1) {
            return base * modPow(base, (exponent - 1), modulus) % modulus;
        }


        // Reached only for a negative exponent, whose remainder in Java is -1, so such calls
        // return 0.
        return 0;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz1 = null;
        Class clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }


        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        long now = System.currentTimeMillis() / 1000 % 20000000;


        if (now != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }


    private static void verifyFineAssist() {
        boolean isMatch;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isMatch = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }


        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long now = modPow(sign, 17690435, 26693207);


        if (!isMatch || code != now) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + now + ",sign=" + sign + "}.");
        }
    }
}
