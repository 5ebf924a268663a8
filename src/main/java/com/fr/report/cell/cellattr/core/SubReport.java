/*
 * Holds a template workbook to run as a sub-report, along with parameter key-value pairs and a
 * flag for passing on the owner's parameters. execute runs the workbook with the "page" actor and
 * wraps the result in a ResultSubReport. readXML and writeXML persist the flag, the workbook
 * (tagged with its class so it can be re-created) and the parameters. clone deep-copies the
 * workbook and each parameter.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.core.KV;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubReport implements XMLable {
    public static final String XML_TAG = "SubReport";
    /**
     * Must be non-null before writeXML, clone or execute, since they all call it directly. The
     * no-argument constructor starts with an empty WorkBook.
     */
    private TemplateWorkBook packee = null;
    /**
     * May be null; writeXML then writes an empty KVS element, and clone leaves it null.
     */
    private KV[] parameterKVS;
    private boolean isExtendOwnerParameters = false; // 子表单是否要传递当前表单的参数

    public SubReport() {
        this(new WorkBook());
    }

    public SubReport(TemplateWorkBook packee) {
        this.packee = packee;
    }

    public TemplateWorkBook getPackee() {
        return packee;
    }

    public void setPackee(TemplateWorkBook pkg) {
        packee = pkg;
    }

    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    public void setParameterKVS(KV[] parameterKVS) {
        this.parameterKVS = parameterKVS;
    }

    public boolean isExtendOwnerParameters() {
        return isExtendOwnerParameters;
    }

    public void setExtendOwnerParameters(boolean isExtendOwnerParameters) {
        this.isExtendOwnerParameters = isExtendOwnerParameters;
    }

    /**
     * The parameters go straight to the workbook's execute. The parameter pairs and the extend
     * flag held here are not applied by this method.
     */
    public ResultSubReport execute(Map parameters) {
        return new ResultSubReport(packee.execute(parameters, ActorFactory.getActor("page")));
    }

    /**
     * Reads the  <code>SubReport</code> from XML.
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Called once per child node. "KTVS" is read the same way as "KVS", and unknown tags are
        // ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("packee")) {
                String className;
               if ((className = reader.getAttrAsString("class", null)) != null) {
                    try {
                        Object ob = null;
                        // Class names with these endings are mapped straight to
                        // LinkWorkBookTemplate without being loaded.
                        if (className.endsWith(".LinkReportTemplate")
                                || className.endsWith(".LinkWorkBookTemplate")) {
                            //老版本兼容处理
                            ob = new LinkWorkBookTemplate();
                        } else {
                            // The class is loaded without initialization and instantiated only if
                            // it is a TemplateWorkBook or TemplateReport. Any other class leaves
                            // the packee unchanged.
                            Class classs = Class.forName(className, false, SubReport.class.getClassLoader());
                            if (TemplateWorkBook.class.isAssignableFrom(classs)
                                    || TemplateReport.class.isAssignableFrom(classs)) {
                                ob = classs.newInstance();
                            }
                        }
                        if (ob instanceof TemplateWorkBook) {
                            TemplateWorkBook workBook = (TemplateWorkBook) ob;
                            setPackee(workBook);
                            reader.readXMLObject(workBook);
                        } else if (ob instanceof TemplateReport) {
                            // A bare report is wrapped in a new one-sheet WorkBook. The sheet is
                            // renamed "sheet1" only after the report has been read.
                            TemplateWorkBook workBook = new WorkBook();
                            workBook.addReport("Compatible0651WorkSheet", (TemplateReport) ob);
                            setPackee(workBook);
                            reader.readXMLObject((Report) ob);
                            workBook.setReportName(0, "sheet1");
                        }
                    } catch (Exception e) {
                        // Errors while loading, creating or reading the packee are logged and not
                        // rethrown, so reading goes on with the next child.
                        FineLoggerFactory.getLogger().error("Failed to read subReport" + e.getMessage());
                    }
                }
            } else if ("KVS".equals(tagName)||"KTVS".equals(tagName)) {
                parameterKVS = KV.readKTVArray(reader);
               
            } else if ("SubReportAttr".equals(tagName)) {
                String attr = null;
                if((attr = reader.getAttrAsString("extendOwnerParameter", null)) != null ){
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text sets false.
                    isExtendOwnerParameters= Boolean.valueOf(attr);
                }
               
            }
        }
    }


    /**
     * Writes the <code>SubReport</code> to XML.
     *
     * @param writer the PrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The attribute is written only when true, and a missing attribute leaves the field at its
        // default of false on reading.
        writer.startTAG("SubReportAttr");
        if(isExtendOwnerParameters){
        	writer.attr("extendOwnerParameter",isExtendOwnerParameters);
        }
        writer.end();
        
        writer.startTAG("packee");
        writer.classAttr(packee.getClass());
        packee.writeXML(writer);
        writer.end();
        writer.startTAG("KVS");
        // Null entries are skipped, so the written element holds only the non-null pairs.
        int length = (parameterKVS == null ? 0 : parameterKVS.length);
        for (int i = 0; i < length; i++) {
            if (parameterKVS[i] != null) {
                parameterKVS[i].writeXML(writer);
            }
        }
        writer.end();
    }


    /**
     * Each parameter pair is cloned at its own index, with null entries kept as null, so the copy
     * has the same length and order as the original.
     */
    public Object clone() throws CloneNotSupportedException {
        SubReport s = (SubReport) super.clone();
        s.setPackee((TemplateWorkBook) packee.clone());
        if (parameterKVS != null) {
            List kvs = new ArrayList();
            for (int i = 0; i < parameterKVS.length; i++) {
                if (parameterKVS[i] == null) {
                    kvs.add(null);
                } else {
                    kvs.add(parameterKVS[i].clone());
                }
            }
            s.setParameterKVS((KV[]) kvs.toArray(new KV[kvs.size()]));
        }
        return s;
    }
}
