// Stand-in for AndEngine GLES2's Music: keeps a track's playing and looping state; no sound is played.
// As with the engine's, a released music fails when used again.
package org.andengine.audio.music;

import org.andengine.audio.IAudioEntity;

public class Music implements IAudioEntity {
    private boolean mPlaying, mLooping, mReleased;

    public synchronized boolean isPlaying() {
        assertNotReleased();
        return mPlaying;
    }

    public synchronized void play() {
        assertNotReleased();
        mPlaying = true;
    }

    public synchronized void pause() {
        assertNotReleased();
        mPlaying = false;
    }

    public synchronized void setLooping(final boolean pLooping) {
        assertNotReleased();
        mLooping = pLooping;
    }

    public synchronized void release() {
        mPlaying = false;
        mReleased = true;
    }

    private void assertNotReleased() {
        if (mReleased) {
            throw new IllegalStateException("Music already released");
        }
    }
}
