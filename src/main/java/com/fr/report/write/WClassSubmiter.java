/*
 * Runs a configured submit job after the inherited visitor pass over a report, and reads and
 * writes that job as XML. A job set through setSubmitJob or readXML is stored twice: once as
 * given, and once as a SubmitTask proxy built by SubmitJobProxyHandler. execute and getDBName use
 * the proxy, while getSubmitJob and writeXML use the raw job. The connection should be set before
 * execute, because it is handed to the task just before doJob.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.data.SubmitJobProxyHandler;
import com.fr.data.SubmitTask;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;
import com.fr.xml.XMLErrorMarkerException;

import java.sql.Connection;
import java.util.Map;

public class WClassSubmiter extends AbstractSubmitVisitor implements WClassSubmiterProvider {

	private SubmitJob submitJob = null;

	private SubmitTask submitTask = null;

	private String dbName = null;

	private Connection connection = null;

	public WClassSubmiter() {
		super();
	}

	public void execute(Report report, TableDataSource ds, Map userParaMap) throws Exception {
		try {
			super.execute(report, ds, userParaMap);
		} catch (MismatchException e) {
			return;
		}

		if(submitTask != null) {
			// The calculator carries the report and the data source under their keys, plus the
			// user parameters as a name space, so the task can resolve them while it runs.
			Calculator c = Calculator.createCalculator();
			c.setAttribute(DMLReport.KEY, report);
			c.setAttribute(TableDataSource.KEY, ds);
			c.pushNameSpace(ParameterMapNameSpace.create(userParaMap));

			submitTask.setConnection(connection);
			submitTask.doJob(c);
		}

	}

	/**
	 * 提交任务
	 * @return 提交任务
	 */
	public SubmitJob getSubmitJob() {
    	return this.submitJob;
    }

	/**
	 * 设置任务
	 * @param submitJob 任务
	 */
	public void setSubmitJob(SubmitJob submitJob) {
    	this.submitJob = submitJob;
    	// Keeps submitTask in step with submitJob; the two fields are always replaced together
    	// here and in readXML.
    	this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
    }

	/**
	 * 当前的连接
	 * @return 当前的连接
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置当前的连接
	 * @param connection 当前的连接
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 读取xml
	 * @param reader xml 读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Both the "SubmitJob" and "SubmitTask" tag names are read through readSubmitJob,
			// while writeXML always writes under "SubmitTask".
			if("SubmitJob".equals(tagName) || "SubmitTask".equals(tagName)) {
				this.submitJob = readSubmitJob(reader);
				this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
			} else if("ClassSubmitJob".equals(reader.getTagName())) {
				ClassSubmitJob submitJob = new ClassSubmitJob();
				reader.readXMLObject(submitJob);
				this.submitJob = submitJob;
				this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
			}
		}
	}

	protected SubmitJob readSubmitJob(XMLableReader reader) {
		try {
			SubmitJob submitJob = (SubmitJob) GeneralXMLTools.readXMLable(reader);
			// A null result, or an XMLErrorMarkerException, gives an error-marker job from
			// SubmitJobErrorMarker instead of null, so a proxy can still be built from it.
			submitJob = submitJob == null? SubmitJobErrorMarker.build(reader) : submitJob;
			return submitJob;
		} catch (XMLErrorMarkerException e) {
			return SubmitJobErrorMarker.build(reader);
		}
	}

	/**
	 * 写xml
	 * @param writer xml 写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if(this.submitJob != null) {
			GeneralXMLTools.writeXMLable(writer, this.submitJob, "SubmitTask");
		}
	}

	public String getDBName(Calculator c) {
		// Uses submitTask with no null check, so a job must have been set first; the result is
		// also cached in dbName.
		this.dbName = submitTask.getDBName(c);
		return dbName;
	}
}
