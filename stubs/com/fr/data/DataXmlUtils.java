// Stand-in for the maker's XML helper of the data layer: reads submit jobs.
package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLableReader;

public class DataXmlUtils {

    private DataXmlUtils() {
    }

    /**
     * Reads a &lt;SubmitJob class="..."&gt; element into a new job of that class; null when the
     * class can't be created.
     */
    public static SubmitJob readSubmitJob(XMLableReader reader) {
        Object job = DataCoreXmlUtils.readXMLObjectByClass(reader, null, SubmitJob.class);
        return job instanceof SubmitJob ? (SubmitJob) job : null;
    }
}
