// Stand-in for AndEngine's PhysicsWorld: wraps a real libGDX Box2D World; each update steps it by the seconds
// elapsed and then runs the registered PhysicsConnectors.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
    protected static final int VELOCITY_ITERATIONS_DEFAULT = 8;
    protected static final int POSITION_ITERATIONS_DEFAULT = 8;

    private static boolean sBox2DInitialized;

    protected final World mWorld;
    private final ArrayList<PhysicsConnector> mPhysicsConnectors = new ArrayList<PhysicsConnector>();

    public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
        synchronized (PhysicsWorld.class) {
            if (!sBox2DInitialized) {
                Box2D.init();
                sBox2DInitialized = true;
            }
        }
        mWorld = new World(pGravity, pAllowSleep);
    }

    public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
        mPhysicsConnectors.add(pPhysicsConnector);
    }

    public void setContactListener(final ContactListener pContactListener) {
        mWorld.setContactListener(pContactListener);
    }

    Body createBody(final BodyDef pBodyDef) {
        return mWorld.createBody(pBodyDef);
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        step(pSecondsElapsed);
        // By index: a connector may register another one while the connectors run.
        for (int i = 0; i < mPhysicsConnectors.size(); i++) {
            mPhysicsConnectors.get(i).onUpdate(pSecondsElapsed);
        }
    }

    protected void step(final float pSecondsElapsed) {
        mWorld.step(pSecondsElapsed, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
    }

    @Override
    public void reset() {
    }
}
