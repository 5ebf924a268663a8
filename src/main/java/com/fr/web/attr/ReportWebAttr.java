/*
 * Holds the settings used when reports are shown on the web: title, server printer, page, view and
 * write contents, JS and CSS import lists, background and a cache validation time, each kept in a
 * Conf holder. getInstance lazily fetches the shared instance from ConfigContext and caches it in
 * a static field. readXML is called once per node and dispatches child tags by name to the
 * setters, while writeXML writes the non-empty values back inside a ReportWebAttr tag.
 * getToolBarManagers chooses the content by report type and falls back to the shared instance when
 * this object has none. As in BackgroundWrapper, a static initializer runs two checks that stop
 * class loading when they fail.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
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
import com.fr.report.web.WebContent;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ImportJsCssProvider;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 存放报表服务器端显示时候一些属性, 如：打印设置，预览页面菜单设置等设置.
 */
public class ReportWebAttr extends Configuration implements XMLWriter, XMLReadable, Cloneable, Serializable,ImportJsCssProvider {
	/**
	 * Null until the first getInstance call, then reused by every later call.
	 */
	private static ReportWebAttr webAttr = null;

	static {
		// Same checks as in BackgroundWrapper; a failure here makes the whole class unusable.
		verifyFineAssist();
		verifyLicense();
	}
    @Identifier(value = "title", sensitive = true)
    private Conf<String> title = Holders.simple("");
    @Identifier(value = "printer", sensitive = true)
    private Conf<Printer> printer = Holders.obj(null, Printer.class);

	/**
	 * Page, write and view contents default to null, meaning not configured; getToolBarManagers
	 * then falls back to the shared instance.
	 */
	private Conf<WebPage> page = Holders.obj(null, WebPage.class);
	private Conf<WebWrite> write = Holders.obj(null, WebWrite.class);
	private Conf<WebView> view = Holders.obj(null, WebView.class);

	/**
	 * getJSImport(int) casts the stored collection to List, so the value held here must be a List,
	 * as the ArrayList default and clearJSImportList provide.
	 */
	private ColConf<Collection<String>> jsImportList = Holders.collection(new ArrayList<String>(), String.class);
	private ColConf<Collection<String>> cssImportList = Holders.collection(new ArrayList<String>(), String.class);
	/**
	 * The default wrapper holds a null background, so getBackground returns null rather than
	 * failing before any background is set.
	 */
	private Conf<BackgroundWrapper> background = XmlHolders.obj(new BackgroundWrapper(), BackgroundWrapper.class);
    /**
     * Zero means unset; writeXML writes the value only when it is greater than zero.
     */
    private Conf<Long> cacheValidateTime = Holders.simple(0L);

    public ReportWebAttr() {
	}

	public static ReportWebAttr getInstance() {
		if (webAttr == null) {
			// The instance comes from ConfigContext, so it is the registered configuration object
			// rather than a new ReportWebAttr.
			webAttr = (ReportWebAttr) ConfigContext.getConfigInstance(ReportWebAttr.class);
		}
		return webAttr;
	}

	/**
	 * 获得报表块标题.
	 *
	 * @return 名字
	 */
	public String getTitle() {
		return title.get();
	}

	/**
	 * 设置报表块标题.
	 *
	 * @param title 名字
	 */
	public void setTitle(String title) {
		this.title.set(title);
	}
    /**
     * 设置报表缓存验证时间
     * @param time 缓存验证时间
     */
    public void setCacheValidateTime(long time) {
        this.cacheValidateTime.set(time);
    }

    public long getCacheValidateTime() {
        return this.cacheValidateTime.get();
    }
	/**
	 * 得到网页中的分页预览设置.
	 */
	public WebPage getWebPage() {
		return page.get();
	}

	/**
	 * 设置网页中的分页预览设置.
	 */
	public void setWebPage(WebPage page) {
		this.page.set(page);
	}

	/**
	 * 得到网页中的简洁显示设置.
	 */
	public WebView getWebView() {
		return view.get();
	}

	/**
	 * 设置网页中的简洁显示设置.
	 */
	public void setWebView(WebView view) {
		this.view.set(view);
	}

