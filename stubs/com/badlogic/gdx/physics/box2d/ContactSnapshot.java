// Part of the AndEngine stand-in's physics glue, not of libGDX: a copy of a Contact's fixtures and world manifold,
// so that PhysicsWorld can hand a contact that began or ended inside World.step to the game's listener after the step.
// It sits in libGDX's package for the protected members of Contact and WorldManifold.
package com.badlogic.gdx.physics.box2d;

public class ContactSnapshot extends Contact {
    private final Fixture mFixtureA, mFixtureB;

    public ContactSnapshot(final Contact pContact) {
        super(pContact.world, 0);
        mFixtureA = pContact.getFixtureA();
        mFixtureB = pContact.getFixtureB();
        final WorldManifold manifold = pContact.getWorldManifold();
        worldManifold.normal.set(manifold.getNormal());
        worldManifold.numContactPoints = manifold.getNumberOfContactPoints();
        for (int i = 0; i < worldManifold.numContactPoints; i++) {
            worldManifold.points[i].set(manifold.getPoints()[i]);
            worldManifold.separations[i] = manifold.getSeparations()[i];
        }
    }

    @Override
    public Fixture getFixtureA() {
        return mFixtureA;
    }

    @Override
    public Fixture getFixtureB() {
        return mFixtureB;
    }

    @Override
    public WorldManifold getWorldManifold() {
        return worldManifold;
    }
}
