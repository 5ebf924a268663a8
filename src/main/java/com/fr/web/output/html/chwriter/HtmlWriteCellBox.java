/*
 * Pairs one result cell with the HTML position IDs assigned to it; a shared empty array marks the
 * box as useless. Writers call setHtmlID to assign positions, read the cell and the IDs back, and
 * call isBoxUSELESS, which compares with the marker by reference. Class loading runs a license
 * check and a signature check, and either one throws when it fails.
 */
package com.fr.web.output.html.chwriter;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

/**
 * 对能合并单元格进行描述的类.
 */
public class HtmlWriteCellBox {

    static {

        checkAssistSignature();
        checkLicense();
    }

	/**
	 * A box counts as useless by identity, not content: another empty array passed to setHtmlID is
	 * not counted as useless.
	 */
	private static final ColumnRow[] BOX_USELESS = new ColumnRow[0];
    
    private ResultCellElement cell;
    /**
     * Null until setHtmlID or setBoxUSELESS is called.
     */
    private ColumnRow[] htmlID;

    /**
     * 默认构造函数
     * @param cell        当前box代表的格
     */
    public HtmlWriteCellBox(ResultCellElement cell) {
        this.cell = cell;
    }

    /**
     * 返回当前box的位置ID
     * @return 当前box的位置ID
     */
    public ColumnRow[] getHtmlID() {
        // Returns the stored array itself, so a caller that changes its entries changes this box.
        return this.htmlID;
    }

    /**
     * 返回当前box所代表的格
     * @return 当前box代表的格
     */
    public ResultCellElement getCell() {
        return this.cell;
    }

    public void setHtmlID(ColumnRow[] arrCR) {
        this.htmlID = arrCR;
    }

	public void setBoxUSELESS(){
		this.htmlID = BOX_USELESS;
	}

	public boolean isBoxUSELESS(){
		return this.htmlID == BOX_USELESS;
	}

    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0L) {
            return 1L;
        } else if (b == 1L) {
            return a;
        } else {
            // An even exponent halves b, an odd one lowers it by one. For example, modPow(2, 3, 7)
            // = 2 × modPow(2, 2, 7) = 2 × 4 = 8 mod 7 = 1.
            return b % 2L == 0L ? modPow(a * a % c, b / 2L, c) % c : (
                    b % 2L == 1L ? a * modPow(a, b - 1L, c) % c : 0L);
        }
    }

    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if(l.getClass() != fineLicenseClass && l.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        long c = modPow(s, 4922443L, 27578387L);
        // Class loading fails unless this value equals the current Unix seconds modulo 20,000,000.
        if(System.currentTimeMillis() / 1000L % 20000000L != c) {
            throw new RuntimeException("Illegal license class signature:{code=" + c + ",signature=" + s + "}.");
        }
    }

    private static void checkAssistSignature() {
        boolean b = false;
        try {
            b = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long t = System.currentTimeMillis() / 10000L % 10000L;
        long s = FineAssist.signature();
        long c = modPow(s, 17690435L, 26693207L);
        // Throws unless signature is native and its transformed value equals the ten-second clock
        // bucket modulo 10,000.
        if(!b || t != c) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + c + ",sign=" + s + "}.");
        }
    }

}
