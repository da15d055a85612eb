// Stand-in for AndEngine's TMXLayer: a map layer as an entity, sized in pixels (tiles times tile size); its tiles are not drawn.
package org.andengine.extension.tmx;

import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TMXLayer extends SpriteBatch {
    private final int mWidth;
    private final int mHeight;

    public TMXLayer(final int pWidth, final int pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(null, 0, pVertexBufferObjectManager);
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
