/*
 * Plays the story maps through the real engine. Each test enters its map through Continue, using a
 * save prepared by FightTest.cont with Phong's health raised. The helpers build on one another.
 * meet moves Phong's physics body to a conversation trigger, and talk taps the screen centre until
 * the conversation table hides. fight checks the boss music and the game HUD, waits until the boss
 * has hurt Phong, then drops the boss to 1 health and taps attack until it dies. next waits for a
 * new Game whose HUD the camera shows.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Ho;
import com.solvato.kiemkhach.character.LongThan;
import com.solvato.kiemkhach.character.LyKhai;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.VuaBinhXuyen;

/** Bosses, conversations and story maps, and the end gate: each map played from Continue. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	/** Continue into map with a fresh save, Phong's health raised so that the bosses do not kill him. */
	static Game map(Play p, String map) throws Exception {
		Game g = FightTest.cont(p, map, SavedGame.HEATYPE, 100000);
		// One second of play lets the new Game settle before a test moves Phong.
		p.step(1);
		return g;
	}

	/** Puts Phong's middle at x (a conversation trigger) and waits for the conversation's text. */
	static void meet(Play p, Game g, float x) throws Exception {
		// Body positions are in units of 32 px, so the pixel x is divided by 32 (1416 px becomes
		// 44.25). The body's y is kept as it is.
		g.phong.getBody().setTransform(new Vector2(x / 32f, g.phong.getBody().getPosition().y), 0);
		p.until(5, () -> g.conversation.conversationTable.isVisible());
		// While a conversation runs, the camera shows the conversation's own HUD instead of the
		// game's.
		assertSame(g.conversation.conversationHud, KiemKhachActivity.camera.getHUD());
	}

	/** Waits for a conversation's text and taps through it until it closes. */
	static void talk(Play p, Game g) throws Exception {
		p.until(15, () -> g.conversation.conversationTable.isVisible());
		// Each tap is a down and up at 240,160 and is followed by 0.3 s of play. Twenty taps are
		// allowed, so a conversation that never closes fails the test.
		for (int i = 0; g.conversation.conversationTable.isVisible(); i++) {
			assertTrue(i < 20);
			p.touch(240, 160, TouchEvent.ACTION_DOWN);
			p.touch(240, 160, TouchEvent.ACTION_UP);
			p.step(0.3f);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Character> T boss(Game g, Class<T> c) {
		// totalCharacter is private in Game. The first character of the requested class is
		// returned, and a missing boss fails with its class.
		for (Character ch : (Vector<Character>) Play.get(g, "totalCharacter")) {
			if (c.isInstance(ch)) {
				return c.cast(ch);
			}
		}
		throw new AssertionError(c);
	}

	/** The fight has begun (its music, the HUD back) and the boss hurts Phong; then Phong's sword ends it. */
	static void fight(Play p, Game g, Character boss, org.andengine.audio.music.Music music) throws Exception {
		assertSame(g.hud, KiemKhachActivity.camera.getHUD());
		assertSame(music, Game.resource.myMusic.current);
		int h = g.phong.getHealth();
		// Attacking or releasing a skill shows that the boss has engaged. Only after that is
		// Phong's health compared with its value at the fight's start.
		p.until(20, () -> boss.getState() == State.ATTACKING || boss.getState() == State.RELEASINGSKILL);
		p.until(20, () -> g.phong.getHealth() < h);
		// With health 1, one sword hit ends the boss. Up to 40 attack taps, 0.3 s apart, are
		// allowed.
		Play.set(Character.class, boss, "health", 1);
		for (int i = 0; boss.isAlive(); i++) {
			assertTrue(i < 40);
			p.tap((IEntity) Play.get(g, "attack"));
			p.step(0.3f);
		}
	}

	/** Waits for the next Game and checks its map. */
	static Game next(Play p, Game g, String map) throws Exception {
		// The Game must be new, have a HUD, and have that HUD on the camera, so a Game that is
		// still being built is not returned.
		p.until(30, () -> p.screen() instanceof Game && p.screen() != g && p.game().hud != null
				&& KiemKhachActivity.camera.getHUD() == p.game().hud);
		assertEquals(map, p.game().currentMap);
		return p.game();
	}

	static String shown(Game g) {
		// bigInfoDialog keeps its Text in a private field named text.
		return ((Text) Play.get(g.bigInfoDialog, "text")).getText().toString();
	}

	@Test
	public void map1BaThienLeavesThenTheEndGateSavesTheStatsClearsTheCheckpointAndLoadsMap1_1() throws Exception {
		Play p = Play.toMenu();
		Game g = StartTest.enter(p, 0);
		p.step(1);
		SavedGame s = SavedGame.getInstance(p.kha);
		// A checkpoint is saved before the gate so the test can see the gate clear it.
		s.saveFloat(SavedGame.POSXTYPE, 500);
		s.saveFloat(SavedGame.POSYTYPE, 200);
		BaThien b = boss(g, BaThien.class);
		meet(p, g, 1416);
		Text said = (Text) Play.get(g.conversation, "_Sentence");
		assertEquals("So you are Phong. The village is mine now.", said.getText().toString());
		// The first turn shows at once, and a single ACTION_DOWN moves to the second.
		p.touch(240, 160, TouchEvent.ACTION_DOWN);
		assertEquals("Ba Thien! Stop right there!", said.getText().toString());
		talk(p, g);
		// On map1, BaThien leaves after the talk without a fight: he ends up not alive and hidden.
		p.until(10, () -> !b.isAlive());
		assertFalse(b.getMainSprite().isVisible());
		assertSame(g.hud, KiemKhachActivity.camera.getHUD());
		assertEquals("Mission find and kill Bastian.", shown(g));

		// Every checked key is first set to -5, so each value read after the gate must have been
		// written by the gate. Each key is paired with the value at the same index in want.
		byte[] keys = {0, 1, 6, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
		for (byte k : keys) {
			s.saveInt(k, -5);
		}
		// Seven coins is a value the gate must carry into the save.
		Play.set(Game.class, g, "totalCoin", 7);
		int[] lv = (int[]) Play.get(Play.get(g, "ability"), "levelNumber");
		int[] want = {g.totalsoul, g.phong.getExperiment(), 7, Phong.attackDamage, Phong.PhongMana, Phong.PhongHealth,
				Phong.PhongExperiment, (Integer) Play.get(g, "phongLevel"), g.totalSoulCollected, lv[1], lv[0], lv[2], lv[3]};
		// walk right into the gate with the on-screen control
		float[] c = ((DigitalOnScreenControl) Play.get(g, "mDigitalOnScreenControl")).getControlBase().getSceneCenterCoordinates();
		// Pressing at the control's centre and moving 40 px right holds the pad to the right. The
		// finger is lifted only after the next map has appeared.
		p.touch(c[0], c[1], TouchEvent.ACTION_DOWN);
		p.touch(c[0] + 40, c[1], TouchEvent.ACTION_MOVE);
		Game m = next(p, g, "map1.1.tmx");
		p.touch(c[0] + 40, c[1], TouchEvent.ACTION_UP);
		for (int i = 0; i < keys.length; i++) {
			assertEquals("key " + keys[i], want[i], s.getInt(keys[i]));
		}
		// The gate also clears the 500,200 checkpoint back to -1 for both coordinates.
		assertEquals(-1, s.getFloat(SavedGame.POSXTYPE), 0);
		assertEquals(-1, s.getFloat(SavedGame.POSYTYPE), 0);

		// Quit Game, then Continue starts map1.1
		p.back();
		// 0.6 s lets the pause menu show before its button at index 4 is tapped.
		p.step(0.6f);
		p.tap(m.menuButton[4]);
		p.until(10, () -> p.screen() instanceof Menu && KiemKhachActivity.camera.getHUD() != null);
		assertEquals("map1.1.tmx", StartTest.enter(p, 1).currentMap);
	}

	@Test
	public void map1_1BaThienFightsItsDefeatFiresAndEndsTheMapThenTalk2AndTalk1PlayOn() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "map1.1.tmx");
		// map1.1 has no end gate, so this map ends through BaThien's defeat.
		assertNull(Play.get(g, "endGate"));
		BaThien b = boss(g, BaThien.class);
		meet(p, g, 1166);
		talk(p, g);
		fight(p, g, b, Game.resource.myMusic.battle);
		// This sprite is BaThien's shot, taken now so the wait below can watch it.
		IEntity shot = (IEntity) Play.get(b, "skill2EffectSprite");
		int h = g.phong.getHealth();
		talk(p, g);
		// releaseDirectFire: the shot flies until it hits Phong or has gone its range
		p.until(3, () -> shot.isVisible() || g.phong.getHealth() < h);
		talk(p, g);
		Game t2 = next(p, g, "talk2.tmx");
		talk(p, t2);
		Game t1 = next(p, t2, "talk1.tmx");
		// talk1's game HUD stays hidden while its conversation runs.
		assertFalse(t1.hud.isVisible());
		talk(p, t1);
		next(p, t1, "map2.tmx");
	}

	@Test
	public void map2VuaBinhXuyenThenMap3TigerOpensTheGateThenTalk3() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "map2.tmx");
		meet(p, g, 1366);
		talk(p, g);
		// out of its view it patrols: walking left, it turns back 200 px on, facing right
		VuaBinhXuyen vbx = boss(g, VuaBinhXuyen.class);
		// At x 300 px, Phong is out of the boss's view, so VuaBinhXuyen patrols. After it turns
		// back it faces right, is not flipped and is still beyond 1300 px.
		g.phong.getBody().setTransform(new Vector2(300 / 32f, g.phong.getBody().getPosition().y), 0);
		p.until(10, () -> vbx.direction == Character.RIGHT_DIRECTION);
		assertTrue(vbx.getX() > 1300);
		assertFalse(vbx.getMainSprite().isFlippedHorizontal());
		g.phong.getBody().setTransform(new Vector2(1366 / 32f, g.phong.getBody().getPosition().y), 0);
		// Back at the trigger, the fight uses the second battle music.
		fight(p, g, vbx, Game.resource.myMusic.battle2);
		talk(p, g);
		Game m3 = next(p, g, "map3.tmx");
		Ho ho = boss(m3, Ho.class);
		meet(p, m3, 496);
		talk(p, m3);
		// After the talk the tiger hides and the info dialog starts with "Go up". Moving Phong to
		// 2130 px then loads talk3.
		p.until(15, () -> !ho.getMainSprite().isVisible());
		assertTrue(shown(m3).startsWith("Go up"));
		m3.phong.getBody().setTransform(new Vector2(2130 / 32f, m3.phong.getBody().getPosition().y), 0);
		Game t3 = next(p, m3, "talk3.tmx");
		talk(p, t3);
		next(p, t3, "map4.tmx");
	}

	@Test
	public void map4LyKhaisDeathLoadsMap5() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "map4.tmx");
		meet(p, g, 1516);
		talk(p, g);
		fight(p, g, boss(g, LyKhai.class), Game.resource.myMusic.battle);
		// LyKhai's death loads map5.
		next(p, g, "map5.tmx");
	}

	@Test
	public void talk4SceneEndsInMap6WhereTheTigersDeathLoadsMap7() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "talk4.tmx");
		// talk4 runs three conversations in a row before map6 loads.
		talk(p, g);
		talk(p, g);
		talk(p, g);
		Game m6 = next(p, g, "map6.tmx");
		meet(p, m6, 1316);
		talk(p, m6);
		fight(p, m6, boss(m6, Ho.class), Game.resource.myMusic.battle2);
		next(p, m6, "map7.tmx");
	}

	@Test
	public void map9LongThansDeathOpensDoorOneThenTheEndGateLoadsMap10() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "map9.tmx");
		meet(p, g, 716);
		talk(p, g);
		Game.Door door = g.doorList.get(0);
		// Door one's body is active while LongThan lives. Within 3 s of his death it is inactive,
		// and the map stays loaded.
		assertTrue(door.body.isActive());
		fight(p, g, boss(g, LongThan.class), Game.resource.myMusic.battle2);
		p.until(3, () -> !door.body.isActive());
		assertSame(g, p.screen());
		// walk right through the open door and the end gate with the pad
		ControlsTest.pad(p, g, 1, 0);
		next(p, g, "map10.tmx");
		// The pad is set back to rest so the held direction does not carry into the rest of the
		// run.
		ControlsTest.pad(p, g, 0, 0);
	}

	@Test
	public void map10TrieuMocsDeathCompletesTheMissionOnTheLastMapWhichHasNoGate() throws Exception {
		Play p = Play.toMenu();
		Game g = map(p, "map10.tmx");
		// map10 has no gate and Way gives no next map, so TrieuMoc's death shows "Mission
		// completed" instead of loading a map. After 3 s the same Game is at view 1.
		assertNull(Play.get(g, "endGate"));
		assertNull(Resource.Way.getInstance().next(g.currentMap));
		meet(p, g, 916);
		talk(p, g);
		fight(p, g, boss(g, TrieuMoc.class), Game.resource.myMusic.battle2);
		assertEquals("Mission completed", shown(g));
		p.step(3);
		assertSame(g, p.screen());
		assertEquals(1, g.view);
	}
}
