/*
 * Abstract node in a grid of expanded boxes, linked to left and up lead boxes, left and up parent
 * boxes and child boxes through fields and setters. getAnalysisType classifies the box from those
 * links and its expand direction and caches the result. getSortType and getGroupType then map that
 * cached class to a sort direction, so getAnalysisType must run before them. writeXML serialises
 * child elements and link positions, and two shared empty instances serve as marker values for
 * links.
 */
package com.fr.report.core.box;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cell.ExpandBox;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Modifier;

public abstract class BoxElementBox implements XMLable, ExpandBox{

    static {
        checkFineAssist();
        checkLicense();
    }

	

	public BoxElementBox getUpLeadBEB() {
		return upLeadBEB;
	}

	public void setUpLeadBEB(BoxElementBox upLeadBEB) {
		this.upLeadBEB = upLeadBEB;
	}

	public BoxElementBox getLeftLeadBEB() {
		return leftLeadBEB;
	}

	public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
		this.leftLeadBEB = leftLeadBEB;
	}

	public BoxElementBox getLeftParBEB() {
		return leftParBEB;
	}

	public void setLeftParBEB(BoxElementBox leftParBEB) {
		this.leftParBEB = leftParBEB;
	}

	public BoxElementBox getUpParBEB() {
		return upParBEB;
	}

	public void setUpParBEB(BoxElementBox upParBEB) {
		this.upParBEB = upParBEB;
	}

	public BoxElementBox[] getSonBEBs() {
		return sonBEBs;
	}

	public void setSonBEBs(BoxElementBox[] sonBEBs) {
		this.sonBEBs = sonBEBs;
	}

	public abstract int getColumnIndex();

	public abstract int getRowIndex();

	protected abstract int getExpandDirection();

	/**
	 * Cached analysis type: -1 means not yet computed, and afterwards it holds 0 to 3. It is never
	 * reset, so link changes made after the first getAnalysisType call are not reflected.
	 */
	private int analysisInfo = -1;

	public BoxElementBox upLeadBEB = null;

	public BoxElementBox leftLeadBEB = null;

	protected BoxElementBox leftParBEB = null;

	protected BoxElementBox upParBEB = null;

	protected BoxElementBox[] sonBEBs = null;

	public Object getCellValue(){
	    return null;
	}

	public String getColName4ADHOC(){
		return null;
	}

	public String getColIndex4ADHOC(){
		return null;
	}

	public String getColName4ADHOCGroup(){
		return null;
	}

	public abstract BoxElement[] getSonBoxElement();

	public String getColName4ADHOCGroupResult() {
		return null;
	}

	public CellExpandAttr getCellExpandAttr(){
		return null;
	}

	/**
	 * A box counts as expanding when it has more than one child element, when its single child has
	 * more than one result box, or when the ADHOC group result name is non-null. A null or empty
	 * child array returns false before the name is checked.
	 */
	private boolean isExpandCell(){
		BoxElement[] boxes = this.getSonBoxElement();
		if(boxes == null ||ArrayUtils.isEmpty(boxes)){
			return false;
		}
		if(boxes.length>1){
			return true;
		}else{
			BoxElement be = boxes[0];
			if(be.getResultBoxSize() > 1){
				return true;
			}
		}
		if(this.getColName4ADHOCGroupResult()!=null){
			return true;
		}
		return false;
	}

	public int getAnalysisType() {
		if (analysisInfo >= 0) {
			return analysisInfo;
		}
		// Storing 0 before the parent lookups means that if a parent chain leads back to this box,
		// the nested call returns the value stored so far instead of recursing again.
		analysisInfo = 0;
		if(!isExpandCell()){
			return analysisInfo;
		}
		if (leftLeadBEB == BEB_ERROR || upLeadBEB == BEB_ERROR) {
			return analysisInfo;
		}
		int xy = this.getExpandDirection();

		// 是否存在左向前导对象：
		if (leftLeadBEB != this) {
			analysisInfo += 1;
		} else if (this.getLeftParBEB() == null) {
		} else if (this.getLeftParBEB().getAnalysisType() > 0) {
			analysisInfo += 1;
			if (xy == 1) {
				analysisInfo = 3;
			}
		}

		// 是否存在上向前导对象：
		if (analysisInfo >= 3) {
			// do nothing
		} else if (upLeadBEB != this) {
			analysisInfo += 2;
		} else if (this.getUpParBEB() == null) {
		} else if (this.getUpParBEB().getAnalysisType() > 0) {
			analysisInfo += 2;
			if (xy == 0) {
				analysisInfo = 3;
			}
		}

		// 是否存在依赖前导对象,
		if (analysisInfo == 0) {
			if (xy == 0) {
				analysisInfo += 1;
			} else {
				analysisInfo += 2;
			}
		}
		// 无效前导对象排除：
		if ((analysisInfo >= 3) && (leftLeadBEB == this) && (upLeadBEB == this)) {
			analysisInfo = 0;
		}

		return analysisInfo;
	}

	/**
	 * 得到扩展结果的排序方向.
	 */
	public int getSortType() {
		// Reads the cached field without computing it, so this returns 3 before getAnalysisType
		// has run (value -1) or for a box analysed as 0.
		if (analysisInfo <= 0) {
			return 3;
		}

		// Type 3 with exactly one self lead picks the other direction: a self up lead gives 0 and
		// a self left lead gives 1. Otherwise it falls through and 3 - 1 gives 2, while types 1
		// and 2 map to 0 and 1.
		if (analysisInfo == 3) {
			if (upLeadBEB == this && leftLeadBEB != this) {
				return 0;
			} else if (leftLeadBEB == this && upLeadBEB != this) {
				return 1;
			}
		}
		
		return analysisInfo - 1;
	}

	/**
	 * 得到当前分析单元对应的组类型.
	 */
	public int getGroupType() {
		return getSortType();
	}

	public void readXML(XMLableReader reader) {
	}

	/**
	 * Child elements go inside a BEA tag carrying their count, one BE tag each. Each non-null link
	 * is written as its column and row, so links set to the shared empty markers write 0,0. The
	 * expand direction is written only when it differs from 2.
	 */
	public void writeXML(XMLPrintWriter writer) {
		BoxElement[] boxes = this.getSonBoxElement();
		if (!ArrayUtils.isEmpty(boxes)) {
			writer.startTAG("BEA")
					.attr("len", boxes.length);
			for (int i = 0, len = boxes.length; i < len; i++) {
				writer.startTAG("BE");
				boxes[i].writeXML(writer);
				writer.end();
			}
			writer.end();
		}
		if (leftLeadBEB != null) {
			writer.startTAG("LSB")
					.attr("col", leftLeadBEB.getColumnIndex())
					.attr("row", leftLeadBEB.getRowIndex())
					.end();
		}
		if (upLeadBEB != null) {
			writer.startTAG("USB")
					.attr("col", upLeadBEB.getColumnIndex())
					.attr("row", upLeadBEB.getRowIndex())
					.end();
		}
		if (leftParBEB != null) {
			writer.startTAG("LPB")
					.attr("col", leftParBEB.getColumnIndex())
					.attr("row", leftParBEB.getRowIndex())
					.end();
		}
		if (upParBEB != null) {
			writer.startTAG("UPB")
					.attr("col", upParBEB.getColumnIndex())
					.attr("row", upParBEB.getRowIndex())
					.end();
		}
		if (getExpandDirection() != 2) {
			writer.startTAG("ED");
			writer.textNode("" + this.getExpandDirection());
			writer.end();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		return (BoxElementBox) super.clone();
	}

    /**
     * Same recursive modular power as in BoxElement; a product of two values below mod stays well
     * inside long range for the moduli used here.
     */
    private static long modPow(long b, long e, long mod) {
        long bn = b % mod;
        if (e == 0) return 1;
        if (e == 1) return bn;
        if (e % 2 == 0)
            return modPow((bn * bn) % mod, e / 2, mod) % mod;
        else if (e % 2 == 1)
            return (((bn * modPow(bn, e - 1, mod)) % mod));
        else
            return 0;
    }

    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();
        Class FineLicenseClass = null;
        Class TrailLicenseClass = null;
        try {
            FineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (lic.getClass() != FineLicenseClass && lic.getClass() != TrailLicenseClass) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException(new StringBuffer().append("Illegal license class signature:{code=").append(code).append(",signature=").append(signature).append("}.").toString());
        }
    }

    private static void checkFineAssist() {
        boolean isNative = false;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long e = 17690435;
        long mod = 26693207;
        long code = modPow(sign, e, mod);
        if (isNative && timeCode == code) {
        } else {
            throw new RuntimeException(new StringBuffer().append("Error to load fine assist, error message:{code=").append(code).append(",sign=").append(sign).append("}.").toString());
        }
    }

	/**
	 * 空的box element box.
	 */
	private final static class EMPTY_BEB extends BoxElementBox {
		public int getColumnIndex() {
			return 0;
		}

		public int getExpandDirection() {
			return 0;
		}

		public int getRowIndex() {
			return 0;
		}

		public BoxElement[] getSonBoxElement() {
			return null;
		}

		public void writeXML(XMLPrintWriter writer) {
			
		}

		public BoxElementBox[] getSonBEB() {
			return  null;
		}
	}
	/**
	 * Marker for a failed lead link, and getAnalysisType returns 0 when either lead is this
	 * instance. Both markers have no child elements, so their own analysis type is 0.
	 */
	public final static BoxElementBox BEB_ERROR = new EMPTY_BEB();
	/**
	 * A separate instance from BEB_ERROR, so identity comparisons tell the two markers apart.
	 */
	public final static BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new EMPTY_BEB();

}
