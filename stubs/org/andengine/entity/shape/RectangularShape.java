// Stand-in for AndEngine GLES2's RectangularShape: a shape with a width and height; hit tests and axis-aligned collisions in scene coordinates.
package org.andengine.entity.shape;

public abstract class RectangularShape extends Shape implements IAreaShape {
    protected float mWidth, mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
        resetCenters();
    }

    /** Scaling and rotation go around the middle of the shape unless set otherwise. */
    protected void resetCenters() {
        setScaleCenter(mWidth / 2, mHeight / 2);
        setRotationCenter(mWidth / 2, mHeight / 2);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
    }

    public void setHeight(final float pHeight) {
        mHeight = pHeight;
    }

    public float getWidthScaled() {
        return mWidth * mScaleX;
    }

    public float getHeightScaled() {
        return mHeight * mScaleY;
    }

    public float[] getSceneCenterCoordinates() {
        return convertLocalToSceneCoordinates(mWidth / 2, mHeight / 2);
    }

    public boolean contains(final float pX, final float pY) {
        final float[] local = convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
    }

    /** Overlap of the two shapes' bounding boxes in scene coordinates (touching edges do not collide). */
    public boolean collidesWith(final IShape pOtherShape) {
        if (!(pOtherShape instanceof RectangularShape)) {
            return false;
        }
        final float[] a = getSceneBounds(), b = ((RectangularShape) pOtherShape).getSceneBounds();
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** {minX, minY, maxX, maxY} of the four corners in scene coordinates. */
    protected float[] getSceneBounds() {
        final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] corner : new float[][]{{0, 0}, {mWidth, 0}, {0, mHeight}, {mWidth, mHeight}}) {
            final float[] p = convertLocalToSceneCoordinates(corner[0], corner[1]);
            bounds[0] = Math.min(bounds[0], p[0]);
            bounds[1] = Math.min(bounds[1], p[1]);
            bounds[2] = Math.max(bounds[2], p[0]);
            bounds[3] = Math.max(bounds[3], p[1]);
        }
        return bounds;
    }
}