	/**
	 * 得到报表填报设置.
	 */
	public WebWrite getWebWrite() {
		return write.get();
	}

	/**
	 * 设置报表填报设置.
	 */
	public void setWebWrite(WebWrite write) {
		this.write.set(write);
	}


	/**
	 * 服务器端打印设置.
	 *
     * @return {@link Printer}
     */
	public Printer getPrinter() {
		return printer.get();
	}
	/**
	 * 服务器端打印设置.
     * @param printer {@link Printer}
	 */
	public void setPrinter(Printer printer) {
		this.printer.set(printer);
	}

	/**
	 * 得到背景.
     * @return 背景
     */
	public Background getBackground() {
		// Unwraps the stored wrapper; the wrapper itself is expected to be non-null.
		return background.get().getBackground();
	}
	/**
	 * 设置背景.
	 * @param background 背景
	 */
	public void setBackground(Background background) {
		// A fresh wrapper is stored instead of changing the held one, so the change goes through
		// the holder's set.
		BackgroundWrapper bgWrapper = new BackgroundWrapper();
		bgWrapper.setBackground(background);
		this.background.set(bgWrapper);
	}

    public int getJSImportCount() {
        return this.jsImportList.get().size();
    }

    public String getJSImport(int i) {
        // Index follows insertion order; an index outside 0 to getJSImportCount() - 1 throws.
        return ((List<String>) this.jsImportList.get()).get(i);
    }

    public void clearJSImportList() {
        // Replaces the collection with a new empty list instead of clearing it in place.
        this.jsImportList.set(new ArrayList<String>());
    }

    public void addJSImport(String js_path) {
        // Appends without checking for duplicates.
        this.jsImportList.add(js_path);
    }

    public int getCSSImportCount() {
        return this.cssImportList.get().size();
    }

    public String getCSSImport(int i) {
        return ((List<String>) this.cssImportList.get()).get(i);
    }

    public void clearCSSImportList() {
        this.cssImportList.set(new ArrayList<String>());
    }

    public void addCSSImport(String css_path) {
        this.cssImportList.add(css_path);
    }
	
	/**
	 * 得到Javascript的import.
     * @return import数组
     */
    public String[] getJSImport() {
        Collection<String> this_jsImportList  = this.jsImportList.get();
		// For an empty list the result is a zero-length array.
		return this_jsImportList.toArray(new String[this_jsImportList.size()]);
	}
	
	/**
	 * 得到CSS的import.
     * @return import数组
     */
    public String[] getCSSImport() {
        Collection<String> this_cssImportList  = this.cssImportList.get();
		return this_cssImportList.toArray(new String[this_cssImportList.size()]);
	}
	
	/**
	 * 工具条按钮设置.<br>
	 *
	 * @param reportType 报表类型: 1 为填报, 2 为简洁显示, 其他为分页预览.
	 * @return {@link ToolBarManager}数组
	 */
	public ToolBarManager[] getToolBarManagers(int reportType) {
		// The shared configured instance, which may be this same object.
		ReportWebAttr webSettings = ReportWebAttr.getInstance();
		WebContent content;
		switch (reportType) {
			case 1:
				content = this.getWebWrite();
				// Example: reportType 1 with no write content here and a shared instance present
				// gives the shared instance's WebWrite.
				if (invalidCotent(content, webSettings)) {
					content = webSettings.getWebWrite();
				}
				break;
			case 2:
				content = this.getWebView();
				if (invalidCotent(content, webSettings)) {
					content = webSettings.getWebView();
				}
				break;
			default:
				content = this.getWebPage();
				if (invalidCotent(content, webSettings)) {
					content = webSettings.getWebPage();
				}
				break;
		}

		// Content stays null when both this object and the shared instance have none for the type,
		// or when there is no shared instance.
		if (content == null) {
			return null;
		}

		return content.getToolBarManagers();
	}

