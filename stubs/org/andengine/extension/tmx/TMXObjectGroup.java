// Stand-in for AndEngine's TMXObjectGroup: a named TMX object group with its properties and objects.
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXObjectGroup {
    private final String mName;
    private final TMXProperties mTMXObjectGroupProperties = new TMXProperties();
    private final ArrayList<TMXObject> mTMXObjects = new ArrayList<TMXObject>();

    public TMXObjectGroup(final String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }

    public TMXProperties getTMXObjectGroupProperties() {
        return mTMXObjectGroupProperties;
    }

    public ArrayList<TMXObject> getTMXObjects() {
        return mTMXObjects;
    }
}
