/*
 * Holds one box element's place in the layout: the parent box and its index within it, the left
 * and up neighbour cells, and the result cells it produced. The two setters fill the neighbours,
 * and getLeftNE and getUpNE read them back. setResultBoxes stores the result cells as an array,
 * and both getResultBoxSize and getResultBoxIterator treat a null array as empty. readXML fills no
 * field itself; instead it registers this element with SynchronizedBoxRelation under the left or
 * up parent's column and row. Loading the class runs the assist check and then the license check,
 * and a failure in either throws a RuntimeException.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedBoxRelation;

import java.util.Arrays;
import java.util.Iterator;

public class BoxRelationElement extends BoxElement {
	
	private BoxElementBox box;// BE的父亲
	private AnalyCellElement leftCell;// BE的左PE.
	private AnalyCellElement upCell;// BE的上PE.
	private int index; // 在父亲的位置
	/**
	 * Null until setResultBoxes is called; both readers treat null as having no results.
	 */
	private AnalyCellElement[] resultBoxes = null;

	static{
	    // checkAssist throws before checkLicense runs. An exception here surfaces as
	    // ExceptionInInitializerError on first use of the class, and the class stays unusable
	    // after that.
	    checkAssist();
        checkLicense();
	}
	
	public void setLeftCell(AnalyCellElement leftCell) {
		this.leftCell = leftCell;
	}

	public void setUpCell(AnalyCellElement upCell) {
		this.upCell = upCell;
	}

	protected BoxRelationElement(int index, BoxElementBox box) {
		this.index = index;
		this.box = box;
	}
	
	/**
     * 获取BE的父亲.
	 */
	public BoxElementBox getBEB() {
		return this.box;
	}
	
	/**
     * 获取BE的左PE或左BE.
	 */
	public NeighborElement getLeftNE() {
		return this.leftCell;
	}
	
	/**
	 * @param x 设置所包含的PE.
	 */
	public void setResultBoxes(AnalyCellElement[] x) {
		this.resultBoxes = x;
	}
	
	/**
     * 获取BE的上PE或上BE.
	 */
	public NeighborElement getUpNE() {
		return this.upCell;
	}

	public void readXML(XMLableReader xmlr) {
		// LN/UN 记录左、上父格的位置
		if(xmlr.isChildNode()) {
			String name = xmlr.getTagName();
			if("LN".equals(name))
				SynchronizedBoxRelation.putLeftPar(ColumnRow.valueOf(xmlr.getAttrAsInt("col", 0), xmlr.getAttrAsInt("row", 0)), this);
			else if ("UN".equals(name))
				SynchronizedBoxRelation.putUpPar(ColumnRow.valueOf(xmlr.getAttrAsInt("col", 0), xmlr.getAttrAsInt("row", 0)), this);
		}
	}
	
	/**
     * 获取这个BE所对应的所在父亲的box中的位置
	 */
	public int getBEIndex() {
		return this.index;
	}

	/**
     * 获取一个实际的ResultBox的迭代器.
	 */
	public Iterator getResultBoxIterator() {
		// A null array becomes an empty iterator rather than a NullPointerException.
		return Arrays.asList(this.resultBoxes == null ? new Object[0] : this.resultBoxes).iterator();
	}

	/**
     * 获取结果Box的size.
	 */
	public int getResultBoxSize() {
		return this.resultBoxes == null ? 0 : this.resultBoxes.length;
    }
	
	/**
	 * 模幂运算, 用于判断授权
	 */
	private static long modPow(long c, long d, long n){
        
        // Computes c to the power d modulo n by square-and-multiply: an even exponent squares the
        // base and halves d, and an odd one takes off one factor of m. Example: c=3, d=4, n=5
        // recurses with base 9%5=4 and d=2, then with base 16%5=1 and d=1, and returns 1, which
        // matches 81 mod 5.
        long m = c % n;
        
        if(d == 0){
            return 1;
        }
        else if(d == 1){
            return m;
        }
        else{
            if(d%2 == 0){
                long power = modPow((m*m)%n, d/2L, n);
                return power%n;
            }
            else if(d%2 == 1){
                long power = m * modPow(m, d-1L, n);
                return power%n;
            }
        }
        // Reached only when d is negative, because d%2 is then -1 and neither branch applies.
        return 0;
    }
    
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trialLicense = null;
        try{
            // If a class fails to load, its variable stays null, and the license must then match
            // whichever class did load.
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){}
        
        if(license.getClass() != fineLicense && license.getClass() != trialLicense){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        // The license passes only when modPow of its signature equals the current Unix time in
        // seconds modulo 20000000, so the result depends on the clock at class-load time.
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387);
        if(System.currentTimeMillis()/1000%20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" 
                    + code + ",signature=" + signature + "}." );
        }
    }

    private static void checkAssist(){
        int m = 0;
        try{
            // getDeclaredMethod with a null parameter list finds the no-argument signature method.
            // Masking with 0x100 (Modifier.NATIVE) keeps only the native bit, so m is zero unless
            // that method is declared native.
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            m = m&0x100;
        }catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }
        
        // n1 is the current time in ten-second steps, reduced to the range 0 to 9999. The assist
        // signature, run through modPow, must equal it.
        long n1 = System.currentTimeMillis()/10000%10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        if(m==0 || n1 != n2){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }
}
