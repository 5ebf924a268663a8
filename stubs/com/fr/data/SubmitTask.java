// Stand-in for the maker's submit task: a submit job that runs on a database connection.
package com.fr.data;

import com.fr.script.Calculator;

import java.sql.Connection;

public interface SubmitTask {

    void setConnection(Connection connection);

    void doJob(Calculator calculator) throws Exception;

    /**
     * Name of the database connection the task writes to, or null.
     */
    String getDBName(Calculator calculator);
}
