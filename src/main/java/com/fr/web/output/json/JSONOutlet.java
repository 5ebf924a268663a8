/*
 * Base for outlets that turn report content into JSON. The constructor stores the repository and
 * builds one JSONCellOutlet. The cell build actions it gets depend on the subclass's outlet type
 * and on the API version read from the request parameter fine_api_v_json. Subclasses reuse that
 * single cell outlet for every cell they write. Loading the class also runs two static checks, one
 * on the FineAssist signature and one on the current license, and a failing check throws and stops
 * class initialization.
 */
package com.fr.web.output.json;

import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.db.constant.IntegerType;
import com.fr.stable.web.Repository;
import com.fr.web.output.AbstractOutlet;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;
import com.fr.web.output.json.cell.JSONCellOutletFactory;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;

public abstract class JSONOutlet extends AbstractOutlet<JSONObject> {

	public enum JsonOutletType {
		/**
		 * page json
		 */
		Page,
		/**
		 * write json
		 */
		Write
	}

	public enum ApiVersion implements IntegerType {
		ORIGINAL(0),
		IMAGE_URL(1);

		private int value;

		ApiVersion(int value) {
			this.value = value;
		}

		@Override
		public int toInteger() {
			return value;
		}

		/**
		 * Unknown values fall back to ORIGINAL: 1 gives IMAGE_URL, while 7 or -1 gives ORIGINAL.
		 */
		public static ApiVersion fromInteger(int i) {
			for (ApiVersion version : ApiVersion.values()) {
				if (version.value == i) {
					return version;
				}
			}

			return ApiVersion.ORIGINAL;
		}
	}

	public static final String API_VERSION_JSON = "fine_api_v_json";
	public static final int API_VERSION_JSON_IMAGE_URL = 1;

	private Repository repo;

	private JSONCellOutlet cellOutlet;

	public JSONOutlet(Repository repo) {
		this.repo = repo;
		// repo must be assigned before this call, because createJSONCellOutlet reads the request
		// through resolveApiVersion. The call also runs the subclass's jsonOutletType before the
		// subclass constructor body, so overrides must not depend on subclass fields.
		this.cellOutlet = createJSONCellOutlet();
		this.cellOutlet.setRepository(repo);
	}

	public Repository getRepo() {
		return repo;
	}

	/**
	 * Only replaces this field; the cell outlet keeps the repository it was given in the
	 * constructor.
	 */
	public void setRepo(Repository repo) {
		this.repo = repo;
	}

	public JSONCellOutlet getCellOutlet() {
		return cellOutlet;
	}

	/**
	 * Without a repository there is no request to read, so the version stays ORIGINAL.
	 */
	public ApiVersion resolveApiVersion() {
		if (getRepo() != null) {
			return ApiVersion.fromInteger(WebUtils.getHTTPRequestIntParameter(getRepo().getHttpServletRequest(), API_VERSION_JSON));
		}
		return ApiVersion.ORIGINAL;
	}

	public abstract JsonOutletType jsonOutletType();

	public JSONCellOutlet createJSONCellOutlet() {
		JSONCellOutlet cellOutlet = new JSONCellOutlet();
		CellBuildAction[] cellBuildActions = JSONCellOutletFactory.createCellBuildActions(jsonOutletType(), resolveApiVersion());
		for (CellBuildAction cellBuildAction : cellBuildActions) {
			cellOutlet.addCellPutAction(cellBuildAction);
		}
		return cellOutlet;
	}

	static {
		verifyFineAssist15();
		verifyLicenseClass();
	}

	/**
	 * Recursive modular exponentiation by squaring. For example, modPow(3, 4, 5) squares 3 to 9
	 * mod 5 = 4, then squares 4 to 16 mod 5 = 1, giving 1, which is 81 mod 5.
	 */
	private static long modPow(long b, long e, long m) {
		long s = b % m;
		if (e == 0) return 1;
		if (e == 1) return s;
		if ((e % 2) == 0) {
			return (modPow((s * s) % m, e / 2, m) % m);
		} else if ((e % 2) == 1) {
			return (s * modPow(s, e - 1, m)) % m;
		}

		return 0L;
	}

	/**
	 * Two conditions must hold or this throws. The license object's class must be exactly one of
	 * the two named classes loaded through FineAssist's class loader. The current epoch second
	 * modulo 20000000 must equal the code derived from the license signature.
	 */
	private static void verifyLicenseClass() {
		License license = FRCoreContext.getLicense();

		Class fineClazz = null;
		Class trailClazz = null;

		try {
			fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}

		if (!(license.getClass() == fineClazz || license.getClass() == trailClazz)) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long ss = license.signature();
		long code = modPow(ss, 4922443L, 27578387L);
		long interval = 20000000;
		if (System.currentTimeMillis() / 1000 % interval != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + ss + "}.");
		}
	}

	private static void verifyFineAssist15() {
		boolean flag;
		try {
			Method signatureMethod = FineAssist.class.getDeclaredMethod("signature");
			// 0x100 is the native modifier bit, so the check requires FineAssist.signature to be a
			// native method.
			flag = (signatureMethod.getModifiers() & 0x100) != 0;

		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long interval = 10000;
		// Ten-second buckets wrapped to 10000: a clock of 1234567890000 ms gives 123456789, then
		// 6789.
		long systemTime = System.currentTimeMillis() / interval % interval;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435L, 26693207L);

		if (flag && systemTime == code) {

		} else {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
