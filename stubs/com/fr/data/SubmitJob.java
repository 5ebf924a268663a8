// Stand-in for the maker's submit job: an action run while filled-in data is submitted.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

public interface SubmitJob extends XMLable {

    /**
     * Runs the job in the calculator's context (report, cell position, submitted values).
     */
    void doJob(Calculator calculator) throws Exception;
}
