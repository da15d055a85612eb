// Stand-in for AndEngine GLES2's BaseOnScreenControl: a HUD with a base and a knob; a touch that starts on the base drives the knob, and the listener hears the knob's value every given interval.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseOnScreenControl extends HUD {
    private static final int INVALID_POINTER_ID = -1;

    private final Sprite mControlBase, mControlKnob;
    private final IOnScreenControlListener mOnScreenControlListener;
    private float mValueX, mValueY;
    private int mActivePointerID = INVALID_POINTER_ID;

    public BaseOnScreenControl(final float pX, final float pY, final Camera pCamera, final ITextureRegion pControlBaseTextureRegion, final ITextureRegion pControlKnobTextureRegion,
                               final float pTimeBetweenUpdates, final VertexBufferObjectManager pVertexBufferObjectManager, final IOnScreenControlListener pOnScreenControlListener) {
        mOnScreenControlListener = pOnScreenControlListener;
        mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion, pVertexBufferObjectManager);
        mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion, pVertexBufferObjectManager);
        attachChild(mControlBase);
        attachChild(mControlKnob);
        refreshControlKnobPosition();
        registerUpdateHandler(new TimerHandler(pTimeBetweenUpdates, true, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                mOnScreenControlListener.onControlChange(BaseOnScreenControl.this, mValueX, mValueY);
            }
        }));
    }

    public Sprite getControlBase() {
        return mControlBase;
    }

    public Sprite getControlKnob() {
        return mControlKnob;
    }

    /** Centres the knob on the base, moved a quarter of the base's size per unit of value. */
    public void refreshControlKnobPosition() {
        final float[] center = mControlBase.getSceneCenterCoordinates();
        mControlKnob.setPosition(center[0] + mValueX * mControlBase.getWidthScaled() / 4 - mControlKnob.getWidth() / 2,
                center[1] + mValueY * mControlBase.getHeightScaled() / 4 - mControlKnob.getHeight() / 2);
    }

    /** A down on the base takes that pointer; its moves set the knob and its up returns the knob to 0, 0. Other touches go to the HUD as usual. */
    @Override
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        if (mActivePointerID == INVALID_POINTER_ID) {
            if (!pSceneTouchEvent.isActionDown() || !mControlBase.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                return super.onSceneTouchEvent(pSceneTouchEvent);
            }
            mActivePointerID = pSceneTouchEvent.getPointerID();
        } else if (pSceneTouchEvent.getPointerID() != mActivePointerID) {
            return super.onSceneTouchEvent(pSceneTouchEvent);
        }
        if (pSceneTouchEvent.isActionUp()) {
            mActivePointerID = INVALID_POINTER_ID;
            mValueX = mValueY = 0;
        } else {
            final float[] local = mControlBase.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
            final float halfWidth = mControlBase.getWidth() / 2, halfHeight = mControlBase.getHeight() / 2;
            onUpdateControlKnob(Math.max(-1, Math.min(1, (local[0] - halfWidth) / halfWidth)), Math.max(-1, Math.min(1, (local[1] - halfHeight) / halfHeight)));
        }
        refreshControlKnobPosition();
        return true;
    }

    /** Takes the touch's offset from the base's centre, each axis from -1 to 1. */
    protected abstract void onUpdateControlKnob(float pRelativeX, float pRelativeY);

    protected void setValue(final float pValueX, final float pValueY) {
        mValueX = pValueX;
        mValueY = pValueY;
    }

    public interface IOnScreenControlListener {
        void onControlChange(BaseOnScreenControl pBaseOnScreenControl, float pValueX, float pValueY);
    }
}
