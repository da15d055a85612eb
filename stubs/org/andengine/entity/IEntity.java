// Stand-in for AndEngine GLES2's IEntity: a node of the scene graph.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;

public interface IEntity extends IUpdateHandler {
    boolean isVisible();

    void setVisible(boolean pVisible);

    float getX();

    float getY();

    void setPosition(float pX, float pY);

    float getRotation();

    void setRotation(float pRotation);

    float getScaleX();

    float getScaleY();

    float getAlpha();

    void setAlpha(float pAlpha);

    IEntity getParent();

    void setParent(IEntity pParent);

    void attachChild(IEntity pEntity) throws IllegalStateException;

    /** Local coordinates of this entity to coordinates of the scene (or HUD) at the top of its tree. */
    float[] convertLocalToSceneCoordinates(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float pX, float pY);

    /** The centre of the entity in scene coordinates (its origin when it has no size). */
    float[] getSceneCenterCoordinates();
}
