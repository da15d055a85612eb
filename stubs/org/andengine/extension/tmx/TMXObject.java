// Stand-in for AndEngine's TMXObject: an object of a TMX object group (pixel position and size, name, type, properties).
package org.andengine.extension.tmx;

public class TMXObject {
    private final String mName;
    private final String mType;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final TMXProperties mTMXObjectProperties = new TMXProperties();

    /**
     * Takes the values directly, unlike AndEngine's TMXObject, whose constructor reads them from
     * the object's XML attributes.
     */
    public TMXObject(final String pName, final String pType, final int pX, final int pY, final int pWidth, final int pHeight) {
        mName = pName;
        mType = pType;
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public TMXProperties getTMXObjectProperties() {
        return mTMXObjectProperties;
    }
}
