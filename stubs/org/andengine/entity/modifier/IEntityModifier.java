// Stand-in for AndEngine GLES2's IEntityModifier: a modifier of an entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
    /** A new modifier that runs the same change from its start, for another entity. */
    default IEntityModifier deepCopy() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
    }
}
