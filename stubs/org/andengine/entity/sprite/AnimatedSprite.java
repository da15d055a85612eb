// Stand-in for AndEngine GLES2's AnimatedSprite: steps a tiled sprite through its frames by their durations and tells an IAnimationListener.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
    public static final int LOOP_CONTINUOUS = -1;

    private boolean mAnimationRunning;
    private long[] mFrameDurations;
    private int mFirstTileIndex, mFrameCount;
    private int mLoopCount, mRemainingLoopCount;
    private long mAnimationDuration, mAnimationProgress;
    private int mCurrentFrameIndex;
    private boolean mAnimationStartedFired;
    private IAnimationListener mAnimationListener;
    /** Changes on every animate or stop, so a tick can tell that a listener started or stopped an animation. */
    private int mAnimationStamp;

    public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public boolean isAnimationRunning() {
        return mAnimationRunning;
    }

    /** Every tile, each shown pFrameDurationEach ms, looping. */
    public void animate(final long pFrameDurationEach) {
        animate(pFrameDurationEach, true);
    }

    public void animate(final long pFrameDurationEach, final boolean pLoop) {
        animate(pFrameDurationEach, pLoop, null);
    }

    public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
        final long[] durations = new long[getTileCount()];
        Arrays.fill(durations, pFrameDurationEach);
        animate(durations, pLoop, pAnimationListener);
    }

    public void animate(final long[] pFrameDurations, final boolean pLoop, final IAnimationListener pAnimationListener) {
        animate(pFrameDurations, 0, pFrameDurations.length - 1, pLoop, pAnimationListener);
    }

    public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
        animate(pFrameDurations, pFirstTileIndex, pLastTileIndex, pLoop, null);
    }

    /** Tiles pFirstTileIndex..pLastTileIndex, frame i shown pFrameDurations[i] ms; once, or looping without end. */
    public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop, final IAnimationListener pAnimationListener) {
        mFrameDurations = pFrameDurations;
        mFirstTileIndex = pFirstTileIndex;
        mFrameCount = pLastTileIndex - pFirstTileIndex + 1;
        mLoopCount = mRemainingLoopCount = pLoop ? LOOP_CONTINUOUS : 0;
        mAnimationDuration = 0;
        for (int i = 0; i < mFrameCount; i++) {
            mAnimationDuration += pFrameDurations[i] * 1000000L;
        }
        mAnimationProgress = 0;
        mCurrentFrameIndex = 0;
        mAnimationStartedFired = false;
        mAnimationListener = pAnimationListener;
        mAnimationRunning = true;
        mAnimationStamp++;
        setCurrentTileIndex(pFirstTileIndex);
    }

    /** Stops where it is; the listener hears nothing more. */
    public void stopAnimation() {
        mAnimationRunning = false;
        mAnimationStamp++;
    }

    public void stopAnimation(final int pTileIndex) {
        stopAnimation();
        setCurrentTileIndex(pTileIndex);
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (mAnimationRunning) {
            onUpdateAnimation((long) (pSecondsElapsed * 1000000000L));
        }
    }

    /**
     * The first tick after animate() reports the start; then each loop that completes reports a finished loop
     * (or, on the last one, ends the animation on its last frame and reports the end), and a change of frame
     * reports old and new frame numbers (0 = the first frame of the range).
     */
    private void onUpdateAnimation(final long pNanoSecondsElapsed) {
        final int stamp = mAnimationStamp;
        final IAnimationListener listener = mAnimationListener;
        if (!mAnimationStartedFired) {
            mAnimationStartedFired = true;
            if (listener != null) {
                listener.onAnimationStarted(this, mLoopCount);
                if (stamp != mAnimationStamp) {
                    return;
                }
            }
        }
        mAnimationProgress += pNanoSecondsElapsed;
        while (mAnimationProgress >= mAnimationDuration) {
            if (mRemainingLoopCount == 0) {
                mAnimationRunning = false;
                setCurrentTileIndex(mFirstTileIndex + mFrameCount - 1);
                if (listener != null) {
                    listener.onAnimationFinished(this);
                }
                return;
            }
            if (mRemainingLoopCount > 0) {
                mRemainingLoopCount--;
            }
            mAnimationProgress -= mAnimationDuration;
            if (listener != null) {
                listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
                if (stamp != mAnimationStamp) {
                    return;
                }
            }
        }
        int frame = 0;
        for (long end = mFrameDurations[0] * 1000000L; mAnimationProgress >= end; end += mFrameDurations[frame] * 1000000L) {
            frame++;
        }
        if (frame != mCurrentFrameIndex) {
            final int oldFrame = mCurrentFrameIndex;
            mCurrentFrameIndex = frame;
            setCurrentTileIndex(mFirstTileIndex + frame);
            if (listener != null) {
                listener.onAnimationFrameChanged(this, oldFrame, frame);
            }
        }
    }

    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }
}
