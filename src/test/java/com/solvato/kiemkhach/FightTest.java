package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Phong;

/** Pick-ups, the seven enemy kinds, Phong's death and the app's pause and resume, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class FightTest {

	/** The number a row of HUD digit sprites shows (tile = digit + 1), from index `from` on. */
	static int digits(Game g, String field, int from) {
		AnimatedSprite[] a = (AnimatedSprite[]) Play.get(g, field);
		int n = 0;
		for (int i = from; i < a.length; i++)
			n = n * 10 + a[i].getCurrentTileIndex() - 1;
		return n;
	}

	static int num(Object o, String field) {
		return (Integer) Play.get(o, field);
	}

	/** A fresh save with the given stats, then Continue into the map. */
	static Game cont(Play p, String map, int... keyValue) throws Exception {
		SavedGame s = SavedGame.getInstance(p.kha);
		s.reset();
		for (int i = 0; i < keyValue.length; i += 2)
			s.saveInt((byte) keyValue[i], keyValue[i + 1]);
		s.saveString(SavedGame.MAPTYPE, map);
		return StartTest.enter(p, 1);
	}

	/** Phong walks toward c, stopping once beside it, until done holds. */
	static void approach(Play p, Game g, Character c, BooleanSupplier done) {
		Phong ph = ControlsTest.phong(g);
		boolean walking = false;
		for (float t = 0; !done.getAsBoolean(); t += 0.1f) {
			assertTrue("not reached beside " + c, t < 15);
			boolean far = Math.abs(c.getX() - ph.getX()) >= 30;
			if (far != walking) {
				ControlsTest.pad(p, g, far ? Math.signum(c.getX() - ph.getX()) : 0, 0);
				walking = far;
			}
			p.step(0.1f);
		}
		if (walking)
			ControlsTest.pad(p, g, 0, 0);
	}

	static void put(Phong ph, float x, float y) {
		ph.getBody().setTransform((x + ph.getMainSprite().getWidth() / 2) / 32, (y + ph.getMainSprite().getHeight() / 2) / 32, 0);
	}

	static Enemy enemy(Game g, String name) {
		for (Object c : (Vector<?>) Play.get(g, "totalCharacter"))
			if (c instanceof Enemy && name.equals(Play.get(c, "myName")))
				return (Enemy) c;
		throw new AssertionError(name);
	}

	/**
	 * Phong is put `offset` px from the enemy (within its view): it walks toward him; he walks up to it
	 * until it hurts him, then swings until it dies. The kill adds one soul and 50 experience.
	 */
	static void fight(Play p, Game g, String name, float offset) throws Exception {
		Phong ph = ControlsTest.phong(g);
		Enemy e = enemy(g, name);
		put(ph, e.getX() + offset, e.getY());
		p.step(0.1f);
		float x0 = e.getX();
		p.until(5, () -> (e.getX() - x0) * Math.signum(offset) > 5);
		int h0 = ph.getHealth();
		approach(p, g, e, () -> ph.getHealth() < h0);
		approach(p, g, e, () -> Math.abs(e.getX() - ph.getX()) < 30);
		int souls = g.totalsoul + Game.MAXSOUL * g.totalSoulCollected, exp = ph.getExperiment(), level = g.phongLevel;
		int threshold = Phong.PhongExperiment, eh = e.getHealth();
		for (int i = 0; i < 60 && e.isAlive(); i++) {
			p.tap((IEntity) Play.get(g, "attack"));
			p.step(0.3f);
		}
		assertFalse(name, e.isAlive());
		assertTrue(e.getHealth() < eh);
		assertEquals(name, souls + 1, g.totalsoul + Game.MAXSOUL * g.totalSoulCollected);
		assertEquals(name, exp + 50, ph.getExperiment() + (g.phongLevel > level ? threshold : 0));
	}

	@Test
	public void coinsPotionsAndPearlsAreCountedAndSavedAndTheGemOpensTheGate() throws Exception {
		Play p = Play.toMenu();
		Game g = StartTest.enter(p, 0);
		SavedGame s = SavedGame.getInstance(p.kha);
		ControlsTest.pad(p, g, 1, 0);
		p.until(10, () -> s.getInt(SavedGame.SMPTYPE) == 1);
		ControlsTest.pad(p, g, 0, 0);
		assertEquals(3, digits(g, "coinCollection", 1));
		assertEquals(1, s.getInt(SavedGame.SHPTYPE));

		Play q = Play.toMenu();
		Game g5 = cont(q, "map5.tmx");
		Phong ph = ControlsTest.phong(g5);
		// the gate stays shut before the gem
		put(ph, 1790, 240);
		q.step(1);
		assertSame(g5, q.screen());
		put(ph, 1000, 240);
		ControlsTest.pad(q, g5, -1, 0);
		q.until(5, () -> SavedGame.getInstance(q.kha).getInt(SavedGame.BRPTYPE) == 1);
		put(ph, 1400, 240);
		ControlsTest.pad(q, g5, 1, 0);
		q.until(5, () -> ((Game.EndGate) Play.get(g5, "endGate")).open);
		ControlsTest.pad(q, g5, 0, 0);
		q.step(0.2f);
		assertEquals("Go back and \n follow the arrow to exit", ((Text) Play.get(Play.get(g5, "infoDialog"), "text")).getText().toString());
	}

	@Test
	public void eachEnemyKindWalksHurtsPhongAndDiesForASoulAndExperience() throws Exception {
		Object[][] maps = { { "map2.tmx", "giapsat", -90f, "khien", -190f }, { "map3.tmx", "cung", -275f, "ninja", 170f },
				{ "map5.tmx", "cobap", -200f, "linh", -140f }, { "map4.tmx", "bom", -200f } };
		for (Object[] m : maps) {
			Play p = Play.toMenu();
			Game g = cont(p, (String) m[0], SavedGame.HEATYPE, 100000, SavedGame.ATTTYPE, 400, SavedGame.SOUTYPE, 7);
			p.step(1);
			for (int i = 1; i < m.length; i += 2)
				fight(p, g, (String) m[i], (Float) m[i + 1]);
			if (m[0].equals("map2.tmx")) {
				// 7 souls + 2 kills: one collected soul on the HUD; 50 + 50 experience reaches the threshold of 100
				assertEquals(1, digits(g, "soulCollection", 1));
				assertEquals(2, digits(g, "levelText", 0));
				assertEquals(250, Phong.PhongExperiment);
				assertEquals(0, ControlsTest.phong(g).getExperiment());
				assertEquals(120000, Phong.PhongHealth);
				assertEquals(1200, Phong.PhongMana);
			}
			if (m[0].equals("map4.tmx")) {
				// the bom comes back; its hit sprite is hidden and opaque for the next hit
				Enemy e = enemy(g, "bom");
				p.until(15, e::isAlive);
				AnimatedSprite hit = (AnimatedSprite) Play.get(e, "hitSprite");
				assertFalse(hit.isVisible());
				assertEquals(1, hit.getAlpha(), 0);
			}
		}
	}

	/** Counts the interstitials asked for, passing each event on to the game's own listener. */
	static int[] countInterstitials(KiemKhachActivity kha) {
		InterstitialAd ad = kha.interstitial;
		AdListener game = (AdListener) Play.get(ad, "mAdListener");
		int[] n = { 0 };
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				n[0]++;
				game.onAdLoaded();
			}
		});
		return n;
	}

	@Test
	public void deathAsksForAnInterstitialAndRestartsTheMapAtTheCheckpointOrItsStart() throws Exception {
		Play p = Play.toMenu();
		Game g = cont(p, "map1.tmx", SavedGame.HEATYPE, 1);
		// a checkpoint saved on the way
		SavedGame.getInstance(p.kha).saveFloat(SavedGame.POSXTYPE, 700);
		SavedGame.getInstance(p.kha).saveFloat(SavedGame.POSYTYPE, 240);
		int[] ads = countInterstitials(p.kha);
		// health 0 under the cobap's hammer
		ControlsTest.pad(p, g, 1, 0);
		p.until(10, () -> ControlsTest.phong(g).getHealth() == 0);
		ControlsTest.pad(p, g, 0, 0);
		p.until(30, () -> p.screen() != g && p.screen() instanceof Game && p.game().hud != null && KiemKhachActivity.camera.getHUD() == p.game().hud);
		assertEquals(1, ads[0]);
		assertEquals("map1.tmx", p.game().currentMap);
		assertEquals(700, ControlsTest.phong(p.game()).getX(), 2);

		// a dead zone without a checkpoint: map9 again from its start
		Play q = Play.toMenu();
		Game g9 = cont(q, "map9.tmx");
		int[] ads9 = countInterstitials(q.kha);
		put(ControlsTest.phong(g9), 5, 200);
		q.until(30, () -> q.screen() != g9 && q.screen() instanceof Game && q.game().hud != null && KiemKhachActivity.camera.getHUD() == q.game().hud);
		assertEquals(1, ads9[0]);
		assertEquals("map9.tmx", q.game().currentMap);
		assertEquals(100, ControlsTest.phong(q.game()).getX(), 2);
	}

	@Test
	public void leavingTheAppPausesTheMusicInPlayAndComingBackResumesIt() throws Exception {
		Play p = Play.toMenu();
		Game g = StartTest.enter(p, 0);
		Resource.Music music = Game.resource.myMusic;
		assertSame(music.theme, music.current);
		assertTrue(music.current.isPlaying());
		p.controller.pause();
		assertFalse(music.current.isPlaying());
		p.controller.resume();
		assertTrue(music.current.isPlaying());
		assertSame(g, p.screen());
	}
}
