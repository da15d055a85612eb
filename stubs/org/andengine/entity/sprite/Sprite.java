// Stand-in for AndEngine GLES2's Sprite: a rectangle showing a texture region, sized from the region unless given a size.
package org.andengine.entity.sprite;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends RectangularShape {
    protected final ITextureRegion mTextureRegion;
    private boolean mFlippedHorizontal, mFlippedVertical;

    public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * The vertex buffer manager is ignored and the flip flags are only stored, because nothing is
     * drawn; AndEngine's Sprite draws the region and flips its texture coordinates.
     */
    public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight);
        mTextureRegion = pTextureRegion;
    }

    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }

    public boolean isFlippedHorizontal() {
        return mFlippedHorizontal;
    }

    public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
        mFlippedHorizontal = pFlippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return mFlippedVertical;
    }

    public void setFlippedVertical(final boolean pFlippedVertical) {
        mFlippedVertical = pFlippedVertical;
    }
}
