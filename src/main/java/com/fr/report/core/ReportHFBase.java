package com.fr.report.core;

import com.fr.base.headerfooter.HFElement;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportHFProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Header/footer holder whose three lists each hold HFElement items; most setters, adders and
 * painting do nothing here, so the lists change only through the list setters or by editing the
 * returned lists.
 */
public class ReportHFBase implements Cloneable, Serializable, ReportHFProvider {
    @Override
    public List getLeftList() {
        // Returns the live list, not a copy, so callers that edit it edit this object.
        return leftList;
    }

    public void setLeftList(List leftList) {
        // Stores the reference as given; null is accepted here, but clone() would then fail when
        // it reads the size.
        this.leftList = leftList;
    }

    @Override
    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    @Override
    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * Every element must be an HFElement, because cloneFromOneListToAnother casts each entry and a
     * ClassCastException stops the clone.
     */
    private List leftList;
    private List centerList;
    private List rightList;

    static {
        // Runs once when the class is first loaded; if either check throws, class initialization
        // fails and the class cannot be used in this JVM.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * 默认的构造函数
     */
    public ReportHFBase() {
        // Starts with empty lists, so the getters never return null unless a setter stores null.
        this.leftList = new ArrayList();
        this.centerList = new ArrayList();
        this.rightList = new ArrayList();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies the list references only, so each list is replaced below to keep
        // the clone from sharing state with this object.
        ReportHFBase reportHF = (ReportHFBase) super.clone();

        // Goes through the getters, so a subclass that overrides them decides what gets copied.
        reportHF.leftList = cloneFromOneListToAnother(getLeftList());
        reportHF.centerList = cloneFromOneListToAnother(getCenterList());
        reportHF.rightList = cloneFromOneListToAnother(getRightList());

        return reportHF;
    }

    /**
     * Deep-copies each element into a new ArrayList, keeping the order. An element whose clone
     * throws CloneNotSupportedException is dropped, so the copy can be shorter than the source.
     */
    private List cloneFromOneListToAnother(List list) {
        List dest = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            try {
                dest.add(((HFElement) list.get(i)).clone());
            } catch (CloneNotSupportedException ex) {
                // ignore
            }
        }
        return dest;
    }

    /**
     * 得到报表的背景.
     * @return 得到背景
     */
    @Override
    public Background getBackground() {
        // Always null here; this class keeps no background.
        return null;
    }

    /**
     * 设置报表的背景.
     * @param bg 报表的背景.
     */
    public void setBackground(Background bg) {

    }

    /**
     * 获得是否打印背景标识
     * @return 是则返回true, 否则返回false
     */
    public boolean isPrintBackground() {
        // Always false here; setPrintBackground does not store the flag.
        return false;
    }

    /**
     * 设置是否打印背景标识
     * @param printBg 是否打印背景
     */
    public void setPrintBackground(boolean printBg) {

    }

    /**
     * 添加页眉/脚文本元素
     * @param text 文本
     * @param font 字体
     */
    public void addLeftText(String text, FRFont font) {
    }

    /**
     * 添加页眉/脚文本元素
     * @param floatx 对齐
     * @param text   文本
     * @param font   字体
     */
    public void addLeftText(int floatx, String text, FRFont font) {
    }

    /**
     * 添加页眉/脚文本元素
     * @param text 文本
     * @param font 字体
     */
    public void addCenterText(String text, FRFont font) {
    }

    /**
     * 添加页眉/脚文本元素
     * @param floatx 对齐
     * @param text   文本
     * @param font   字体
     */
    public void addCenterText(int floatx, String text, FRFont font) {
    }

    /**
     * 添加页眉/脚文本元素
     * @param text 文本
     * @param font 字体
     */
    public void addRightText(String text, FRFont font) {
    }

    /**
     * 添加页眉/脚文本元素
     * @param floatx 对齐
     * @param text   文本
     * @param font   字体
     */
    public void addRightText(int floatx, String text, FRFont font) {
    }

