/*
 * Wraps a single Background so it can be stored as an XML-backed configuration value: readXML and
 * writeXML hand the background to BaseXMLUtils, and clone gives the copy its own Background.
 * Loading the class first runs two static checks, and if either throws a RuntimeException the
 * class cannot be initialized or used.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 背景的 XML 包装类, 用于作为配置项保存背景.
 */
public class BackgroundWrapper implements XMLable {

    static {
        // verifyFineAssist runs before verifyLicense; an exception thrown by either aborts class
        // initialization.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Null for a new wrapper; clone leaves it null in that case.
     */
    private Background background;

    public BackgroundWrapper() {
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Replaces any background held before.
        background = BaseXMLUtils.readBackground(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        BaseXMLUtils.writeBackground(writer, background);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BackgroundWrapper clone = (BackgroundWrapper) super.clone();
        if (background != null) {
            // super.clone copies only the reference, so the Background is cloned too; otherwise
            // original and copy would share one mutable object.
            clone.background = (Background) background.clone();
        }
        return clone;
    }

	// 快速幂取模: base^exponent mod modulus
	private static long modPow(long base, long exponent, long modulus)
	{
		// Recursive square-and-multiply. Example modPow(3, 4, 5): even, so modPow(9 % 5 = 4, 2,
		// 5), then modPow(16 % 5 = 1, 1, 5), which returns 1, matching 81 mod 5.
		base %= modulus;
		if(exponent == 0L)
		{
			return 1L;
		} else if(exponent == 1L)
		{
			return base;
		} else if(exponent % 2L == 0L)
		{
			return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
		}else if(exponent % 2L == 1L)
		{
			return base * modPow(base, exponent - 1L, modulus) % modulus;
		}else {
		// Reached only for negative odd exponents, since -1 % 2 is -1 in Java; the result is then
		// 0.
		return 0L;
	    }
    }

    private static void verifyLicense() {
        License lic = FRCoreContext.getLicense();
        Class fine = null;
        Class trail = null;

        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // Class identity is compared, so a subclass of either loaded class does not match; a class
        // that failed to load stays null and matches nothing.
        if (lic.getClass() != fine && lic.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        } else {
            long sign = lic.signature();
	        long value = modPow(sign, 4922443L, 27578387L);

			// The signature's modPow must equal the current Unix time in seconds modulo 20000000,
			// or loading fails.
			if (System.currentTimeMillis() / 1000L % 20000000L != value) {
				throw new RuntimeException("Illegal license class signature:{code=" + value + ",signature=" + sign + "}.");
			}
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;

        try {
            // 256 is the Modifier.NATIVE bit, so this is true only when signature is a native
            // method.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Current time counted in 10-second units, modulo 10000.
        long timeSlot = System.currentTimeMillis() / 10000L % 10000L;
		long signature = FineAssist.signature();
		long value = modPow(signature, 17690435L, 26693207L);

		// Both conditions must hold: signature must be native, and its modPow must equal the time
		// slot.
		if (!isNative || timeSlot != value) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + value + ",sign=" + signature + "}.");
		}
    }
}
