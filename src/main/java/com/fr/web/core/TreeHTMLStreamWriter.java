/*
 * Writes report blocks as HTML for tree reports, and once enable has been called it diverts some
 * blocks to streaming output. A block is streamed only when its cell writer is a TreeCellWriter
 * whose tree row and column index sets are both empty or null. In that case a new HTMLStreamWriter
 * on the stored PrintWriter renders the block; every other block goes to the superclass path.
 * Loading the class runs the same two static checks as the session class.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashSet;

public class TreeHTMLStreamWriter extends TreeHTMLWriter {
	private PrintWriter writer;
    /**
     * Off by default, so until enable is called every block takes the superclass path.
     */
    private boolean isOn = false;
    
	public TreeHTMLStreamWriter(PrintWriter writer) {
		this.writer = writer;
	}
	
	public PrintWriter getWriter() {
		return this.writer;
	}
	
	public void enable() {
	    this.isOn = true;
	}
	
	private boolean shouldBeStream(CellHtmlWriter cellWriter) { 
	    if (!isOn) return false;
	    if (cellWriter instanceof TreeCellWriter) {
	        // Both sets must be empty or null for streaming; a single entry in either sends the
	        // block to the superclass path.
	        HashSet tree_dn_rowIndex = ((TreeCellWriter) cellWriter).tree_dn_rowIndex;
	        HashSet tree_dn_columnIndex = ((TreeCellWriter) cellWriter).tree_dn_columnIndex;
	        if (isEmpty(tree_dn_rowIndex) && isEmpty(tree_dn_columnIndex)) {
	            return true;
	        }
	        return false;
	    }
	    return false;
	}
	
	private boolean isEmpty(HashSet set) {
	    return set == null || set.isEmpty();
	}
	
    /**
     * 把报表块转换成html，满足条件时以流的方式输出
     *
     * @param webCase       Web端的响应
     * @param clip          需要输出的分块
     * @param blockIndex    Tag的索引值
     * @param wHTW          单元格输出器
     * @param repository    存储仓库
     * @param noRowGapFF    行间隙标志
     * @param asyncRowsOnly 只输出异步行
     * @return 转换成html表达式的报表块
     */
    @Override
    protected Tag _clipReport2Html(WebReportCase webCase, Rectangle clip, int blockIndex, CellHtmlWriter wHTW, Repository repository, boolean noRowGapFF, boolean asyncRowsOnly) {
    	if (shouldBeStream(wHTW)) {
    		// A new stream writer is created and enabled for each block, sharing this object's
    		// PrintWriter. The last two flags are always false, so asyncRowsOnly is ignored on
    		// this path.
    		HTMLStreamWriter streamWriter = new HTMLStreamWriter(this.writer);
    		streamWriter.enable();
    		return streamWriter.clipReport2Html(webCase, clip, blockIndex, wHTW, repository, noRowGapFF, false, false);
    	} else {
    		// Receives the caller's asyncRowsOnly unchanged.
    		return superClipReport2Html(webCase, clip, blockIndex, wHTW, repository, noRowGapFF, asyncRowsOnly);
    	}
    }
    
    static {
        // A thrown exception here stops the class from initializing.
        verifyFineAssist ();
        verifyLicense();
    }
    
    /**
     * Same square-and-multiply modular power as in the session class, for example modPow(3, 5, 7)
     * = 5.
     */
    private static long modPow(long a, long b, long m) {
        a = a % m;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return (modPow(a * a % m, b / 2, m)) % m;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, m) % m;
        } else
            return 0;
    }
    
    private final static long __BEG = 4922443L;
    private final static long __MOD = 27578387L;
    /**
     * Accepts only the two license classes loaded by name, compared by identity, and then requires
     * the signature's modPow result to equal the current epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class<?> FINE_LICENSE = null;
        Class<?> TRAIL_LICENSE = null;
        try {
            FINE_LICENSE = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TRAIL_LICENSE = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException ignore) { }
        if (l.getClass() != FINE_LICENSE && l.getClass() != TRAIL_LICENSE) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long sig = l.signature();
        long r = modPow(sig, __BEG, __MOD);
        if (System.currentTimeMillis() / 1000 % 20000000L != r) {
            throw new RuntimeException("Illegal license class signature:{code="
                + r + ",signature=" + sig + "}.");
        }
    }

    private final static long _1047BEG = 17690435;
    private final static long _1047MOD = 26693207;
    /**
     * Requires FineAssist.signature to be native, and its modPow result to equal the current time
     * in ten-second units modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        } catch(NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long time = System.currentTimeMillis() / 10000 % 10000;
        long sig = FineAssist.signature();
        long r = modPow(sig, _1047BEG, _1047MOD);
        if (!isNative || time != r) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                + r + ",sign=" + sig + "}.");
        }
    }
	
}
