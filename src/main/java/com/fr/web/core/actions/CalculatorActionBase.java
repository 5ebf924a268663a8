/*
 * Abstract base for actions that build a Calculator and fill a JSON result. Both hooks here are
 * empty defaults: createCalculator returns null and populateResult does nothing, so subclasses
 * must override them. Loading the class runs two static checks, and if either one throws, neither
 * this class nor any subclass can initialize.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.FineBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

import java.lang.reflect.Modifier;

public abstract class CalculatorActionBase{

	/**
	 * Runs once, when the class is initialized. A RuntimeException thrown here makes class
	 * initialization fail.
	 */
	static
	{
		verifyFineAssist();
		verifyLicense();
	}

	protected Calculator createCalculator(ReportSessionIDInfor sessionID){
		return null;
	}

	protected void populateResult(JSONObject result, Calculator calculator, FineBook book,
			RelationElem elem, CellElement cellElement, Object obj) throws Exception{


	}

	/**
	 * Modular power, computed recursively. An even exponent squares the base and halves the
	 * exponent, and an odd one peels off a single factor. Example modPow(3, 4, 5): the exponent is
	 * even, so it calls modPow(9 % 5 = 4, 2, 5), which calls modPow(16 % 5 = 1, 1, 5), which
	 * returns 1. This matches 81 mod 5.
	 */
	private static long modPow(long base, long exponent, long m) {

		long e = exponent;
		long b = base % m;
		if (e == 0) return 1;
		if (e == 1) return b;
		if (e % 2 == 0) {
			return (modPow((b * b) % m, e / 2, m) % m);
		} else if (e % 2 == 1) {
			return (b * modPow(b, e - 1, m)) % m;
		} else {
			return 0;
		}
	}

	/**
	 * The license's runtime class must be exactly one of two classes loaded through FineAssist's
	 * class loader. A class that fails to load stays null and matches nothing. The license
	 * signature, put through modPow, must also equal the current epoch seconds mod 20000000;
	 * otherwise this throws.
	 */
	private static void verifyLicense() {

		License license = FRCoreContext.getLicense();
		Class<?> fineLicenseClass = null, trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long decodeData = modPow(sign, 4922443L, 27578387L);
		long t = (System.currentTimeMillis() / 1000) % 20000000;
		if (t != decodeData) {
			throw new RuntimeException("Illegal license class signature:{code=" + decodeData + ",signature=" + sign + "}.");
		}
	}

	/**
	 * FineAssist.signature must be declared native, and its value, put through modPow, must equal
	 * the current time in ten-second units mod 10000. A missing method is rethrown wrapped in a
	 * RuntimeException.
	 */
	private static void verifyFineAssist() {

		int checkResult = 0;
		try {
			int flag = FineAssist.class.getDeclaredMethod("signature").getModifiers();
			checkResult = (flag & Modifier.NATIVE) != 0 ? 1 : 0;
		} catch (NoSuchMethodException ignore) {
			throw new RuntimeException(ignore);
		}
		long t = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long decodeData = modPow(sign, 17690435, 26693207);
		if (checkResult == 0 || t != decodeData) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + decodeData + ",sign=" + sign + "}.");
		}
	}
}
