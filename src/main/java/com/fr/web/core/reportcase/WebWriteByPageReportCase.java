/*
 * Builds one page of a report element case for the web write view: it collects page-break rows
 * from the cells' pagination attributes, keeps only the rows of the requested page plus the
 * repeating header and footer rows, and converts those row heights and every column width to
 * pixels at the repository's resolution. The constructor must cut the page first, because the row
 * pixel list is filled from rowList. WriteRowIterator then walks the cells of one kept row,
 * reshaping merged cells that continue across a break row. Loading the class runs two static
 * checks, and either one can throw.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageAttrProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.cell.ReportContext2.ReportData;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.write.WebWriteByPageReportCaseProvider;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class WebWriteByPageReportCase extends AbstractWebReportCase implements WebWriteByPageReportCaseProvider {

	/**
	 * Sorted, distinct report row indices shown on the chosen page, including header and footer
	 * rows; getRow and getRowByIdx take positions in this list, not report rows.
	 */
	private IntList rowList = new IntList();
	/**
	 * Rows before which a new page starts; createRowList removes duplicates, sorts it and may drop
	 * its last entry, and getCellPage and the row iterator read it afterwards.
	 */
	private IntList breakRowIndexList = new IntList();
	
	private int totalPage;
	/**
	 * Report rows whose original row lies in the repeat header range; footList below does the same
	 * for the footer range.
	 */
	private IntList headList = new IntList();
	private IntList footList = new IntList();
	
	private DynamicPixList colPixList;
    private DynamicPixList rowPixList;
    
    private int resolution;
	
	/**
	 * oriPage is 1-based, and a value outside 1..totalPage falls back to page 1.
	 */
	public WebWriteByPageReportCase(ElementCase ec, Repository repository, int oriPage) {
		super(ec);
		
		cutPageByCellPageAttr((ECReport) ec, oriPage);
		
		int t_rowcount = rowList.size();
		int t_colcount = ec.getColumnCount();
		
		DynamicUnitList colUnList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, t_colcount);
		// Entry t_r holds the height of report row rowList.get(t_r), so row pixel positions follow
		// the page's rows and not the report's.
		DynamicUnitList rowUnList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, t_rowcount);
		
		int t_r, t_c;
		
		for (t_r = 0; t_r<t_rowcount; t_r++) {
			rowUnList.set(t_r, ec.getRowHeightList_DEC().get(rowList.get(t_r)));
		}
		
		for (t_c = 0; t_c<t_colcount; t_c++) {
			colUnList.set(t_c, ec.getColumnWidthList_DEC().get(t_c));
		}
		
		colPixList = colUnList.toDynamicPixList();
		rowPixList = rowUnList.toDynamicPixList();

		resolution = repository.getResolution();
	}
	
	public IntList getRowList() {
		return rowList;
	}
	
	public int getRowHeight() {
	    int t_rowheight = 0;
	    
	    // Sums entries 0 to getElementSize()-2, which is the same range getRowHeightDynamicPixList
	    // returns.
	    for (int t_i = 0, t_len = rowPixList.getElementSize(); t_i < t_len - 1; t_i++) {
	        t_rowheight += rowPixList.get(t_i, resolution);
	    }
	    
	    return t_rowheight;
	}

	public void setFirstSelectedFlag(Tag tag) {
		//do nothing
	}
	
	public int getColWidth() {
	    int t_colwidth = 0;
	    
	    for (int t_i = 0, t_len = colPixList.getElementSize(); t_i < t_len - 1; t_i++) {
	        t_colwidth += colPixList.get(t_i, resolution);
	    }
	    
	    return t_colwidth;
	}
	
	public int getColumnPixWidth(int idx) {
	    return colPixList.get(idx, resolution);
	}
	
	public int getRowPixHeight(int idx) {
	    return rowPixList.get(idx, resolution);
	}
	
	public int getRowCount() {
		return rowList.size();
	}
	
	/**
	 * idx is a position in rowList, not a report row index.
	 */
	public Iterator getRow(int idx) {
		return new WriteRowIterator(this, idx);
	}
	
	private void cutPageByCellPageAttr(ECReport report, int oriPage) {
		ReportPageAttrProvider pageAttr = report.getReportPageAttr();
		int header_from = pageAttr.getRepeatHeaderRowFrom();
		int header_to = pageAttr.getRepeatHeaderRowTo();
		int footer_from = pageAttr.getRepeatFooterRowFrom(); 
		int footer_to = pageAttr.getRepeatFooterRowTo();
		
		ReportData reportData = (ReportData) ((AbstractECReport) report).getCellCase();
		 
		for (int t_row = 0; t_row < report.getRowCount(); t_row++) {
			// The header and footer ranges are tested against the original row, but the lists
			// store the row index t_row itself.
			int row = reportData.getOriginalRow(t_row);
			
			if (row >= header_from && row <= header_to) {
				headList.add(t_row);
			}
			
			if (row >= footer_from && row <= footer_to) {
				footList.add(t_row);
			}
		}
		
		// try to find break row
        Iterator t_iter = report.cellIterator();
        while (t_iter.hasNext()) {
            CellElement elem = (CellElement)t_iter.next();
            CellPageAttr cellPageAttr = elem.getCellPageAttr();
            
            // Cells with no page attribute, the default one, or breaking turned off add no break.
            if(cellPageAttr == null 
                    || ComparatorUtils.equals(cellPageAttr, CellPageAttr.DEFAULT_CELLPAGEATTR)
                    || !cellPageAttr.isCanBreakOnPaginate()) {
                continue;
            }
            
            if(cellPageAttr.isPageAfterRow()) {
                // A break after a cell falls below its last spanned row: a cell at row 4 with
                // rowspan 2 gives a break at 6.
                int row = elem.getRow() + elem.getRowSpan();
                if (row > 0) {
                    breakRowIndexList.add(row);
                }
            }
            
            if(cellPageAttr.isPageBeforeRow()) {
                int row = elem.getRow();
                // A break at row 0 is dropped, since no rows would come before it.
                if (row > 0) {
                    breakRowIndexList.add(row);
                }
            }
        }
        
        //根据cut的row生成真正的rowlist
        createRowList(report, breakRowIndexList, oriPage);
	}
	
	private void createRowList(ECReport report, IntList cutList, int oriPage) {
		//去重并排序
		cutList.removeEqual();
        cutList.sort();
		
        //防止分页符在页尾处，造成结尾空白页
        if (cutList.size() > 0 && cutList.get(cutList.size() - 1) >= (report.getRowCount() - footList.size())) {
            cutList.remove(cutList.size() - 1);
        }
        
		if (cutList.size() == 0) {
			totalPage = 1;
		} else {
			totalPage = cutList.size() + 1;
		}
		
		//越界
		if (oriPage < 1 || oriPage > cutList.size() + 1) {
			oriPage = 1;
		}
		
        // Page p covers rows cut[p-2] up to cut[p-1] - 1; with cuts {5,12} and 20 rows, page 1 is
        // 0–4, page 2 is 5–11 and page 3 is 12–19.
        int min = oriPage > 1 && cutList.size() > oriPage - 2 ? cutList.get(oriPage - 2) : 0;
        int max = oriPage <= cutList.size() ? cutList.get(oriPage - 1) : report.getRowCount();

		for (int t_i = min; t_i < max; t_i++) {
			rowList.add(t_i);
		}
		
		// Header and footer rows are merged in, then duplicates removed and the list sorted, so
		// rows already on the page appear once and in report order.
		rowList.addAll(headList);
		rowList.addAll(footList);
		rowList.removeEqual();
		rowList.sort();
	}
	
	public int getTotalPage() {
		return totalPage;
	}

    /**
     * Returns the 1-based page of a cell; with breaks {5,12}, row 4 gives 5 ≤ 5 and page 1, while
     * row 5 gives 6 and page 2.
     */
    public int getCellPage(ColumnRow columnRow) {
        int row = columnRow.row + 1;
        for (int i = 0; i < breakRowIndexList.size(); i++) {
            if (row <= breakRowIndexList.get(i)) {
                return i + 1;
            }
        }

        return breakRowIndexList.size() + 1;
    }
	
	public int getRowByIdx(int i) {
		return rowList.get(i);
	}
	
	public int getIdxByRow(int row) {
		return rowList.indexOf(row);
	}
	
	/**
	 * Covers the same getElementSize()-1 entries that getColWidth sums.
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		int t_len = colPixList.getElementSize() - 1;
		
		DynamicNumberList dnl = new DynamicNumberList(t_len);
		
		for (int t_i = 0; t_i < t_len; t_i++) {
			dnl.set(t_i, colPixList.get(t_i, resolution));
		}
		
		return dnl;
	}
	
	public DynamicNumberList getRowHeightDynamicPixList() {
		int t_len = rowPixList.getElementSize() - 1;
		
		DynamicNumberList dnl = new DynamicNumberList(t_len);
		
		for (int t_i = 0; t_i < t_len; t_i++) {
			dnl.set(t_i, rowPixList.get(t_i, resolution));
		}
		
		return dnl;
	}
	
	static {
        // Both checks run when the class is initialized, and an exception thrown here makes that
        // initialization fail.
        verifyFineAssist();

        checkFineLicense();
	}

    /**
     * Square-and-multiply by recursion: an even exponent squares the base and halves the exponent,
     * an odd one takes out one factor; for base 3, exponent 4, modulus 5 it goes 4 with exponent
     * 2, then 1 with exponent 1, giving 1 = 81 mod 5.
     */
    private static long modularPow(long base, long exponent, long modulus) {
        base = base % modulus;
        long result = 0;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base % modulus;
        } else if (exponent % 2 == 0) {
            result = (modularPow(base * base % modulus, exponent / 2, modulus) % modulus);
        } else if (exponent % 2 == 1) {
            result = (base * modularPow(base, exponent - 1, modulus)) % modulus;
        }
        return result;
    }

    /**
     * Rejects the license unless its class is exactly one of the two named classes and its
     * signature, raised to a fixed exponent modulo a fixed modulus, equals the current Unix second
     * modulo 20,000,000.
     */
    private static void checkFineLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }
        catch (ClassNotFoundException e) {
        }

        // If a class fails to load it stays null, and the identity test then rejects the license.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPow(signature, 4922443l, 27578387l);

        long systemTime = System.currentTimeMillis()/1000;
        long bound = 20000000;
        long test = systemTime%bound;

        if (test != code) {
            throw new RuntimeException("Illegal license class signature:{" + "code=" + code + ",signature=" + signature + "}.");
        }
    }


    private static void verifyFineAssist() {
        boolean flag1;
        try {
            //检验Signature中用来产生Signature的方法是否是native的
            flag1 = 0 != (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Time is counted in 10-second units here, modulo 10,000.
        long systemTime = System.currentTimeMillis() / 10000;
        long bound = 10000;
        long test = systemTime % bound;

        long signature = FineAssist.signature();
        long code = modularPow(signature, 17690435L, 26693207L);

        //若验证不通过，强制中断classloader读内容
        if (!flag1 || test != code) {
            throw new RuntimeException("Error to load fine assist, error message:"
                    + "{code=" + code + ",sign=" + signature + "}.");
        }
    }

	/**
	 * Yields the cells of one kept row from left to right, computing the next cell ahead so
	 * hasNext only checks for null.
	 */
	private class WriteRowIterator implements Iterator {

		int current_column = -1;
		int next_column = 0;
		
		CellElement next;
		private WebWriteByPageReportCase reportCase;
		private int rowIndex;
		
		public WriteRowIterator(WebWriteByPageReportCase reportCase, int rowIndex) {
			this.rowIndex = rowIndex;
			this.reportCase = reportCase;
			
			findNext();
		}

		public boolean hasNext() {
			return next != null;
		}

		public Object next() {
			if (!hasNext()) {
				throw new NoSuchElementException("At last element");
			}
			
			CellElement next = this.next;
			findNext();
			
			return next;
		}

		public void remove() {
			// Not needed, do nothing.
		}
		
		private void findNext() {
			// A negative row index produces an empty iteration.
			int t_row = reportCase.rowList.get(rowIndex);
			if (t_row < 0) {
				next = null;
				return;
			}
			
			for (; next_column < reportCase.getColumnCount();) {
				CellElement elem = ((ElementCase)reportCase.packee).getCellElement(next_column, t_row);
				current_column = next_column;
				next_column++;
				
				int column = current_column;
				int row = t_row;
				
				int breakIndex = reportCase.breakRowIndexList.indexOf(row); // this row need to
				// cut
				if (elem != null && elem.getColumn() == column
						&& (elem.getRow() == row || breakIndex != -1)) {
					try {
						next = elem;
						if (elem.getRow() != row && breakIndex != -1) {
							//处理合并单元格,如果合并单元格超过分页线,分页线重复之后,显示不应越过这条分页线
	                        int follow = reportCase.headList.size() + reportCase.footList.size();
	                        
	                        int thisBreak = reportCase.breakRowIndexList.get(breakIndex);
	                        int firstBreak = reportCase.breakRowIndexList.get(0);
	                        
	                        // Rows the merged cell covers from the break down: a cell at row 3
	                        // with rowspan 5 and a break at 6 gives 2.
	                        int rowspan = elem.getRow() + elem.getRowSpan() - thisBreak;
	                        
	                        int rowe = thisBreak - follow;
	                        // With 2 header and footer rows and a break at 6, rowe is 4; a span of
	                        // 4 or more is cut to the first break minus those 2 rows.
	                        if (rowe >= 0 && rowspan >= rowe) {
	                            rowspan = firstBreak - follow;
	                        }
	                        
							// The copy is placed on the break row with the new span, while elem
							// itself is not changed here.
							next = elem.clone(column, row, elem.getColumnSpan(), rowspan);
						}
					} catch (CloneNotSupportedException e) {
						// If cloning fails, next stays the unchanged elem set above.
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
					return;
				}
			}
			
			next = null;
		}
	}
}
