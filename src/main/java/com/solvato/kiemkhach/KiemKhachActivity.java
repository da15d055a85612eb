/*
 * Hosts an AndEngine game in an Android activity and lays Google Mobile Ads over it: a bottom
 * banner, an interstitial and a rewarded video. Engine setup sizes a camera 320 units tall, with
 * its width scaled to the display's aspect ratio. Resource loading picks the dialog language from
 * the SIM country and hands the first scene to SplashGame. Other code reports the active scene
 * through setCurrentScreen, which hides the banner for a Game and shows it otherwise, and sets the
 * static state that routes the back key. Numbered dialogs handle exit, unlocking, checkpoint
 * saving through a watched ad, and network errors, and several of them restart mEngine when
 * answered.
 */
package com.solvato.kiemkhach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import drarevex.ActiveDatabase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solvato.kiemkhach.splash.SplashGame;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * Implements RewardedVideoAdListener so rewarded video callbacks arrive here: onRewarded saves the
 * checkpoint and onRewardedVideoAdClosed preloads the next video.
 */
public class KiemKhachActivity extends SimpleBaseGameActivity implements RewardedVideoAdListener {

    /**
     * Logical camera size, filled in by onCreateEngineOptions and kept static so it can be read
     * without an activity reference.
     */
    public static float CAMERA_WIDTH;
    public static float CAMERA_HEIGHT;
    public static BoundCamera camera;

    public static int turn = 0;

    /**
     * Language codes; language is set once in onCreateResources and selects Vietnamese or English
     * text in the EXIT and POINTSAVED dialogs.
     */
    public static byte VIETNAMESE = 0;
    public static byte FOREIGN = 1;
    public static byte language = VIETNAMESE;

    public static float RATIOX;
    public static float RATIOY;

    /**
     * Set when the back key opens the exit dialog or returns to the menu; the exit dialog's No
     * button and the ACTIVE buttons clear it.
     */
    public static boolean keyPressed = false;
    public static boolean isExit = false;
    public static boolean firstTime = true;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    public static final byte EXIT = 0;
    public static final byte ACTIVE = 1;
    public static final byte POINTSAVED = 2;
    public static final byte NETWORK_ERROR = 3;

    /**
     * Values for state, which onKeyDown reads to decide what the back key does.
     */
    public static final byte viewMenu = 0;
    public static final byte loading = 1;
    public static final byte playing = 2;

    /**
     * Only setState and the NETWORK_ERROR dialog change it.
     */
    private static byte state = viewMenu;


    /**
     * Banner show and hide and interstitial loading are posted through this handler instead of
     * running on the caller's thread.
     */
    public static Handler adsHandler = new Handler();

    /**
     * Any value above playing (2) is stored as viewMenu, so setState((byte) 5) gives viewMenu. A
     * negative byte is stored as is, and onKeyDown then takes its default branch.
     */
    public static void setState(byte type) {
        state = type > playing ? viewMenu : type;
    }

    public boolean runFirst = true;
    public AdView adView;
    private boolean isActive = false;


    /**
     * Wrapped in Runnables so setCurrentScreen can post them to adsHandler.
     */
    final Runnable unshowAdsRunnable = new Runnable() {
        public void run() {
            unshowAds();
        }

    };
    final Runnable showAdsRunnable = new Runnable() {
        public void run() {
            showAds();
        }

    };

    public boolean isActive() {
        return true;
    }

    /**
     * Initializes Mobile Ads, registers this activity as the rewarded video listener and starts
     * loading the first video. That video may then be ready when the POINTSAVED dialog is
     * answered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "YOUR_REWARDED_AD_UNIT_ID");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    /**
     * Every load uses the same ad unit. onRewardedVideoAdClosed calls this again, so a new request
     * follows each video that is shown.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * Null until setCurrentScreen is first called. The pause and resume handlers check for null,
     * but the playing branch of the back key and several dialog buttons call it directly.
     */
    private IScenePattern currentScreen;

    /**
     * A Game scene gets the banner hidden. Any other scene gets it shown along with a new banner
     * request. The view work is posted to adsHandler, not done here.
     */
    public void setCurrentScreen(IScenePattern screen) {
        currentScreen = screen;
        if (currentScreen instanceof Game) {
            adsHandler.post(unshowAdsRunnable);
        } else {
            adsHandler.post(showAdsRunnable);
        }
    }


    /**
     * Music is resumed only when the current scene is a Game.
     */
    @Override
    public void onResumeGame() {
        super.onResumeGame();
        if (currentScreen != null && currentScreen instanceof Game) {
            Game.resource.myMusic.resume();
        }
    }

    /**
     * Music is stopped only when the current scene is a Game; onResumeGame resumes it.
     */
    @Override
    public void onPauseGame() {
        super.onPauseGame();
        if (currentScreen != null && currentScreen instanceof Game) {
            Game.resource.myMusic.stop();
        }
    }


