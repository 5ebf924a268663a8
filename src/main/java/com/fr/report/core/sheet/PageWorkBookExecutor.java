package com.fr.report.core.sheet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Executes the reports of a book one after the other with an actor and collects them into a
 * paginated result book.
 */
public class PageWorkBookExecutor extends AbstractWorkBookExecutor {

    private final Actor actor;

    public PageWorkBookExecutor(TemplateWorkBook workBook, Map<String, Object> parameterMap, Actor actor) {
        super(workBook, parameterMap);
        this.actor = actor;
    }

    /**
     * Returns the actor passed to the constructor, unchanged.
     */
    public Actor getExeType() {
        return actor;
    }

    /**
     * parameterMap is not read; every call returns a new, empty PageRWorkBook.
     */
    public ResultWorkBook initResultBook(Map<String, Object> parameterMap) {
        return new PageRWorkBook();
    }
}
