// Stand-in for AndEngine GLES2's AlphaModifier: fades an entity's alpha from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends SingleValueSpanEntityModifier {
    public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
        super(pDuration, pFromAlpha, pToAlpha);
    }

    @Override
    public AlphaModifier deepCopy() {
        return new AlphaModifier(getDuration(), mFromValue, mToValue);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pValue) {
        pItem.setAlpha(pValue);
    }
}
