/*
 * Keeps a process-wide registry of named toolbar icons and serves them to web pages as one stacked
 * PNG sprite plus generated CSS classes. Built-in icons register through getDefaultIcon when the
 * class loads, and plugin IconProvider maps add more whenever an IconManager is constructed.
 * addIcon, removeIcon and readXML change the shared static iconMap. A page request goes through
 * checkInit, which draws each icon's image into the sprite via init4Image and collectImageInfo,
 * then writes '.x-emb-<name>' rules into two CSS buffers via init4Css; getCssInfo, getCssFile and
 * the byte getters all read that cached state, and refreshCss zeroes mark4Init so the next request
 * rebuilds it.
 */
package com.fr.base;

import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ImageUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manager for icon.
 */
public class IconManager implements XMLable {

    /**
     * Root tag name that writeXML opens around the saved icons.
     */
    public static final String XML_TAG = "IM";
    private static final long serialVersionUID = 7592928483155786776L;

    /**
     * Every icon the manager knows, built-in and custom, keyed by lower-case name; its index order
     * is the top-to-bottom order of the sprite and the index used for iis.
     */
    private static ListMap<String, Icon> iconMap = new ListMap<String, Icon>();
    /**
     * Holds the exact Icon instances registered through getDefaultIcon; comparing an iconMap entry
     * with this map by identity (==) tells an untouched built-in icon from one replaced under the
     * same name.
     */
    private static ListMap<String, Icon> defaultIconMap = new ListMap<String, Icon>();
    /**
     * Lower-case names registered through getDefaultIcon, consulted by isSystemIcon; removeIcon
     * does not take names out of it.
     */
    private static List<String> systemIconList = new ArrayList<String>();

