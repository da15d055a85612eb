package net.gamehd.scenemanager;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Shows the loading scene at once, loads the next screen, then puts its scene on the engine and
 * unloads the loading screen's resources.
 */
public class SceneSwitcher {

	/**
	 * With inBackground the next screen loads on a thread of its own, so the engine keeps drawing
	 * the loading scene meanwhile. The swap itself always runs on the update thread.
	 */
	public static void switchScene(final BaseGameActivity mBaseGameActivity,
			final IScenePattern next, Scene loadingScene,
			final IScenePattern loading, boolean inBackground) {
		final Engine engine = mBaseGameActivity.getEngine();
		engine.setScene(loadingScene);
		Runnable load = new Runnable() {
			public void run() {
				next.onLoadResources(mBaseGameActivity);
				final Scene scene = next.onLoadScene(mBaseGameActivity);
				engine.runOnUpdateThread(new Runnable() {
					public void run() {
						engine.setScene(scene);
						loading.onUnloadResources(mBaseGameActivity);
					}
				});
			}
		};
		if (inBackground) {
			new Thread(load, "SceneSwitcher").start();
		} else {
			load.run();
		}
	}
}
