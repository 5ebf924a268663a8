/*
 * Hook for a workflow approval plugin. Given a task id, it reports the node the user may act on
 * and builds or modifies toolbars for that node. It also checks the task user and supplies stashed
 * data and merged request parameters.
 */
package com.fr.write;

import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;
import java.util.List;
import java.util.Map;

/**
 * 流程审批(填报流程)的接入点, 由流程插件提供.
 */
public interface WorkflowHandler {

    /**
     * 当前任务节点的名字, 没有权限时为null
     */
    String getTaskAuthority(String taskId);

    ToolBarManager createDefaultReportProcessToolbar(String nodeName, String taskId);

    /**
     * 按流程节点修改工具栏
     *
     * @return 修改了则返回true
     */
    boolean modifyToolbar(ToolBarManager[] managers, List<ToolBarManager> target, String nodeName, String taskId);

    boolean isValidTaskUser(HttpServletRequest req, String taskId);

    String getStashData(Repository repository, String taskId) throws Exception;

    Map mixProcessParameters(HttpServletRequest req, Repository repository);
}
