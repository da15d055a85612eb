// Stand-in for AndEngine GLES2's RenderOptions: rendering wishes, kept but unused since nothing is rendered.
package org.andengine.engine.options;

public class RenderOptions {
    private boolean mMultiSampling;

    public void setMultiSampling(final boolean pMultiSampling) {
        mMultiSampling = pMultiSampling;
    }
}
