// Stand-in for AndEngine GLES2's TextureOptions: only the BILINEAR constant the code passes along.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions BILINEAR = new TextureOptions();

    private TextureOptions() {
    }
}
