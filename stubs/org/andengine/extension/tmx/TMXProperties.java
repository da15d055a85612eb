// Stand-in for AndEngine's TMXProperties: the properties of a TMX object group or object, in file order.
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXProperties extends ArrayList<TMXProperty> {
    private static final long serialVersionUID = 1L;

    public boolean containsTMXProperty(final String pName, final String pValue) {
        for (final TMXProperty property : this) {
            if (property.getName().equals(pName) && property.getValue().equals(pValue)) {
                return true;
            }
        }
        return false;
    }
}
