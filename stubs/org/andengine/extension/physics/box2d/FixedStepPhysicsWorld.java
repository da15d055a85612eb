// Stand-in for AndEngine's FixedStepPhysicsWorld: a PhysicsWorld that steps in fixed steps of 1/stepsPerSecond,
// as many as the time elapsed (carried over between updates) allows.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class FixedStepPhysicsWorld extends PhysicsWorld {
    private final float mTimeStep;
    private float mSecondsElapsedAccumulator;

    public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
        super(pGravity, pAllowSleep);
        mTimeStep = 1.0f / pStepsPerSecond;
    }

    @Override
    protected void step(final float pSecondsElapsed) {
        mSecondsElapsedAccumulator += pSecondsElapsed;
        while (mSecondsElapsedAccumulator >= mTimeStep) {
            worldStep(mTimeStep);
            mSecondsElapsedAccumulator -= mTimeStep;
        }
    }
}
