// Stand-in for AndEngine GLES2's ButtonSprite: a tiled sprite with a normal (tile 0) and pressed (tile 1) look that reports clicks made by touch.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
    private boolean mPressed;
    private OnClickListener mOnClickListener;

    public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public void setOnClickListener(final OnClickListener pOnClickListener) {
        mOnClickListener = pOnClickListener;
    }

    public boolean isPressed() {
        return mPressed;
    }

    /** Down presses; a move off the button releases it; up while pressed releases it and clicks. */
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionDown()) {
            setPressed(true);
        } else if (pSceneTouchEvent.isActionMove() && !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            setPressed(false);
        } else if (pSceneTouchEvent.isActionUp() && mPressed) {
            setPressed(false);
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        return true;
    }

    private void setPressed(final boolean pPressed) {
        mPressed = pPressed;
        setCurrentTileIndex(pPressed && getTileCount() > 1 ? 1 : 0);
    }

    public interface OnClickListener {
        void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }
}
