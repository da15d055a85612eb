// Stand-in for AndEngine GLES2's BoundCamera: a camera whose centre is kept, once bounds are enabled, so its view stays inside the bounds.
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
    private boolean mBoundsEnabled;
    private float mBoundsXMin, mBoundsYMin, mBoundsXMax, mBoundsYMax;

    public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }

    public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
        mBoundsXMin = pBoundsXMin;
        mBoundsYMin = pBoundsYMin;
        mBoundsXMax = pBoundsXMax;
        mBoundsYMax = pBoundsYMax;
        ensureInBounds();
    }

    public void setBoundsEnabled(final boolean pBoundsEnabled) {
        mBoundsEnabled = pBoundsEnabled;
        ensureInBounds();
    }

    @Override
    public void setCenter(final float pCenterX, final float pCenterY) {
        super.setCenter(pCenterX, pCenterY);
        ensureInBounds();
    }

    /** Bounds narrower (or lower) than the view centre it on them. */
    private void ensureInBounds() {
        if (!mBoundsEnabled) {
            return;
        }
        final float halfWidth = getWidth() / 2, halfHeight = getHeight() / 2;
        final float x = mBoundsXMax - mBoundsXMin < 2 * halfWidth ? (mBoundsXMin + mBoundsXMax) / 2
                : Math.max(mBoundsXMin + halfWidth, Math.min(mBoundsXMax - halfWidth, getCenterX()));
        final float y = mBoundsYMax - mBoundsYMin < 2 * halfHeight ? (mBoundsYMin + mBoundsYMax) / 2
                : Math.max(mBoundsYMin + halfHeight, Math.min(mBoundsYMax - halfHeight, getCenterY()));
        super.setCenter(x, y);
    }
}
