/*
 * Answers the "gs_tabledata_column" command by looking up a named table data and writing its
 * columns as a JSON array. Each entry has the column name as text and its zero-based index as
 * value. A static initializer first runs the FineAssist check and the license check, and a throw
 * from either prevents the class from loading.
 */
package com.fr.web.core.actions;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TableDataColumnCMD extends ActionNoSessionCMD {

	static {
		verifyFineAssist();
		verifyLicense();
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The name request parameter selects the table data from the datasource provider; an
		// unknown name yields null.
		String name = WebUtils.getHTTPRequestParameter(req, "name");
		TableData td = DatasourceManager.getProviderInstance().getTableData(name);
		JSONArray ja = new JSONArray();
		
		// When no table data is found, both the model and the column count stay empty, so the loop
		// is skipped and the response is the JSON text [].
		DataModel dataModel = td == null ? null : td.createDataModel(null);
		int columnCount = dataModel != null ? dataModel.getColumnCount() : 0;
		for(int i = 0; i < columnCount; i++) {
			String columnName = dataModel.getColumnName(i);
			// Example: columns "id" and "name" produce
			// [{"text":"id","value":0},{"text":"name","value":1}].
			ja.put(new JSONObject().put("text", columnName).put("value", i));
		}

		// The model is released once the column names are read and before writing. This runs only
		// when one was created, and it is skipped if reading a column throws.
		if(dataModel != null) {
			dataModel.release();
		}
		// The writer is flushed and closed after a single print, which ends the response body.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(ja.toString());
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "gs_tabledata_column";
	}

    /**
     * Recursion depth grows with the bit length of b, roughly twice that length, which is small
     * for these exponents.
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
            // Both license classes are looked up through FineAssist's loader; a missing one leaves
            // its variable null.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        // The license signature is transformed with fixed constants and compared with the current
        // epoch seconds modulo 20000000.
        long code = modPow(signature, 4922443L, 27578387L);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="+code+",signature="+signature+"}.");
        }
	}

	private static void verifyFineAssist() {
		boolean isNative;
		try {
			Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
			isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
        // The computed code must equal the current ten-second bucket modulo 10000, and signature
        // must be declared native, or class loading fails.
        long a = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || a != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+signature+"}.");
        }
	}

}
