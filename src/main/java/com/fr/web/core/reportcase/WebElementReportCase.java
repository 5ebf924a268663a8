/*
 * Gives an ElementCase pixel sizes for web output. The constructor builds unit-based column and
 * row size lists, converts them to pixel lists, and stores the repository resolution plus the
 * sheet's total pixel width and height. Every size getter afterwards reads those pixel lists at
 * that same resolution, so the values reflect the case as it was at construction. Analysis
 * worksheets get freshly created size lists, while other cases use the lists read from the case.
 * Class initialization runs the native-signature and license checks.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.lang.reflect.Modifier;

public class WebElementReportCase extends AbstractWebReportCase
{
    /**
     * Pixel sizes per column and per row, always read with the stored resolution.
     */
    private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	
	private int resolution;
	private int columnWidth;
	private int rowHeight;

	/**
	 * The repository is used only for its resolution, which is captured once here.
	 */
	public WebElementReportCase(ElementCase ec, Repository repository){
		super(ec);

		DynamicUnitList cList, rList;
        // AnalysisRWorkSheet goes through ReportHelper's create helpers and other cases through
        // its get helpers; both branches then convert to pixel lists in the same way.
        if (ec instanceof AnalysisRWorkSheet) {
            cList = ReportHelper.createColumnWidthList(ec);
            rList = ReportHelper.createRowHeightList(ec);		
            colPixList = cList.toDynamicPixList(); 
            rowPixList = rList.toDynamicPixList();
        } else {
            cList = ReportHelper.getColumnWidthList(ec);
            rList = ReportHelper.getRowHeightList(ec);		
            colPixList = cList.toDynamicPixList(); 
            rowPixList = rList.toDynamicPixList();
        }

		// The totals take the range value from 0 to the case's column or row count and convert it
		// to whole pixels at this resolution.
		resolution  = repository.getResolution();
		columnWidth = cList.getRangeValue(0, ec.getColumnCount()).toPixI(resolution);
		rowHeight   = rList.getRangeValue(0, ec.getRowCount()).toPixI(resolution);
    }
    
    public int getColumnPixWidth(int column) {
        return colPixList.get(column, resolution);
    }    

	/**
	 * Overrides the parent's two-int method, reading the arguments as a start column and a count.
	 * Example: start 2, extent 3 adds columns 2, 3 and 4. An extent of zero or less returns 0.
	 */
	public int getColumnWidth(int start, int extent) {
		int w = 0;
		
		for(; extent > 0; extent--, start++){
			w += colPixList.get(start, resolution);
		}
		
		return w;
	}

    public int getRowPixHeight(int row) {
        return rowPixList.get(row, resolution);
    }
    
	/**
	 * Sums extent row heights from start onward, as the column method does, and overrides the
	 * parent's two-int getRowPixHeight.
	 */
	public int getRowPixHeight(int start, int extent) {
		int h = 0;
		
		for(; extent > 0; extent--, start++){
			h += rowPixList.get(start, resolution);
		}
		
		return h;
	}

	/**
	 * Copies the first getColumnCount pixel widths into a new list; with a null colPixList the
	 * list is returned as created.
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		int cc = getColumnCount();
		DynamicNumberList lis = new DynamicNumberList(cc);
		
		if(colPixList != null) {
			for(int i = 0; i < cc; i++){				
				lis.set(i, colPixList.get(i, resolution));
			}
		}
		
		return lis;
	}

	/**
	 * Copies the first getRowCount pixel heights the same way.
	 */
	public DynamicNumberList getRowHeightDynamicPixList() {
		int rc = getRowCount();
		DynamicNumberList lis = new DynamicNumberList(rc);
		
		if(rowPixList != null) {
			for(int i = 0; i < rc; i++){
				lis.set(i, rowPixList.get(i, resolution));
			}
		}
		
		return lis;
	}
    
    /**
     * 当有第一个被选中的Object的tag时.
     */
	public void setFirstSelectedFlag(Tag t) {
	}
	
	/**
	 * Total height fixed in the constructor; it is not recomputed if the case changes later.
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	public int getColWidth() {
		return columnWidth;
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
     * The license class must be identical to one of two classes loaded by FineAssist's loader, and
     * modPow of its signature must equal the current epoch second modulo a fixed range.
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
        // Either check throwing makes class initialization fail with ExceptionInInitializerError.
        verifyAssist();
        verifyLicense();
    }

    /**
     * Requires a native signature method on FineAssist whose value, through modPow, equals the
     * current ten-second slot modulo a fixed range.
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
