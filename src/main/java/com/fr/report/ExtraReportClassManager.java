package com.fr.report;
import com.fr.report.fun.HTMLWriterProvider;
import java.util.Set;

public class ExtraReportClassManager {

    public static ExtraReportClassManager getInstance() {
        return null;
    }

    public Set<HTMLWriterProvider> getArray(String string) {
        return null;
    }

    public Object getSingle(String string) {
        return null;
    }
}
