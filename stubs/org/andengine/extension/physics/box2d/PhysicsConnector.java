// Stand-in for AndEngine's PhysicsConnector: on each update moves a shape to its body (top-left = body centre in
// pixels minus half the shape's size) and, if asked, turns it to the body's angle in degrees.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsConnector implements IUpdateHandler, PhysicsConstants {
    private final IAreaShape mShape;
    private final Body mBody;
    private final boolean mUpdatePosition;
    private final boolean mUpdateRotation;
    private final float mShapeHalfWidth;
    private final float mShapeHalfHeight;

    public PhysicsConnector(final IAreaShape pAreaShape, final Body pBody, final boolean pUpdatePosition, final boolean pUpdateRotation) {
        mShape = pAreaShape;
        mBody = pBody;
        mUpdatePosition = pUpdatePosition;
        mUpdateRotation = pUpdateRotation;
        mShapeHalfWidth = pAreaShape.getWidth() * 0.5f;
        mShapeHalfHeight = pAreaShape.getHeight() * 0.5f;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mUpdatePosition) {
            final Vector2 position = mBody.getPosition();
            mShape.setPosition(position.x * PIXEL_TO_METER_RATIO_DEFAULT - mShapeHalfWidth, position.y * PIXEL_TO_METER_RATIO_DEFAULT - mShapeHalfHeight);
        }
        if (mUpdateRotation) {
            mShape.setRotation(MathUtils.radiansToDegrees * mBody.getAngle());
        }
    }

    @Override
    public void reset() {
    }
}
