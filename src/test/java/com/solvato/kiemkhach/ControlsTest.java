/*
 * Plays the game through its touch controls, as a finger would: each test reaches the menu with
 * Play.toMenu, enters a map with play, then drives the on-screen pad with pad and the HUD buttons
 * with tap while stepping game time. The tests read Phong's state, position, mana and sprites, and
 * the Game's fields (often through Play.get), to check moving, jumping, kneeling, the attack
 * combo, skill costs, dropping through a platform and the move to the next stage at an exit. The
 * save, the Game and Phong are the state each test shares with these helpers.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.physics.box2d.Body;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;

/** The on-screen pad, the attack and skill buttons, and the stage exits, as a finger plays them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/** Continue into the given map (New Game for map1) and plays on until its scene is built and shown. */
	static Game play(Play p, String map) throws Exception {
		// The map goes into the save before entering, because Continue opens whatever map the save
		// holds; written after enter, it would come too late.
		SavedGame.getInstance(p.kha).saveString(SavedGame.MAPTYPE, map);
		Game g = StartTest.enter(p, map.equals("map1.tmx") ? 0 : 1);
		p.step(1);
		return g;
	}

	static Phong phong(Game g) {
		return g.phong;
	}

	/** Puts a finger on the middle of the pad and slides it dx, dy (-1, 0 or 1) to a side; 0, 0 lifts it. */
	static void pad(Play p, Game g, float dx, float dy) {
		// The pad base's centre in scene coordinates; every slide starts there and goes 40 px per
		// unit, so pad(1, 0) moves the finger to (c[0] + 40, c[1]).
		float[] c = ((DigitalOnScreenControl) Play.get(g, "mDigitalOnScreenControl")).getControlBase().getSceneCenterCoordinates();
		// Lifting only sends ACTION_UP at the centre, while each non-zero call puts the finger
		// down again first, so two slides in a row need no lift between them.
		if (dx == 0 && dy == 0) {
			p.touch(c[0], c[1], TouchEvent.ACTION_UP);
		} else {
			p.touch(c[0], c[1], TouchEvent.ACTION_DOWN);
			p.touch(c[0] + 40 * dx, c[1] + 40 * dy, TouchEvent.ACTION_MOVE);
		}
	}

	/** A tap on a HUD button with a second finger (the pad may hold the first). */
	static void tap(Play p, Game g, String button) {
		ButtonSprite b = (ButtonSprite) Play.get(g, button);
		float x = b.getX() + b.getWidth() / 2, y = b.getY() + b.getHeight() / 2;
		// Pointer id 1 keeps this touch apart from the pad's finger, so a held pad is not released
		// by the tap.
		p.engine.onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN, 1));
		p.engine.onTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP, 1));
	}

	@Test
	public void padMovesJumpsAndKneelsAttackPlaysTheComboSkillsSpendMana() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map1.tmx");
		Phong ph = phong(g);
		// floor is the standing height, against which the jump's height and the landing (within 2
		// px) are checked later.
		float x = ph.getX(), floor = ph.getY();
		pad(p, g, 1, 0);
		p.step(0.5f);
		assertEquals(State.MOVING, ph.getState());
		assertTrue(ph.getX() > x + 40);
		pad(p, g, 0, 0);
		p.step(0.3f);
		assertEquals(State.STANDING, ph.getState());
		x = ph.getX();
		pad(p, g, -1, 0);
		p.step(0.5f);
		assertTrue(ph.getX() < x - 40);
		assertEquals(Character.LEFT_DIRECTION, ph.direction);
		pad(p, g, 0, 0);
		// On screen y grows downward, so dy = -1 pushes the pad up, which should start a jump.
		pad(p, g, 0, -1);
		p.step(0.5f);
		assertEquals(State.JUMPING, ph.getState());
		assertTrue(ph.getY() < floor - 50);
		pad(p, g, 0, 0);
		p.step(1.5f);
		assertEquals(floor, ph.getY(), 2);
		pad(p, g, 0, 1);
		p.step(0.3f);
		assertEquals(State.KNEELING, ph.getState());
		// Kneeling shows the jump sprite, not a sprite of its own.
		assertSame(ph.jumpSprite, ph.getMainSprite());
		pad(p, g, 0, 0);
		p.step(0.3f);
		assertEquals(State.STANDING, ph.getState());

		// Three taps 0.05 s apart should each advance the combo, so after each tap the main sprite
		// is the next attack sprite.
		for (String s : new String[] { "attack1Sprite", "attack2Sprite", "attack3Sprite" }) {
			tap(p, g, "attack");
			assertSame(s, Play.get(ph, s), ph.getMainSprite());
			p.step(0.05f);
		}
		p.step(1);
		// After one second Phong holds 800 mana; skill1 takes 300, leaving 500, and the bar
		// shrinks to 500 / 800 = 5/8 of its full width.
		assertEquals(800, ph.mana);
		float full = g.manaBar.getWidth();
		tap(p, g, "skill1");
		assertEquals(500, ph.mana);
		assertEquals(State.RELEASINGSKILL, ph.getState());
		assertEquals(full * 5 / 8, g.manaBar.getWidth(), 0.01f);
		// Waits up to 10 s until Phong can act again and has the 600 mana skill3 costs.
		p.until(10, () -> ph.isCanExecute() && ph.mana >= 600);
		int mana = ph.mana;
		tap(p, g, "skill3");
		assertEquals(mana - 600, ph.mana);
		assertTrue(ph.isHided);
		// each body sprite fades on its own over the 3 s: halfway there at 1.5 s
		p.step(1.5f);
		for (String s : new String[] { "standSprite", "jumpSprite", "skill2Sprite" })
			assertEquals(s, 0.65f, ((IEntity) Play.get(ph, s)).getAlpha(), 0.05f);
	}

	@Test
	public void skillsAreRefusedWithoutTheirMana() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map1.tmx");
		Phong ph = phong(g);
		tap(p, g, "skill2");
		// skill2 leaves Phong with 200 mana, and the wait below must not refill it to 300, the
		// cost skill1 took in the first test.
		assertEquals(200, ph.mana);
		p.until(10, () -> ph.isCanExecute() && ph.getState() == State.STANDING);
		int mana = ph.mana;
		assertTrue(mana < 300);
		tap(p, g, "skill1");
		assertEquals(mana, ph.mana);
		assertEquals(State.STANDING, ph.getState());
		// A refused skill leaves its button clickable, so the player can try again once the mana
		// is there.
		assertTrue((Boolean) Play.get(g, "canClickSkill1"));
		tap(p, g, "skill3");
		tap(p, g, "skill2");
		assertEquals(mana, ph.mana);
		// Neither skill3 nor skill2 ran: no mana spent, Phong not hidden, and still able to act.
		assertFalse(ph.isHided);
		assertTrue(ph.isCanExecute());
	}

	@Test
	public void downWithAttackDropsThroughAPlatform() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map1.1.tmx");
		Phong ph = phong(g);
		// Box2D positions are in metres at 32 px each: (580, 100) px becomes (18.125, 3.125);
		// waking the body lets it fall onto the platform at once.
		ph.getBody().setTransform(580 / 32f, 100 / 32f, 0);
		ph.getBody().setAwake(true);
		p.step(1.5f);
		// nenBody is set only once Phong stands on a platform, so non-null proves the landing.
		Body nen = ph.nenBody;
		assertNotNull(nen);
		float onPlatform = ph.getY();
		assertTrue(onPlatform < 200);
		// Kneel, then attack: the platform's body is switched off and Phong falls through it.
		pad(p, g, 0, 1);
		p.step(0.3f);
		tap(p, g, "attack");
		assertFalse(nen.isActive());
		assertEquals(State.JUMPING, ph.getState());
		pad(p, g, 0, 0);
		p.step(1.5f);
		assertTrue(ph.getY() > onPlatform + 100);
		// After the fall the platform body is on again and Phong no longer refers to it.
		assertNull(ph.nenBody);
		assertTrue(nen.isActive());
	}

	@Test
	public void anExitBlacksOutAndTakesPhongTheCameraAndTheMiniMapToTheNextStage() throws Exception {
		Play p = Play.toMenu();
		Game g = play(p, "map8.tmx");
		Phong ph = phong(g);
		// (1120, 270) px puts Phong just before the exit of stage 0.
		ph.getBody().setTransform(1120 / 32f, 270 / 32f, 0);
		ph.getBody().setAwake(true);
		p.step(0.5f);
		Rectangle black = (Rectangle) Play.get(g, "topBlackForeGround");
		float uncovered = black.getY();
		// The mini map's per-stage open flags: stage 1 stays closed until Phong reaches it.
		boolean[] open = (boolean[]) Play.get(Play.get(g, "miniMap"), "open");
		assertFalse(open[1]);
		pad(p, g, 1, 0);
		// Entering the exit first takes control away from Phong, then the stage index becomes 1.
		p.until(3, () -> !ph.isCanExecute());
		p.until(3, () -> (Integer) Play.get(g, "currentStageIndex") == 1);
		// While the stage changes, the black rectangle covers the whole camera height.
		assertTrue(black.getY() <= 0 && black.getY() + black.getHeight() >= KiemKhachActivity.CAMERA_HEIGHT);
		p.step(0.2f);
		assertTrue(ph.getX() > 1344);
		// The camera's left edge moves to 1344, where stage 1 begins, and Phong is already past
		// it.
		assertEquals(1344, KiemKhachActivity.camera.getXMin(), 0.01f);
		assertTrue(open[1]);
		p.until(3, ph::isCanExecute);
		assertEquals(uncovered, black.getY(), 0.01f);
		// The pad was pressed before the exit and never lifted, so once control returns Phong
		// keeps walking right without a new touch.
		float x = ph.getX();
		p.step(0.5f);
		pad(p, g, 0, 0);
		assertTrue(ph.getX() > x + 40);
	}
}
