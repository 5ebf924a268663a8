/*
 * Holds the web presentation settings (title, server printer, page, view and write content,
 * background, CSS and JS import lists, cache validation time) as one shared configuration whose
 * values each live in a Conf holder. Callers reach the shared instance through getInstance, then
 * read and change values through the accessors. readXML and writeXML map each value to and from
 * child tags inside a ReportWebAttr element. Loading the class first runs two static checks, and
 * either one throws a RuntimeException that stops class initialization when its signature does not
 * match a value derived from the current time.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.general.Background;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReportWebConfig extends Configuration implements FCloneable, XMLable {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Caches the instance fetched from ConfigContext on first use; volatile makes the assigned
     * reference visible to other threads.
     */
    private static volatile ReportWebConfig reportWebConfig = null;

    public static ReportWebConfig getInstance() {
        if (reportWebConfig == null) {
            reportWebConfig = (ReportWebConfig) ConfigContext.getConfigInstance(ReportWebConfig.class);
        }

        return reportWebConfig;
    }

    @Override
    public String getNameSpace() {
        return "ReportWebConfig";
    }

    
    /**
     * Defaults are an empty title, fresh Printer, WebPage, WebWrite and WebView objects, empty
     * import lists and a zero cache time; clone must copy every one of these holders.
     */
    private Conf<String> title = Holders.simple("");
    private Conf<Printer> printer = Holders.obj(new Printer(), Printer.class);
    private Conf<WebPage> page = Holders.obj(new WebPage(), WebPage.class);
    private Conf<WebWrite> write = Holders.obj(new WebWrite(), WebWrite.class);
    private Conf<WebView> view = Holders.obj(new WebView(), WebView.class);
    private ColConf<Collection<String>> jsImportList = Holders.collection(new ArrayList<String>(), String.class);
    private ColConf<Collection<String>> cssImportList = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * The background is kept inside a BackgroundWrapper held through XmlHolders, so the accessors
     * below wrap and unwrap it.
     */
    private Conf<BackgroundWrapper> background = XmlHolders.obj(new BackgroundWrapper(), BackgroundWrapper.class);

    /**
     * Zero means no cache validation time; writeXML only writes the value when it is above zero.
     */
    private Conf<Long> cacheValidateTime = Holders.simple(0L);

    public String getTitle() {
        return title.get();
    }

    public void setTitle(String str) {
        title.set(str);
    }

    public void setCacheValidateTime(long s) {
        this.cacheValidateTime.set(s);
    }

    public long getCacheValidateTime() {
        return this.cacheValidateTime.get();
    }

    public WebPage getWebPage() {
        return page.get();
    }

    public void setWebPage(WebPage page) {
        this.page.set(page);
    }

    public WebView getWebView() {
        return view.get();
    }

    public void setWebView(WebView view) {
        this.view.set(view);
    }

    public WebWrite getWebWrite() {
        return write.get();
    }

    public void setWebWrite(WebWrite write) {
        this.write.set(write);
    }

    public Printer getPrinter() {
        return printer.get();
    }

    public void setPrinter(Printer printer) {
        this.printer.set(printer);
    }

    public Background getBackground() {
        // Returns the wrapped value, which may be null; writeXML then writes no background.
        return background.get().getBackground();
    }

    public void setBackground(Background background) {
        // Each call stores a new wrapper rather than changing the one already held.
        BackgroundWrapper wrapper = new BackgroundWrapper();
        wrapper.setBackground(background);
        this.background.set(wrapper);
    }

    public int getJSImportCount() {
        return jsImportList.get().size();
    }

    public String getJSImport(int idx) {
        // The index lookup relies on the held collection being a List, which the ArrayList
        // defaults and the clear methods supply.
        return ((List<String>) jsImportList.get()).get(idx);
    }

    public void clearJSImportList() {
        // Replaces the held collection with a new empty list instead of emptying the existing one.
        jsImportList.set(new ArrayList<String>());
    }

    public void addJSImport(String url) {
        jsImportList.add(url);
    }

    public int getCSSImportCount() {
        return cssImportList.get().size();
    }

    public String getCSSImport(int idx) {
        return ((List<String>) cssImportList.get()).get(idx);
    }

    public void clearCSSImportList() {
        cssImportList.set(new ArrayList<String>());
    }

    public void addCSSImport(String url) {
        cssImportList.add(url);
    }

    /**
     * 获取js的路径
     *
     * @return js的路径
     */
    public String[] getJSImport() {
        Collection<String> jsSet = jsImportList.get();

        // Copies into an array sized to the collection, so an empty list yields an empty array.
        return jsSet.toArray(new String[jsSet.size()]);
    }

    /**
     * 获取css的路径
     *
     * @return css的路径
     */
    public String[] getCSSImport() {
        Collection<String> cssSet = cssImportList.get();

        return cssSet.toArray(new String[cssSet.size()]);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field references only, so each holder is cloned as well;
        // otherwise a setter on the copy would change the original.
        ReportWebConfig wa = (ReportWebConfig) super.clone();
        wa.title = (Conf<String>) this.title.clone();
        wa.printer = (Conf<Printer>) this.printer.clone();
        wa.page = (Conf<WebPage>) this.page.clone();
        wa.write = (Conf<WebWrite>) this.write.clone();
        wa.view = (Conf<WebView>) this.view.clone();
        wa.jsImportList = (ColConf<Collection<String>>) this.jsImportList.clone();
        wa.cssImportList = (ColConf<Collection<String>>) this.cssImportList.clone();
        wa.background = (Conf<BackgroundWrapper>) this.background.clone();
        wa.cacheValidateTime = (Conf<Long>) this.cacheValidateTime.clone();
        return wa;
    }

    @Override
    public void readXML(XMLableReader r) {
        String tagName;
        String columnRow = null;
        // Handles one child node per call; tags that are not listed are ignored.
        if (r.isChildNode()) {
            tagName = r.getTagName();

            if (tagName.equals("Title")) {
                String str;

                // A blank title is skipped, leaving the current title in place.
                if (StringUtils.isNotBlank(str = r.getElementValue())) {
                    setTitle(str);
                }

            } else if (tagName.equals("ServerPrinter")) {
                Printer printer = new Printer();
                r.readXMLObject(printer);
                setPrinter(printer);
            } else if (tagName.equals("Background")) {
                setBackground(BaseXMLUtils.readBackground(r));
            } else if (tagName.equals("CSSImport")) {
                String css;
                if ((css = r.getElementValue()) != null) {
                    addCSSImport(css);
                }
            } else if (tagName.equals("WriteCSSImport")) {
                String css;
                if ((css = r.getElementValue()) != null) {
                    addCSSImport(css);
                }
            } else if (tagName.equals("WidgetCSSImport")) {
                String css;
                if ((css = r.getElementValue()) != null) {
                    addCSSImport(css);
                }
            } else if (tagName.equals("JSImport")) {
                String css;
                if ((css = r.getElementValue()) != null) {
                    addJSImport(css);
                }
            } else if (tagName.equals("WebPageContent")) {
                WebPage page = new WebPage();
                r.readXMLObject(page);
                setWebPage(page);
            } else if (tagName.equals("WebViewContent")) {
                WebView view = new WebView();
                r.readXMLObject(view);
                setWebView(view);
            } else if (tagName.equals("WebWriteContent")) {
                WebWrite write = new WebWrite();
                r.readXMLObject(write);
                setWebWrite(write);
            } else if ("CacheValidateTime".equals(tagName)) {
                String v = r.getElementValue();
                // A missing value becomes 0; text that is not a number throws
                // NumberFormatException out of readXML.
                setCacheValidateTime(v == null ? 0 : Long.parseLong(v));
            } else if (tagName.equals("ToolbarManager")) {
                // The toolbar is put into whichever WebPage is held at that moment. A
                // WebPageContent tag read after ToolbarManager replaces that page and drops the
                // toolbar.
                readToolBar(r);
            } else if (tagName.equals("FrozenColumnRow")) {
                readFrozenColumnRow(columnRow, r);
            }
        }
    }

    private void readToolBar(XMLableReader r) {
        ToolBarManager toolbar = new ToolBarManager();
        r.readXMLObject(toolbar);
        this.page.get().setToolBarManagers(new ToolBarManager[]{toolbar});
    }

    private void readFrozenColumnRow(String columnRow, XMLableReader r) {
        String columnRowString;
        // Tries the FrozenColumnRow attribute first and falls back to frozenColumnRow; if neither
        // is present, nothing is recorded.
        if ((columnRowString = r.getAttrAsString("FrozenColumnRow", null)) != null || (columnRowString = r.getAttrAsString("frozenColumnRow", null)) != null) {
            SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(ColumnRow.valueOf(columnRowString));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportWebAttr");

        if (StringUtils.isNotBlank(getTitle())) {
            writer.startTAG("Title").textNode(getTitle()).end();
        }
        // 是否配置了服务器打印机
        if (printer.get() != null) {
            printer.get().writeXML(writer);
        }

        if (page.get() != null) {
            writer.startTAG("WebPageContent");
            this.page.get().writeXML(writer);
            writer.end();
        }

        if (view.get() != null) {
            writer.startTAG("WebViewContent");
            this.view.get().writeXML(writer);
            writer.end();
        }

        if (write.get() != null) {
            writer.startTAG("WebWriteContent");
            this.write.get().writeXML(writer);
            writer.end();
        }

        Background background;

        if ((background = getBackground()) != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }

        for (int i = 0, count = getCSSImportCount(); i < count; i++) {
            writer.startTAG("CSSImport").textNode(getCSSImport(i)).end();
        }

        for (int i = 0, count = getJSImportCount(); i < count; i++) {
            writer.startTAG("JSImport").textNode(getJSImport(i)).end();
        }
        // Zero or negative times are left out, and reading them back then gives the default of 0.
        if (cacheValidateTime.get() > 0) {
            writer.startTAG("CacheValidateTime").textNode(String.valueOf(cacheValidateTime.get())).end();
        }

        writer.end();
    }

    /**
     * Computes x^n mod k by recursive squaring: an even n squares the base and halves n, and an
     * odd n peels off one factor. For example, modPow(3, 4, 5) becomes modPow(4, 2, 5), then
     * modPow(1, 1, 5), giving 1, which matches 81 mod 5. Both factors of each product are below k,
     * so for the moduli used here the products fit in a long.
     */
    private static long modPow(long x, long n, long k) {
        long y = x % k;
        if (n == 0) {
            return 1;
        }
        if (n == 1) {
            return y;
        }
        if (n % 2 == 0) {
            long l = modPow(y * y % k, n / 2, k);
            return l % k;
        }
        if (n % 2 == 1) {
            return y * modPow(y, n - 1, k) % k;
        }
        return 0;
    }

    private static void verifyLicense() {
        // The license class must be exactly one of two classes loaded through FineAssist's class
        // loader; if loading fails, both references stay null and every license is rejected.
        License license = FRCoreContext.getLicense();

        Class<?> fineClass = null;
        Class<?> trailLicClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineClass && license.getClass() != trailLicClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long serial = license.signature();
        long p = 27578387;
        long q = 4922443;
        long key = 20000000;
        long signature = modPow(serial, q, p);
        // Seconds since the epoch, reduced modulo key, must equal the license signature raised to
        // q modulo p, so the expected value changes every second.
        if ((System.currentTimeMillis() / 1000) % key != signature) {
            throw new RuntimeException("Illegal license class signature:{code=" + signature + ",signature=" + serial + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isVerifyFine = false;

        // 0x100 is the java.lang.reflect.Modifier.NATIVE bit.
        try {
            // the signature method must be native
            isVerifyFine = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // This value changes every ten seconds and repeats after 10000 such steps; the native
        // signature must match it and the method must be native, or loading fails.
        long sec = (System.currentTimeMillis() / 10000) % 10000;
        long serial = FineAssist.signature();
        long p = 26693207;
        long q = 17690435;
        long sign = modPow(serial, q, p);

        if (!isVerifyFine || sec != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + serial + "}.");
        }
    }
}
