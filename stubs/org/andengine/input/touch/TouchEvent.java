// Stand-in for AndEngine GLES2's TouchEvent: one pointer's down, move or up at a point; obtain() is how a host makes one.
package org.andengine.input.touch;

public class TouchEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    private final float mX, mY;
    private final int mAction, mPointerID;

    private TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
    }

    public static TouchEvent obtain(final float pX, final float pY, final int pAction) {
        return obtain(pX, pY, pAction, 0);
    }

    public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID) {
        return new TouchEvent(pX, pY, pAction, pPointerID);
    }

    /** The same touch at other coordinates (the engine converts camera to scene coordinates this way). */
    public TouchEvent at(final float pX, final float pY) {
        return new TouchEvent(pX, pY, mAction, mPointerID);
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getAction() {
        return mAction;
    }

    public int getPointerID() {
        return mPointerID;
    }

    public boolean isActionDown() {
        return mAction == ACTION_DOWN;
    }

    public boolean isActionUp() {
        return mAction == ACTION_UP;
    }

    public boolean isActionMove() {
        return mAction == ACTION_MOVE;
    }
}
