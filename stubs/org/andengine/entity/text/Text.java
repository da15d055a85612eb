// Stand-in for AndEngine GLES2's Text: holds its characters; its size is estimated from them (no glyphs are laid out).
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {
    /** The game's one font is drawn at size 20 (Resource.Font); a glyph is taken as half as wide as the line is high. */
    private static final float LINE_HEIGHT = 20, GLYPH_WIDTH = 10;

    private final IFont mFont;
    private CharSequence mText;

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        setText(pText);
        resetCenters();
    }

    public IFont getFont() {
        return mFont;
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(final CharSequence pText) {
        mText = pText;
        int longest = 0;
        final String[] lines = pText.toString().split("\n", -1);
        for (String line : lines) {
            longest = Math.max(longest, line.length());
        }
        setWidth(longest * GLYPH_WIDTH);
        setHeight(lines.length * LINE_HEIGHT);
    }
}
