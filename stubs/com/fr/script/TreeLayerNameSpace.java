// Stand-in for the maker's formula library: the values of the tree layers above a node
// (LAYER1, LAYER2 ... and node ids), read by the dictionary formulas of a tree widget.
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * The map holds the layers under LAYERn or, as the tree loaded all at once keeps them, under the
 * layer number n alone; LAYERn answers with either.
 */
public class TreeLayerNameSpace extends AbstractNameSpace {

    private final Map<?, ?> layerMap;

    public TreeLayerNameSpace(Map<?, ?> layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (layerMap == null || var == null) {
            return null;
        }
        Object value = layerMap.get(var);
        if (value == null && var instanceof String) {
            for (Map.Entry<?, ?> entry : layerMap.entrySet()) {
                if (entry.getKey() instanceof String && ((String) entry.getKey()).equalsIgnoreCase((String) var)) {
                    return entry.getValue();
                }
            }
            String name = (String) var;
            if (name.length() > 5 && name.regionMatches(true, 0, "LAYER", 0, 5)) {
                return layerMap.get(name.substring(5));
            }
        }
        return value;
    }
}
