/*
 * Checks small game rules one at a time: the map order from Resource.Way, how Game.Conversation
 * turns names and ids into numbers and loads its sentences, how Character.execute combines state
 * order with per-state permissions, and what a UserData with no character posts. The conversation
 * test builds a Game without starting play. It puts an Engine and an empty TMXTiledMap into
 * private fields by reflection before it constructs the Conversation.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.State;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import java.lang.reflect.Field;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on: map order, conversation parsing, state permissions, static signals. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void wayGivesTheNextMapAndNullAfterTheLastOrAnUnknownOne() {
		Resource.Way way = Resource.Way.getInstance();
		assertEquals("map1.tmx", way.getFirst());
		// The lookup ignores case: MAP1.tmx still gives map1.1.tmx.
		assertEquals("map1.1.tmx", way.next("MAP1.tmx"));
		assertEquals("talk2.tmx", way.next("map1.1.tmx"));
		// map10.tmx has no next map, and an unknown name also gives null instead of failing.
		assertNull(way.next("map10.tmx"));
		assertNull(way.next("nomap.tmx"));
	}

	@Test
	public void conversationParsesEveryItemIntoNameIdAndTurns() throws Exception {
		Game game = new Game("map1.tmx");
		// The activity is only built, not set up, so onCreate has not run and its engine must be
		// placed by hand below.
		game.kha = Robolectric.buildActivity(KiemKhachActivity.class).get();
		// the engine the activity's onCreate would build, without starting the game
		Field engine = BaseGameActivity.class.getDeclaredField("mEngine");
		// mEngine is private to BaseGameActivity, so the field has to be looked up on that class,
		// not on KiemKhachActivity.
		engine.setAccessible(true);
		engine.set(game.kha, new Engine(game.kha.onCreateEngineOptions()));
		Field controlMap = Game.class.getDeclaredField("controlMap");
		controlMap.setAccessible(true);
		// An empty tiled map is placed in controlMap before the Conversation is constructed.
		controlMap.set(game, new TMXTiledMap());
		Game.Conversation c = game.new Conversation();

		assertEquals(2, c.convertConverName("VuaBinhXuyenConver"));
		// Unknown names fall back to fixed numbers: 9 for conversation names and 10 for ids and
		// avatars. conver0 also maps to 10.
		assertEquals(9, c.convertConverName("nobody"));
		assertEquals(3, c.convertConverID("conver3"));
		assertEquals(10, c.convertConverID("conver0"));
		assertEquals(3, c.convertAvaID("phongava"));
		assertEquals(10, c.convertAvaID("nobody"));

		Field f = Game.Conversation.class.getDeclaredField("sentences");
		f.setAccessible(true);
		Vector<?> sentences = (Vector<?>) f.get(c);
		// This count fixes how many items are parsed, so adding or removing a conversation item
		// changes it.
		assertEquals(21, sentences.size());
		// bathienconver.conver1: three turns, avatar bytes 0/3/0, text after the first dot
		Vector<?> first = (Vector<?>) sentences.elementAt(0);
		// Each sentence is a Vector holding a name byte, an id byte and a Vector of turns. Each
		// turn is an Object[] of an avatar byte and its text.
		assertEquals((byte) 1, first.elementAt(0));
		assertEquals((byte) 1, first.elementAt(1));
		Vector<?> turns = (Vector<?>) first.elementAt(2);
		assertEquals(3, turns.size());
		assertArrayEquals(new Object[] {(byte) 0, "So you are Phong. The village is mine now."},
				(Object[]) turns.elementAt(0));
		assertEquals((byte) 3, ((Object[]) turns.elementAt(1))[0]);
	}

	@Test
	public void executeKeepsAHigherStateAndRefusesUnlistedInputs() {
		final Vector<String> calls = new Vector<String>();
		// The anonymous subclass records which movement methods execute reaches, so refused inputs
		// show up as missing calls.
		Character c = new Character(null, new TMXTiledMap(), "nobody", "1") {
			@Override
			public void moveLeft() { calls.add("moveLeft"); }
			@Override
			public void stand() { calls.add("stand"); }
		};
		// While ATTACKING, only MOVELEFT and STAND are allowed, so JUMP below is refused.
		c.setPermission(State.ATTACKING, StateInput.MOVELEFT, StateInput.STAND);
		c.setState(State.ATTACKING);
		assertFalse(c.execute(StateInput.MOVELEFT)); // canExecute is off by default
		c.setExecute(true);
		assertTrue(c.execute(StateInput.MOVELEFT));
		assertEquals(State.ATTACKING, c.getState()); // MOVELEFT (1) is below ATTACKING (4)
		assertEquals(Character.LEFT_DIRECTION, c.direction);
		assertFalse(c.execute(StateInput.JUMP));
		assertTrue(c.execute(StateInput.STAND)); // STAND is always taken
		assertEquals(State.STANDING, c.getState());
		assertFalse(c.execute(StateInput.STAND)); // STANDING has no entry
		// Of the five execute calls, only the two that returned true reached a method. The refused
		// ones called nothing.
		assertEquals("[moveLeft, stand]", calls.toString());
	}

	@Test
	public void userDataWithoutCharacterPostsItsStaticSignals() {
		// setStaticSignal returns the UserData, so setCategory chains onto it. The four signals
		// are read back in the order up, right, down, left.
		UserData ud = new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING,
				Signal.DEAD, Signal.DONOTHING).setCategory(Game.nenBit);
		ud.setStaticSignal(Signal.DEAD); // not four signals: ignored
		assertEquals(Signal.STANDABLE, ud.postUp());
		assertEquals(Signal.DONOTHING, ud.postRight());
		assertEquals(Signal.DEAD, ud.postDown());
		assertEquals(Signal.DONOTHING, ud.postLeft());
		assertEquals(Game.nenBit, ud.category);
	}
}
