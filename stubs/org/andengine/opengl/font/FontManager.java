// Stand-in for AndEngine GLES2's FontManager: keeps the set of loaded fonts.
package org.andengine.opengl.font;

import java.util.HashSet;
import java.util.Set;

public class FontManager {
    private final Set<Font> mFontsLoaded = new HashSet<Font>();

    public synchronized boolean loadFont(final Font pFont) {
        return mFontsLoaded.add(pFont);
    }

    public synchronized boolean unloadFont(final Font pFont) {
        return mFontsLoaded.remove(pFont);
    }
}
