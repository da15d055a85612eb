// Stand-in for AndEngine GLES2's DelayModifier: takes its time and changes nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(final float pDuration) {
        super(pDuration);
    }

    @Override
    protected void onManagedUpdate(final float pPercentageDone, final IEntity pItem) {
    }
}
