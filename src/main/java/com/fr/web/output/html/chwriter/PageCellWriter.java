/*
 * Builds read-only HTML cell writers for paged report output, with factory methods that set the
 * print flag and, for email, return a different writer class. Before the class can be used, two
 * static initializers run. The first checks that FineAssist.signature is native and that its
 * modular power matches a ten-second time code. The second checks that the registered license is
 * an instance of one of two loaded classes and that its modular power matches the current second
 * count. Either mismatch throws and stops class initialization.
 */
package com.fr.web.output.html.chwriter;

import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.Repository;

public class PageCellWriter extends UneditableCellWriter {

	/**
	 * Writer for on-screen page preview: isPrint is false, so content follows the preview setting
	 * and hyperlinks are kept.
	 */
	public static PageCellWriter createPageCellWriter(Repository context, int startIndex, ReportSettingsProvider settings) {
		return new PageCellWriter(context, startIndex, settings, false);
	}

	/**
	 * Same writer with isPrint true: content follows the print setting, painters render as images
	 * and hyperlinks are dropped.
	 */
	public static PageCellWriter createPageCellWriterForPrint(Repository context, int startIndex, ReportSettingsProvider settings) {
		return new PageCellWriter(context, startIndex, settings, true);
	}

	public static PageCellWriter createPageCellWriterForEmail(Repository context, int startIndex, ReportSettingsProvider settings) {
		// Returns an EmailCellWriter, built with isPrint true, behind the PageCellWriter return
		// type.
		return new EmailCellWriter(context, startIndex, settings, true);
	}


	public PageCellWriter(Repository context, int startIndex, ReportSettingsProvider settings, boolean isPrint) {
		super(context, startIndex, settings, isPrint);
	}

	@Override
	public boolean mayHideTailRows() {
		return true;
	}
	// Verifies that FineAssist.signature is native and matches the current time code
	static {
        boolean valid = true;
        long exponent = 17690435L;
        long modulus = 26693207L;

        try {
            // Modifier bit 256 is Modifier.NATIVE, so the flag is 1 only when signature is
            // declared native.
            int nativeFlag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0 ? 1 : 0;
            valid = valid & nativeFlag != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        // The code must equal the time code from the line above, so a signature only passes during
        // one ten-second window.
        long code = modPow(signature, exponent, modulus);
        valid = valid & timeCode == code;
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
	// Verifies the license class and its signature
	static {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }
    /**
     * Square-and-multiply by recursion: an even exponent squares the base and halves, and an odd
     * one peels off one factor. Operands stay below the modulus, so each product fits in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, modulus) % modulus : 0L;
        }
    }
}
