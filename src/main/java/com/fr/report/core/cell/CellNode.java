/*
 * Builds a tree of template cells. Each node holds its cell, links to its left and up parent
 * nodes, and a list of children; all of these are public fields that outside code fills in.
 * getArea computes the rectangle covered by the cell's own span together with the areas of its
 * children, recursively, and caches the result on the first call. Children added after that call
 * are therefore not reflected in the area. The static initializer runs the same assist and license
 * checks, which throw a RuntimeException on failure.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.TemplateCellElement;

import java.util.List;

public class CellNode {

	public TemplateCellElement element;
	public CellNode left;
	public CellNode up;
	/**
	 * Null means a leaf, and getArea then skips the merge loop.
	 */
	public List<CellNode> children;
	
	/**
	 * Built lazily by getArea and then returned unchanged on later calls.
	 */
	private CellBounds area;
	
	static {
		checkAssist();
        checkLicense();
	}
	
	protected CellNode(TemplateCellElement element, CellNode left, CellNode up) {
		this.element = element;
		this.left = left;
		this.up = up;
	}
	
	public CellBounds getArea() {
		if (this.area != null) {
			return this.area;
		} else {
			// The corners are inclusive. Example: a cell at column 2, row 3 spanning 2 columns and
			// 1 row passes 2, 3, 3, 3.
			this.area = new CellBounds(
				this.element.getColumn(), 
				this.element.getRow(), 
				this.element.getColumn() + this.element.getColumnSpan() - 1, 
				this.element.getRow() + this.element.getRowSpan() - 1);
			if (this.children != null) {
				// Each child's area is computed, and cached on that child, before union is called
				// with it.
				for (CellNode child : this.children) {
					this.area.union(child.getArea());
				}
			}
			return this.area;
		}
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{self:");
		builder.append(this.element);
		// left and up are optional. Only their elements are printed, not their own neighbours, so
		// the output stays one level deep.
		if (this.left != null) {
			builder.append(", left:").append(this.left.element);
		}
		if (this.up != null) {
			builder.append(", up:").append(this.up.element);
		}
		builder.append("}");
		return builder.toString();
	}
	
	/*
     * 模幂运算, 用于判断授权
     */
    private static long modPow(long c, long d, long n){
        
        // Uses the same square-and-multiply recursion as the other cell classes. With c=2, d=5,
        // n=7 the odd branch returns 2*modPow(2,4,7) = 2*2 = 4, which matches 32 mod 7.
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
        
        // The comparison is by class identity, so a subclass of either license class fails.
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
    
    private static void checkAssist()
    {
        int m = 0;
        try
        {
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            m = m & 0x100;
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException(e);
        }
        
        long n1 = System.currentTimeMillis() / 10000 % 10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        // The check fails if the signature method is not native or if the computed value does not
        // match the time.
        if(m==0 || n1 != n2)
        {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }

}
