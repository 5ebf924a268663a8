// Stand-in for the maker's general library: loads NAME.properties from the class path (empty when absent).
package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    public static Properties getProperties(String name) {
        Properties prop = new Properties();
        InputStream in = PropertiesUtils.class.getResourceAsStream("/" + name + ".properties");
        if (in == null) {
            return prop;
        }
        try {
            prop.load(in);
        } catch (IOException e) {
            com.fr.log.FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // closing a read stream
            }
        }
        return prop;
    }
}
