/*
 * Checks the hazards of several maps: each test enters a map with every enemy stopped, puts
 * Phong's body at a given pixel spot, steps game time and reads his health, state or position.
 * hurt gives the health lost over a span after Phong settles on the floor, and child and sprite
 * find a hazard in the scene by its class or texture region. Covered are spikes, a chain that
 * holds Phong, poison, the moving bar he can ride, a lever that opens doors, a stone that breaks
 * after its hits, falling stones and fire traps.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;

/** Spikes, poison, fire traps and falling stones, levers and doors, the breakable stone, chains and the moving bar. */
@RunWith(RobolectricTestRunner.class)
public class HazardsTest {

	/** Into the map with its enemies held still, so that only the hazards touch Phong. */
	static Game play(Play p, String map) throws Exception {
		Game g = ControlsTest.play(p, map);
		// Every character but Phong is stopped, so any health he loses comes from the hazards
		// alone.
		for (Character c : g.getAllCharacter()) {
			if (!(c instanceof Phong)) {
				c.setExecute(false);
			}
		}
		return g;
	}

	static Phong put(Game g, float x, float y) {
		Phong ph = ControlsTest.phong(g);
		// Pixels become Box2D metres at 32 px each; waking the body makes it move in the next
		// step.
		ph.getBody().setTransform(x / 32f, y / 32f, 0);
		ph.getBody().setAwake(true);
		return ph;
	}

	/** Health lost in the given seconds after Phong has settled at x on the floor. */
	static int hurt(Play p, Game g, float x, float seconds) {
		Phong ph = put(g, x, 270);
		// A settling step of 0.3 s comes before the first health reading, so only the given
		// seconds that follow are measured.
		p.step(0.3f);
		int health = ph.getHealth();
		p.step(seconds);
		return health - ph.getHealth();
	}

	static IEntity child(Scene scene, String className) {
		for (int i = 0; i < scene.getChildCount(); i++) {
			// The runtime class name is compared exactly, which can find an anonymous class such
			// as Game$Stone$1; the first match is returned, or null when there is none.
			if (scene.getChildByIndex(i).getClass().getName().equals(className)) {
				return scene.getChildByIndex(i);
			}
		}
		return null;
	}

	static AnimatedSprite sprite(Scene scene, Object region) {
		for (int i = 0; i < scene.getChildCount(); i++) {
			if (scene.getChildByIndex(i) instanceof AnimatedSprite
					&& ((AnimatedSprite) scene.getChildByIndex(i)).getTextureRegion() == region) {
				return (AnimatedSprite) scene.getChildByIndex(i);
			}
		}
		return null;
	}

	static void walkRight(Play p, Game g, float seconds) {
		ControlsTest.pad(p, g, 1, 0);
		p.step(seconds);
		// The pad is lifted and 0.2 s more pass so that Phong has stopped before his x is read.
		ControlsTest.pad(p, g, 0, 0);
		p.step(0.2f);
	}

	@Test
	public void spikesHurtAndAChainHoldsPhongWhoJumpsIntoIt() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map1.tmx");
		// the rotating bar is put back at its start after each 10 s turn: one turn on, it is where it was
		AnimatedSprite spin = sprite(p.engine.getScene(), Game.resource.map[0].region[18]);
		float spinX = spin.getX(), spinY = spin.getY();
		p.step(10);
		assertEquals(spinX, spin.getX(), 2);
		assertEquals(spinY, spin.getY(), 2);
		assertTrue(hurt(p, g, 620, 1) > 0);
		// Beside the chain, a short press up makes Phong jump into it; once he is REVERSING, his
		// body is kinematic, so gravity no longer pulls it and his height stays within 0.5 px for
		// a second.
		Phong ph = put(g, 1060, 270);
		p.step(1);
		ControlsTest.pad(p, g, 0, -1);
		p.step(0.1f);
		ControlsTest.pad(p, g, 0, 0);
		p.until(2, () -> ph.getState() == State.REVERSING);
		assertEquals(BodyType.KinematicBody, ph.getBody().getType());
		float y = ph.getY();
		assertTrue(y < 200);
		p.step(1);
		assertEquals(y, ph.getY(), 0.5f);
	}

	@Test
	public void poisonHurtsAndTheMovingBarBearsPhong() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map2.tmx");
		assertTrue(hurt(p, g, 660, 1) > 0);
		AnimatedSprite bar = sprite(p.engine.getScene(), Game.resource.item.region[2]);
		float x = bar.getX();
		// Phong is dropped over the bar's middle; 0.4 s later the bar has moved and his top is the
		// bar's top less his sprite height, within 1 px, so he rides on it.
		Phong ph = put(g, x + bar.getWidth() / 2, 150);
		p.step(0.4f);
		assertTrue(bar.getX() != x);
		assertEquals(bar.getY() - ph.getMainSprite().getHeight(), ph.getY(), 1);
	}

	@Test
	public void aLeverOpensItsDoorsTheStoneBreaksAfterItsHitsFallingStonesHurt() throws Exception {
		// A fixed seed makes the random choices in characters repeat from run to run.
		Character.random = new Random(1);
		Play p = Play.toMenu();
		// continued from a checkpoint beside the lever, which waits for the sword
		SavedGame.getInstance(p.kha).saveFloat(SavedGame.POSXTYPE, 1050);
		SavedGame.getInstance(p.kha).saveFloat(SavedGame.POSYTYPE, 240);
		Game g = play(p, "map3.tmx");
		put(g, 1120, 270);
		// All three doors are shut (their bodies active) until the lever is hit.
		assertEquals(3, g.doorList.size());
		for (Game.Door d : g.doorList) {
			assertTrue(d.body.isActive());
		}
		// At 1050 Phong stands beside the lever: one attack, and half a second later every door
		// body is off.
		put(g, 1050, 270);
		p.step(0.5f);
		ControlsTest.tap(p, g, "attack");
		p.step(0.5f);
		for (Game.Door d : g.doorList) {
			assertFalse(d.body.isActive());
		}

		Phong ph = put(g, 1450, 270);
		walkRight(p, g, 1);
		float blocked = ph.getX();
		// Walking right from 1450 stops short of 1500, where the stone blocks the way.
		assertTrue(blocked < 1500);
		IEntity stone = child(p.engine.getScene(), "com.solvato.kiemkhach.Game$Stone$1");
		assertNotNull(stone);
		ControlsTest.tap(p, g, "attack");
		p.step(0.8f);
		// One swing counts some hits, between 1 and 19, and the stone still blocks Phong to within
		// 1 px.
		byte hits = (Byte) Play.get(stone, "count");
		assertTrue(hits > 0 && hits < 20);
		walkRight(p, g, 0.5f);
		assertEquals(blocked, ph.getX(), 1);
		// Each check taps attack and plays 0.7 s, until the stone's count reaches 20 hits.
		p.until(10, () -> {
			ControlsTest.tap(p, g, "attack");
			p.step(0.7f);
			return (Byte) Play.get(stone, "count") == 20;
		});
		walkRight(p, g, 1);
		assertTrue(ph.getX() > 1520);

		// Falling stones near 1720 must cost Phong health within 8 s.
		assertTrue(hurt(p, g, 1720, 8) > 0);
	}

	@Test
	public void fireTrapsBurn() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map6.tmx");
		// The fire trap at 620 burns Phong within 1.5 s.
		assertTrue(hurt(p, g, 620, 1.5f) > 0);
	}
}
