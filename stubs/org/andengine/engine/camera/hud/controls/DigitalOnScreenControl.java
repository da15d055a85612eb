// Stand-in for AndEngine GLES2's DigitalOnScreenControl: an on-screen control whose value is one of the four directions (-1, 0 or 1 on one axis) or 0, 0.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class DigitalOnScreenControl extends BaseOnScreenControl {
    public DigitalOnScreenControl(final float pX, final float pY, final Camera pCamera, final ITextureRegion pControlBaseTextureRegion, final ITextureRegion pControlKnobTextureRegion,
                                  final float pTimeBetweenUpdates, final VertexBufferObjectManager pVertexBufferObjectManager, final IOnScreenControlListener pOnScreenControlListener) {
        super(pX, pY, pCamera, pControlBaseTextureRegion, pControlKnobTextureRegion, pTimeBetweenUpdates, pVertexBufferObjectManager, pOnScreenControlListener);
    }

    /** The axis further from the centre wins (x on a tie); the exact centre is 0, 0. */
    @Override
    protected void onUpdateControlKnob(final float pRelativeX, final float pRelativeY) {
        if (pRelativeX == 0 && pRelativeY == 0) {
            setValue(0, 0);
        } else if (Math.abs(pRelativeX) >= Math.abs(pRelativeY)) {
            setValue(Math.signum(pRelativeX), 0);
        } else {
            setValue(0, Math.signum(pRelativeY));
        }
    }
}
