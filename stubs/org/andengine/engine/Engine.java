// Stand-in for AndEngine GLES2's Engine: an update thread ticking the queued runnables, the scene and the camera (with its HUD) about 60 times a second while started; also steppable and touchable by a host.
package org.andengine.engine;

import java.util.ArrayList;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
    /**
     * With the system property andengine.updateThread=false no update thread is started: the host (a test)
     * advances the engine itself with step(seconds).
     */
    public static boolean sUpdateThread = !"false".equals(System.getProperty("andengine.updateThread"));
    public static final float STEP_SECONDS = 1 / 60f;

    private final EngineOptions mEngineOptions;
    private final Camera mCamera;
    private Scene mScene;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    private volatile boolean mRunning;
    private Thread mUpdateThread;

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
        mCamera = pEngineOptions.getCamera();
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public synchronized Scene getScene() {
        return mScene;
    }

    public synchronized void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Starts ticking (and the update thread, once, unless sUpdateThread is off). */
    public synchronized void start() {
        mRunning = true;
        if (sUpdateThread && mUpdateThread == null) {
            mUpdateThread = new Thread(new Runnable() {
                public void run() {
                    long last = System.nanoTime();
                    while (!Thread.currentThread().isInterrupted()) {
                        final long now = System.nanoTime();
                        synchronized (Engine.this) {
                            if (mRunning) {
                                onUpdate((now - last) / 1000000000f);
                            }
                        }
                        last = now;
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "UpdateThread");
            mUpdateThread.setDaemon(true);
            mUpdateThread.start();
        }
    }

    /** Stops ticking; touches are dropped until start(). */
    public synchronized void stop() {
        mRunning = false;
    }

    /** Ends the update thread for good. */
    public synchronized void onDestroy() {
        mRunning = false;
        if (mUpdateThread != null) {
            mUpdateThread.interrupt();
        }
    }

    /** Runs pRunnable at the start of the next update, on the thread that updates. */
    public void runOnUpdateThread(final Runnable pRunnable) {
        synchronized (mUpdateThreadRunnables) {
            mUpdateThreadRunnables.add(pRunnable);
        }
    }

    /** One tick of pSecondsElapsed, whether started or not: queued runnables, then the scene, then the camera (HUD and chase). */
    public synchronized void onUpdate(final float pSecondsElapsed) {
        final Runnable[] runnables;
        synchronized (mUpdateThreadRunnables) {
            runnables = mUpdateThreadRunnables.toArray(new Runnable[0]);
            mUpdateThreadRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            runnable.run();
        }
        if (mScene != null) {
            mScene.onUpdate(pSecondsElapsed);
        }
        mCamera.onUpdate(pSecondsElapsed);
    }

    /** Advances pSeconds in ticks of STEP_SECONDS (the last one shorter), as the update thread would: only while started. */
    public synchronized void step(final float pSeconds) {
        for (float left = pSeconds; left > 1e-6f && mRunning; left -= STEP_SECONDS) {
            onUpdate(Math.min(STEP_SECONDS, left));
        }
    }

    /**
     * A touch at camera coordinates (0, 0 is the top left of the view, the camera's width and height its bottom
     * right), while started: the HUD gets it first; if no part of it takes it, the scene gets it at scene coordinates.
     */
    public synchronized boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
        if (!mRunning) {
            return false;
        }
        final HUD hud = mCamera.getHUD();
        if (hud != null && hud.onSceneTouchEvent(pSurfaceTouchEvent)) {
            return true;
        }
        return mScene != null && mScene.onSceneTouchEvent(pSurfaceTouchEvent.at(pSurfaceTouchEvent.getX() + mCamera.getXMin(), pSurfaceTouchEvent.getY() + mCamera.getYMin()));
    }
}
