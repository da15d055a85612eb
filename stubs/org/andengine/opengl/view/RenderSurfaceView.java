// Stand-in for AndEngine GLES2's RenderSurfaceView: a plain view that renders nothing; it only keeps its engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends View {
    private Engine mEngine;

    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
        mEngine = pEngine;
    }

    public Engine getEngine() {
        return mEngine;
    }
}
