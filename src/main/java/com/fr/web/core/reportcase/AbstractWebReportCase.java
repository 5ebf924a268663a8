/*
 * Adapts an ElementGetter to the WebReportCase contract. Cell and float iterators, counts, unit
 * sizes and page attributes are forwarded to the wrapped packee. Pixel sizes, totals and minimum
 * widths return zero or empty defaults for subclasses to replace, and row-to-index mapping is the
 * identity. A widget-visibility flag starts out true. Loading the class runs the native-signature
 * and license checks, so a failed check also stops every subclass from initializing.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportPageAttrProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.unit.FU;

import java.lang.reflect.Modifier;
import java.util.Iterator;

public abstract class AbstractWebReportCase implements WebReportCase{
    /**
     * Every forwarding method reads this field on each call, so a replacement made through
     * setPackee takes effect at once, and a null packee fails on the first forward.
     */
    protected ElementGetter packee;
    protected boolean isShowWidgets = true;

	public AbstractWebReportCase(ElementGetter packee) {
		this.packee = packee;
	}

    /**
	 * get Packee
     */
	public ElementGetter getPackee() {
		return packee;
	}

    /**
	 * set packee
     */
	public void setPackee(ElementGetter packee) {
		this.packee = packee;
	}

    /**
     * 获取cellIsterator.
     */
	public Iterator cellIterator() {
		return packee.cellIterator();
	}

    /**
     * get column nubmer
     */
	public int getColumnCount() {
		return packee.getColumnCount();
	}

	public FU getColumnWidth(int column) {
		return packee.getColumnWidth(column);
	}
    
    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }
    
    public Iterator getRow(int row) {
        return packee.getRow(row);
    }
	
	public int getRowCount() {
		return packee.getRowCount();
	}
	
	public FU getRowHeight(int row) {
		return packee.getRowHeight(row);
	}  	

	/**
	 * Shared empty array; WebPageReportCase returns its page's widths instead.
	 */
	public int[] getMinColWidths() {
		return ArrayUtils.EMPTY_INT_ARRAY;
	}
	
	public Iterator floatIterator() {
		return packee.floatIterator();
	}

	/**
	 * Zero here; WebElementReportCase returns the total pixel width it computes in its
	 * constructor.
	 */
	public int getColWidth() {
		return 0;
	}

	public int getRowHeight() {
		return 0;
	}
    
    /**
     * Identity mapping in both directions: row 3 is index 3, and index 3 is row 3.
     */
    public int getRowByIdx(int idx) {
        return idx;
    }
    
    public int getIdxByRow(int row) {
        return row;
    }
    
    /**
     * Both arguments are ignored; WebElementReportCase overrides this method to sum a run of
     * column widths.
     */
    public int getColumnWidth(int column, int idx) {
        return 0;
    }

    public int getRowPixHeight(int row, int idx) {
        return 0;
    }
	
	/**
	 * A list of size zero; WebElementReportCase fills one with a pixel width per column.
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		return new DynamicNumberList(0);
	}
	
	public DynamicNumberList getRowHeightDynamicPixList() {
		return new DynamicNumberList(0);
	}

    /**
     *  isShowWidgets
     * @return 是则返回true
     */
    public boolean isShowWidgets() {
        return isShowWidgets;
    }

    /**
     *  set ShowWidgets
     * @param showWidgets 是否显示控件
     */
    public void setShowWidgets(boolean showWidgets) {
        isShowWidgets = showWidgets;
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
     * The license class must match one of two classes loaded by FineAssist's loader exactly. After
     * that, modPow of the license signature must equal the current epoch second reduced modulo a
     * fixed range.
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
        // Runs when the class is first initialized, which happens before any subclass is
        // initialized; a thrown exception leaves the class unusable.
        verifyAssist();
        verifyLicense();
    }

    /**
     * A missing signature method is rethrown unchecked. Otherwise the method must be native and
     * its value, through modPow, must equal the current ten-second slot.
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
