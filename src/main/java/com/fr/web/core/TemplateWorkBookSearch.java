package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A plug-in point that may pick another workbook to execute for a session; null keeps the template.
 */
public interface TemplateWorkBookSearch {

    /**
     * Returning workBook itself keeps the template, just as null does.
     */
    TemplateWorkBook search(TemplateWorkBook workBook, Map<String, Object> parameterMap, Actor actor);
}
