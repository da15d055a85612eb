// Stand-in for AndEngine GLES2's ITexture: a texture that is loaded and unloaded through the TextureManager; nothing reaches a GPU.
package org.andengine.opengl.texture;

public interface ITexture {
    void load();

    void unload();
}
