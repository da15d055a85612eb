// Stand-in for AndEngine GLES2's AudioOptions: whether sound and music are wanted (the engine's managers exist either way).
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound, mNeedsMusic;

    public AudioOptions setNeedsSound(final boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
        return this;
    }

    public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
        mNeedsMusic = pNeedsMusic;
        return this;
    }
}
