/*
 * Holds a cell's optional attributes as a copy-on-write value. Its put and remove never change the
 * instance they are called on: each copies the values into a new instance, changes that copy and
 * returns it. The lightClone4Page, lightClone4Form, lightClone4Analy and lightClone4Write methods
 * each pass a category key to getSharedClone, which looks up that key's source and target
 * attribute arrays and builds a reduced copy with lightClone. getSharedClone caches each copy per
 * key in cloneCache, and clone hands that same cache map to the copy.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.HashMap;
import java.util.Map;

public class SharedOptionalAttribute extends OptionalAttribute {
    /**
     * Returned by lightClone whenever no source attribute has a value, so one instance is shared
     * by every caller that gets an empty result.
     */
    public final static SharedOptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute(); //空的SharedOptionalAttribute
    // 静态缓存。
    private static final Map<String, CellElementAttribute[]> FROM_MAP = new HashMap<String, CellElementAttribute[]>();

    static {
        // getSharedClone reads FROM_MAP and TO_MAP with the same key, so both maps must list the
        // same four keys; lightClone needs a non-null array from each.
        FROM_MAP.put("page", PAGE_FROM);
        FROM_MAP.put("form", FORM_FROM);
        FROM_MAP.put("write", WRITE_FROM);
        FROM_MAP.put("analy", ANALY_FROM);
    }

    private static final Map<String, CellElementAttribute[]> TO_MAP = new HashMap<String, CellElementAttribute[]>();

    static {
        TO_MAP.put("page", PAGE_TO);
        TO_MAP.put("form", FORM_TO);
        TO_MAP.put("write", WRITE_TO);
        TO_MAP.put("analy", ANALY_TO);
    }

    /**
     * Filled lazily by getSharedClone, keyed by category string; starts empty for each new
     * instance, including those made by put and remove.
     */
    private Map cloneCache = new HashMap();


    public SharedOptionalAttribute(int capacity) {
        super(capacity);
    }

    public SharedOptionalAttribute() {
        super();
    }


    /**
     * 复制光参构造函数.
     * <p/>
     * <p>复制一份光参进行光参分类。
     *
     * @param optionalAttribute 另一个光参
     */
    public SharedOptionalAttribute(OptionalAttribute optionalAttribute) {
        // The values come from copyValArrayTo on the source; cloneCache starts empty here, so
        // cached reductions of the source are not carried over.
        optionalAttribute.copyValArrayTo(this);
    }

    public OptionalAttribute put(CellElementAttribute attr, Object ob) {
        // The caller must keep the returned object, because this instance stays unchanged; that is
        // also why entries already in cloneCache stay correct.
        SharedOptionalAttribute sharedOptionalAttribute = new SharedOptionalAttribute(this);
        sharedOptionalAttribute.realPut(attr, ob);
        return sharedOptionalAttribute;
    }

    public OptionalAttribute remove(CellElementAttribute attr) {
        SharedOptionalAttribute sharedOptionalAttribute = new SharedOptionalAttribute(this);
        sharedOptionalAttribute.realRemove(attr);
        return sharedOptionalAttribute;
    }

    /**
     * 光参分类。复制出一份干净的只含有分页预览光参的光参
     *
     * @return 只含有分页预览光参的光参
     */
    public OptionalAttribute lightClone4Page() {
        return getSharedClone("page");
    }


    private OptionalAttribute getSharedClone(String key) {
        // A cached entry is never null, because lightClone returns EMPTY_ATTR rather than null, so
        // each key is computed at most once per cache map.
        OptionalAttribute o = (OptionalAttribute) cloneCache.get(key);
        if (o == null) {
            o = lightClone(FROM_MAP.get(key), TO_MAP.get(key));
            cloneCache.put(key, o);
        }
        return o;
    }

    /**
     * 光参分类。复制出一份干净的只含有参数区域光参的光参
     *
     * @return 只含有参数区域光参的光参
     */
    public OptionalAttribute lightClone4Form() {
        return getSharedClone("form");
    }


    /**
     * 光参分类。复制出一份干净的只含有模板运行光参的光参
     *
     * @return 只含有模板运行光参的光参
     */
    public OptionalAttribute lightClone4Analy() {
        return getSharedClone("analy");

    }


    /**
     * 光参分类。复制出一份干净的只含有填报效果光参的光参
     *
     * @return 只含有填报效果光参的光参
     */
    public OptionalAttribute lightClone4Write() {
        return getSharedClone("write");
    }


    private void realPut(CellElementAttribute attr, Object ob) {
        super.put(attr, ob);
    }

    private void realRemove(CellElementAttribute attr) {
        super.remove(attr);
    }

    /**
     * Produces a plain OptionalAttribute rather than a SharedOptionalAttribute, holding the same
     * values.
     */
    public OptionalAttribute copyToNewOptionalAttribute() {
        OptionalAttribute attr = new OptionalAttribute();
        copyValArrayTo(attr);
        return attr;
    }

    /**
     * froms and tos are parallel arrays: the value stored under froms[i] is placed at index
     * tos[i].idx. dest is sized to the largest idx from the first matched pair onward, plus one, so
     * a largest idx of 3 gives capacity 4. When
     * nothing matches, the shared EMPTY_ATTR is returned.
     */
    protected OptionalAttribute lightClone(CellElementAttribute[] froms, CellElementAttribute[] tos) {
        SharedOptionalAttribute dest = null;
        Object temp = null;
        int key;
        for (int i = 0; i < froms.length; i++) {
            // A null value counts as absent, so that pair is skipped and its target slot stays
            // empty.
            if ((temp = this.get(froms[i])) != null) {
                key = tos[i].idx;
                if (dest == null) {
                    int max = key;
                    for (int j = i + 1; j < tos.length; j++) {
                        max = Math.max(max, tos[j].idx);
                    }
                    dest = new SharedOptionalAttribute(max + 1);
                }
                dest.valArray[key] = temp;
            }
        }
        return dest == null ? EMPTY_ATTR : dest;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy reuses the same cache map, so a light clone computed through either object is
        // seen by both.
        SharedOptionalAttribute att = (SharedOptionalAttribute) super.clone();
        if (cloneCache != null) {
            // 浅复制即可。
            att.cloneCache = cloneCache;
        }
        return att;
    }

}
