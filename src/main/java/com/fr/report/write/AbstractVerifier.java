package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.data.VerifyItem;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * With this class, we shall be able to create simple verify conditions.
 */
public abstract  class AbstractVerifier implements Verifier {
	private String name;

    /**
     * Returns whether the execution is valid.
     * <p/>
     * Verifies if the conditions are met, and informs the user by doing appropriate actions if not.
     * <p/>
     *
     * @param c The calculator executing the verification.
     * @throws Exception The error describing why it is not valid
     */
    public abstract void execute(Calculator c) throws Exception;

    /**
     * Checks whether it is a valid Verifying formula.
     * <p/>
     *
     * @return Whether it is valid.
     */
    public boolean isValid() {
        return true;
    }

    /**
     *By default the verifier is builtin.
     * @return Boolean,whether the verifier is builtin
     */
    public boolean isBuiltInVerify(){
        // Verifiers count as builtin unless a subclass overrides this.
        return true;
    }

    /**
     * Add the verifying item.
     *
     * @param item the item to be verified.
     */
    public void addVerifyItem(VerifyItem item) {

    }

    /**
     * Get the no. i verified item.
     *
     * @param i the no. i verified item.
     * @return the required verified item.
     */
    public VerifyItem getVerifyItem(int i) {
        // The base class holds no items: the count is 0 and this returns null. Loops bounded by
        // getVerifyItemsCount therefore never reach it. A subclass that stores items must override
        // the count, get, add and clear methods together.
        return null;
    }

    /**
     * Get the number of items need to be verified.
     * @return int. The number of verified items.
     */
    public int getVerifyItemsCount(){
        return 0;
    }

    /**
     * Clear all the verifying item.
     *
     */
    public void clearVerifyItems() {

    }

	/**
	 * Forwards the column/row shift to every item and returns mod unchanged.
	 */
	public Object __mod_column_row(MOD_COLUMN_ROW mod) {
		int count = getVerifyItemsCount();
		for(int i = 0; i < count; i++) {
			VerifyItem item = getVerifyItem(i);
			item.__mod_column_row(mod);
		}
		
		return mod;
	}

    /**
     * Returns name of the Verifier.
     * @return The name of the Verifier.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the Verifier
     * @param name  The name of the Verifier.
     */
    public void setName(String name) {
       this.name = name;
    }

    /**
     * Object转换为JsonObjectContent
     * @return JsonObjectContent
     */
    public JSONObject toJSONObjectContent() throws JSONException {
        // Result shape is {"data":[item0, item1, ...]}. With no items, "data" is an empty array.
        JSONObject jo = JSONObject.create();

        JSONArray ja = JSONArray.create();
        for (int i = 0, count = getVerifyItemsCount(); i < count; i++) {
            ja.put(getVerifyItem(i).toJSONObjectContent());
        }

        jo.put("data", ja);

        return jo;
    }

    /**
     * 读入XML的tag值
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // The tag is lower-case "name", not the "Name" tag used by the submitters.
        if (reader.isChildNode()){
            String name = reader.getTagName();
            if ("name".equals(name)) {
                this.name = reader.getElementValue();
            }
        }
    }
    /**
     * 输出XML
     *
     * @param writer 引用转入writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // The tag is written even when name is null.
        writer.startTAG("name").textNode(name).end();
    }

    /**
     * super.clone already copies name, and as an immutable String it can be shared between copies.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractVerifier px = (AbstractVerifier) super.clone();
        px.name = this.name;
        return px;
    }
}
