// Stand-in for AndEngine GLES2's Entity: the scene-graph node (children, position, scale, rotation, colour, update handlers, modifiers); draws nothing.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
    protected float mX, mY;
    private final float mInitialX, mInitialY;
    protected float mRotation, mRotationCenterX, mRotationCenterY;
    protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
    protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
    protected boolean mVisible = true;
    protected boolean mIgnoreUpdate;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        mX = mInitialX = pX;
        mY = mInitialY = pY;
    }

    /** The position the entity was built at (GLES1 AndEngine had these; Game calls them). */
    public float getInitialX() {
        return mInitialX;
    }

    public float getInitialY() {
        return mInitialY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(final float pRotation) {
        mRotation = pRotation;
    }

    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        mRotationCenterX = pRotationCenterX;
        mRotationCenterY = pRotationCenterY;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScale(final float pScale) {
        mScaleX = mScaleY = pScale;
    }

    public void setScaleX(final float pScaleX) {
        mScaleX = pScaleX;
    }

    public void setScaleY(final float pScaleY) {
        mScaleY = pScaleY;
    }

    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    public void setColor(final Color pColor) {
        mRed = pColor.getRed();
        mGreen = pColor.getGreen();
        mBlue = pColor.getBlue();
        mAlpha = pColor.getAlpha();
    }

    /**
     * Returns a new Color on each call, so changing it leaves the entity as it is; AndEngine
     * returns the entity's own Color object.
     */
    public Color getColor() {
        return new Color(mRed, mGreen, mBlue, mAlpha);
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    public boolean isIgnoreUpdate() {
        return mIgnoreUpdate;
    }

    public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
        mIgnoreUpdate = pIgnoreUpdate;
    }

    public IEntity getParent() {
        return mParent;
    }

    public void setParent(final IEntity pParent) {
        mParent = pParent;
    }

    /**
     * The child's onAttached is not called here, unlike AndEngine.
     */
    public void attachChild(final IEntity pEntity) throws IllegalStateException {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public IEntity getChildByIndex(final int pIndex) {
        return mChildren.get(pIndex);
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    public void onUpdate(final float pSecondsElapsed) {
        if (!mIgnoreUpdate) {
            onManagedUpdate(pSecondsElapsed);
        }
    }

    /**
     * Only the update handlers are reset here; AndEngine's reset also restores visibility,
     * rotation, scale and colour and resets the entity modifiers and children.
     */
    public void reset() {
        for (IUpdateHandler handler : mUpdateHandlers) {
            handler.reset();
        }
    }

    /**
     * Runs the entity modifiers, the update handlers and the children, in that order. Each works on a copy of
     * its list and skips what a callback removed meanwhile; what a callback adds runs from the next update.
     */
    protected void onManagedUpdate(final float pSecondsElapsed) {
        for (IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
            if (mEntityModifiers.contains(modifier)) {
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) {
                    mEntityModifiers.remove(modifier);
                }
            }
        }
        for (IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
            if (mUpdateHandlers.contains(handler)) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        for (IEntity child : mChildren.toArray(new IEntity[0])) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    /** Scales around the scale centre, rotates (degrees, clockwise on screen) around the rotation centre, then moves by x, y. */
    private float[] convertLocalToParentCoordinates(final float pX, final float pY) {
        float x = mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
        float y = mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
        if (mRotation != 0) {
            final double rad = Math.toRadians(mRotation);
            final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
            x = mRotationCenterX + dx * cos - dy * sin;
            y = mRotationCenterY + dx * sin + dy * cos;
        }
        return new float[]{x + mX, y + mY};
    }

    private float[] convertParentToLocalCoordinates(final float pX, final float pY) {
        float x = pX - mX, y = pY - mY;
        if (mRotation != 0) {
            final double rad = Math.toRadians(-mRotation);
            final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
            x = mRotationCenterX + dx * cos - dy * sin;
            y = mRotationCenterY + dx * sin + dy * cos;
        }
        return new float[]{mScaleCenterX + (x - mScaleCenterX) / mScaleX, mScaleCenterY + (y - mScaleCenterY) / mScaleY};
    }

    /**
     * Each call returns a new array here; AndEngine reuses one shared array that the next
     * conversion overwrites.
     */
    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        final float[] p = convertLocalToParentCoordinates(pX, pY);
        return mParent == null ? p : mParent.convertLocalToSceneCoordinates(p[0], p[1]);
    }

    /**
     * This also returns a new array on each call, unlike AndEngine's shared one.
     */
    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        final float[] p = mParent == null ? new float[]{pX, pY} : mParent.convertSceneToLocalCoordinates(pX, pY);
        return convertParentToLocalCoordinates(p[0], p[1]);
    }

    public float[] getSceneCenterCoordinates() {
        return convertLocalToSceneCoordinates(0, 0);
    }
}
