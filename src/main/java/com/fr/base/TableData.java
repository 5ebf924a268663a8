package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A data set of a template: it makes a data model when a calculation needs its rows.
 */
public interface TableData extends XMLable, Serializable, Cloneable {

    String XML_TAG = "TableData";

    /**
     * It may return null; getLiveDataModel then caches nothing and tries again on the next call.
     */
    DataModel createDataModel(Calculator calculator);

    ParameterProvider[] getParameters(Calculator calculator);

    Object clone() throws CloneNotSupportedException;
}
