/*
 * Wraps a clipped page for web output. The constructor passes the provider to the parent as an
 * ElementGetter, so the provider must implement that type as well or the cast throws
 * ClassCastException. It also stores the provider's column and row pixel lists and its minimum
 * column widths. The per-column and per-row getters and getMinColWidths answer from those stored
 * values. Class initialization runs the native-signature and license checks.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ClippedPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.html.Tag;

import java.lang.reflect.Modifier;

public class WebPageReportCase extends AbstractWebReportCase
{
    private DynamicNumberList colPixList;
	private DynamicNumberList rowPixList;
	private int[] minColWidths;
    
	public WebPageReportCase(ClippedPageProvider cpp){
		super((ElementGetter) cpp);
        
		// The lists are fetched once, so the getters reflect what the provider returned at
		// construction.
		colPixList = cpp.getColumnWidthDynamicPixList();
		rowPixList = cpp.getRowHeightDynamicPixList();
		minColWidths = cpp.getMinColWidths();
    }
	
    /**
     * columns' width
     * @return columns' width (pixes)
     */
	public int getColumnPixWidth(int column) {
		// No resolution is applied here, unlike in WebElementReportCase; the provider's values are
		// used as pixels.
		return colPixList.get(column);
	}

    /**
     * rows' height
     * @return rows' height (pixes)
     */
    public int getRowPixHeight(int row) {
        return rowPixList.get(row);
    }
    
    /**
     * @return minimum width of columns
     */
	public int[] getMinColWidths(){
		// Returns the stored array itself, so callers share it with this object.
		return minColWidths;
	}
    
    /**
     * 当有第一个被选中的Object的tag时.
     */
    public void setFirstSelectedFlag(Tag t) {
    }

    //<--for jvm license--
     private static long modPow(long b, long p, long m) {
        long res;
        b = b % m;
        switch ((int) p) {
            case 0:
                return 1;
            case 1:
                return b;
            default:
                if (p % 2 == 0) {
                    res = modPow(b * b % m, p / 2, m) % m;
                } else if (p % 2 == 1) {
                    res = b * modPow(b, p - 1, m) % m;
                } else {
                    res = 0;
                }
                return res;
        }
    }

    /**
     * The license class must equal one of two classes loaded by FineAssist's loader, and modPow of
     * the signature must equal the current epoch second modulo a fixed range.
     */
    private static void verifyLicense() {
        License original = FRCoreContext.getLicense();

        Class<?> fineLicense = null, trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        if (original.getClass() != fineLicense && original.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + original.getClass().getName());
        }
        long signature = original.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    static {
        // A failing check aborts class initialization, so no instance can then be created.
        verifyAssist();
        verifyLicense();
    }

    /**
     * Passes only when FineAssist's signature method is native and its value, through modPow,
     * equals the current ten-second slot.
     */
    private static void verifyAssist() {
        boolean isSignatureNative;
        try {
            isSignatureNative = (FineAssist.class.getDeclaredMethod("signature", null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long check = modPow(sign, 17690435, 26693207);
        if (isSignatureNative && now == check) {
            return;
        }

        throw new RuntimeException("Error to load fine assist" + ", "  + "error message:{code=" + check + ",sign=" + sign + "}.");
    }
}
