// Stand-in for AndEngine GLES2's Background: a plain colour behind a scene.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background implements IBackground {
    private final Color mColor;

    public Background(final float pRed, final float pGreen, final float pBlue) {
        mColor = new Color(pRed, pGreen, pBlue);
    }

    public Color getColor() {
        return mColor;
    }
}
