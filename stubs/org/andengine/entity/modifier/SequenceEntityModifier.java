// Stand-in for AndEngine GLES2's SequenceEntityModifier: runs its modifiers one after another; its listener hears the start of the first and the end of the last.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
    private final IEntityModifierListener mEntityModifierListener;
    private final IEntityModifier[] mEntityModifiers;
    private int mCurrentIndex;
    private boolean mStarted, mFinished;

    /**
     * An empty list is accepted here and finishes on the first update; AndEngine throws
     * IllegalArgumentException.
     */
    public SequenceEntityModifier(final IEntityModifierListener pEntityModifierListener, final IEntityModifier... pEntityModifiers) {
        mEntityModifierListener = pEntityModifierListener;
        mEntityModifiers = pEntityModifiers;
    }

    @Override
    public SequenceEntityModifier deepCopy() {
        final IEntityModifier[] copies = new IEntityModifier[mEntityModifiers.length];
        for (int i = 0; i < copies.length; i++) {
            // Children that lack their own deepCopy here, such as MoveYModifier or DelayModifier,
            // throw UnsupportedOperationException; AndEngine copies them.
            copies[i] = mEntityModifiers[i].deepCopy();
        }
        return new SequenceEntityModifier(mEntityModifierListener, copies);
    }

    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : mEntityModifiers) {
            duration += modifier.getDuration();
        }
        return duration;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /** Time one modifier leaves over goes to the next. */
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
        float remaining = pSecondsElapsed;
        while (mCurrentIndex < mEntityModifiers.length) {
            final IEntityModifier modifier = mEntityModifiers[mCurrentIndex];
            remaining -= modifier.onUpdate(remaining, pItem);
            if (!modifier.isFinished()) {
                break;
            }
            mCurrentIndex++;
        }
        if (mCurrentIndex == mEntityModifiers.length) {
            mFinished = true;
            if (mEntityModifierListener != null) {
                mEntityModifierListener.onModifierFinished(this, pItem);
            }
        }
        return pSecondsElapsed - remaining;
    }
}
