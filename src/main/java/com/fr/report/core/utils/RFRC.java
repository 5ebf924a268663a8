/*
 * Holds a ResultFormula together with the report and cell it sits in, with no setters. ScriptUtils
 * stores one of these for each executed cell formula, so that resetResultFormulaState can later
 * mark them as unexecuted again. Class initialisation runs the FineAssist check and the license
 * check, and fails if either of them throws.
 */
package com.fr.report.core.utils;

import com.fr.base.ResultFormula;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;

import java.lang.reflect.Modifier;

/**
 * 记录ResultFormula及其所在的报表和单元格
 */
public class RFRC {
	private ResultFormula resultFormula = null;
	private Report currentReport = null;
	private CellElement ce = null;

	static {
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * 获取ResultFormula所在单元格的CellElement
	 */
	public CellElement getCe() {
		return ce;
	}

	public RFRC(ResultFormula rf, Report rep, CellElement ce) {
		this.resultFormula = rf;
		this.currentReport = rep;
		this.ce = ce;
	}

	/**
	 * 获取ResultFormula
	 */
	public ResultFormula getResultFormula() {
		return resultFormula;
	}

	/**
	 * 获取报表
	 */
	public Report getCurrentReport() {
		return currentReport;
	}

	/**
	 * Recursive modular exponentiation by squaring; for example, modPow(3, 5, 7) gives 5.
	 */
	private static long modPow(long base, long exponent, long modulus) {
		long baseMod = base % modulus;
		if (exponent == 0) {
			return 1;
		} else if (exponent == 1) {
			return baseMod;
		} else if (exponent % 2 == 0) {
			long half = modPow(baseMod * baseMod % modulus, exponent / 2, modulus);
			return half % modulus;
		} else if (exponent % 2 == 1) {
			return baseMod * modPow(baseMod, exponent - 1, modulus) % modulus;
		}
		return 0;
	}

	/**
	 * Throws unless the license is an instance of one of the two classes loaded here and its
	 * transformed signature equals the epoch second modulo 20000000.
	 */
	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();
		Class<?> fs = null, ts = null;
		try {
			fs = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			ts = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		if (license.getClass() != fs && license.getClass() != ts) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		// Verify signature
		long sign = license.signature();
		long signMod = modPow(sign, 4922443L, 27578387L);
		if (System.currentTimeMillis() / 1000 % 20000000 != signMod) {
			throw new RuntimeException("Illegal license class signature:{code=" + signMod + ",signature=" + sign + "}.");
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its transformed value equals the time in
	 * ten-second steps modulo 10000.
	 */
	private static void verifyFineAssist() {
		boolean access;
		try {
			access = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Clear the precision of sign
		long senderSign = System.currentTimeMillis() / 10000 % 10000;
		long sign = FineAssist.signature();
		long signMod = modPow(sign, 17690435L, 26693207L);
		if (!access || senderSign != signMod) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + signMod + ",sign=" + sign + "}.");
		}
	}
}
