package com.solvato.kiemkhach;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: Robolectric as the Android host runs KiemKhachActivity
 * from its own start for -Dseconds of game time (12 by default, enough to reach the menu) and
 * prints what the screen holds whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	/** Every scene the engine has shown, in order: the splash, then a loading scene before each screen. */
	private final List<Scene> scenes = new ArrayList<>();
	private boolean firstRunLoading;

	@Test
	public void run() throws Exception {
		float seconds = Float.parseFloat(System.getProperty("seconds", "12"));
		Play p = Play.start();
		String last = "";
		for (float t = 0; t <= seconds; t += 0.1f) {
			String now = describe(p);
			if (!now.equals(last)) {
				System.out.printf("%5.1f s  %s%n", t, now);
				last = now;
			}
			p.step(0.1f);
			Thread.sleep(5);
		}
	}

	private String describe(Play p) {
		Scene scene = p.engine.getScene();
		if (!scenes.contains(scene)) {
			scenes.add(scene);
			firstRunLoading = scenes.size() == 2 && p.kha.runFirst;
		}
		int shown = scenes.indexOf(scene);
		Object screen = p.screen();
		StringBuilder b = new StringBuilder("screen: ");
		if (shown == 0) {
			b.append("Splash");
		} else if (shown % 2 == 1) {
			b.append(shown == 1 && firstRunLoading ? "Loading (white, first run)" : "Loading");
		} else {
			b.append(screen.getClass().getSimpleName());
			if (screen instanceof Game) {
				b.append(" ").append(((Game) screen).currentMap);
			}
		}
		HUD hud = KiemKhachActivity.camera.getHUD();
		if (hud != null) {
			List<String> buttons = new ArrayList<>(), texts = new ArrayList<>();
			for (int i = 0; i < hud.getChildCount(); i++) {
				IEntity e = hud.getChildByIndex(i);
				if (e instanceof ButtonSprite && e.isVisible()) {
					ButtonSprite s = (ButtonSprite) e;
					buttons.add(String.format("%.0fx%.0f at %.0f,%.0f", s.getWidth(), s.getHeight(), s.getX(), s.getY()));
				} else if (e instanceof Text && e.isVisible()) {
					texts.add(((Text) e).getText().toString().replace('\n', ' '));
				}
			}
			b.append(" | HUD buttons: ").append(buttons).append(" texts: ").append(texts);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			b.append(" | dialog: ").append(shadowOf((AlertDialog) d).getMessage());
		}
		return b.toString();
	}
}
