// Stand-in for AndEngine GLES2's IFont: the font a Text is drawn with.
package org.andengine.opengl.font;

public interface IFont {
}
