// Stand-in for AndEngine GLES2's Shape: an entity that can be touched; no area of its own, so nothing hits or collides with it.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements IShape {
    public Shape(final float pX, final float pY) {
        super(pX, pY);
    }

    /** Blending only matters to a renderer. */
    public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
    }

    public boolean contains(final float pX, final float pY) {
        return false;
    }

    public boolean collidesWith(final IShape pOtherShape) {
        return false;
    }

    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }
}
