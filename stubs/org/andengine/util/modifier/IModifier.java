// Stand-in for AndEngine GLES2's IModifier: a change over time applied to an item, with start and finish listeners.
package org.andengine.util.modifier;

public interface IModifier<T> {
    /** Advances by up to pSecondsElapsed and returns the seconds used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    float getDuration();

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
