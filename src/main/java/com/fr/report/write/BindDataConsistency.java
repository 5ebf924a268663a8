package com.fr.report.write;

import com.fr.general.Inter;

import java.io.Serializable;

/**
 * 插入数据库时跟模板中不一致引起的异常
 */

public class BindDataConsistency implements Cloneable, Serializable {
    /**
     * Report Name是否是必须的?
     * <p/>
     * 未必，比如已经打开在设计器上的ECReport所抛的异常.
     */

    private String reportName;

    /**
     * Cell Name定位一个Cell的名字，比如"A1"
     * <p/>
     * 比如 "A1"
     */

    private String cellName;

    /**
     * Row Index行
     * <p/>
     * 本来是可以由cellName代替的，但是...null Cell怎么搞.
     */

    private int rowIndex;

    /**
     * Column Index列
     * <p/>
     * 本来是可以由cellName代替的，但是...null Cell怎么搞.
     */

    private int columnIndex;

    /**
     * 错误原因
     * <br/>
     * 比如：Number is too Big
     */

    private Object reason;

    /**
     * 选择的报表的索引
     *
     */
    private int selectedReportIndex;


    /**
     * Constructor, 当前表的, 不必自己拼上表名
     * <p/>
     * @param cellName    cellName
     * @param rowIndex    rowIndex
     * @param columnIndex columnIndex
     * @param reason      reason
     */
    public BindDataConsistency(String cellName, int columnIndex, int rowIndex, Object reason) {
        // Leaving the report name null marks an error in the report currently being edited, and
        // toString then omits the report part.
        this(null, cellName, columnIndex, rowIndex, reason);
    }

    /**
     * Constructor
     * <p/>
     * @param reportName  reportName
     * @param cellName    cellName
     * @param rowIndex    rowIndex
     * @param columnIndex columnIndex
     * @param reason      reason
     */
    public BindDataConsistency(String reportName, String cellName, int columnIndex, int rowIndex, Object reason) {
        // Arguments arrive column first, then row, unlike the @param order. For example,
        // (cellName, 2, 5, r) stores column 2 and row 5.
        this.setReportName(reportName);
        this.setCellName(cellName);
        this.setRowIndex(rowIndex);
        this.setColumnIndex(columnIndex);
        this.setReason(reason);
    }

    /**
     * 设置报表名称.
     * <p/>
     * @param reportName 如果不是正在编辑的报表, 那么reportName必须要设置
     *                   @see #getReportName
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * 返回报表名称.
     * <p/>
     * @return 如果不是正在编辑的报表, 那么reportName必须要设置
     *         @see #setReportName
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * 设置Cell名称
     * <p/>
     * @param cellName cellName
     */
    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    /**
     * 返回Cell名称.
     * <p/>
     * @return cellName
     */
    public String getCellName() {
        return cellName;
    }

    /**
     * 设置Cell的Row.
     * <p/>
     * @param rowIndex rowIndex
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 返回rowIndex.
     * <p/>
     * @return rowIndex
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * 设置Cell的Column.
     * <p/>
     * @param columnIndex columnIndex
     */
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * 返回columnIndex.
     * <p/>
     * @return columnIndex
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 设置Reason of exception
     * <p/>
     * @param reason reason
     */
    public void setReason(Object reason) {
        this.reason = reason;
    }

    /**
     * 返回Reason of exception
     * <p/>
     * @return reason
     */
    public Object getReason() {
        return reason;
    }

    /**
     * 设置真正的选择的报表的索引
     * @param selectedReportIndex 选择的报表的索引
     */
    public void setSelectedReportIndex(int selectedReportIndex) {
        // This index is kept separately from reportName and stays 0 until it is set.
        this.selectedReportIndex = selectedReportIndex;
    }

    /**
     * 获得真正的选择的报表的索引
     * @return 索引
     */
    public int getSelectedReportIndex() {
        return selectedReportIndex;
    }

    /**
     * 到string
     * <p/>
     * @return 到string
     */

    public String toString() {
    	// Format is "[label]-report-cell-reason", and the report part and its '-' appear only when
    	// reportName is non-null. With no report, cell "A1" and reason "Number is too Big", the
    	// result is "[label]-A1-Number is too Big". A null cellName or reason prints as "null".
    	StringBuffer sb = new StringBuffer("[");

        sb.append(Inter.getLocText("Fine-Engine_Error"));
        sb.append("]-");

        if (this.getReportName() != null) {
            sb.append(this.getReportName());
            sb.append('-');
        }

        sb.append(this.getCellName());
        sb.append('-');
        sb.append(this.getReason());

        return sb.toString();
    }

    /**
     * Clone.
     * <p/>
     * @return the clone object.
     */

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy: reason is an arbitrary Object shared with the clone.
        return super.clone();
    }

}
