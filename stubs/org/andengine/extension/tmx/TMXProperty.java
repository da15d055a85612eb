// Stand-in for AndEngine's TMXProperty: one name/value property of a TMX object group or object.
package org.andengine.extension.tmx;

public class TMXProperty {
    private final String mName;
    private final String mValue;

    public TMXProperty(final String pName, final String pValue) {
        mName = pName;
        mValue = pValue;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
