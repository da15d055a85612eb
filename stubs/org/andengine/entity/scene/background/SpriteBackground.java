// Stand-in for AndEngine GLES2's SpriteBackground: a sprite shown behind a scene.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground implements IBackground {
    private final Sprite mSprite;

    public SpriteBackground(final Sprite pSprite) {
        mSprite = pSprite;
    }

    public Sprite getSprite() {
        return mSprite;
    }
}
