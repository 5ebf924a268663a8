/*
 * Handles the "write_present" command for one cell of a write-mode report. It takes the posted raw
 * value, turns it into a display value through the cell's Present under a Calculator set up for
 * that report and cell position, stores the result on the cell and returns it JSON-encoded. An
 * Image or Painter result is first drawn at the cell's pixel size and returned as an attachment
 * config. An unknown session goes to the error handler. Bad indexes, a missing cell, a missing
 * Present or a missing value end the request with an empty body.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.TableDataNameSpace;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WritePresentAction extends ActionNoSessionCMD {
	static {
        verifyFineAssist();
		verifyLicense();
	}

	public String getCMD() {
		return "write_present";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor idInfor = SessionPoolManager.getSessionIDInfor(sessionID,
				ReportSessionIDInfor.class);
		if (idInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
			return;
		}
        
		// The cast needs the shown workbook to be a WriteWorkBook; any other type throws
		// ClassCastException.
		WriteWorkBook reportWriteBook = (WriteWorkBook)idInfor.getWorkBook2Show();
        
        int reportIndex = Utils.string2Number(
        		WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();

        // 列行号
        int col = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
        int row = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();
        // A negative index or a report index at or past the report count ends the request with no
        // output.
        if (isInvalidIndex(reportIndex, col, row, reportWriteBook)) {
            return;
        }

        WriteECReport reportWriter = reportWriteBook.getWriteReport(reportIndex);
        WriteCellElement cellElement = reportWriter.getWriteCellElement(col, row);
        if(cellElement == null) {
            return;
        }

        final Present cellPresent = cellElement.getPresent();
        if(cellPresent == null) {
            return;
        }
        
        final String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        // 变量声明
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, reportWriter);
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.pushNameSpace(new FieldEditor.DependenceNameSpace(dependence));
        calculator.pushNameSpace(TableDataNameSpace.getInstance());        
        calculator.setAttribute(TableDataSource.KEY, idInfor.getContextBook());
        calculator.getLocator().update(ColumnRow.valueOf(col, row));

        // 计算express
        Object value = computePresentValue(cellElement, cellPresent, req, calculator);
		// The value is stored even when it is null, which happens when no "value" parameter was
		// sent.
		cellElement.setPresentValue(value);
        value = attachImageValue(cellElement, reportWriter, value);
        // A null result writes nothing and leaves the response body empty.
        if (value != null)  {
        	PrintWriter out = WebUtils.createPrintWriter(res);
            out.print(BaseUtils.jsonEncode(value));
            out.flush();
            out.close();
        }
	}

	private Object attachImageValue(WriteCellElement cellElement, WriteECReport reportWriter, Object value) {
        // Height and width are summed in FU over every spanned row and column, then converted to
        // pixels at 96 dpi; e.g. a cell spanning two rows adds both row heights.
        if (value instanceof Image || value instanceof Painter) {
            long height = 0, width = 0;
            for (int i = cellElement.getRow(), j = i + cellElement.getRowSpan(); i < j; i++) {
                height += reportWriter.getRowHeight(i).toFU();
            }

            for (int i = cellElement.getColumn(), j = i + cellElement.getColumnSpan(); i < j; i++) {
                width += reportWriter.getColumnWidth(i).toFU();
            }

            Image image = CellUtils.value2Image(value, 96, cellElement.getStyle(),
                    FU.getInstance(width).toPixI(96),
                    FU.getInstance(height).toPixI(96));
            // The image is stored as an attachment, and its config, not the image itself, is what
            // gets JSON-encoded.
            value = AttachmentHelper.addAttachment(image).toConfig();
        }
        return value;
    }

	private boolean isInvalidIndex(int reportIndex, int col, int row,
			WriteWorkBook reportWriteBook) {
		// reportIndex must lie in [0, reportCount); col and row only need to be non-negative, with
		// no upper bound checked here.
		return reportIndex < 0 || reportWriteBook.getReportCount() <= reportIndex || col < 0 || row < 0;
	}

	/**
	 * 计算展现值
	 * @param cellElement {WriteCellElement} 当前单元格
	 * @param cellPresent {Present} 展现属性
	 * @param cal {Calculator} 计算器
	 */
	private Object computePresentValue(WriteCellElement cellElement,
			Present cellPresent, HttpServletRequest req, Calculator cal) throws Exception {
		
		Widget widget = cellElement.getWidget();
		String value = WebUtils.getHTTPRequestParameter(req, "value");
		// A null value means the parameter was absent; an empty string still goes through present.
		if (value == null) {
			return null;
		}

		Object computedValue = null;
		// With a widget, the raw string first goes through the widget's own conversion before
		// present is applied.
		if (widget != null) {
			computedValue = cellPresent.present(widget.dealWithPresentableValue(value), cal);
		} else {
			computedValue = cellPresent.present(value, cal);
		}
		return computedValue;
	}

    /**
     * Same recursive square-and-multiply as in the other actions: it returns value^pow mod mod for
     * a non-negative pow.
     */
    private static long modPow(long value, long pow, long mod) {
        value = value % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return value;
        }

        if (pow % 2 == 0) {
            long val = modPow((value * value) % mod, pow / 2, mod);
            return val % mod;
        }

        if (pow % 2 == 1) {
            long val = value * modPow(value, pow - 1, mod);
            return val % mod;
        }

        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        long s = System.currentTimeMillis() / 1000;
        if (s % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Whole ten-second periods since the epoch, reduced to the range 0–9999 and compared with
        // the value derived from FineAssist.signature.
        long s = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!nativeMethod || s != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
