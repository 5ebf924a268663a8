package com.fr.report.fun;
import com.fr.web.core.HTMLWriter;

import com.fr.stable.web.Repository;

public class HTMLWriterProvider {

    public boolean accept(Repository repository) {
        return false;
    }

    public HTMLWriter getWriter() {
        return null;
    }
}
