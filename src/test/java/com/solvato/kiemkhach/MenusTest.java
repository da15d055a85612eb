package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdListener;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The save point's dialog, the pause menu (Back in play), the item screen and the mini map. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/** Continue into map1 with these saved coins, souls and potion / pearl counts (after a reset). */
	private static Game cont(Play p, int coins, int souls, int smallHealth, int redPearl) throws Exception {
		Game g = FightTest.cont(p, "map1.tmx", SavedGame.COITYPE, coins, SavedGame.TOTALSOULTYPE, souls,
				SavedGame.SHPTYPE, smallHealth, SavedGame.RRPTYPE, redPearl);
		p.step(1);
		return g;
	}

	/** Taps attack with Phong at x (facing the save point at 450) and lets the sword swing, without running the main looper. */
	private static void swingAt(Play p, Game g, float x) {
		g.phong.getBody().setTransform(new Vector2(x / 32f, g.phong.getBody().getPosition().y), 0);
		p.engine.step(0.2f);
		RectangularShape a = (RectangularShape) Play.get(g, "attack");
		float ax = a.getX() + a.getWidth() / 2, ay = a.getY() + a.getHeight() / 2;
		p.engine.onTouchEvent(TouchEvent.obtain(ax, ay, TouchEvent.ACTION_DOWN));
		p.engine.onTouchEvent(TouchEvent.obtain(ax, ay, TouchEvent.ACTION_UP));
		p.engine.step(0.5f);
	}

	private static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	private static float saved(Play p, byte key) {
		return SavedGame.getInstance(p.kha).getFloat(key);
	}

	@Test
	public void savePointAsksNoResumesYesSavesOnTheRewardOrAtOnceWithAnInterstitial() throws Exception {
		Play p = Play.toMenu();
		Game g = StartTest.enter(p, 0);
		p.step(1);
		swingAt(p, g, 400);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Watch video ads to save checkpoint ?", shadowOf(d).getMessage().toString());
		assertFalse(p.engine.isRunning());
		press(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.engine.isRunning());
		assertEquals(-1, saved(p, SavedGame.POSXTYPE), 0);

		// The video loaded at the start: Yes plays it and the reward saves where Phong stands.
		p.engine.step(2);
		swingAt(p, g, 400);
		assertTrue(d.isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, saved(p, SavedGame.POSXTYPE), 0);
		for (int i = 0; i < 10 && !p.engine.isRunning(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(g.phong.getX(), saved(p, SavedGame.POSXTYPE), 0);
		assertEquals(g.phong.getY(), saved(p, SavedGame.POSYTYPE), 0);
		float firstX = g.phong.getX();

		// The next video has not come yet (its load, asked for on closing, is held back): Yes asks
		// for an interstitial, shown once it loads, and saves at once.
		((Handler) Play.get(Play.get(p.kha, "mRewardedVideoAd"), "mHandler")).removeCallbacksAndMessages(null);
		AdListener shows = (AdListener) Play.get(p.kha.interstitial, "mAdListener");
		int[] opened = {0};
		p.kha.interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				shows.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				opened[0]++;
			}
		});
		p.engine.step(2);
		swingAt(p, g, 380);
		assertTrue(d.isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertTrue(p.engine.isRunning());
		assertNotEquals(firstX, g.phong.getX(), 1);
		assertEquals(g.phong.getX(), saved(p, SavedGame.POSXTYPE), 0);
		assertEquals(1, opened[0]);
	}

	@Test
	public void pauseMenuOpensItemsAndMiniMapChangesGoldAndQuits() throws Exception {
		Play p = Play.toMenu();
		Game g = cont(p, 60, 0, 0, 0);
		p.back();
		p.step(0.6f);
		IEntity[] b = g.menuButton;

		p.tap(b[3]);
		p.step(0.1f);
		assertEquals(10, Play.get(g, "totalCoin"));
		int souls = g.totalSoulCollected;
		assertTrue(souls >= 1 && souls <= 7);
		assertEquals("Achieve" + souls + " Soul", g.infoDialog.text.getText().toString());
		p.tap(b[3]);
		p.step(0.1f);
		assertEquals(10, Play.get(g, "totalCoin"));
		assertEquals(souls, g.totalSoulCollected);
		assertEquals("Not enough soul", g.infoDialog.text.getText().toString());

		p.tap(b[0]);
		assertEquals(4, g.view);
		assertSame(g.ability.myAbility, KiemKhachActivity.camera.getHUD());
		p.back();
		assertEquals(1, g.view);
		assertSame(g.hud, KiemKhachActivity.camera.getHUD());
		// opened again before the engine's next update, the screens still slide open
		p.tap(b[0]);
		p.step(0.6f);
		assertTrue(g.ability.portion[0].isVisible());
		p.back();

		p.tap(b[1]);
		assertEquals(5, g.view);
		assertSame(g.miniMap.miniMap, KiemKhachActivity.camera.getHUD());
		p.step(0.5f);
		assertTrue(g.miniMap.bg.isVisible());
		float x = g.miniMap.bg.getX(), y = g.miniMap.bg.getY();
		p.touch(240, 100, TouchEvent.ACTION_DOWN);
		p.touch(250, 110, TouchEvent.ACTION_MOVE);
		p.touch(250, 110, TouchEvent.ACTION_UP);
		assertEquals(x + 40 * g.miniMap.ratioX, g.miniMap.bg.getX(), 1e-3);
		assertEquals(y + 40 * g.miniMap.ratioY, g.miniMap.bg.getY(), 1e-3);
		p.back();
		assertEquals(1, g.view);
		assertSame(g.hud, KiemKhachActivity.camera.getHUD());
		p.tap(b[1]);
		p.step(0.5f);
		assertTrue(g.miniMap.bg.isVisible());
		p.back();

		p.tap(b[4]);
		p.until(120, () -> p.screen() instanceof Menu);
	}

	@Test
	public void itemScreenPotionsAndPearlsSpendTheirCountsPensSpendSouls() throws Exception {
		Play p = Play.toMenu();
		Game g = cont(p, 0, 3, 1, 1);
		Game.Ability a = g.ability;
		g.phong.increaseHealth(-400);
		p.back();
		p.step(0.6f);
		p.tap(g.menuButton[0]);
		p.step(0.6f);

		// Items opens on the potions: a small health potion heals 100 once, then its count is 0.
		p.tap(a.portion[0]);
		assertEquals(200, g.phong.getHealth());
		assertEquals(0, SavedGame.getInstance(p.kha).getInt(SavedGame.SHPTYPE));
		assertEquals("0", a.portionNumber[0].getText().toString());
		p.tap(a.portion[0]);
		assertEquals(200, g.phong.getHealth());

		p.tap(a.text[1]);
		p.step(0.6f);
		p.tap(a.pearl[Game.Ability.REDPEARL]);
		assertEquals(400, g.phong.getHealth());
		assertEquals(0, SavedGame.getInstance(p.kha).getInt(SavedGame.RRPTYPE));

		// Pens: a tap fills 2 of the bar (a full bar, 64 taps, is a level), 30 taps cost a soul.
		p.tap(a.text[0]);
		p.step(0.6f);
		int damage = com.solvato.kiemkhach.character.Phong.attackDamage;
		for (int i = 0; i < 90; i++) {
			p.tap(a.infoPen[0]);
			if (i == 29) {
				assertEquals(2, g.totalSoulCollected);
			}
		}
		assertEquals(0, g.totalSoulCollected);
		assertEquals(2, a.levelNumber[0]);
		assertEquals("lv2", a.infoLevel[0].getText().toString());
		assertEquals(damage + 50, com.solvato.kiemkhach.character.Phong.attackDamage);
		p.tap(a.infoPen[0]);
		assertEquals("Not enough soul", a.abilityDialog.text.getText().toString());
		assertEquals(2, a.levelNumber[0]);
		assertEquals(0, g.soulUsed);

		p.back();
		assertEquals(1, g.view);
		assertSame(g.hud, KiemKhachActivity.camera.getHUD());
	}
}