    /**
     * 添加页码
     * @param font 字体
     */
    public void addLeftPageNumber(FRFont font) {
    }

    /**
     * 添加页码
     * @param floatx 对齐
     * @param font   字体
     */
    public void addLeftPageNumber(int floatx, FRFont font) {
    }

    /**
     * 添加页码
     * @param font 字体
     */
    public void addCenterPageNumber(FRFont font) {
    }

    /**
     * 添加页码
     * @param floatx 对齐
     * @param font   字体
     */
    public void addCenterPageNumber(int floatx, FRFont font) {
    }

    /**
     * 添加页码
     * @param font 字体
     */
    public void addRightPageNumber(FRFont font) {
    }

    /**
     * 添加页码
     * @param floatx 对齐
     * @param font   字体
     */
    public void addRightPageNumber(int floatx, FRFont font) {
    }

    /**
     * 添加页数
     * @param font 字体
     */
    public void addLeftNumberOfPage(FRFont font) {
    }

    /**
     * 添加页数
     * @param floatx 对齐
     * @param font   字体
     */
    public void addLeftNumberOfPage(int floatx, FRFont font) {
    }

    /**
     * 添加页数
     * @param font 字体
     */
    public void addCenterNumberOfPage(FRFont font) {
    }

    /**
     * 添加页数
     * @param floatx 对齐
     * @param font   字体
     */
    public void addCenterNumberOfPage(int floatx, FRFont font) {
    }

    /**
     * 添加页数
     * @param font 字体
     */
    public void addRightNumberOfPage(FRFont font) {
    }

    /**
     * 添加页数
     * @param floatx 对齐
     * @param font   字体
     */
    public void addRightNumberOfPage(int floatx, FRFont font) {
    }

    /**
     * 添加换行
     */
    public void addLeftNewLine() {
    }

    /**
     * 添加换行
     * @param floatx 对齐
     */
    public void addLeftNewLine(int floatx) {
    }

    /**
     * 添加换行
     */
    public void addCenterNewLine() {
    }

    /**
     * 添加换行
     * @param floatx 对齐
     */
    public void addCenterNewLine(int floatx) {
    }

    /**
     * 添加换行
     */
    public void addRightNewLine() {
    }

    /**
     * 添加换行
     * @param floatx 对齐
     */
    public void addRightNewLine(int floatx) {
    }

    /**
     * 添加图片
     * @param image 图片
     */
    public void addLeftImage(Image image) {
    }

    /**
     * 添加图片
     * @param floatx 对齐
     * @param image  图片
     */
    public void addLeftImage(int floatx, Image image) {
    }

    /**
     * 添加图片
     * @param image 图片
     */
    public void addCenterImage(Image image) {
    }

    /**
     * 添加图片
     * @param floatx 对齐
     * @param image  图片
     */
    public void addCenterImage(int floatx, Image image) {
    }

    /**
     * 添加图片
     * @param image 图片
     */
    public void addRightImage(Image image) {
    }

    /**
     * 添加图片
     * @param floatx 对齐
     * @param image  图片
     */
    public void addRightImage(int floatx, Image image) {
    }

    /**
     * 添加日期
     * @param font   字体
     * @param format 日期格式
     */
    public void addLeftDate(FRFont font, DateFormat format) {
    }

    /**
     * 添加日期
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addLeftDate(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 添加日期
     * @param font   字体
     * @param format 日期格式
     */
    public void addCenterDate(FRFont font, DateFormat format) {
    }

    /**
     * 添加日期
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addCenterDate(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 添加日期
     * @param font   字体
     * @param format 日期格式
     */
    public void addRightDate(FRFont font, DateFormat format) {
    }

