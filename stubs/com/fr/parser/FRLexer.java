// Stand-in for the maker's formula lexer: splits formula text into numbers, strings, names,
// cell references and operators.
package com.fr.parser;

import antlr.RecognitionException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FRLexer {

    static final int NUMBER = 1;
    static final int STRING = 2;
    static final int NAME = 3;
    static final int OP = 4;
    static final int EOF = 5;

    static final class Token {
        final int type;
        final String text;

        Token(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    private final String text;

    public FRLexer(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        try {
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String t = sb.toString().trim();
        this.text = t.startsWith("=") ? t.substring(1) : t;
    }

    List<Token> tokens() throws RecognitionException {
        List<Token> list = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                int s = i;
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int e = i + 1;
                    if (e < n && (text.charAt(e) == '+' || text.charAt(e) == '-')) {
                        e++;
                    }
                    if (e < n && Character.isDigit(text.charAt(e))) {
                        i = e;
                        while (i < n && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                list.add(new Token(NUMBER, text.substring(s, i)));
            } else if (c == '"' || c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n) {
                        throw new RecognitionException("Unclosed string in: " + text);
                    }
                    char d = text.charAt(i);
                    if (d == '\\' && i + 1 < n) {
                        sb.append(text.charAt(i + 1));
                        i += 2;
                    } else if (d == c) {
                        if (i + 1 < n && text.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                        } else {
                            i++;
                            break;
                        }
                    } else {
                        sb.append(d);
                        i++;
                    }
                }
                list.add(new Token(c == '"' ? STRING : NAME, sb.toString()));
            } else if (Character.isLetter(c) || c == '_' || c == '$' || c > 127) {
                int s = i;
                i++;
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '$' || text.charAt(i) > 127)) {
                    i++;
                }
                list.add(new Token(NAME, text.substring(s, i)));
            } else {
                String two = i + 1 < n ? text.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
                        || two.equals("==") || two.equals("&&") || two.equals("||")) {
                    list.add(new Token(OP, two));
                    i += 2;
                } else if ("+-*/%^&=<>!(),:;{}[].".indexOf(c) >= 0) {
                    list.add(new Token(OP, String.valueOf(c)));
                    i++;
                } else {
                    throw new RecognitionException("Unexpected '" + c + "' in: " + text);
                }
            }
        }
        list.add(new Token(EOF, ""));
        return list;
    }

    String getText() {
        return text;
    }
}
