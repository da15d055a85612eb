// Stand-in for AndEngine GLES2's DurationEntityModifier: a modifier that runs for a set time and tells its listener when it starts and finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class DurationEntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEntityModifierListener mEntityModifierListener;
    private float mSecondsElapsed;
    private boolean mStarted, mFinished;

    public DurationEntityModifier(final float pDuration) {
        this(pDuration, null);
    }

    public DurationEntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
        mDuration = pDuration;
        mEntityModifierListener = pEntityModifierListener;
    }

    public float getDuration() {
        return mDuration;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            if (mEntityModifierListener != null) {
                mEntityModifierListener.onModifierStarted(this, pItem);
            }
        }
        final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        onManagedUpdate(mDuration == 0 ? 1 : mSecondsElapsed / mDuration, pItem);
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            if (mEntityModifierListener != null) {
                mEntityModifierListener.onModifierFinished(this, pItem);
            }
        }
        return used;
    }

    /** Applies the modifier at the given share of its duration done (0 to 1). */
    protected abstract void onManagedUpdate(float pPercentageDone, IEntity pItem);
}
