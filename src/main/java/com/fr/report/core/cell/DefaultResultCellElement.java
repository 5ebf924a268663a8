/*
 * Represents a result cell produced from a cell box. It stores a value and delegates its position,
 * spans, source box, left and up parents, left-son boxes, result index and box value to one
 * CellBoxState, which the constructor builds from the box. The cell reports itself as not extended
 * and not editable, returns null from getPresent and an empty row array, and its result-cell list
 * contains only itself. lightClone gives the copy its own CellBoxState, so later position or index
 * changes on one element do not affect the other. Loading the class runs the assist and license
 * checks.
 */
package com.fr.report.core.cell;

import com.fr.base.present.Present;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AbstractFormCellElement;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

public class DefaultResultCellElement extends AbstractFormCellElement implements ResultCellElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Every accessor below reads or writes this object, which is why lightClone replaces it on the
	 * copy.
	 */
	private CellBoxState cellData;

	static {
		checkAssist();
        checkLicense();
	}
	
	/**
	 * Package-private, so instances are created within this package from a value and the box it
	 * came from.
	 */
	DefaultResultCellElement(Object value, CellBoxElement cellbox) {
		this.value = value;
		this.cellData = new CellBoxState(cellbox);
	}
	
	public CellBoxElement getBeFrom() {
		return this.cellData.getBe();
	}
	
	public void setBeFrom(CellBoxElement from) {
		this.cellData.setBe(from);
	}
	
	public CellBehavior getLeftPE() {
		return this.cellData.getLeftPE();
	}

	public CellBehavior getUpPE() {
		return this.cellData.getUpPE();
	}
	
	public ColumnRow getColumnRowFrom() {
		return this.cellData.getColumnRow();
	}

    /**
     * 获取实际的结果单元格列表, 这里只含自身.
     * @return 结果单元格列表.
     */
	public List<ResultCellElement> getResultBoxCE() {
		List<ResultCellElement> resultBoxs = new ArrayList<ResultCellElement>();
		// A new list is built on each call, so callers can modify it without affecting this cell.
		resultBoxs.add(this);
		return resultBoxs;
	}
	
    public void addLeftSonBe(CellBoxElement be) {
    	this.cellData.addLeftSonBe(be);
    }
    
    public List getLeftSonBes() {
    	return this.cellData.getLeftSonBes();
    }
    
    public void setLeftSonBe(List leftSonBes) {
    	this.cellData.setLeftSonBes(leftSonBes);
    }
	
	public void attachLeftSon(CellBoxElement be) {
		// Forwards the given box to CellBoxState.clearSonBe; the effect on the son lists is
		// decided there.
		this.cellData.clearSonBe(be);
	}
	
	public List getLeftSonList() {
		return this.cellData.getEmptySonBes();
	}

	public int getColumn() {
		return this.cellData.getColumn();
	}

	public void setColumn(int column) {
		this.cellData.setColumn(column);
	}

	public int getColumnSpan() {
		return this.cellData.getColumnSpan();
	}

	public void setColumnSpan(int columnSpan) {
		this.cellData.setColumnSpan(columnSpan);
	}

	public int getRow() {
		return this.cellData.getRow();
	}

	public void setRow(int row) {
		this.cellData.setRow(row);
	}

	public int getRowSpan() {
		return this.cellData.getRowSpan();
	}

	public void setRowSpan(int rowSpan) {
		this.cellData.setRowSpan(rowSpan);
	}
	
	/**
     * 标记这个CE对应的result index.
     * @param i 一个int的index值.
     */
	public void mark_result_index(int i) {
		// Stored in cellData, so a clone made before this call keeps its old index.
		this.cellData.setResultIndex(i);
	}


    /**
     * 获取这个CE对应的result index.
     * @return int. 一个int值的index.
     */
	public int get_result_index() {
		return this.cellData.getResultIndex();
	}

	public Object getBoxValueFormula() {
		return this.cellData.getBoxValue();
	}

	/**
     * 判断是否为可编辑的CE
     * @return boolean.可编辑则返回true.
     */
	public boolean isWrite() {
		// Always false, so this cell is treated as not editable.
		return false;
	}
	
	public String toString() {
		// Combines the source column and row with hashCode, so results from the same source
		// position can be told apart in output.
		return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
	}

	public Object lightClone() throws CloneNotSupportedException {
		DefaultResultCellElement rce = (DefaultResultCellElement)super.clone();
		
		// cellData 单独 clone, 避免与原对象共享
		rce.cellData = (CellBoxState)this.cellData.clone();
		return rce;
	}

	public boolean equals(Object rce) {
		
		if (this == rce) {
			return true;
		}
		// Apart from identity, equality holds only for a PageBoxCellElement whose hashCode matches
		// this one.
		if (!(rce instanceof PageBoxCellElement)) {
			return false;
		}
		return ((PageBoxCellElement)rce).hashCode() == this.hashCode();
	}

	@Override
	public Present getPresent() {
		return null;
	}

	/**
	 * 获取所属行, 非扩展单元格返回空数组.
	 */
	@Override
	public int[] getRows() {
		// Returns a new empty array, so callers get length 0 rather than null.
		return new int[0];
	}

	/**
	 * 是否为扩展单元格.
	 * @return boolean 为true即为扩展单元格.
	 */
	@Override
	public boolean isExtend() {
		return false;
	}
	
	/**
	 * 模幂运算, 用于判断授权
	 */
	private static long modPow(long c, long d, long n){
        
        // Square-and-multiply modular power. Example: c=5, d=2, n=6 recurses once with base 25%6=1
        // and d=1, and returns 1, which matches 25 mod 6.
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
        return 0;
    }
    
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trialLicense = null;
        try{
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){}
        
        // Passes only when the license's runtime class is exactly one of the two loaded classes.
        if(license.getClass() != fineLicense && license.getClass() != trialLicense){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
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
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            
            // 0x100 为 native 修饰符
            m = m&0x100;
        }catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }
        
        // The time is reduced to ten-second steps modulo 10000 before it is compared with the
        // transformed assist signature.
        long n1 = System.currentTimeMillis()/10000%10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        if(m==0 || n1 != n2){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }
}
