// Stand-in for AndEngine GLES2's MoveYModifier: moves an entity's y from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends SingleValueSpanEntityModifier {
    public MoveYModifier(final float pDuration, final float pFromY, final float pToY) {
        super(pDuration, pFromY, pToY);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pValue) {
        pItem.setPosition(pItem.getX(), pValue);
    }
}
