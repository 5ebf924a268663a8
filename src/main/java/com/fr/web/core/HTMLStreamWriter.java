/*
 * Streams a report's HTML table to a PrintWriter as rows are built, and runs two startup checks
 * when the class loads. After enable is called, createTableTag writes the table's opening tag,
 * first child and an opening tbody. Each writeNewLine then flushes all but the newest buffered
 * row, and clipReport2Html writes the rows under the root's second child and closes tbody and the
 * table. Before enable, each override only returns the parent's result.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.List;

public class HTMLStreamWriter extends HTMLWriter {
	private PrintWriter writer;
	/**
	 * Streaming stays off until enable is called; while off, nothing reaches writer.
	 */
	private boolean isOn = false;

	static {
		// Runs once per class load, FineAssist first; a throw from either check makes class
		// initialization fail.
		checkFineAssist();
		checkLicense();
	}

	public HTMLStreamWriter(PrintWriter writer) {
		this.writer = writer;
	}

	public void enable() {
		this.isOn = true;
	}

	@Override
	protected Tag writeNewLine(WebReportCase wbCase, Rectangle oldBounds, Repository spaceSession, Tag rootTag, Tag tableTag, boolean[][] rowHandle, int[] rowIndex, int index, int count, CellHtmlWriter chw) {
		Tag trTag = super.writeNewLine(wbCase, oldBounds, spaceSession, rootTag, tableTag, rowHandle, rowIndex, index, count, chw);
		if (this.isOn) {
			this.tryFlushIfNeed(rootTag, spaceSession);
		}

		return trTag;
	}

	/**
	 * When more than two rows are buffered, writes every row but the last and trims the list down
	 * to that last row; for example, with 3 rows buffered, 2 are written and 1 stays.
	 */
	private void tryFlushIfNeed(Tag tableTag, Repository reposity) {
		List list = tableTag.getSubHtmlList();
		boolean needSetHeight = reposity.getBrowser().needAdjustLineHeight();
		if (list.size() > 2) {
			for (int i = 0; i < list.size() - 1; ++i) {
				Tag t = (Tag) list.get(i);
				// Gives childless rows an empty td, but only when the browser needs line heights
				// adjusted.
				if (needSetHeight && t.getSubHtmlList() == null) {
					t.sub(new Tag("td"));
				}

				t.writeHtml(this.writer);
			}

			// The newest row is kept in the list rather than written.
			Tag tt = (Tag) list.get(list.size() - 1);
			list.clear();
			list.add(tt);
		}

	}

	@Override
	protected Tag createTableTag(CellHtmlWriter writer, WebReportCase wbCase, Rectangle oldBounds, Repository reposity, String fontSize) {
		Tag tree = super.createTableTag(writer, wbCase, oldBounds, reposity, fontSize);
		if (this.isOn) {
			// Writes only the opening tag and first child; the body rows follow through later
			// flushes.
			tree.writeBegin(this.writer);
			((Tag) tree.getSubHtmlList().get(0)).writeHtml(this.writer);
			this.writer.write("<tbody>");
		}

		return tree;
	}

	@Override
	protected Tag clipReport2Html(WebReportCase wbCase, Rectangle oldBounds, int reportID, CellHtmlWriter writer, Repository reposity, boolean forChart, boolean noExtend) {
		Tag rootTag = super.clipReport2Html(wbCase, oldBounds, reportID, writer, reposity, forChart, noExtend);
		if (this.isOn) {
			// Rows under the root's second child are written here, before tbody and the table are
			// closed.
			List subTag = ((Tag) rootTag.getSubHtmlList().get(1)).getSubHtmlList();
			if (subTag != null) {
				for (int i = 0; i < subTag.size(); ++i) {
					Tag tag = (Tag) subTag.get(i);
					tag.writeHtml(this.writer);
				}
			}

			this.writer.write("</tbody>");
			rootTag.writeEnd(this.writer);
		}

		return rootTag;
	}

	/**
	 * Computes a^b mod c by repeated squaring: an even exponent squares the base and halves, an
	 * odd one peels off one factor; modPow(3, 4, 5) squares 3 to 4, then 4 to 1, giving 1.
	 */
	private static long modPow(long a, long b, long c) {
		long a1 = a % c;
		if (b == 0L) {
			return 1L;
		} else if (b == 1L) {
			return a1;
		} else if (b % 2L == 0L) {
			return modPow(a1 * a1 % c, b / 2L, c) % c;
		} else {
			return b % 2L == 1L ? a1 * modPow(a1, b - 1L, c) % c : 0L;
		}
	}

	/**
	 * Passes only if the license is an instance of one of the two classes loaded through
	 * FineAssist's class loader and its signature, raised to a fixed power modulo a fixed number,
	 * equals the current epoch seconds mod 20000000; otherwise throws.
	 */
	private static void checkLicense() {
		License li = FRCoreContext.getLicense();
		Class fineLicense = null;
		Class trailLicense = null;

		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}

		if (li.getClass() != fineLicense && li.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + li.getClass().getName());
		} else {
			long a = li.signature();
			long result = modPow(a, 4922443L, 27578387L);
			if (System.currentTimeMillis() / 1000L % 20000000L != result) {
				throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + a + "}.");
			}
		}
	}

	/**
	 * Bit 256 is Modifier.NATIVE; the value of FineAssist.signature, passed through modPow, must
	 * also equal the current time in ten-second units mod 10000, or this throws.
	 */
	private static void checkFineAssist() {
		boolean isNative;
		try {
			Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
			int modifiers = signatureMethod.getModifiers();
			// the signature method has to be native
			isNative = (modifiers & 256) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long timeCode = System.currentTimeMillis() / 10000L % 10000L;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435L, 26693207L);
		if (!isNative || timeCode != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
