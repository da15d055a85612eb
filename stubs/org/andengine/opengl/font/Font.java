// Stand-in for AndEngine GLES2's Font: a typeface at a size and colour (an Android ARGB int) over a texture;
// load/unload register it and its texture. No glyph is drawn.
package org.andengine.opengl.font;

import android.graphics.Typeface;
import org.andengine.opengl.texture.ITexture;

public class Font implements IFont {
    private final FontManager mFontManager;
    private final ITexture mTexture;
    private final Typeface mTypeface;
    private final float mSize;
    private final int mColor;

    public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        mFontManager = pFontManager;
        mTexture = pTexture;
        mTypeface = pTypeface;
        mSize = pSize;
        mColor = pColor;
    }

    public void load() {
        mTexture.load();
        mFontManager.loadFont(this);
    }

    public void unload() {
        mTexture.unload();
        mFontManager.unloadFont(this);
    }
}
