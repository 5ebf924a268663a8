/*
 * Serves the "fr_dialog" action op by passing each request to the shared dispatcher, which picks
 * one of the dialog receivers listed here by the incoming command. As in the other services, a
 * static initializer must pass a FineAssist check and a license check when the class loads. If
 * either check throws, the class fails to initialize and no dialog action can be served.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 弹出窗对话框接口服务
 *
 */
public class DialogService implements Service {

	static {
		// Runs once per class loader. A failure here leaves the class unusable for the rest of
		// that loader's life.
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Order in the array does not change the result so long as each receiver answers a distinct
	 * command. New dialog actions are registered by adding an instance here.
	 */
	private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new PageSetupDialogAction(),// 打开页面设置窗口
            new PageSetupTemplateAction(),// 打开页面设置模板窗口
            new PageSetupAction(),// 页面设置
            new PrintServerDialogAction(),// 打开打印服务器窗口
            new SubmitPrintServerAction(),// 保存打印服务器
            new FromEmailAddressAction(),// 打开寄件人Email窗口
            new AcrobatReaderDialog(),
            new ParametersDataAction(),// 参数通用查询
    };

	public DialogService() {
	}

	public String actionOP() {
		return "fr_dialog";
	}

	/**
	 * Dispatch depends only on the request and the receivers; the op argument is not passed on.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
	}

	/**
	 * Results stay below c for non-negative input. Every product is of two values under c, so with
	 * these moduli it fits easily in a long. b == 0 returns 1 before any reduction.
	 */
	private static long modPow(long a, long b, long c) {
		a = a % c;
		if (b == 0) {
			return 1;
		} else if (b == 1) {
			return a;
		} else if (b % 2 == 0) {
			return (modPow(a * a % c, b / 2, c)) % c;
		} else if (b % 2 == 1) {
			return a * modPow(a, b - 1, c) % c;
		}
		return 0;
	}

	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();

		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			// A missing class leaves its variable null, so the identity test below then fails for
			// any real license object.
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {

		}
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long signature = license.signature();
		// The license signature is raised to a fixed exponent under a fixed modulus and must match
		// the current epoch seconds modulo 20000000.
		long code = modPow(signature, 4922443L, 27578387L);
		if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
			throw new RuntimeException("Illegal license class signature:{code="+code+",signature="+signature+"}.");
		}
	}

	private static void verifyFineAssist() {
		boolean isNative;
		try {
			Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
			// Reflection confirms that signature is declared native on FineAssist; a missing
			// method is rethrown unchecked and fails class initialization.
			isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long a = System.currentTimeMillis() / 10000 % 10000;
		long signature = FineAssist.signature();
		long code = modPow(signature, 17690435L, 26693207L);
		// Both conditions must hold: the method is native, and the computed code equals the
		// ten-second time bucket from above.
		if (!isNative || a != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+signature+"}.");
		}
	}

}
