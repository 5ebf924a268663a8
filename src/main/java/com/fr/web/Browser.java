/*
 * Reads a request's User-Agent into a browser type and version by trying regex patterns in a fixed
 * order, then answers the page writers' layout questions from that pair alone. Nearly every answer
 * comes down to three tests: isIE, isLowIEVersion (major version below MODERN_IE) and
 * isQuirksModel (major version below 8), so changing MODERN_IE shifts many flags at once.
 * Instances never change after construction; a missing or unmatched agent gives type "Unknown"
 * with version "0", which counts as not IE in every test.
 */
package com.fr.web;

import com.fr.stable.web.BrowserProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser a request came from, read from its User-Agent, and what the page writers must
 * allow for in it (old Internet Explorer above all).
 */
public class Browser implements BrowserProvider {

    /**
     * TRIDENT catches agents that carry a Trident token with an rv: version but no MSIE token;
     * both IE patterns capture only digits and dots.
     */
    private static final Pattern MSIE = Pattern.compile("MSIE ([\\d.]+)");
    private static final Pattern TRIDENT = Pattern.compile("Trident/.*rv:([\\d.]+)");
    /**
     * "Edge?" matches both an "Edge/" and an "Edg/" token.
     */
    private static final Pattern EDGE = Pattern.compile("Edge?/([\\d.]+)");
    private static final Pattern CHROME = Pattern.compile("Chrome/([\\d.]+)");
    private static final Pattern FIREFOX = Pattern.compile("Firefox/([\\d.]+)");
    private static final Pattern SAFARI = Pattern.compile("Version/([\\d.]+).*Safari");

    /**
     * The first IE major version treated as modern: 8 counts as low, 9 does not.
     */
    private static final int MODERN_IE = 9;

    private final String type;
    private final String version;

    public Browser() {
        this("Unknown", "0");
    }

    private Browser(String type, String version) {
        this.type = type;
        this.version = version;
    }

    /**
     * The browser of the request's User-Agent.
     */
    public static Browser resolve(HttpServletRequest req) {
        String agent = req == null ? null : req.getHeader("User-Agent");
        if (agent == null) {
            return new Browser();
        }
        Matcher m;
        // The assignment inside the condition leaves m on whichever matcher found, so group(1)
        // reads that pattern's version. The order matters because Edge agents also carry a Chrome
        // token and Chrome agents carry Safari, so Edge must come before Chrome. For example,
        // "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)" gives IE "8.0".
        if ((m = MSIE.matcher(agent)).find() || (m = TRIDENT.matcher(agent)).find()) {
            return new Browser("IE", m.group(1));
        }
        if ((m = EDGE.matcher(agent)).find()) {
            return new Browser("Edge", m.group(1));
        }
        if ((m = CHROME.matcher(agent)).find()) {
            return new Browser("Chrome", m.group(1));
        }
        if ((m = FIREFOX.matcher(agent)).find()) {
            return new Browser("Firefox", m.group(1));
        }
        if ((m = SAFARI.matcher(agent)).find()) {
            return new Browser("Safari", m.group(1));
        }
        return new Browser();
    }

    public String getVersion() {
        return version;
    }

    /**
     * Takes the text before the first dot, so "8.0" gives 8 and "0" gives 0; an empty or too-large
     * leading part throws NumberFormatException and counts as 0.
     */
    private int majorVersion() {
        try {
            return Integer.parseInt(version.split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isIE() {
        return "IE".equals(type);
    }

    /** Internet Explorer before 9, which lacks canvas and the standard box model. */
    public boolean isLowIEVersion() {
        // IE "8.0" gives true and IE "9.0" gives false; any non-IE type gives false.
        return isIE() && majorVersion() < MODERN_IE;
    }

    /** Internet Explorer in its quirks mode (5 to 7). */
    public boolean isQuirksModel() {
        // IE 7 gives true and IE 8 gives false.
        return isIE() && majorVersion() < 8;
    }

    public boolean supportBoxModel() {
        return !isQuirksModel();
    }

    public boolean supportCanvas() {
        return !isLowIEVersion();
    }

    public boolean shouldLoadCanvas() {
        return isLowIEVersion();
    }

    public boolean shouldConsiderVML() {
        return isLowIEVersion();
    }

    public boolean supportTransparentImage() {
        // Only IE below 7 answers false, so IE 6 gets no transparent images.
        return !(isIE() && majorVersion() < 7);
    }

    public boolean isNoBlurInImage() {
        return !isIE();
    }

    public boolean isUseTDWidthInTable() {
        return isQuirksModel();
    }

    public boolean needAdjustLineHeight() {
        return isLowIEVersion();
    }

    public boolean shouldConsiderHeavyTD() {
        return isLowIEVersion();
    }

    public boolean shouldWrapCenter() {
        return isQuirksModel();
    }

    public boolean shouldWriteResizableFeature() {
        return isIE();
    }

    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isQuirksModel();
    }

    public boolean shouldRelativePosition4ZoomCSS() {
        return isLowIEVersion();
    }

    public String getFlashPlayerInstallerURL() {
        return isIE() ? "https://get.adobe.com/flashplayer/otherversions/?ie" : "https://get.adobe.com/flashplayer/";
    }

    /**
     * The file name for a download's Content-Disposition, encoded the way this browser reads it.
     */
    public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
        // URLEncoder follows form encoding and turns spaces into '+', hence the replace: "a b.xls"
        // becomes "a%20b.xls". A literal '+' is already "%2B" by then, so the replace leaves it
        // alone. The result is the same for every browser type.
        return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the lowercasing independent of the server's default locale: IE with
        // "8.0" prints as "ie 8.0".
        return type.toLowerCase(Locale.ENGLISH) + " " + version;
    }
}