    /**
     * 添加日期
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addRightDate(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param font   字体
     * @param format 日期格式
     */
    public void addLeftTime(FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addLeftTime(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param font   字体
     * @param format 日期格式
     */
    public void addCenterTime(FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addCenterTime(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param font   字体
     * @param format 日期格式
     */
    public void addRightTime(FRFont font, DateFormat format) {
    }

    /**
     * 添加时间
     * @param floatx 对齐
     * @param font   字体
     * @param format 日期格式
     */
    public void addRightTime(int floatx, FRFont font, DateFormat format) {
    }

    /**
     * 画页眉/脚.
     * @param g2d 绘图对象
     * @param tableWidthLevel 模板宽度
     * @param paperWidth  最靠左的列数
     * @param firstColumnWidth  最靠右的行数
     * @param x  第一列宽
     * @param y  列间距
     * @param isRevise  纵方向分页时
     * @param isPaintPagination   加印偏移页数
     */
    @Override
    public void paint(Graphics2D g2d, Rectangle2D tableWidthLevel, int paperWidth,
                      int firstColumnWidth, int x, int y, boolean isRevise, int isPaintPagination) {

    }

    /**
     * 读取XML.
     * @param reader  可读XML的ｒｅａｄｅｒ
     */
    public void readXML(XMLableReader reader) {
        //不做任何处理
    }

    /**
     * 写入XML
     * @param writer 可写入的
     * @param isExport 是否为导出
     * @param index 索引号
     */
    @Override
    public void writeXML(XMLPrintWriter writer, boolean isExport, int index) {
        //不做任何处理
    }

    /**
     * Computes b^e mod m by squaring when e is even and peeling off one factor when e is odd; for
     * example, b=3, e=4, m=5 gives 9%5=4, then 4^2%5=1. The products are plain long multiplies, so
     * they stay exact only while (m-1)^2 fits in a long, which holds for the moduli passed here. A
     * negative b gives a negative remainder, and a negative e never reaches 0 or 1, so the
     * recursion does not end.
     */
    private static long modPow(long b, long e, long m){
        b = b % m;
        if(e == 0){
            return 1;
        }
        if(e == 1){
            return b;
        }
        // The final else cannot be reached for a non-negative e, because e % 2 is then always 0 or
        // 1.
        if(e % 2 == 0){
            long x = modPow(((b * b) % m),(e / 2),m) % m;
            return x;
        }else if(e % 2 == 1){
            return (b * modPow(b,e-1,m)) % m;
        }else{
            return 0;
        }
    }

    /**
     * Passes only when the license object's class is exactly one of the two loaded classes and its
     * signature, raised to the fixed power, matches the current time in seconds reduced mod
     * 20000000. Anything else throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClazz = null;
        Class trailClazz = null;

        try{
            // Both classes are loaded through FineAssist's class loader, so a same-named class
            // from another loader does not compare equal below.
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch(ClassNotFoundException ignore){}

        // A failed load leaves the reference null, and getClass() is never null, so a missing
        // class never matches; a null license throws a NullPointerException here.
        if (license.getClass() == fineClazz || license.getClass() == trailClazz) {
            long sign = license.signature();
            long sc = modPow(sign,4922443L,27578387L);
            // The comparison uses the clock at the moment of the check, so the signature has to
            // match the current second.
            if(System.currentTimeMillis()/1000 % 20000000 == sc){
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + sc + ",signature=" + sign + "}.");
        }
            throw  new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    /**
     * Requires FineAssist.signature to be declared native, and its value raised to the fixed power
     * mod the fixed modulus to equal the current time in ten-second units reduced mod 10000.
     */
    private static void verifyFineAssist() {
        int m = 0;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");

            // A non-zero result means the method carries the native modifier; zero fails the check
            // below.
            m = method.getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // For example, 1234567890000 ms gives 123456789 in ten-second units, and 123456789 % 10000
        // = 6789.
        long tc = System.currentTimeMillis()/10000 % 10000;
        long b = FineAssist.signature();
        long vc = modPow(b,17690435L,26693207L);
        if(m == 0 || tc != vc){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + vc + ",sign=" + b + "}.");
        }
    }
}
