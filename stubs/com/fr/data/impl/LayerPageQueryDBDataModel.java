// Stand-in for the maker's page-query data model: a layered model over the page query of a data set.
package com.fr.data.impl;

import com.fr.base.Parameter;

/**
 * Runs the page query when the data set has one (else the plain query) and fetches pageSize rows
 * at a time.
 */
public class LayerPageQueryDBDataModel extends AbstractQueryDataModel {

    private final Parameter[] parameters;

    public LayerPageQueryDBDataModel(Connection database, String sql, Object queryProcessor, String pageQuerySql,
                                     Parameter[] parameters, int pageSize) {
        super(database, pageQuerySql == null || pageQuerySql.trim().length() == 0 ? sql : pageQuerySql, pageSize);
        this.parameters = parameters;
    }

    public Parameter[] getParameters() {
        return parameters;
    }
}
