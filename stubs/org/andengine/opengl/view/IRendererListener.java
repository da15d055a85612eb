// Stand-in for AndEngine GLES2's IRendererListener: the party a RenderSurfaceView reports its surface to; no surface exists here, so nothing is reported.
package org.andengine.opengl.view;

public interface IRendererListener {
}
