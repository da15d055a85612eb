// Stand-in for AndEngine GLES2's Sound: keeps a sound's playing state and loop count; no sound is played.
// As with the engine's, a released sound fails when used again.
package org.andengine.audio.sound;

import org.andengine.audio.IAudioEntity;

public class Sound implements IAudioEntity {
    private boolean mPlaying, mReleased;
    private int mLoopCount;

    public synchronized void play() {
        assertNotReleased();
        mPlaying = true;
    }

    public synchronized void stop() {
        assertNotReleased();
        mPlaying = false;
    }

    public synchronized void setLoopCount(final int pLoopCount) {
        assertNotReleased();
        mLoopCount = pLoopCount;
    }

    public synchronized void release() {
        mPlaying = false;
        mReleased = true;
    }

    private void assertNotReleased() {
        if (mReleased) {
            throw new IllegalStateException("Sound already released");
        }
    }
}
