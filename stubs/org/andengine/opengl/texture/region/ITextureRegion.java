// Stand-in for AndEngine GLES2's ITextureRegion: a region's size in pixels.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
