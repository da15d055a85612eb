// Stand-in for AndEngine GLES2's TiledTextureRegion: an image split into columns x rows tiles; width and height are one tile's.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
    private final int mTileCount;

    public TiledTextureRegion(final float pTileWidth, final float pTileHeight, final int pTileCount) {
        super(pTileWidth, pTileHeight);
        mTileCount = pTileCount;
    }

    public int getTileCount() {
        return mTileCount;
    }
}
