package com.solvato.kiemkhach.splash;

import drarevex.ActiveDatabase;
import drarevex.RegisterInfo;

import net.gamehd.scenemanager.SceneSwitcher;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.util.color.Color;

import com.solvato.kiemkhach.KiemKhachActivity;
import com.solvato.kiemkhach.Menu;
import com.solvato.kiemkhach.WaitLoading;

/**
 * The first scene: a plain dark screen for a moment and the connection check, then the first-run
 * loading screen and the menu with its intro (kha.runFirst is still true here).
 */
public class SplashGame {

	/** Seconds the splash stays before the menu starts loading. */
	public static final float SPLASH_TIME = 2f;

	public static void onLoadResource(KiemKhachActivity kha) {
		// The splash is a solid colour: there is nothing to load.
	}

	public static Scene onCreateScene(final KiemKhachActivity kha) {
		Scene scene = new Scene();
		Rectangle background = new Rectangle(0, 0,
				KiemKhachActivity.CAMERA_WIDTH,
				KiemKhachActivity.CAMERA_HEIGHT,
				kha.getVertexBufferObjectManager());
		background.setColor(new Color(0.1f, 0.1f, 0.2f));
		scene.attachChild(background);
		scene.registerUpdateHandler(new TimerHandler(SPLASH_TIME, false,
				new ITimerCallback() {
					public void onTimePassed(final TimerHandler pTimerHandler) {
						checkConnection(kha);
					}
				}));
		return scene;
	}

	/**
	 * The check opens a socket, so it runs on a thread of its own. Without a connection the
	 * network-error dialog shows instead of the menu.
	 */
	private static void checkConnection(final KiemKhachActivity kha) {
		new Thread(new Runnable() {
			public void run() {
				if (new RegisterInfo(kha, ActiveDatabase.GAME_ID)
						.checkConnection()) {
					kha.getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							showMenu(kha);
						}
					});
				} else {
					kha.runOnUiThread(new Runnable() {
						public void run() {
							kha.showDialog(KiemKhachActivity.NETWORK_ERROR);
						}
					});
				}
			}
		}, "SplashCheck").start();
	}

	private static void showMenu(KiemKhachActivity kha) {
		WaitLoading wl = new WaitLoading();
		wl.onLoadResources(kha);
		SceneSwitcher.switchScene(kha, new Menu(), wl.onLoadScene(kha), wl,
				true);
	}
}
