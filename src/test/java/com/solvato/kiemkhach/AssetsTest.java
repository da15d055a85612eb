package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.TreeSet;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The assets: every level map of Resource.Way, with 480x320.tmx, builds its Game scene. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	@Test
	public void everyMapOfTheWayBuildsItsSceneAndEveryConversationHasItsEntry() throws Exception {
		KiemKhachActivity kha = Robolectric.buildActivity(KiemKhachActivity.class).get();
		Field engine = BaseGameActivity.class.getDeclaredField("mEngine");
		engine.setAccessible(true);
		engine.set(kha, new Engine(kha.onCreateEngineOptions()));

		Vector<String> built = new Vector<String>();
		Game game = null;
		for (String map = Resource.Way.getInstance().getFirst(); map != null; map = Resource.Way.getInstance().next(map)) {
			game = new Game(map);
			game.onLoadResources(kha);
			Scene scene = game.onLoadScene(kha);
			assertNotNull(map, scene);
			assertNotNull(map, game.phong);
			scene.onUpdate(0.1f); // one frame: triggers, talk-map listeners and the healer's first frame run
			game.onUnloadResources(kha);
			built.add(map);
		}
		assertEquals(15, built.size());

		// Levels.md 4.3: every (name, id) that can run has an entry, so no conversation soft-locks.
		Field f = Game.Conversation.class.getDeclaredField("sentences");
		f.setAccessible(true);
		TreeSet<String> pairs = new TreeSet<String>();
		for (Object o : (Vector<?>) f.get(game.conversation)) {
			Vector<?> v = (Vector<?>) o;
			pairs.add(v.elementAt(0) + "," + v.elementAt(1));
		}
		assertEquals("[1,1, 1,2, 1,3, 1,4, 1,5, 2,1, 2,2, 3,1, 4,1, 4,2, 4,3, 4,4, 4,5, 4,6, 4,7, 5,1, 5,2, 6,1, 6,2, 7,1, 8,1]",
				pairs.toString());
	}
}
