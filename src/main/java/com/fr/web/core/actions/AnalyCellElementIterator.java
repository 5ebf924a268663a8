/*
 * Walks the son box elements of a result box and yields, for each box, the first non-null cell
 * element that its result iterator gives, skipping null boxes and boxes with no such element. The
 * constructor fills the lookahead field, hasNext reads it, and takeNext hands it out before
 * advancing. Loading the class first runs the assist and license checks in the static block.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.Iterator;

/**
 * 工具类，根据传入的结果区域返回该区域内部所有单元格元素的第一结果。
 *
 */
public class AnalyCellElementIterator implements Iterator {
	private BoxElement[] boxElements;
	private int index = 0;
	/**
	 * Lookahead element; null means the walk has ended.
	 */
	private AnalyCellElement nextElement;

	/**
	 * 构造函数
	 * @param boxElementBox 结果区域
	 */
	public AnalyCellElementIterator(BoxElementBox boxElementBox) {
		boxElements = boxElementBox.getSonBoxElement();
		advance();
	}

	/**
	 * 判读区域内是否有可以获得的下一个单元格元素的值
	 * @return 如果有返回true，否则返回false
	 */
	public boolean hasNext() {
		return nextElement != null;
	}

	/**
	 * 返回下一个元素
	 * @return 下一个单元格元素
	 */
	public Object next() {
		return this.takeNext();
	}

	/**
	 * 返回当前元素并移动到下一个单元格元素
	 * @return 下一个单元格元素
	 */
	public AnalyCellElement takeNext() {
		// Past the end this returns null rather than throwing, since nextElement is then null.
		AnalyCellElement ok = nextElement;
		advance();
		return ok;
	}

	/**
	 * 遍历到下一个单元格元素
	 */
	@SuppressWarnings("unchecked")
	private void advance() {
		// index always points at the next unvisited box, and on success it is bumped before
		// returning, so the remaining results of that box are never read. For example, boxes [A
		// with results (null, x, y), null, B with none] yield x only, then end.
		while (index < boxElements.length) {
			BoxElement boxele = boxElements[index];
			if (boxele != null) {
				Iterator iter = boxele.getResultBoxIterator();
				while (iter.hasNext()) {
					AnalyCellElement ele = (AnalyCellElement) iter.next();
					if (ele != null) {
						nextElement = ele;
						index++;
						return;
					}
				}
			}
			index++;
		}
		nextElement = null;
	}

	/**
	 * 删除一个单元格元素，不提供。
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Square-and-multiply: an even exponent squares the base and halves, and an odd one peels off
	 * one factor. With the moduli used here below 30,000,000, each product stays under about 9e14,
	 * well within long. Negative exponents end in the last branch and give 0.
	 */
	private static long modPow(long b, long e, long n) {
		long bb = (b % n);
		if (e == 0) {
			return 1;
		} else if (e == 1) {
			return bb;
		} else if (e % 2 == 0) {
			return modPow((bb * bb) % n, e / 2, n) % n;
		} else if (e % 2 == 1) {
			return (bb * modPow(bb, e - 1, n)) % n;
		} else {
			return 0;
		}
	}

	private static void checkLicense() {
		License lic = FRCoreContext.getLicense();
		Class trailLicense = null;
		Class fineLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
			// 类不存在时按非法许可证处理
		}
		if (lic.getClass() != fineLicense && lic.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
		long signature = lic.signature();
		long powValue = modPow(signature, 4922443, 27578387);
		if (
				System.currentTimeMillis() / 1000 % 20000000 != powValue) {
			throw new RuntimeException("Illegal license class signature:{code=" + powValue + ",signature=" + signature + "}.");
		}
	}

	static {
		AnalyCellElementIterator.checkFineAssist();
		AnalyCellElementIterator.checkLicense();
	}


	private static void checkFineAssist() {
		boolean b = true;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long c = System.currentTimeMillis() / 10000 % 10000;
		long s = FineAssist.signature();
		long k = modPow(s, 17690435, 26693207);

		if (!b || c != k) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + k + ",sign=" + s + "}.");
		}
	}
}
