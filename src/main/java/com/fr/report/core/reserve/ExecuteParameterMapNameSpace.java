/*
 * Resolves formula variable names against a parameter map held as a CalculatorMap, which either
 * create factory builds from a Parameter array or a plain Map. getVariable strips a leading $ and
 * looks the name up, then retries under its URL-encoded form. Formula values are evaluated with
 * the caller's calculator. Encoded names are cached in encodeTempMap, and the static checks run
 * before any instance can exist.
 */
package com.fr.report.core.reserve;

import com.fr.base.Parameter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.CalculatorMap;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExecuteParameterMapNameSpace extends AbstractNameSpace {
	static {
		verifyFineAssist();
		verifyLicense();
	}
	private CalculatorMap paramterMap;
	/**
	 * Maps a raw name to its UTF-8 URL-encoded form; entries are written while holding this map's
	 * lock.
	 */
	private Map<String, String> encodeTempMap = new HashMap<>();

	public static ExecuteParameterMapNameSpace create(Parameter[] parameterArray) {
		return new ExecuteParameterMapNameSpace(CalculatorMap.create(parameterArray));
	}

	public static ExecuteParameterMapNameSpace create(Map parameterMap) {
		return new ExecuteParameterMapNameSpace(CalculatorMap.create(parameterMap));
	}

	private ExecuteParameterMapNameSpace(CalculatorMap paramterMap) {
		this.paramterMap = paramterMap;
	}

	/**
	 * Returns the cached encoding of str or computes and stores it, e.g. "a b" becomes "a+b"; if
	 * encoding throws, null is returned and nothing is cached.
	 */
	private String getEncodeString(String str) {
		String value = encodeTempMap.get(str);
		if (value == null) {
			synchronized (encodeTempMap) {
				try {
					value = URLEncoder.encode(str, "UTF-8");
					encodeTempMap.put(str, value);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return value;
	}

	@Override
	public Object getVariable(Object name, CalculatorProvider valueCalculateEnv) {
		if (name == null || name instanceof ColumnRow) {
			return null;
		}
		// parameter names may arrive with a leading $, e.g. ${name}
		String s = name.toString();
		if (s.startsWith("$")) {
			s = s.substring(1);
		}
		Object obj = paramterMap.get(s);
		// A missing value, or one whose text is empty, triggers a second lookup under the
		// URL-encoded name, and that result replaces the first even when it is null.
		if (obj == null || StringUtils.isEmpty(obj.toString())) {
			obj = paramterMap.get(getEncodeString(s.toString()));
		}
		Object ret = obj;
		// If evaluation fails, the error is logged and the unevaluated formula object itself is
		// returned.
		if (obj instanceof AbstractFormulaProvider) {
			try {
				ret = valueCalculateEnv.eval((AbstractFormulaProvider) obj);
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}

		return ret;
	}







    /**
     * Computes a^b mod m by squaring the base for even b and peeling off one factor for odd b;
     * e.g. modPow(3,4,5) goes to modPow(4,2,5), then modPow(1,1,5), giving 1, which matches 81 mod
     * 5.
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
     * Requires the license object to be of one of two classes loaded through FineAssist's class
     * loader, and requires its signature, passed through modPow, to equal the current epoch second
     * modulo 20000000; either failure throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> licClass1 = null;
        Class<?> licClass2 = null;
        try {
            // A class that cannot be found leaves its variable null, so the identity test below
            // cannot match it.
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
     * Requires FineAssist.signature to be declared native and its modPow result to equal a
     * ten-second time bucket, e.g. 1234567890123 ms gives 123456789, then 6789.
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