	private boolean invalidCotent(WebContent webContent, ReportWebAttr webSettings) {
		// True only when this object's content is missing and a shared instance exists to fall
		// back on.
		return webContent == null && webSettings != null ? true : false;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so each holder is cloned to keep setters on the copy from
        // changing the original.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        cloned.title = (Conf<String>) title.clone();
        cloned.printer = (Conf<Printer>) printer.clone();
        cloned.page = (Conf<WebPage>) page.clone();
        cloned.write = (Conf<WebWrite>) write.clone();
        cloned.view = (Conf<WebView>) view.clone();
        cloned.jsImportList = (ColConf<Collection<String>>) jsImportList.clone();
        cloned.cssImportList = (ColConf<Collection<String>>) cssImportList.clone();
        cloned.background = (Conf<BackgroundWrapper>) background.clone();
        cloned.cacheValidateTime = (Conf<Long>) cacheValidateTime.clone();
        
        return cloned;
    }

	/**
	 * 解析XML.
	 *
	 * @param reader 读取器
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled, and unknown tags are ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Title")) {
				String value;
				// A blank or missing title leaves the current one unchanged.
				if (StringUtils.isNotBlank(value = reader.getElementValue())) {
					this.setTitle(value);
				}
			} else if (tagName.equals("ServerPrinter")) {
				Printer serverPrinter = new Printer();
				reader.readXMLObject(serverPrinter);
				this.setPrinter(serverPrinter);
			} else if (tagName.equals("Background")) {
				// The background is read directly and then wrapped through setBackground.
				Background bg = BaseXMLUtils.readBackground(reader);
				this.setBackground(bg);
			} else if (tagName.equals("CSSImport")) {
				String importValue = null;
				if ((importValue = reader.getElementValue()) != null) {
					this.addCSSImport(importValue);
				}
			} else if(tagName.equals("WriteCSSImport")){
				// WriteCSSImport and WidgetCSSImport feed the same list as CSSImport, so writeXML
				// writes all three back as CSSImport.
				String importValue = null;
				if ((importValue = reader.getElementValue()) != null) {
					this.addCSSImport(importValue);
				}
			} else if(tagName.equals("WidgetCSSImport")){
				String importValue = null;
				if ((importValue = reader.getElementValue()) != null) {
					this.addCSSImport(importValue);
				}
			} else if (tagName.equals("JSImport")) {
				String importValue = null;
				if ((importValue = reader.getElementValue()) != null) {
					this.addJSImport(importValue);
				}
			} else if (tagName.equals("WebPageContent")) {
				WebPage wpage = new WebPage();
				reader.readXMLObject(wpage);
				this.setWebPage(wpage);
			} else if (tagName.equals("WebViewContent")) {
				WebView wview = new WebView();
				reader.readXMLObject(wview);
				this.setWebView(wview);
			} else if (tagName.equals("WebWriteContent")) {
				WebWrite wWrite = new WebWrite();
				reader.readXMLObject(wWrite);
				this.setWebWrite(wWrite);
			} else if (StringUtils.equals("CacheValidateTime", tagName)) {
                String value = reader.getElementValue();
                // A missing value gives 0; a value that is not a number throws
                // NumberFormatException.
                setCacheValidateTime(value == null ? 0 : Long.parseLong(value));
            } else if (tagName.equals("ToolbarManager")) {
				this.readToolBar(reader);
			} else if (tagName.equals("FrozenColumnRow")) {
                ColumnRow columnRow = null;
				// columnRow is passed as null, and readFrozenColumnRow's assignment stays inside
				// that method; the result is used only through SynchronizedFrozenColumnRow.
				this.readFrozenColumnRow(columnRow, reader);
			}
		}
	}

	private void readToolBar(XMLableReader reader) {
		ToolBarManager bar = new ToolBarManager();
		reader.readXMLObject(bar);
		// If no WebPageContent was read before, an empty page content is created to hold the bar.
		WebPage wpage = this.page.get() == null ? new WebPage() : this.page.get();
		// Replaces any existing toolbar managers with a one-element array, so when several
		// ToolbarManager tags appear, the last one read wins.
		wpage.setToolBarManagers(new ToolBarManager[] {bar});
		this.setWebPage(wpage);
	}
	private void readFrozenColumnRow(ColumnRow columnRow, XMLableReader reader) {
		String cr;
		// The attribute spelled FrozenColumnRow is tried first, then frozenColumnRow.
		if ((cr = reader.getAttrAsString("FrozenColumnRow", null)) != null) {
			columnRow = ColumnRow.valueOf(cr);
		}  else if ((cr = reader.getAttrAsString("frozenColumnRow", null)) != null) {
			columnRow = ColumnRow.valueOf(cr);
		}
		// cr is non-null only when one of the attributes was found, and in that case columnRow has
		// been set from it.
		if (cr != null) {
			SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(columnRow);
		}
	}

	/**
	 * 保存为XML.
	 *
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ReportWebAttr");

		if (StringUtils.isNotBlank(this.getTitle())) {
			writer.startTAG("Title").textNode(this.getTitle()).end();
		}

		if (printer.get() != null) {
			// The printer writes its own tag; the three contents are wrapped in the same container
			// tag names that readXML expects.
			printer.get().writeXML(writer);
		}
		if (page.get() != null) {
			writer.startTAG("WebPageContent");
			page.get().writeXML(writer);
			writer.end();
		}

		if (view.get() != null) {
			writer.startTAG("WebViewContent");
			view.get().writeXML(writer);
			writer.end();
		}

		if (write.get() != null) {
			writer.startTAG("WebWriteContent");
			write.get().writeXML(writer);
			writer.end();
		}

		{
			// Reads through the wrapper; a null background writes nothing.
			Background bg = this.getBackground();
			if (bg != null) {
				BaseXMLUtils.writeBackground(writer, bg);
			}
		}

		// CSS imports are written before JS imports, each in list order.
		for (int i = 0, count = this.getCSSImportCount(); i < count; i++) {
			String importName = this.getCSSImport(i);
			writer.startTAG("CSSImport").textNode(importName).end();
		}

		for (int i = 0, count = this.getJSImportCount(); i < count; i++) {
			String importName = this.getJSImport(i);
			writer.startTAG("JSImport").textNode(importName).end();
		}

        // 有值则写出
        if (this.cacheValidateTime.get() > 0) {
            writer.startTAG("CacheValidateTime").textNode(String.valueOf(this.cacheValidateTime.get())).end();
        }

		// Closes the ReportWebAttr tag opened at the start.
		writer.end();
	}

	/**
	 * 名称为"ReportWebAttr".
     * @return 名称为"ReportWebAttr".
     */
	public String getNameSpace() {
		// Constant name that identifies this configuration.
		return "ReportWebAttr";
	}
	
