/*
 * A box of box elements for one cell position that fills itself from XML. readXML runs for each
 * child node. A BEA tag builds the son element array, sized by its len attribute, and fills it in
 * document order; an ED tag sets the expansion direction. LSB, USB, LPB and UPB tags register this
 * box with SynchronizedBoxRelation under the ColumnRow given by their col and row attributes. The
 * setters instead assign the inherited lead, parent and son links directly. Class initialization
 * runs the time-bound FineAssist and license checks.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.lang.reflect.Modifier;

public class ExpandableBoxElementBox extends BoxElementBox {
    private int columnIndex;
    private int rowIndex;
	/**
	 * Stays 2 unless an ED tag overrides it.
	 */
	private int expandDirection = 2;
	/**
	 * Null until a BEA tag has been read.
	 */
	private BoxElement[] sonBoxElements;
	
	static {
        verifyFineAssist();
        verifyLicense();
    }
	
	
	/**
	 * Takes the row index first and the column index second, the reverse of the getter order
	 * below.
	 */
	public ExpandableBoxElementBox(int rowi, int coli) {
		rowIndex = rowi;
		columnIndex = coli;
	}
	public int getColumnIndex(){
		return columnIndex;
	}
	protected int getExpandDirection() {
		return expandDirection;
	}
	public int getRowIndex(){
		return rowIndex;
	}
	public BoxElement[] getSonBoxElement() {
		return sonBoxElements;
	}
	public void setUpLeadBEB(BoxElementBox upLeadBeb){
	    this.upLeadBEB = upLeadBeb;
	}
	public void setLeftLeadBEB(BoxElementBox leftLeadBeb){
	    this.leftLeadBEB = leftLeadBeb;
	}
	public void setLeftParBEB(BoxElementBox leftParBeb){
	    this.leftParBEB = leftParBeb;
	}
	public void setUpParBEB(BoxElementBox upParBeb){
	    this.upParBEB = upParBeb;
	}
	public void setSonBEBs(BoxElementBox[] sonBebs){
	    this.sonBEBs = sonBebs;
	}
	
	public void readXML(XMLableReader reader) {

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("BEA".equals(tagName)) {
				// Sized from len, which defaults to 0. More BE entries than len throw
				// ArrayIndexOutOfBoundsException, while fewer leave trailing null slots.
				sonBoxElements = new BoxElement[reader.getAttrAsInt("len", 0)];
				reader.readXMLObject(new XMLReadable() {
                    // Belongs to the anonymous reader, so it keeps counting across calls and gives
                    // each BE child its position.
                    private int index = 0;

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("BE".equals(reader.getTagName())) {
                                // Each element is built knowing its index and this owning box
                                // before its own XML is read into it.
                                BoxRelationElement boxEle = new BoxRelationElement(index, ExpandableBoxElementBox.this);
                                reader.readXMLObject(boxEle);
                                sonBoxElements[index] = boxEle;
                                index++;
                            }
                        }
                    }
                });
			} else if ("ED".equals(tagName)) {
				// Throws NumberFormatException if the element text is not an integer.
				expandDirection = Integer.parseInt(reader.getElementValue());
			} else if ("LSB".equals(tagName)) { // 前面的leadElementBox tag
				// A missing col or row attribute defaults to 0, so a bare tag registers under
				// column 0, row 0.
				SynchronizedBoxRelation.putLSB(
						ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader
								.getAttrAsInt("row", 0)), this);
			} else if ("USB".equals(tagName)) {// 上面的leadeElementBox tag
				SynchronizedBoxRelation.putUSB(
						ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader
								.getAttrAsInt("row", 0)), this);
			} else if ("LPB".equals(tagName)) {// 左边的parentBox tag
				SynchronizedBoxRelation.putLPB(
						ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader
								.getAttrAsInt("row", 0)), this);
			} else if ("UPB".equals(tagName)) {// 上面的parentBox tag
				SynchronizedBoxRelation.putUPB(
						ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader
								.getAttrAsInt("row", 0)), this);
			}
		}
	}

    /**
     * Recursive modular power; e.g. powMod(5, 2, 6) squares 5 to 25 mod 6 = 1, then returns 1.
     */
    private static long powMod(long num, long pow, long mod) {
        long n = num % mod;
        if (pow == 0L) return 1L;
        if (pow == 1L) return n;
        if (pow % 2L == 0L) return powMod((n * n) % mod, pow / 2L, mod) % mod;
        if (pow % 2L == 1L) return (n * powMod(n, pow - 1L, mod)) % mod;

        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // 加载过程不抛异常，但需要验证一下用到的类是否存在
        }

        // Rejects every license whose class is neither of the two loaded entity classes.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        long signature = powMod(sign, 4922443L, 27578387L);

        // Expected value for the license signature, changing every second.
        long code = (System.currentTimeMillis() / 1000) % 20000000L;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long code = (System.currentTimeMillis() / 10000) % 10000L;

        long sign = FineAssist.signature();
        // Raises the native signature value to a fixed power modulo a fixed modulus and compares
        // it with the ten-second code.
        long signature = powMod(sign, 17690435L, 26693207L);

        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                    + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }

}