    static{
    	// On an environment change only the singleton reference is dropped; the static maps keep
    	// their contents, and the next getIconManager call builds a fresh instance, which runs
    	// plugin icon registration again.
    	GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				manager = null;
			}
    	});
    }

    /**
     * Each constant registers itself during class loading: getDefaultIcon lower-cases the name,
     * loads the image eagerly and adds the Icon to iconMap, defaultIconMap and systemIconList.
     * Several keys share one file, e.g. submit and submitall both use save.png, yet each gets its
     * own entry and sprite slot.
     */
    public final static Icon SUBMIT = getDefaultIcon("submit", "/com/fr/web/images/save.png");
    public final static Icon SUBMITALL = getDefaultIcon("submitall", "/com/fr/web/images/save.png");
    public final static Icon SUBMITFORCILY = getDefaultIcon("submitforcily", "/com/fr/web/images/save2.png");

    public final static Icon FIRST = getDefaultIcon("first", "/com/fr/web/images/first.png");
    public final static Icon PREVIOUS = getDefaultIcon("previous", "/com/fr/web/images/previous.png");
    public final static Icon NEXT = getDefaultIcon("next", "/com/fr/web/images/next.png");
    public final static Icon LAST = getDefaultIcon("last", "/com/fr/web/images/last.png");
    public final static Icon RELOAD = getDefaultIcon("reload", "/com/fr/web/images/reload.png");

    public final static Icon PAGESETUP = getDefaultIcon("pagesetup", "/com/fr/web/images/pageSetup.png");
    public final static Icon FLASHPRINT = getDefaultIcon("flashprint", "/com/fr/web/images/flashPrint.png");
    public final static Icon PDFPRINT = getDefaultIcon("pdfprint", "/com/fr/web/images/pdfPrint.png");
    public final static Icon APPLETPRINT = getDefaultIcon("appletprint", "/com/fr/web/images/appletPrint.png");

    public final static Icon PDF = getDefaultIcon("pdf", "/com/fr/web/images/pdf.png");
    public final static Icon EXCEL = getDefaultIcon("excel", "/com/fr/web/images/excel.png");
    public final static Icon WORD = getDefaultIcon("word", "/com/fr/web/images/word.png");
    public final static Icon IMAGE = getDefaultIcon("image", "/com/fr/web/images/image.png");
    public final static Icon HTML = getDefaultIcon("html", "/com/fr/web/images/html.png");
    public final static Icon BMP = getDefaultIcon("bmp", "/com/fr/web/images/bmp.png");
    public final static Icon JPG = getDefaultIcon("jpg", "/com/fr/web/images/jpg.png");
    public final static Icon GIF = getDefaultIcon("gif", "/com/fr/web/images/gif.png");
    public final static Icon PNG = getDefaultIcon("png", "/com/fr/web/images/png.png");

    public final static Icon PRINT = getDefaultIcon("print", "/com/fr/web/images/print.png");
    public final static Icon EXPORT = getDefaultIcon("export", "/com/fr/web/images/export.png");
    public final static Icon EMAIL = getDefaultIcon("email", "/com/fr/web/images/email.png");
    public final static Icon FROZEN = getDefaultIcon("frozzen", "/com/fr/web/images/frozen.png");

    public final static Icon DEFAULT = getDefaultIcon("default", "/com/fr/web/images/default.png");
    public final static Icon DELETECOLUMN = getDefaultIcon("deletecolumn", "/com/fr/web/images/deleteColumn.png");
    public final static Icon DELETEROW = getDefaultIcon("deleterow", "/com/fr/web/images/deleteRow.png");
    public final static Icon APPENDCOLUMN = getDefaultIcon("appendcolumn", "/com/fr/web/images/appendColumn.png");
    public final static Icon APPENDROW = getDefaultIcon("appendrow", "/com/fr/web/images/appendRow.png");
    public final static Icon VERIFY = getDefaultIcon("verify", "/com/fr/web/images/verify.png");
    public final static Icon WRITEOFFLINE = getDefaultIcon("writeoffline", "/com/fr/web/images/writeOffline.png");
    public final static Icon CLEAR = getDefaultIcon("clear", "/com/fr/web/images/writeClear.png");
    public final static Icon UNDO = getDefaultIcon("undo", "/com/fr/web/images/writeUndo.png");
    public final static Icon REDO = getDefaultIcon("redo", "/com/fr/web/images/writeRedo.png");
    public final static Icon VIEWPROCESS = getDefaultIcon("viewprocess", "/com/fr/decision/workflow/web/images/viewprocess.png");

    public final static Icon ADD = getDefaultIcon("add", "/com/fr/web/images/add.png");
    public final static Icon DELETE = getDefaultIcon("delete","/com/fr/web/images/delete.png");
    public final static Icon OK = getDefaultIcon("ok", "/com/fr/web/images/ok.png");

    public final static Icon PREVIEW = getDefaultIcon("preview", "/com/fr/web/images/preview.png");
    
    public final static Icon EDIT = getDefaultIcon("edit", "/com/fr/web/images/edit.png");

    public final static Icon SORT = getDefaultIcon("sort", "/com/fr/web/images/sort.png");
    public final static Icon ASCEND = getDefaultIcon("ascend", "/com/fr/web/images/ascend.png");
    public final static Icon DESCEND = getDefaultIcon("descend", "/com/fr/web/images/descend.png");
    public final static Icon FILTER = getDefaultIcon("filter", "/com/fr/web/images/filter.png");

    public final static Icon SETPRINTEROFFSET = getDefaultIcon("setprinteroffset", "/com/fr/web/images/pianyi.png");

    public final static Icon FORM_PREVIOUS = getDefaultIcon("formPre", "/com/fr/web/images/formPre.png");
    public final static Icon FORM_NEXT = getDefaultIcon("formNext", "/com/fr/web/images/formNext.png");
    public final static Icon STASH = getDefaultIcon("stash", "/com/fr/web/images/edit/stash.png");
    public final static Icon CLEARSTASH = getDefaultIcon("clearstash", "/com/fr/web/images/edit/clearstash.png");
    
    public final static Icon CUSTOMIZEEXCEL = getDefaultIcon("customizexcel", "/com/fr/web/images/excel.png");
    public final static Icon LABEL = getDefaultIcon("label", "/com/fr/web/images/label_mobile.png");
    public final static Icon FINANCE = getDefaultIcon("finance", "/com/fr/web/images/finance.png");
    public final static Icon FUND = getDefaultIcon("fund", "/com/fr/web/images/fund.png");
    public final static Icon LINK = getDefaultIcon("link", "/com/fr/web/images/link.png");
    public final static Icon LIST = getDefaultIcon("list", "/com/fr/web/images/list_mobile.png");
    public final static Icon HOMEPAGE = getDefaultIcon("homepage", "/com/fr/web/images/homepage.png");
    public final static Icon USER = getDefaultIcon("user", "/com/fr/web/images/user.png");
    public final static Icon OVERVIEW = getDefaultIcon("overview", "/com/fr/web/images/overview.png");

    /**
     * Value of the op query parameter in both the sprite URL and the per-icon image URLs built
     * below.
     */
    public static final String OP = "toolbar_icon";

    /**
     * Prefix of every generated CSS class; an icon named "pdf" becomes class x-emb-pdf, and
     * getCssInfo then returns "css:x-emb-pdf".
     */
    private static final String ICONCLASSNAME = "x-emb-";

    private static final int REINIT_CSS = 0;
    
    /**
     * Parallel to iconMap by index as of the last init4Image; a slot whose icon was skipped stays
     * null, and css stays null for an icon that had no image.
     */
    private IconInfo[] iis = null;
    /**
     * PNG bytes of the stacked sprite from the last init4Image; null until one succeeds.
     */
    private byte[] allInOneImageBytes = null;
    /**
     * Encoded PNG per lower-case icon name, filled lazily by getIconImage4Web.
     */
    private Map<String, byte[]> iconImageBytesCacheMap = new HashMap<String, byte[]>();
    /**
     * Rules pointing each class at its offset in the shared sprite; iconCss4IE holds the
     * filter-based rules that load each icon by its own URL instead.
     */
    private StringBuffer iconCss = new StringBuffer();
    private StringBuffer iconCss4IE = new StringBuffer();
    /**
     * 0 means the sprite and CSS must be (re)built before use; checkInit sets it to 1 once both
     * exist for a non-blank URL, and refreshCss puts it back to 0.
     */
    private AtomicInteger mark4Init = new AtomicInteger(0);
    
    /**
     * Fallback size used in collectImageInfo when an image does not yet report its width or height
     * (-1).
     */
    public static final int DEFAULT_ICONWIDTH = 16;
    public static final int DEFAULT_ICONHEIGHT = 16;
    public static final int MAXSTORAGE_ICONWIDTH = 48;
    public static final int MAXSTORAGE_ICONHEIGHT = 48;
    
    /**
     * Prefix of the id in per-icon image URLs; getIconImage4Web strips exactly this many
     * characters to get the icon name back.
     */
    public static final String ICONRESOURCE = "icon_name_";
    
    /**
     * Vertical gap in pixels left below each icon in the sprite.
     */
    private static final int SPACING = 2;

    /**
     * Updated together with cssChange on every successful addIcon or removeIcon, so callers can
     * tell the generated CSS has changed since a given time.
     */
    private static long lastModified = System.currentTimeMillis();
    private static boolean cssChange = false;

    // 读取XML时是否已经清理过自定义图标
    private boolean iconMapCleaned = false;

    /**
     * Singleton handed out by getIconManager and cleared by the environment listener above.
     */
    private static IconManager manager = null;

    /**
     * 获取IconManager.
     * @return IconManager
     */
    public synchronized static IconManager getIconManager() {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if (manager == null) {
            manager = new IconManager();
        }
        return manager;
    }

    public IconManager() {
        // Every new instance adds plugin-supplied icons to the shared static maps, so re-creating
        // the singleton registers them again.
        registerOtherIcon();
    }

    /**
     * Each IconProvider returns name-to-path pairs, and each pair goes through getDefaultIcon with
     * this instance, so plugin icons count as system icons, load eagerly and are skipped by
     * writeXML like the built-in ones.
     */
    private void registerOtherIcon() {
        ExtraClassManagerProvider iconPlugin = PluginModule.getAgent(PluginModule.ExtraCore);

        if (iconPlugin != null) {
            Set<IconProvider> iconSet = iconPlugin.getArray("IconProvider");

            for (IconProvider iconProvider : iconSet) {
                Map<String, String> map = iconProvider.map4Icons();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        getDefaultIcon(entry.getKey(), entry.getValue(), this);
                    }
                }
            }
        }
    }

    /**
     * Drops the built CSS and marks the sprite stale without rebuilding it; the rebuild happens
     * lazily on the next checkInit. ICON_EVENT is fired with an empty payload so listeners learn
     * the icon set changed.
     */
    public void refreshCss() {
    	mark4Init.set(0);
        iconCss = new StringBuffer();
        iconCss4IE = new StringBuffer();
        EventDispatcher.fire(IconEventType.ICON_EVENT, "");
    }

    // 注意，这个方法里面还对iconMap和defaultIconMap进行了填充
    private static Icon getDefaultIcon(String name, String path){
        // Goes through getIconManager, so merely loading this class constructs the singleton.
        return getDefaultIcon(name, path, getIconManager());
    }

    /**
     * A second registration under the same name replaces both map entries, and systemIconList then
     * holds that name twice.
     */
    private static Icon getDefaultIcon(String name, String path, IconManager im){
    	String key = name.toLowerCase();
    	Icon icon = new Icon(key, path);
        // 直接加载图片
        icon.setImage(im.getDefaultIconImage(icon));
        iconMap.put(key, icon);
        defaultIconMap.put(key, icon);
        systemIconList.add(key);
        return icon;
    }
    
	/**
	 * Builds the sprite: collectImageInfo lays out rectangles and grows 'all' to the canvas size,
	 * each image is drawn into its rectangle, the canvas is encoded as PNG, and each icon's
	 * background offset is derived from its rectangle. Exceptions are swallowed; since iis is
	 * replaced first, a failure part-way leaves a partly filled array and the previous sprite
	 * bytes.
	 */
	public void init4Image() {
		try {
			Dimension all = new Dimension(0, 0);// 第一次循环，将新合并图收集起来，准备处理位置
			iis = new IconInfo[iconMap.size()];
			ImageInfo[] imageInfos = new ImageInfo[iconMap.size()];
			// 收集合并图片信息
			collectImageInfo(imageInfos, all);
			BufferedImage image = CoreGraphHelper.createBufferedImage(all.width, all.height);
			Graphics2D g2 = image.createGraphics();
			for (int i = 0; i < iis.length; i++) {
				if (imageInfos[i] != null) {
					Rectangle rect = imageInfos[i].getRectangle();
					Image img = imageInfos[i].getImage();
					// Saving and restoring the clip around each draw keeps an icon from painting
					// outside its rectangle and lets the next draw start from the original clip.
					Shape shape = g2.getClip(); // make a copy
					g2.clip(rect);
					g2.drawImage(img, rect.x, rect.y, null);
					g2.setClip(shape); // reset
				}
			}
			image.flush();
			g2.dispose();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ImageUtils.writeImage(image, "png", stream);
			allInOneImageBytes = stream.toByteArray();
			for (int i = 0; i < iis.length; i++) {
				if (imageInfos[i] != null && iis[i] != null) {
					Rectangle rect = imageInfos[i].getRectangle();
					// The y offset is negative because the sprite is a vertical stack: an icon at
					// (0,18) gets "0px -18px", shifting the background up 18 pixels so that icon
					// sits at the element's top-left. x is always 0 from collectImageInfo.
					iis[i].setCss(rect.x + "px -" + rect.y + "px");
				}
			}
		} catch (Exception e) {
		}
	}

    /**
     * Stacks images top to bottom at x 0: each rectangle starts at the current all.height, which
     * then grows by the image height plus SPACING, while all.width keeps the widest image. A 16x16
     * icon then a 24x20 icon give rectangles (0,0,16,16) and (0,18,24,20) on a 24x40 canvas. An
     * exception ends the loop silently, leaving later slots null.
     */
    private void collectImageInfo(ImageInfo[] imageInfos, Dimension all) {
	    try {
			Image img = null;
			for (int i = 0; i < iconMap.size(); i++) {
				Icon icon = iconMap.getByIndex(i);
				if (icon == null) {
					continue;
				}
				// 收集合并图片信息
				String path = icon.getPath();
				String iname = icon.getName();
				if (StringUtils.isBlank(iname)) {
					continue;
				}
				// Only a built-in icon still held as its original instance is re-read from its
				// path, with a separator prefixed to a relative path; replaced and custom icons
				// keep the image already stored on the Icon.
				if (isSystemIcon(iname) && defaultIconMap.get(iname) == icon){
					if (!path.startsWith("/") && !path.startsWith("\\")) {
						path = File.separator + path;
					}
					img = BaseUtils.readImage(path);
					icon.setImage(img);
				} else {
					img = icon.getImage();
				}
				// The IconInfo is created even without an image, so getCssInfo can still match the
				// name; without an image its css stays null and init4Css skips it.
				iis[i] = new IconInfo(iname, ICONRESOURCE + iname);
				if (img != null) {
					int imgwidth = img.getWidth(null);
					// -1 means the image has not reported its size yet, so the 16-pixel default is
					// used.
					imgwidth = imgwidth > -1 ? imgwidth : DEFAULT_ICONWIDTH;
					int imgheight = img.getHeight(null);
					imgheight = imgheight > -1 ? imgheight : DEFAULT_ICONHEIGHT;
					Rectangle imgRect = new Rectangle(0, all.height, imgwidth, imgheight);
					all.height += SPACING + imgheight;
					all.width = all.width > imgwidth ? all.width : imgwidth;
					imageInfos[i] = new ImageInfo(img, imgRect);
				} else {
					imageInfos[i] = null;
				}
			}
	    } catch(Exception e) {}
    }
    
    
    /**
     * Appends one rule per laid-out icon to each buffer without clearing them, so callers replace
     * the buffers first (refreshCss, reset). For "pdf" at 0px -18px the sprite rule reads
     * background-image url(<url>?op=toolbar_icon&id=toolbar-image.png) with background-position
     * 0px -18px, and the filter rule loads <url>?op=toolbar_icon&id=icon_name_pdf.
     */
    private void init4Css(String url) {
	    for (int i = 0; i < iis.length; i++) {// css 渲染
		    if (iis[i] == null || iis[i].getCss() == null) {
			    continue;
		    }
		    
		    iconCss.append( '.').append(ICONCLASSNAME).append(iis[i].getName()).append("{")
		    .append("background-image:")
			    .append("url(").append(getAllInOneImageUrl(url)).append(") !important;")
		    .append("background-repeat:no-repeat !important;")
		    .append("background-position:").append(iis[i].getCss()).append(" !important").append(";\n}\n");
		    
		    iconCss4IE.append( '.').append(ICONCLASSNAME).append(iis[i].getName()).append("{\n")
		    .append("filter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
			    .append(getAllInOneImagePath(url, iis[i].getPath())).append("') !important;\n}\n");
	    }
    }
    
    /**
     * Counts slots from the last build, null ones included, or 0 before any build.
     */
    public int getIconCssCount() {
        if (iis == null) {
            return 0;
        }
        return iis.length;
    }

    /**
     * Reads the array from the last build without calling checkInit; an index past the end gives
     * an empty string.
     */
    public String getIconCssName(int i) {
        if (iis == null || i > iis.length - 1) {
            return "";
        }
        return iis[i].getName();
    }

    public String getIconCss(int i) {
        if (iis == null || i > iis.length - 1) {
            return "";
        }
        return iis[i].getCss();
    }
    
    /**
     * Lower-cases the name, makes sure the sprite and CSS exist for url, then scans iis linearly;
     * a match yields e.g. "css:x-emb-pdf", while a null or unknown name yields "". A match does
     * not require the icon to have an image.
     */
    public String getCssInfo(String name, String url) {
    	if(name == null) {
    		return "";
    	}
    	String key = name.toLowerCase();
	    checkInit(url);
    	
	    if(iis == null) {
		    return "";
		}
	    for (int i = 0; i < iis.length; i++) {
		    if(iis[i] == null || iis[i].getName() == null){
		    	continue;
		    }
		    if(ComparatorUtils.equals(iis[i].getName(), key)) {
		    	return "css:" + ICONCLASSNAME + iis[i].getName();
		    }
		}
	    
	    return "";
    }
    
    
    /**
     * Double-checked: the unlocked read skips the lock once built, and the re-check inside the
     * lock stops two threads from both building. With a blank url the sprite is built but the flag
     * stays 0, so the next call builds everything again.
     */
    private void checkInit(String url){
	    if (mark4Init.get() <= 0) {
	    	synchronized (this) {
			    if (mark4Init.get() <= 0) {
			    	init4Image();
			    	if(StringUtils.isNotBlank(url)){
			    		init4Css(url);
			    		mark4Init.set(1); 	
			    	}
			    }
			}
	    }
    }

    /**
     * 获取CSS文件.
     *
     * @param url 网络地址
     * @param bw 浏览器
     * @return String
     */
    public String getCssFile(String url, BrowserProvider bw) {
    	// After the normal lazy build, each ServletURLTransformer plugin may ask for regeneration
    	// for this url and browser; reset rebuilds only the CSS text from the existing iis, not
    	// the sprite.
    	checkInit(url);
    	
    	//插件中判断是否重新初始化css
    	ExtraClassManagerProvider iconPlugin = PluginModule.getAgent(PluginModule.ExtraCore);
        if (iconPlugin != null) {
        	Set<ServletURLTransformer> set = iconPlugin.getArray("ServletURLTransformer");
        	for(ServletURLTransformer urlTransformer : set){
        		if(urlTransformer.shouldResetIconCss(url, bw)){
        			reset(url);
        		}
        	}
        }
        
        // Browsers that support transparent images get the sprite rules; others get the iconCss4IE
        // rules that load each icon by its own URL.
        if (bw.supportTransparentImage()) {
            return iconCss.toString();
        }
        return iconCss4IE.toString();
    }

    /**
     * Replaces both buffers before init4Css so rules are not appended twice; with a blank url both
     * stay empty, and mark4Init is left unchanged either way.
     */
    private void reset(String url){
    	iconCss = new StringBuffer();
        iconCss4IE = new StringBuffer();
        if (StringUtils.isNotBlank(url)) {
            init4Css(url);
        }
    }

    public static long getLastModified() {
        return lastModified;
    }

    /**
     * Set true by addIcon and removeIcon; nothing here sets it back, so it stays true until a
     * caller passes false to setCssChange.
     */
    public static boolean isCssChange() {
        return cssChange;
    }

    public static void setCssChange(boolean cssChange) {
        IconManager.cssChange = cssChange;
    }

    /**
     * 获取AllInOneImage bytes
     * @return byte[]
     */
    public byte[] getAllInOneImageBytes(String url) {
    	// Builds on demand and returns an empty array rather than null when no sprite could be
    	// made.
    	checkInit(url);
    	if(allInOneImageBytes != null){
    		return allInOneImageBytes;
    	}
        return new byte[0];
    }

    /**
     * Returns the field as is without building, so it is null before the first successful
     * init4Image.
     */
    public byte[] getAllInOneImageBytes() {
        return allInOneImageBytes;
    }
    
    /**
     * imageSrc must carry the ICONRESOURCE prefix, as in the filter rules' id parameter:
     * "icon_name_PDF" becomes key "pdf", and a string shorter than the prefix makes substring
     * throw. The encoded PNG is cached per key, so later calls return the same array; an unknown
     * name returns an empty array and caches nothing.
     */
    public byte[] getIconImage4Web(String url, String imageSrc){
    	checkInit(url);
    	String key = imageSrc.substring(ICONRESOURCE.length()).toLowerCase(); // 转换一下小写
    	if(iconImageBytesCacheMap.containsKey(key)){
    		return iconImageBytesCacheMap.get(key);
    	}
    	
    	Image img = getIconImage(key);
    	if(img != null){
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		ImageUtils.writeImage(img, "png", baos);
    		byte[] bytes = baos.toByteArray();
    		iconImageBytesCacheMap.put(key, bytes);
        	return bytes;
    	}
    	
    	return new byte[0];
    }
 
    /**
     * Produces url?op=toolbar_icon&id=toolbar-image.png, the address every sprite rule uses for
     * the shared image.
     */
    private String getAllInOneImageUrl(String url){
    	StringBuilder sb = new StringBuilder();
    	sb.append(url);
    	sb.append("?");
    	sb.append("op=");
    	sb.append(OP);
    	sb.append("&");
    	sb.append("id=toolbar-image.png");
    	return sb.toString();
    }
    
    /**
     * Produces url?op=toolbar_icon&id=<path>; init4Css passes the IconInfo path, which is
     * "icon_name_" plus the icon name.
     */
    private String getAllInOneImagePath(String url, String path){
    	StringBuilder sb = new StringBuilder();
    	sb.append(url);
    	sb.append("?");
    	sb.append("op=");
    	sb.append(OP);
    	sb.append("&");
    	sb.append("id=");
    	sb.append(path);
    	return sb.toString();
    }
    
    
    /**
     * Returns true if this IconManager represents the iconMap that contains iconName.
     *
     * @param iconName  Icon name is string
     * @return boolean
     */
    public boolean contains(String iconName) {
    	// Lookup ignores case because every key in iconMap is lower-case.
    	if(iconName == null) {
    		return false;
    	}
    	String key = iconName.toLowerCase();
    	return iconMap.containsKey(key);
    }

    /**
     * 添加Icon名称和IM.
     *
     * @param icon Icon
     * @param checkRepeat 为true时覆盖同名图标
     * @return boolean
     */
    public synchronized boolean addIcon(Icon icon, boolean checkRepeat) {
        // An icon without a name or a loaded image is refused. The caller's Icon is renamed to
        // lower case before storing. With checkRepeat false an existing name is kept and false
        // returned; with true it is replaced. Success marks the sprite and CSS stale and records
        // the change time.
        if (icon == null || StringUtils.isBlank(icon.getName()) || icon.getImage() == null) {
            return false;
        }
        
    	String key = icon.getName().toLowerCase();
        icon.setName(key);

        if (iconMap.containsKey(key) && !checkRepeat) {
            return false;
        }
        iconMap.put(key, icon);
        refreshCss();
        lastModified = System.currentTimeMillis();
        cssChange = true;
        return true;
    }

    //删除一个icon
    public synchronized boolean removeIcon(String name) {
    	// Only iconMap loses the entry; defaultIconMap and systemIconList keep the name, so
    	// isSystemIcon still reports true and readXML can restore a removed built-in icon.
    	if(StringUtils.isBlank(name)) {
    		return false;
    	}
    	String key = name.toLowerCase();
    	Icon icon = iconMap.remove(key);
        if (icon != null) {
            refreshCss();
            lastModified = System.currentTimeMillis();
            cssChange = true;
            return true;	
        }
        return false;
    }

    /**
     *  获取IconManager的 数量.
     * @return int
     */
    public int getIconCount() {
        return iconMap.size();
    }

    public boolean isSystemIcon(String name) {
        if (name == null) {
            return false;
        }
        String key = name.toLowerCase();
        return systemIconList.contains(key);
    }

    /**
     *  IconName 对应的Image图片.
     * @param iconName IconName
     * @return Image
     */
    public Image getIconImage(String iconName) {
        // The shared map instance is used rather than a clone, so an image loaded lazily here is
        // cached on the stored Icon.
        if (iconName == null) {
            return null;
        }
        String key = iconName.toLowerCase();
        Icon icon = getIcon4Self(key);
        if (icon == null) {
            return null;
        }
        return getDefaultIconImage(icon);
    }
    
    /**
     * Returns an image already set on the icon; otherwise reads it from the path, prefixing
     * File.separator when the path starts with neither / nor \, and stores the result on the icon
     * so later calls reuse it. A blank path gives null.
     */
    public Image getDefaultIconImage(Icon icon) {
    	if(icon.getImage() != null) {
    		return icon.getImage();
    	}
    	String path = icon.getPath();
    	if(StringUtils.isBlank(path)) {
    		return null;
    	}
    	if (!path.startsWith("/") && !path.startsWith("\\")) {
			path = File.separator + path;
		}
    	Image image = IOUtils.readImage(path);
    	icon.setImage(image);
    	return image;
    }

    /**
     * 获取Icon对应的ImageName.
     *
     * @param key name
     * @return Icon
     * @throws CloneNotSupportedException 不支持拷贝
     */
    public Icon getIcon(Object key) throws CloneNotSupportedException {
        // Non-string keys give null; a clone is returned so callers can change it without altering
        // the entry in iconMap.
        if (!(key instanceof String)) {
            return null;
        }
        String name = ((String) key).toLowerCase();
        return iconMap.get(name) == null ? null : (Icon)iconMap.get(name).clone();
    }
    
    /**
     * 直接返回map里面的引用，效率高，不能修改它的属性，否则就产生脏数据了
     */
    private Icon getIcon4Self(Object key) {
        // Non-string keys give null; the name is lower-cased to match the map keys.
        if (!(key instanceof String)) {
            return null;
        }
        String name = ((String) key).toLowerCase();
        return iconMap.get(name);
    }

    /**
     * 获取IM getIconNames.直接返回IconMap.keySet()
     * @return Object[]
     */
    public Object[] getIconNames() {
        // The names are the lower-case keys, in the map's own order.
        return iconMap.keySet().toArray();
    }
    
    /**
     * 读取xml.
     *
     * @param reader XMLableReader
     * @see com.fr.stable.xml.XMLReadable#readXML(XMLableReader)
     */
    public void readXML(XMLableReader reader) {
        // Runs once per child element. The first child after construction or a writeXML clears
        // iconMap and puts the defaults back, so saved icons replace the previous custom set
        // instead of piling up. Each icon goes through addIcon with replacement allowed, so a
        // saved icon can override a built-in of the same name, while one read without a name or
        // image is refused there.
        if (reader.isChildNode()) {

            String tagName = reader.getTagName();
            Icon icon = new Icon();

            if (Icon.XML_TAG.equals(tagName)) {
                reader.readXMLObject(icon);
            }
    		// 将所有自定义的图标都清掉，避免出现脏数据
    		if (!iconMapCleaned) {
    			iconMap.clear();
    	        iconMapCleaned = true;
    	        // 将默认的图标重新加进来，不能漏掉，否则有以前缺省的图标，后面再去找就会null。
    	        iconMap.putAll(defaultIconMap);
    		}
            this.addIcon(icon, true);
        }
    }

    /**
     * 写XML文件.
     *
     * @param writer XMLPrintWriter
     * @see com.fr.stable.xml.XMLWriter#writeXML(XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
        // Built-in icons still held as their registered instance are skipped, so only custom icons
        // and replacements of built-ins are written; resetting iconMapCleaned afterwards makes the
        // next readXML start from the defaults again.
        writer.startTAG(XML_TAG);
        if (iconMap != null && iconMap.size() > 0) {
            for (int i = 0; i < iconMap.size(); i++) {

                Icon icon = iconMap.getByIndex(i);
                //过滤掉默认图标
                if (isSystemIcon(icon.getName()) && defaultIconMap.get(icon.getName()) == icon) {
                    continue;
                }
                icon.writeXML(writer);
            }
        }

        writer.end();

        // 下次读取XML时重新清理自定义图标
        iconMapCleaned = false;
    }

    /**
     * 克隆IconManager.
     * @return 克隆出的对象
     * @throws CloneNotSupportedException 不支持的克隆
     */
    public Object clone() throws CloneNotSupportedException {
    	// Object.clone copies field references, so the clone shares iis, the byte cache, the CSS
    	// buffers and mark4Init with this instance; the icon maps are static and shared anyway.
    	return super.clone();
    }
    
    /**
     * Per-icon CSS data: name is the lower-case class suffix, path the ICONRESOURCE-prefixed id
     * for the per-icon URL, and css the background-position text set once the sprite is drawn.
     */
    private static class IconInfo implements Serializable {
		private static final long serialVersionUID = -6778169090751639042L;
		private String name;
	    private String path;
	    private String css;
	
	    public IconInfo(String name, String path, String css) {
	        this.setName(name);
		    this.setPath(path);
		    this.setCss(css);
	    }
	
	    public IconInfo(String name, String path) {
	        this(name, path, null);
	    }
	
	    public String getCss() {
	        return css;
	    }
	
	    public void setCss(String css) {
	        this.css = css;
	    }
	
	    public String getName() {
	        return name;
	    }
	
	    public void setName(String name) {
	        this.name = name;
	    }
	
	    public String getPath() {
	        return path;
	    }
	
	    public void setPath(String path) {
	        this.path = path;
	    }
    }

    /**
     * Pairs an image with its rectangle inside the sprite; it lives only between collectImageInfo
     * and the drawing loop in init4Image.
     */
    private static class ImageInfo {
	    private Image image;
	    private Rectangle rectangle;
	
	    public ImageInfo(Image image, Rectangle rectangle) {
	        this.setImage(image);
	        this.setRectangle(rectangle);
	    }
	
	    public Image getImage() {
	        return image;
	    }
	
	    public void setImage(Image image) {
	        this.image = image;
	    }
	
	    public Rectangle getRectangle() {
	        return rectangle;
	    }
	
	    public void setRectangle(Rectangle rectangle) {
	        this.rectangle = rectangle;
	    }
    }
    
}
