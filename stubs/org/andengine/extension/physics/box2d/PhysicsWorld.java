// Stand-in for AndEngine's PhysicsWorld: wraps a real libGDX Box2D World; each update steps it by the seconds
// elapsed and then runs the registered PhysicsConnectors. Contacts that begin or end inside a step reach the game's
// listener right after that step: gdx-box2d's natives abort on a body changed while the world is locked (the game
// activates and deactivates bodies in its listener), which AndEngine's release-built natives let pass. A contact ended
// by deactivating a body outside a step is not reported: AndEngine's natives set the listener only while stepping.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.ContactSnapshot;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
    protected static final int VELOCITY_ITERATIONS_DEFAULT = 8;
    protected static final int POSITION_ITERATIONS_DEFAULT = 8;

    private static boolean sBox2DInitialized;

    protected final World mWorld;
    private final ArrayList<PhysicsConnector> mPhysicsConnectors = new ArrayList<PhysicsConnector>();
    private final ArrayList<Object[]> mPendingContacts = new ArrayList<Object[]>();
    private ContactListener mContactListener;
    private boolean mStepping;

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
        mContactListener = pContactListener;
        mWorld.setContactListener(pContactListener == null ? null : new ContactListener() {
            public void beginContact(final Contact pContact) {
                mPendingContacts.add(new Object[] { Boolean.TRUE, new ContactSnapshot(pContact) });
            }

            public void endContact(final Contact pContact) {
                if (mWorld.isLocked()) {
                    mPendingContacts.add(new Object[] { Boolean.FALSE, new ContactSnapshot(pContact) });
                } else if (mStepping) {
                    mContactListener.endContact(pContact);
                }
            }

            public void preSolve(final Contact pContact, final Manifold pOldManifold) {
                mContactListener.preSolve(pContact, pOldManifold);
            }

            public void postSolve(final Contact pContact, final ContactImpulse pImpulse) {
                mContactListener.postSolve(pContact, pImpulse);
            }
        });
    }

    /** One World.step, then the contacts it began or ended, in order. */
    protected void worldStep(final float pTimeStep) {
        mStepping = true;
        mWorld.step(pTimeStep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
        for (int i = 0; i < mPendingContacts.size(); i++) {
            final Object[] pending = mPendingContacts.get(i);
            if (pending[0] == Boolean.TRUE) {
                mContactListener.beginContact((Contact) pending[1]);
            } else {
                mContactListener.endContact((Contact) pending[1]);
            }
        }
        mPendingContacts.clear();
        mStepping = false;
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
        worldStep(pSecondsElapsed);
    }

    @Override
    public void reset() {
    }
}
