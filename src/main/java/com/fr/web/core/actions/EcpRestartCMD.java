/*
 * Handles the ecp_re_start command by writing one of two HTML templates, chosen by whether an
 * encryption key is set in XMLEncryptUtils. An empty key selects the encode page; any other key
 * selects the restart page. Before any request is served, a static block checks FineAssist and the
 * license against time-based modPow codes and throws on a mismatch, which stops the class from
 * loading.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出ECP相关页面，未设置加密密钥时输出加密页面。
 */
public class EcpRestartCMD extends ActionNoSessionCMD{

	public EcpRestartCMD(){
		super();
	}
	/**
	 * 动作命令
	 * @return 动作命令
	 */
	public String getCMD() {
		return "ecp_re_start";
	}

	/**
	 * 	处理请求
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// StringUtils.isEmpty decides the branch, and each template is rendered with its own new,
		// empty parameter map.
		if (StringUtils.isEmpty(XMLEncryptUtils.getKEY())) {
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap());
		}else{
			WebUtils.writeOutTemplate("/com/fr/web/html/ecp_re.html", res, new HashMap());
		}
	}

	

	// 模幂运算
	private static long modPow(long base, long exponent, long modulus) {
		base %= modulus;
		// An exponent of 0 returns 1 at once, even for a modulus of 1.
		if (exponent == 0) return 1;
		if (exponent == 1) return base;
		// see if it is divisible by 2
		if (exponent % 2 == 0) {
			return modPow((base * base) % modulus, exponent / 2, modulus) % modulus;
		} else if (exponent % 2 == 1) {
			// Odd exponents peel off one factor of base and recurse with exponent minus 1, which
			// is even: modPow(2, 3, 5) gives 2 times modPow(2, 2, 5) = 2 × 4 mod 5 = 3.
			return (base * modPow(base, exponent - 1, modulus)) % modulus;
		}
		return 0;
	}

	// 校验license的类型及其签名与当前时间是否匹配
	private static void checkLicense() {
		final License license = FRCoreContext.getLicense();
		Class clazz1 = null;
		Class clazz2 = null;
		try {
			clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// The test passes when the license's runtime class is exactly one of the two classes
		// loaded above.
		if (license.getClass() != clazz1 && license.getClass() != clazz2) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		final long signature = license.signature();
		// The signature is raised to a fixed exponent under a fixed modulus and has to equal the
		// seconds value computed next.
		final long code = modPow(signature, 4922443L, 27578387L);
		final long ctm = (System.currentTimeMillis() / 1000) % 20000000L;
		if (ctm != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

	static {
		// The static block sits above checkFineAssist, which Java allows, and it runs once, when
		// the class is initialized.
		checkFineAssist();
		checkLicense();
	}

	// 校验FineAssist.signature为native方法且其签名与当前时间匹配
	private static void checkFineAssist() {
		boolean has = false;
		try {
			final Method m = FineAssist.class.getDeclaredMethod("signature");
			// Reading modifiers tests the NATIVE bit only, and the method is still called below
			// even when the bit is missing.
			has = (m.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// This window is ten seconds wide, unlike the one-second window in checkLicense.
		final long ctm = (System.currentTimeMillis() / 10000) % 10000L;
		final long sign = FineAssist.signature();
		final long code = modPow(sign, 17690435L, 26693207L);

		if (!has || ctm != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
