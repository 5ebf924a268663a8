/*
 * Draws a number into a row of fixed-width cells, one character per cell, with vertical divider
 * lines between the cells. The constructor stores the text and the cell counts from the attribute.
 * draw then strips a leading minus sign and pads the text to intPart + deciPart characters, using
 * formatText or, when any Chinese character is present, chineseText. It then paints each character
 * centred in its cell. Loading the class first runs static checks against FineAssist and the
 * current license, and either check can make class initialisation fail.
 */
package com.fr.report.core;

import com.fr.code.bar.BarcodeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.cellattr.CurrencyLineAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.ChineseHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.lang.reflect.Modifier;

public class CurrencyLineImpl {

	private static final double DEFAULT_BAR_HEIGHT = 50;
	private static final String[] UNITS = new String[] {"in", "px", "cm", "mm"};
	protected double barWidth = 1.0;
	
	protected double barHeight;
	private Font font;
	private Color foreground;
	
	private Color background;
	protected String data;
	/**
	 * These are the cell counts before and after the decimal point. The constructor replaces them
	 * with the attribute's values, and their sum is the number of cells draw paints.
	 */
	private int defaultIntPart = 9;
	private int defaultDeciPart = 3;
	/**
	 * Once draw sets this, it stays true for the object's life and the glyphs are drawn in red.
	 */
	private boolean negative = false;
	
	/**
	 * formatText writes these, and draw reads intPart to limit the green thousands lines to
	 * integer cells.
	 */
	private String intPart = "";
	private String deciPart = "";
	
	static {
		// verifyFineAssist runs before checkLicense; an exception from either one fails class
		// initialisation.
		verifyFineAssist();
		checkLicense();
	}
	
