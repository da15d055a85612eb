// Stand-in for AndEngine GLES2's SingleValueSpanEntityModifier: moves one value linearly from a start to an end over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier extends DurationEntityModifier {
    protected final float mFromValue, mToValue;

    public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue) {
        super(pDuration);
        mFromValue = pFromValue;
        mToValue = pToValue;
    }

    @Override
    protected void onManagedUpdate(final float pPercentageDone, final IEntity pItem) {
        onSetValue(pItem, mFromValue + (mToValue - mFromValue) * pPercentageDone);
    }

    protected abstract void onSetValue(IEntity pItem, float pValue);
}
