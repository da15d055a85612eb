/*
 * Checks SavedGame's key-typed storage on the Robolectric application: the default for each key
 * before anything is saved, what reset rewrites and what it keeps, and that each saver and getter
 * accepts only the keys its own type switch lists. Before each test, the private static instance
 * is cleared by reflection, so every test gets a newly built SavedGame instead of the one an
 * earlier test used.
 */
package com.solvato.kiemkhach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedGameTest {

	private SavedGame saved;

	@Before
	public void freshInstance() throws Exception {
		Field f = SavedGame.class.getDeclaredField("instance");
		f.setAccessible(true);
		// getInstance keeps its object in this static field, so setting it to null forces a new
		// one on the next line.
		f.set(null, null);
		saved = SavedGame.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void unsavedValuesFallBackPerKey() {
		assertEquals(0, saved.getInt(SavedGame.SOUTYPE));
		assertEquals(100, saved.getInt(SavedGame.ATTTYPE));
		assertEquals(800, saved.getInt(SavedGame.POWTYPE));
		assertEquals(500, saved.getInt(SavedGame.HEATYPE));
		assertEquals(1, saved.getInt(SavedGame.LEVTYPE));
		assertEquals("map1.tmx", saved.getString(SavedGame.MAPTYPE));
		// -1 is the value of an unsaved position, the same value the end gate writes back in
		// StoryTest.
		assertEquals(-1f, saved.getFloat(SavedGame.POSXTYPE), 0);
		assertFalse(saved.isActivePlayFree());
	}

	@Test
	public void resetWritesStartingStatsAndKeepsTheMap() {
		saved.saveString(SavedGame.MAPTYPE, "map3.tmx");
		saved.saveInt(SavedGame.COITYPE, 70);
		saved.saveInt(SavedGame.LEVTYPE, 4);
		saved.saveFloat(SavedGame.POSXTYPE, 120f);
		saved.activePlayFree(true);

		// reset rewrites the stats, position and play-free flag but leaves MAPTYPE alone, so
		// Continue would still resume at map3.
		saved.reset();

		assertEquals(0, saved.getInt(SavedGame.COITYPE));
		assertEquals(1, saved.getInt(SavedGame.LEVTYPE));
		assertEquals(800, saved.getInt(SavedGame.POWTYPE));
		assertEquals(-1f, saved.getFloat(SavedGame.POSXTYPE), 0);
		assertFalse(saved.isActivePlayFree());
		assertEquals("map3.tmx", saved.getString(SavedGame.MAPTYPE));
	}

	@Test
	public void typesOutsideAMethodsSwitchAreRefused() {
		// A key of the wrong type is refused with false. A getter given one returns its sentinel:
		// -1 for ints and floats, null for strings. POSYTYPE is a float key, so it is accepted.
		assertFalse(saved.saveInt(SavedGame.MAPTYPE, 3));
		assertEquals(-1, saved.getInt(SavedGame.POSXTYPE));
		assertFalse(saved.saveString(SavedGame.SOUTYPE, "x"));
		assertNull(saved.getString(SavedGame.SOUTYPE));
		assertFalse(saved.saveFloat(SavedGame.COITYPE, 2f));
		assertEquals(-1f, saved.getFloat(SavedGame.COITYPE), 0);
		assertTrue(saved.saveFloat(SavedGame.POSYTYPE, 2f));
		assertEquals(2f, saved.getFloat(SavedGame.POSYTYPE), 0);
	}
}