	public CurrencyLineImpl(String data, CurrencyLineAttr attr) throws BarcodeException {
		this.defaultIntPart = attr.intPart;
		this.defaultDeciPart = attr.deciPart;
        if ((data == null) || (data.length() == 0))
            throw new BarcodeException(Inter.getLocText("Fine-Engine_Report_Bar_Code_Exception_Tip"));
        this.data = data;
        this.barHeight = CurrencyLineImpl.DEFAULT_BAR_HEIGHT;
        this.font = FRFont.getInstance("Verdana", Font.PLAIN, 9.0F);
        this.background = Color.white;
        this.foreground = Color.black;
        // This only validates "in" against UNITS, so it does not throw here.
        setSVGScalar("in");
	}
	

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }

    public void setForeground(Color color) {
    	this.foreground = color;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

	public void draw(Graphics2D g, int width, int height) {
		
		// A leading '-' is removed from data itself, so the sign takes no cell; for example,
		// "-12.5" becomes "12.5".
		if (data.startsWith("-")) {
			String s = "";
			negative = true;
			for (int i = 1; i < data.length(); i++) {
				s = s + data.subSequence(i, i+1);
				
			}

			data = s;
		}
		
		FontMetrics fm = g.getFontMetrics();
		String str;
		if (containChinese(data)) {
			str = chineseText(data);
		} else {
			str = formatText(data);
		}
		

		// Cell width comes from integer division: width 120 with 9 + 3 cells gives 10 pixels per
		// cell, and any remainder is left unused.
		int grid = width / (defaultIntPart + defaultDeciPart);		//一个数字占的空间
		// With 9 integer cells, flag is 3, so (i + 1 + 3) % 3 == 0 picks i = 2, 5 and 8 and groups
		// the digits in threes.
		int flag = 3 - defaultIntPart % 3;
		g.setFont(font);
		g.setBackground(background);	
		for (int i = 0; i < defaultIntPart + defaultDeciPart; i++) {
			g.setColor(Color.black);
			if (negative) {
				g.setColor(Color.red);
			}
			// Both padding paths make str at least as long as the cell count, so each substring
			// exists.
			g.drawString(str.substring(i, i+1), xPoint(grid * i, grid, fm.stringWidth(str.substring(i, i+1))), yPoint(height, fm.stringWidth(str.substring(i, i+1))));
			if(i < intPart.length() && (i + 1 + flag) % 3 == 0) {					//小数点前的千分位
				g.setColor(Color.green);
			
			} else {
				g.setColor(Color.gray);
			}
			
			// The line after the last integer cell is drawn red and overrides green or gray.
			if(i == defaultIntPart - 1) {
				g.setColor(Color.RED);										//小数点的红色竖线
			}

			if (i != (defaultIntPart + defaultDeciPart)) {
				g.drawLine(grid * (i + 1), 0, grid * (i + 1), height);
			}

		}
	}

	
	private String formatText(String formatTextData) {
		if (formatTextData == null) {
			formatTextData = " ";
		}
		
		intPart = "";
		deciPart = "";
		// index is the first '.', or the full length when there is none.
		int index = (formatTextData.indexOf(".") == -1) ? (formatTextData.length()) : (formatTextData.indexOf("."));

		for (int i = 0; i < index; i++) {
			intPart = intPart + formatTextData.substring(i, i + 1);
		}
		
		if (formatTextData.indexOf(".") == -1) {							//补齐没有小数点的情况
			for(int i = 0; i < defaultDeciPart; i++) {
				deciPart = deciPart + " ";
			}
		} else {
			for (int i = formatTextData.indexOf(".") + 1; i < formatTextData.length(); i++) {
				deciPart = deciPart + formatTextData.substring(i, i + 1);
			}
		}

		// Spaces on the left right-align the digits. With 9 and 3 cells, "1234.5" gives five
		// spaces + "1234" and "5" + two spaces. Parts that are already long enough are kept
		// unchanged.
		if (intPart.length() < defaultIntPart) {
			String s = "";
			for(int i = 0; i < defaultIntPart - intPart.length(); i++) {
				s = s + " ";
			}	
			intPart = s + intPart;
		}
		if (deciPart.length() < defaultDeciPart) {
			String s = "" + deciPart;
			for (int i = 0; i < defaultDeciPart - deciPart.length(); i++) {
				s = s + " ";
			}
			deciPart = s;
		}
			
		return intPart + deciPart;
	}
	
	private String chineseText(String chineseData) {
	
		// Chinese text is only right-padded to the total cell count; intPart is not updated.
		if (chineseData.length() < defaultIntPart + defaultDeciPart) {		
			for (int i = chineseData.length(); i < defaultIntPart + defaultDeciPart; i++) {
				chineseData = chineseData + " ";
			}
		}
		return chineseData;
	}
	
	/**
	 * Centres a glyph of width gap in a cell starting at X; for example, X = 20, cell 10 and glyph
	 * 6 give 22.
	 */
	private int xPoint(int X, int width, int gap) {
		return X + (width - gap) / 2;
	}
	
	/**
	 * The glyph's width is used as the vertical offset: height 40 and gap 6 give 23.
	 */
	private int yPoint(int height, int gap) {
		return (height + gap) / 2;
	}
	
	private void setSVGScalar(String unit) {
        String registeredUnits = "";
        boolean found = false;
        // The loop collects the units checked so far for the error message.
        for (int i = 0; !found && i < UNITS.length; ++i) {
            if (ComparatorUtils.equals(unit, UNITS[i])) {
                found = true;
            }
            if (i != 0) {
                registeredUnits = registeredUnits + ", ";
            }
            registeredUnits = registeredUnits + UNITS[i];
        }

        if (!found) {
            throw new IllegalArgumentException("SVG Units must be one of " + registeredUnits);
        }

    }
	
	private static boolean containChinese(String value) {
		if (StringUtils.isBlank(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (ChineseHelper.isChinese(value.charAt(i))) {
				return true;
			}
		}
		
		return false;
	}
	private static void checkLicense(){
		License license = FRCoreContext.getLicense();
		
	    Class<?> fineLicenseClass = null;
	    Class<?> trailLicenseClass = null;
	    
	    try {
	        // If loading throws, the remaining class references stay null, and the comparison
	        // below then rejects the license.
	        fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
	        trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
	    } catch (ClassNotFoundException e) {
	        //ignore
	    }
		
	    if(license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass){
	        throw new RuntimeException("Illegal license class " + license.getClass().getName());
	    }
	    
		long sign = license.signature();
		// Through modPow, the signature must equal the epoch seconds modulo 20000000.
		if(System.currentTimeMillis() / 1000 % 20000000 != modPow(sign, 4922443, 27578387)){
			throw new RuntimeException("Illegal license class signature:{code="+modPow(sign, 4922443, 27578387)+",signature="+sign+"}.");
		}
	}
    
    /**
     * This is recursive square-and-multiply: even exponents square the base and halve, and odd
     * exponents peel off one factor. For example, modPow(3, 4, 5) returns 1, which is 81 mod 5.
     * With these moduli, products stay below 2^50.
     */
    private static long modPow(long base, long exp, long mod){
    	base = base % mod;
    	if(exp == 0){
    		return 1;
    	}else if(exp == 1){
    		return base;
    	}else if(exp % 2 == 0){
    		return (modPow((base * base % mod), exp / 2, mod))%mod;
    	}else if(exp % 2 == 1){
    		return (base * modPow(base, exp - 1, mod)) % mod;
    	}else{
    		return 0;
    	}
    }

	private static void verifyFineAssist() {
	    boolean hasMethod = false;
	    try {
	        // signature must be declared native; its modPow image must equal the epoch time in
	        // ten-second units modulo 10000.
	        hasMethod = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers());
	    } catch (NoSuchMethodException e) {
	        throw new RuntimeException(e);
	    }

	    long l = System.currentTimeMillis() / 10000 % 10000;
	    long sign = FineAssist.signature();
	    long code = modPow(sign, 17690435, 26693207);

	    if(!hasMethod || l != code){
	        throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+sign+"}.");
	    }
	}
}
