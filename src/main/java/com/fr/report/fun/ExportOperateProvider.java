package com.fr.report.fun;
import com.fr.web.core.reserve.Operate;

/**
 * An export of another kind, a plug-in (found by the mark "ExportOperateProvider").
 */
public interface ExportOperateProvider {

    /**
     * The type of export this operation is offered under.
     */
    String markType();

    Operate operate();
}
