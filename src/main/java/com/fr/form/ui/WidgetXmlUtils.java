/*
 * Static helpers that read widgets, validation rules, widget configs and buttons from XML, and
 * write widgets and widget configs back to XML. Each reader takes the element's "class" attribute
 * and may rewrite legacy package or class names. It then creates the class by reflection and lets
 * the new object read the rest of the element through reader.readXMLObject. Each writer opens a
 * tag, writes the class attribute and hands the body to the object's own writeXML, so the matching
 * reader can rebuild the same type. A few legacy widget class names are swapped for replacement
 * types instead of being loaded.
 */
package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.form.ui.reg.NoneReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ClassNameParser;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;

/**
 * Widget Xml Utils.
 */
public class WidgetXmlUtils {
    /**
     * Only static members exist, so instances are never needed.
     */
    private WidgetXmlUtils() {
    }

    /**
     * XML读Reg
     *
     * @param reader xml reader
     * @return Reg
     */
    public static RegExp readXMLReg(XMLableReader reader) {
        RegExp regExp = null;
        String regString = reader.getAttrAsString("class", null);

        if (regString != null) {
            try {
                regExp = (RegExp) reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String was) {
                        // Rule classes saved under the older com.fr.report.web.ui.reg package are
                        // renamed into com.fr.form.ui.reg before loading; any other name passes
                        // through unchanged.
                        if (was.startsWith("com.fr.report.web.ui.reg")) {
                            was = Utils.replaceAllString(was, "com.fr.report.web.ui.reg", "com.fr.form.ui.reg");
                        }
                        return was;
                    }
                }).newInstance();
            } catch (Exception e) {
                // Any load or instantiation failure is logged and replaced by a NoneReg, so a rule
                // object still reads the element body.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                regExp = new NoneReg();
            }
        }

        reader.readXMLObject(regExp);

        return regExp;
    }

    /**
     * XML写widget
     *
     * @param writer xml writer
     * @param widget widget
     */
    public static void writeXMLWidget(XMLPrintWriter writer, Widget widget) {
        // Passing no position means no col/row attributes are written.
        writeXMLWidget(writer, widget, null);
    }

    /**
     * XML写widget
     *
     * @param writer xml writer
     * @param widget widget
     * @param ltp    坐标信息
     */
    public static void writeXMLWidget(XMLPrintWriter writer, Widget widget, Point ltp) {
        // A null widget produces no Widget element at all.
        if (widget == null) {
            return;
        }

        writer.startTAG("Widget");

        if (ltp != null) {
            // For example, Point(2, 5) writes col="2" row="5".
            writer.attr("col", ltp.x).attr("row", ltp.y);
        }

        // The class attribute is what readWidget later uses to choose the type to instantiate.
        writer.classAttr(widget.getClass());
        widget.writeXML(writer);

        writer.end();
    }

    /**
     * XML读FieldEditor
     *
     * @param reader xml reader
     * @return FieldEditor
     */
    public static FieldEditor readFieldEditor(XMLableReader reader) {
        Widget tmpWidget = WidgetXmlUtils.readWidget(reader);
        // Yields null when no class attribute exists, reading failed, or the widget read is not a
        // FieldEditor.
        return tmpWidget instanceof FieldEditor ? (FieldEditor) tmpWidget : null;
    }

    /**
     * XML读CellWidget
     *
     * @param reader xml reader
     * @return Widget
     */
    public static Widget readCellWidget(XMLableReader reader) {
        Widget widget = readWidget(reader);
        // Cells accept only field editors and CustomButton widgets; any other widget, or null,
        // yields null.
        if (!(widget instanceof FieldEditor) && !(widget instanceof CustomButton)) {
            return null;
        }

        return widget;
    }

    /**
     * Renames only when s starts with oldClass; String.replaceAll treats oldClass as a regular
     * expression and replaces every match in s, not just the prefix.
     */
    private static String replaceOldClass(String oldClass, String realClass, String s) {
        if (s.startsWith(oldClass)) {
            s = s.replaceAll(oldClass, realClass);
        }
        return s;
    }

    /**
     * XML读Widget
     *
     * @param reader xml reader
     * @return Widget
     */
    public static Widget readWidget(XMLableReader reader) {
        Widget tmpWidget = null;
        String widgetString = null;

        if ((widgetString = reader.getAttrAsString("class", null)) != null) {
            try {
                // Legacy names are matched by suffix and mapped to replacement types:
                // DateTimeEditor becomes DateEditor, CheckBoxEditor becomes a string-returning
                // ComboCheckBox, and ImgBoard or Button become FreeButton.
                if (widgetString.endsWith(".DateTimeEditor")) {
                    tmpWidget = new DateEditor();
                } else if (widgetString.endsWith(".CheckBoxEditor")) {
                    tmpWidget = new ComboCheckBox();
                    ((ComboCheckBox) tmpWidget).setReturnString(true);
                } else if (widgetString.endsWith(".FileEditor")) {
                    // The file editor is read first and then limited to one file, so a stored
                    // length cannot override the limit; the early return skips the shared read
                    // below.
                    tmpWidget = new MultiFileEditor();
                    reader.readXMLObject(tmpWidget);
                    // 只支持单文件上传
                    ((MultiFileEditor) tmpWidget).setMaxLength(1);
                    return tmpWidget;
                } else if (widgetString.endsWith(".ImgBoard") || widgetString.endsWith(".Button")) {
                    tmpWidget = new FreeButton();
                } else if (widgetString.equals("com.fr.data.impl.NameWidget")) {
                    tmpWidget = new NameWidget();
                } else {
                    // All other names go through the compatibleOldClass renames before reflective
                    // creation.
                    tmpWidget = (Widget) compatibleOldClass(reader).newInstance();
                }

                if (tmpWidget != null) {
                    reader.readXMLObject(tmpWidget);
                }
            } catch (ClassNotFoundException | IllegalAccessException ex) {
                // A class that cannot be found or accessed becomes a WidgetErrorMarker built from
                // the reader, not null; other exceptions are only logged.
                tmpWidget = WidgetErrorMarker.build(reader);
            } catch (Exception ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }
        }

        return tmpWidget;
    }

    /**
     * The renames run in a fixed order, and later rules see earlier results. For example,
     * "com.fr.report.web.ui.impl.form.TreeNodeToogleButton" first becomes
     * "com.fr.report.web.button.form.TreeNodeToogleButton" at the impl rule. The spelling rule
     * then turns it into "...TreeNodeToggleButton". The FormSubmitButton rules run before the
     * broader package rules, so those names map to com.fr.form.parameter.
     */
    protected static Class compatibleOldClass(XMLableReader reader) throws ClassNotFoundException {
        return reader.getAttrAsClass(new ClassNameParser() {
            @Override
            public String parse(String s) {
                return compatibleOldClass(s);
            }

            private String compatibleOldClass(String s) {
                s = replaceOldClass(".SubmitAll", ".Submit", s);

                s = replaceOldClass("com.fr.report.web.ui.impl.form.FormSubmitButton",
                        "com.fr.form.parameter.FormSubmitButton", s);

                s = replaceOldClass("com.fr.report.web.button.form.FormSubmitButton",
                        "com.fr.form.parameter.FormSubmitButton", s);

                s = replaceOldClass("com.fr.report.web.ui.impl", "com.fr.report.web.button", s);

                s = replaceOldClass("com.fr.report.web.ui", "com.fr.form.ui", s);

                s = replaceOldClass("com.fr.report.web.button.form.TreeNodeToogleButton",
                        "com.fr.report.web.button.form.TreeNodeToggleButton", s);

                s = replaceOldClass("com.fr.plugin.nativeprint.designer.NativePrintButton",
                        "com.fr.plugin.nativeprint.core.NativePrintButton", s);

                return s;
            }
        });
    }

    /**
     * XML写Widget配置
     *
     * @param writer       xml writer
     * @param widgetConfig widget配置
     * @param widgetName   widget名字
     */
    public static void writeXMLWidgetConfig(XMLPrintWriter writer, WidgetConfig widgetConfig, String widgetName) {
        // A null config writes nothing; the name attribute is optional.
        if (widgetConfig == null) {
            return;
        }

        writer.startTAG("WidgetConfig");

        if (widgetName != null) {
            writer.attr("name", widgetName);
        }

        writer.classAttr(widgetConfig.getClass());
        widgetConfig.writeXML(writer);

        writer.end();
    }

    /**
     * XML读Widget配置
     *
     * @param reader xml reader
     * @return Widget配置
     */
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        WidgetConfig widgetConfig = null;
        String fieldString = null;

        if ((fieldString = reader.getAttrAsString("class", null)) != null) {
            try {
                // Config classes from the old com.fr.report.web.ui package are loaded from
                // com.fr.form.ui instead.
                widgetConfig = (WidgetConfig) reader.getAttrAsClass(new ClassNameParser() {
                    @Override
                    public String parse(String was) {
                        if (was.startsWith("com.fr.report.web.ui")) {
                            was = was.replaceAll("com.fr.report.web.ui", "com.fr.form.ui");
                        }
                        return was;
                    }
                }).newInstance();

            } catch (InstantiationException ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            } catch (IllegalAccessException ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            } catch (ClassNotFoundException ex) {
                // A missing custom widget config class returns null at once, without logging and
                // without reading the element body.
                if (fieldString.endsWith("CustomWidgetConfig")) {
                    // 自定义Widget的插件没了,直接不显示
                    return null;
                }
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }

            reader.readXMLObject(widgetConfig);
        }

        return widgetConfig;
    }

    /**
     * XML读Button
     *
     * @param reader xml reader
     * @return 按钮
     */
    public static Button readButton(XMLableReader reader) {
        Button tmpWidget = null;

        if (reader.getAttrAsString("class", null) != null) {
            try {
                // Unlike readWidget, the class name is used as written, with no renaming; any
                // failure is logged and the method returns whatever was assigned.
                tmpWidget = (Button) reader.getAttrAsClass().newInstance();
                reader.readXMLObject(tmpWidget);
            } catch (Exception ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }
        }

        return tmpWidget;
    }
}
