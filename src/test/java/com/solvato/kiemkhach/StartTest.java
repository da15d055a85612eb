/*
 * Drives the real start-up through Play. It goes from launch to the menu, through each menu button
 * into a Game, and presses Back on the menu, during loading and in play. It also shows the network
 * error dialog when the registration server is down. The static helpers are reused by StoryTest.
 * buttons collects the menu's ButtonSprites in HUD child order. enter taps one of them and waits
 * until a Game is shown and SceneSwitcher's thread is gone. click presses a button of the newest
 * AlertDialog and then runs the main looper.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, connection check, loading screen, menu, and the menu's ways into play. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static List<ButtonSprite> buttons(HUD hud) {
		List<ButtonSprite> list = new ArrayList<>();
		for (int i = 0; i < hud.getChildCount(); i++) {
			// Only ButtonSprite children count, and they keep child order, so the index passed to
			// enter depends on that order.
			if (hud.getChildByIndex(i) instanceof ButtonSprite) {
				list.add((ButtonSprite) hud.getChildByIndex(i));
			}
		}
		return list;
	}

	/** Taps New Game (index 0) or Continue (1) on the menu and plays on until the Game is built and shown. */
	static Game enter(Play p, int button) throws Exception {
		p.tap(buttons(KiemKhachActivity.camera.getHUD()).get(button));
		// Both conditions must hold, so a Game whose loading thread is still alive is not returned
		// yet.
		p.until(30, () -> p.screen() instanceof Game && !Play.loading());
		// One more step lets the new Game run a frame before callers inspect it.
		p.step(0.1f);
		return p.game();
	}

	static void click(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// which is one of DialogInterface's BUTTON_POSITIVE, NEGATIVE or NEUTRAL constants. Idling
		// the looper afterwards runs whatever the listener posted.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchReachesTheMenuWithNewGameAndContinue() throws Exception {
		Play p = Play.toMenu();
		assertEquals(2, buttons(KiemKhachActivity.camera.getHUD()).size());
		assertFalse(p.kha.runFirst);
	}

	@Test
	public void newGameResetsTheSaveAndBuildsMap1WithItsHud() throws Exception {
		Play p = Play.toMenu();
		// Saving non-start values first makes the reset visible: New Game must bring coins back to
		// 0 and open map1, not map3.
		SavedGame.getInstance(p.kha).saveInt(SavedGame.COITYPE, 40);
		SavedGame.getInstance(p.kha).saveString(SavedGame.MAPTYPE, "map3.tmx");
		Game g = enter(p, 0);
		assertEquals("map1.tmx", g.currentMap);
		assertEquals(0, SavedGame.getInstance(p.kha).getInt(SavedGame.COITYPE));
		assertTrue(g.hud.getChildCount() > 0);
	}

	@Test
	public void continueLoadsTheSavedMap() throws Exception {
		Play p = Play.toMenu();
		// Continue reads MAPTYPE, so the Game opens on map2.tmx.
		SavedGame.getInstance(p.kha).saveString(SavedGame.MAPTYPE, "map2.tmx");
		assertEquals("map2.tmx", enter(p, 1).currentMap);
	}

	@Test
	public void backOnTheMenuAsksToExitNoStaysYesEnds() throws Exception {
		Play p = Play.toMenu();
		p.back();
		// The negative button leaves the activity running, and the positive one finishes it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(p.kha.isFinishing());
		p.back();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.kha.isFinishing());
	}

	@Test
	public void backIsIgnoredWhileLoadingAndTogglesThePauseMenuInPlay() throws Exception {
		Play p = Play.toMenu();
		p.tap(buttons(KiemKhachActivity.camera.getHUD()).get(0));
		// The tap has started loading, so Back returns false and no exit dialog appears.
		assertFalse(p.back());
		assertNull(ShadowDialog.getLatestDialog());
		Game g = enter(p, 0);
		assertTrue(p.back());
		// In play, Back returns true and sets view to 1. A second Back sets it to 0 on the same
		// Game.
		assertEquals(1, g.view);
		p.back();
		assertEquals(0, g.view);
		assertSame(g, p.screen());
	}

	@Test
	public void withoutTheServerTheNetworkErrorDialogEndsTheFirstRun() throws Exception {
		Play p = Play.start();
		// The server stops right after start, so the connection check fails and the error dialog
		// appears. The finally block restarts the server because the static server field outlives
		// this test.
		Play.server(false);
		try {
			p.until(10, () -> ShadowDialog.getLatestDialog() != null);
			click(DialogInterface.BUTTON_NEUTRAL);
			assertTrue(p.kha.isFinishing());
			// The neutral button finishes the activity, and no screen is ever set.
			assertNull(p.screen());
		} finally {
			Play.server(true);
		}
	}
}