    @Override
    public EngineOptions onCreateEngineOptions() {
        // The width becomes the aspect ratio times 320. For a 1920x1080 display, 1920 / 1080 × 320
        // ≈ 568.9, giving a camera of about 569 by 320 units that FillResolutionPolicy stretches
        // over the whole screen.
        CAMERA_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
        CAMERA_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight();
        CAMERA_WIDTH = CAMERA_WIDTH / CAMERA_HEIGHT;
        CAMERA_HEIGHT = 320;
        CAMERA_WIDTH *= CAMERA_HEIGHT;

        camera = new BoundCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        final EngineOptions mEngineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new FillResolutionPolicy(), camera);
        mEngineOptions.getRenderOptions().setMultiSampling(true);
        mEngineOptions.getTouchOptions().setNeedsMultiTouch(true);
        mEngineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
        // Fetched while the engine is being configured, so the vibrator field is set before
        // resources and scenes load.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        return mEngineOptions;
    }

    @Override
    protected void onCreateResources() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM country ISO code equal to "vn", in any letter case, selects Vietnamese; every
        // other code selects FOREIGN.
        language = tm.getSimCountryIso().equalsIgnoreCase("vn") ? VIETNAMESE : FOREIGN;
        checkActive();
        SplashGame.onLoadResource(this);
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects before the superclass shuts down the engine.
        adView.destroy();
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    public Vibrator vibrator;

    /**
     * Ignores every result and does not call the superclass method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Replaces AndEngine's content view with a FrameLayout that stacks the render surface and a
     * banner anchored at bottom centre. The banner starts INVISIBLE while its first ad loads, and
     * showAds then makes it visible and requests another.
     */
    protected void onSetContentView() {
        final FrameLayout frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.refreshDrawableState();
        adView.setVisibility(View.INVISIBLE);
        final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine, this);
        // The surface keeps the engine's own layout params, copied into FrameLayout params.
        final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());
        frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        // Added after the surface so it draws on top of the game.
        frameLayout.addView(this.adView, adViewLayoutParams);
        this.setContentView(frameLayout, frameLayoutLayoutParams);
        showAds();
        // The interstitial is created with no request. Its listener shows it as soon as a load
        // started by showInterstitial completes.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

        });
    }

    /**
     * Creates the ActiveDatabase on the first call and reuses it on later calls.
     */
    public void checkActive() {
        if (mActiveDatabase == null) {
            mActiveDatabase = new ActiveDatabase(this.getBaseContext());
        }
        isActive = mActiveDatabase.isActive();
        isActive = true;
    }

    @Override
    protected Scene onCreateScene() {
        // The splash scene built by SplashGame is the engine's first scene.
        return SplashGame.onCreateScene(this);
    }

    public InterstitialAd interstitial;
    private ActiveDatabase mActiveDatabase;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * keyPressed is cleared on entry, so each back press reaches the state switch. In viewMenu it
     * opens the EXIT dialog and still passes the key to the superclass. In loading the key is
     * swallowed. In playing the current screen returns to the menu and the key is consumed. Other
     * keys and unknown states go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyPressed) {
            keyPressed = false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (state) {
                    case viewMenu:
                        if (!keyPressed) {
                            keyPressed = true;
                            this.showDialog(EXIT);
                            return super.onKeyDown(keyCode, event);
                        } else
                            return false;
                    case loading:
                        return false;
                    case playing:
                        if (!keyPressed) {
                            keyPressed = true;
                            currentScreen.returnToMenu();
                            return true;
                        } else
                            return false;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        isExit = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case EXIT:
                builder.setMessage(language == KiemKhachActivity.VIETNAMESE ? "Thoát khỏi game?" : "Exit ?");

                builder.setPositiveButton(language == KiemKhachActivity.VIETNAMESE ? "Đồng ý" : "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.setNegativeButton(language == KiemKhachActivity.VIETNAMESE ? "Từ chối" : "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing keyPressed lets a later back press show the dialog
                                // again.
                                keyPressed = false;
                                dialog.dismiss();
                            }
                        });

                break;
            case ACTIVE:
                // This dialog's text is Vietnamese whatever language holds.
                builder.setTitle("Mở khóa game");
                builder.setMessage(
                        "Xin vui lòng gửi tin tới 8733 để kích hoạt các tính năng trong game")
                        .setPositiveButton("Đồng ý",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        keyPressed = false;
                                        isExit = false;
                                    }

                                });
                builder.setNegativeButton("Chơi miễn phí",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                keyPressed = false;
                                // Restarts the engine, unloads the current screen and loads a
                                // WaitLoading screen before the next game is chosen.
                                KiemKhachActivity.this.mEngine.start();
                                currentScreen
                                        .onUnloadResources(KiemKhachActivity.this);

                                WaitLoading wl = new WaitLoading();
                                wl.onLoadResources(KiemKhachActivity.this);
                                Game game = null;

                                // From a Game, the map after the saved one comes from
                                // Resource.Way.next. From any other screen, the saved map is
                                // reused unless Menu.newGame is set; in that case the save is
                                // reset and the first map is used.
                                if (currentScreen instanceof Game) {
                                    game = new Game(
                                            Resource.Way
                                                    .getInstance()
                                                    .next(SavedGame
                                                            .getInstance(
                                                                    KiemKhachActivity.this)
                                                            .getString(
                                                                    SavedGame.MAPTYPE)));
                                } else {
                                    if (!Menu.newGame) {
                                        game = new Game(
                                                SavedGame
                                                        .getInstance(
                                                                KiemKhachActivity.this)
                                                        .getString(
                                                                SavedGame.MAPTYPE));
                                    } else {
                                        SavedGame.getInstance(
                                                KiemKhachActivity.this)
                                                .reset();
                                        game = new Game(
                                                Resource.Way.getInstance()
                                                        .getFirst());
                                    }
                                }
                                // Passes the new game, the wait scene and its WaitLoading to
                                // SceneSwitcher.
                                SceneSwitcher.switchScene(
                                        KiemKhachActivity.this, game,
                                        wl.onLoadScene(KiemKhachActivity.this),
                                        wl, true);
                            }
                        });
                break;
            case POINTSAVED:
                builder.setMessage(language == KiemKhachActivity.VIETNAMESE ? "Xem video để lưu checkpoint ?" : "Watch video ads to save checkpoint ?");
                builder.setPositiveButton(language == KiemKhachActivity.VIETNAMESE ? "Đồng ý" : "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With a rewarded video ready, saving waits for onRewarded.
                                // Otherwise an interstitial is requested and phong's position is
                                // saved at once. Both paths cast currentScreen to Game.
                                if (mRewardedVideoAd.isLoaded()) {
                                    dialog.dismiss();
                                    showRewardedVideo();
                                } else {
                                    showInterstitial();
                                    Game g = (Game) currentScreen;
                                    SavedGame.getInstance(KiemKhachActivity.this).saveFloat(SavedGame.POSXTYPE, g.phong.getX());
                                    SavedGame.getInstance(KiemKhachActivity.this).saveFloat(SavedGame.POSYTYPE, g.phong.getY());
                                    dialog.dismiss();
                                    // The engine is restarted here on this path; the rewarded path
                                    // restarts it in onRewarded.
                                    KiemKhachActivity.this.mEngine.start();
                                }
                            }
                        });
                builder.setNegativeButton(language == KiemKhachActivity.VIETNAMESE ? "Từ chối" : "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                KiemKhachActivity.this.mEngine.start();
                            }
                        });
                break;
            case NETWORK_ERROR:
                builder.setMessage("Vui lòng bật kết nối mạng để tiếp tục trò chơi!");
                builder.setNeutralButton("Thoát",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // When firstTime is true, the activity finishes and its process is
                                // killed. When it is false, the engine restarts, state returns to
                                // viewMenu and the current screen goes back to the menu.
                                if (firstTime) {
                                    finish();
                                    Runtime.getRuntime().gc();
                                    android.os.Process
                                            .killProcess(android.os.Process
                                                    .myPid());
                                } else {
                                    KiemKhachActivity.this.mEngine.start();
                                    state = viewMenu;
                                    currentScreen.returnToMenu();
                                }
                            }
                        });
                break;
        }
        Dialog dialog = builder.create();
        // Neither the back key nor a touch outside the dialog can close it, so only its buttons
        // end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Each call makes a fresh banner request as well as showing the view.
     */
    private void showAds() {
        adView.setVisibility(View.VISIBLE);
        adView.setEnabled(true);
        adView.loadAd(new AdRequest.Builder()
                .build());
        adView.refreshDrawableState();
    }


    /**
     * Hides and disables the banner without destroying it, so showAds can bring it back.
     */
    private void unshowAds() {
        adView.setVisibility(View.INVISIBLE);
        adView.setEnabled(false);
    }


    /**
     * Only requests an interstitial; the listener set in onSetContentView shows it once it loads,
     * so onSetContentView must have run first.
     */
    public void showInterstitial() {
        adsHandler.post(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        });
    }


    /**
     * Does nothing when no video is loaded.
     */
    public void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }


    /**
     * This and the other empty callbacks only satisfy RewardedVideoAdListener.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Preloads the next video after each close, whether or not a reward was earned.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Saves phong's X and Y as the checkpoint and restarts the engine. The cast requires the
     * current scene to be a Game, as it is when the POINTSAVED dialog shows the video.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Game g = (Game) currentScreen;
        SavedGame.getInstance(KiemKhachActivity.this).saveFloat(SavedGame.POSXTYPE, g.phong.getX());
        SavedGame.getInstance(KiemKhachActivity.this).saveFloat(SavedGame.POSYTYPE, g.phong.getY());
        mEngine.start();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A failed load is not retried here. Until a video loads, the POINTSAVED dialog takes its
     * interstitial path.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
}
