package com.solvato.kiemkhach;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import drarevex.connector.DataTransfer;
import registration.RegistrationServer;

/**
 * Test helper: starts KiemKhachActivity under Robolectric as the program starts (the registration
 * server stand-in on loopback), drives its engine's time itself and touches the screen as a finger
 * would.
 */
public class Play {

	private static RegistrationServer server;

	public final ActivityController<KiemKhachActivity> controller;
	public final KiemKhachActivity kha;
	public final Engine engine;

	private Play() {
		controller = Robolectric.buildActivity(KiemKhachActivity.class).setup();
		kha = controller.get();
		engine = kha.getEngine();
	}

	/** A fresh start: what a new process would hold (statics that outlive one test reset). */
	public static Play start() throws Exception {
		Engine.sUpdateThread = false;
		server(true);
		DataTransfer.freeInstance();
		set(SavedGame.class, null, "instance", null);
		KiemKhachActivity.firstTime = true;
		KiemKhachActivity.keyPressed = false;
		KiemKhachActivity.setState(KiemKhachActivity.viewMenu);
		Menu.newGame = true;
		return new Play();
	}

	/**
	 * Starts or stops the registration server stand-in. DataTransfer reads the drarevex.host/port
	 * setting once per JVM, so a restarted server takes the same port.
	 */
	public static void server(boolean on) throws IOException {
		if (on && server == null) {
			server = new RegistrationServer();
			int port = server.start(Integer.getInteger("drarevex.port", 0));
			System.setProperty("drarevex.host", "127.0.0.1");
			System.setProperty("drarevex.port", String.valueOf(port));
		} else if (!on && server != null) {
			server.stop();
			server = null;
		}
	}

	/** Starts and plays on until the menu's buttons are on the HUD. */
	public static Play toMenu() throws Exception {
		Play p = start();
		p.until(30, () -> p.screen() instanceof Menu && KiemKhachActivity.camera.getHUD() != null);
		return p;
	}

	/** Game time in slices, with the main looper run after each, as a device would interleave them. */
	public void step(float seconds) {
		for (float left = seconds; left > 0; left -= 0.1f) {
			engine.step(Math.min(0.1f, left));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Steps until cond holds; fails after maxSeconds of game time, but not before a minute of real
	 * time, which scenes loading on their own thread may need on a busy machine.
	 */
	public void until(float maxSeconds, BooleanSupplier cond) throws InterruptedException {
		long realLimit = System.currentTimeMillis() + 60000;
		for (float t = 0; !cond.getAsBoolean(); t += 0.1f) {
			if (t > maxSeconds && System.currentTimeMillis() > realLimit) {
				throw new AssertionError("not reached in " + maxSeconds + " s; screen " + screen());
			}
			step(0.1f);
			Thread.sleep(5);
		}
	}

	/** Whether a screen is still loading on SceneSwitcher's thread. */
	public static boolean loading() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SceneSwitcher")) {
				return true;
			}
		}
		return false;
	}

	public Object screen() {
		return get(kha, "currentScreen");
	}

	public Game game() {
		return (Game) screen();
	}

	/** Down and up at the middle of a shape on the HUD (camera coordinates). */
	public void tap(IEntity e) {
		RectangularShape s = (RectangularShape) e;
		float x = s.getX() + s.getWidth() / 2, y = s.getY() + s.getHeight() / 2;
		touch(x, y, TouchEvent.ACTION_DOWN);
		touch(x, y, TouchEvent.ACTION_UP);
	}

	public boolean touch(float x, float y, int action) {
		boolean taken = engine.onTouchEvent(TouchEvent.obtain(x, y, action));
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	public boolean back() {
		boolean r = kha.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	public static Object get(Object o, String name) {
		try {
			Field f = field(o instanceof Class ? (Class<?>) o : o.getClass(), name);
			return f.get(o instanceof Class ? null : o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Class<?> c, Object o, String name, Object value) throws ReflectiveOperationException {
		field(c, name).set(o, value);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
