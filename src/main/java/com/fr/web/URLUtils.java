/*
 * Splits query-style strings into name/value pairs with HttpCore's TokenParser. The String
 * overloads copy the input into a CharArrayBuffer and delegate to the buffer overload, which holds
 * the parsing loop. Loading the class first runs the assist and license checks, and a failure
 * throws from the static initializer.
 */
package com.fr.web;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.ParserCursor;
import org.apache.http.message.TokenParser;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class URLUtils {

    static{
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Default separators are '&' and ';', so "a=1;b=2" and "a=1&b=2" parse alike; null input gives
     * an empty immutable list.
     */
    public static List<NameValuePair> parse(final String value) {
        if (value == null) {
            return Collections.emptyList();
        }
        CharArrayBuffer result = new CharArrayBuffer(value.length());
        result.append(value);
        return parse(result, '&', ';');
    }


    /**
     * With no separators, only '=' ends a name, so "a=1&b=2" yields one pair: a with value
     * "1&b=2".
     */
    public static List<NameValuePair> parse(final String value, char ... separators) {
        if (value == null) {
            return Collections.emptyList();
        }
        CharArrayBuffer result = new CharArrayBuffer(value.length());
        result.append(value);
        return parse(result, separators);
    }

    public static List<NameValuePair> parse(final CharArrayBuffer buf, char ... separators) {
        // A null buffer throws IllegalArgumentException.
        Args.notNull(buf, "Char array buffer");
        final TokenParser tokenParser = TokenParser.INSTANCE;
        final BitSet separatorSet = new BitSet();
        for (char separator : separators) {
            separatorSet.set(separator);
        }
        final ParserCursor cursor = new ParserCursor(0, buf.length());
        final List<NameValuePair> result = new ArrayList<NameValuePair>();
        while (!cursor.atEnd()) {
            // '=' is re-added on every pass because value parsing clears it: it must end names but
            // not values, so "a=b=c" gives name a, value "b=c".
            separatorSet.set('=');
            final String name = tokenParser.parseToken(buf, cursor, separatorSet);
            String value = null;
            // The cursor now rests on '=' or on a separator, and either is consumed. A separator
            // leaves the value null, so "flag&x=1" gives (flag,null) and (x,"1").
            if (!cursor.atEnd()) {
                final int valueDelim = buf.charAt(cursor.getPos());
                cursor.updatePos(cursor.getPos() + 1);
                if (valueDelim == '=') {
                    separatorSet.clear('=');
                    value = tokenParser.parseValue(buf, cursor, separatorSet);
                    // Consumes the separator that ended the value.
                    if (!cursor.atEnd()) {
                        cursor.updatePos(cursor.getPos() + 1);
                    }
                }
            }
            // Pairs with empty names are dropped, so "=v&a=1" gives only (a,"1").
            if (!name.isEmpty()) {
                result.add(new BasicNameValuePair(name, value));
            }
        }
        return result;
    }

    // Modular exponentiation: base^exposition mod mod, by repeated squaring.
    private static long modPow(long base, long exposition, long mod) {
        // Products stay below mod squared, so with these moduli they fit in a long.
        long baseMod = base % mod;

        if (exposition == 0) {
            return 1;
        } else if (exposition == 1) {
            return baseMod;
        } else if (exposition % 2 == 0) {
            return modPow(baseMod * baseMod % mod, exposition / 2, mod) % mod;
        } else if (exposition % 2 == 1) {
            return baseMod * modPow(baseMod, exposition - 1, mod) % mod;
        }
        return 0;
    }

    // Accepts only the known license classes whose signature matches the current time window.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            // A missing class leaves its reference null, so only the loaded class can match.
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Exact classes are compared; subclasses fail.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" +
                            code +
                            ",signature=" + signature + "}.");
        }
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        boolean assistLegit = true;
        try {
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = signature.getModifiers();
            assistLegit = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second units reduced to 0 to 9999, compared with the modPow result derived from the
        // native signature.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!assistLegit || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    code +
                    ",sign=" + sign +
                    "}.");
        }
    }
}