	// 快速幂取模: base^exponent mod modulus
	private static long modPow(long base, long exponent, long modulus)
	{
		// Same square-and-multiply as in BackgroundWrapper: an even exponent squares the base and
		// halves the exponent, and an odd one takes out a single factor.
		base %= modulus;
		if(exponent == 0L)
		{
			return 1L;
		} else if(exponent == 1L)
		{
			return base;
		} else if(exponent % 2L == 0L)
		{
			return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
		}else if(exponent % 2L == 1L)
		{
			return base * modPow(base, exponent - 1L, modulus) % modulus;
		}else {
		return 0L;
	    }
    }

    /**
     * Requires the license object to be exactly FineLicense or TrailLicense and its signature's
     * modPow to match the current second modulo 20000000.
     */
    private static void verifyLicense() {
        License lic = FRCoreContext.getLicense();
        Class fine = null;
        Class trail = null;

        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        if (lic.getClass() != fine && lic.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        } else {
            long sign = lic.signature();
	        long value = modPow(sign, 4922443L, 27578387L);

			if (System.currentTimeMillis() / 1000L % 20000000L != value) {
				throw new RuntimeException("Illegal license class signature:{code=" + value + ",signature=" + sign + "}.");
			}
        }
    }

    /**
     * Requires FineAssist.signature to be native and its modPow to equal the current 10-second
     * slot modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;

        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeSlot = System.currentTimeMillis() / 10000L % 10000L;
		long signature = FineAssist.signature();
		long value = modPow(signature, 17690435L, 26693207L);

		if (!isNative || timeSlot != value) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + value + ",sign=" + signature + "}.");
		}
    }
}
