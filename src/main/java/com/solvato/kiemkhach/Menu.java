/*
 * Shows the main menu: it loads a tiled map whose object groups place the New Game and Continue
 * buttons, builds those buttons on a HUD, and hides the scene behind a white rectangle that fades
 * away. On the first run only, a Box2D world drives a scripted character that runs in, plays three
 * attacks and a skill, and flies off while the rectangle fades. The HUD is given to the camera
 * only once the fade ends, so the buttons cannot be touched earlier. Either button plays a short
 * effect, then unloads this screen and switches through a WaitLoading scene to a Game. The scene
 * manager calls onLoadResources first, then onLoadScene, and onUnloadResources on leaving.
 */
package com.solvato.kiemkhach;

import android.hardware.SensorManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;

public class Menu implements IScenePattern{

	/**
	 * Static, so every Menu instance shares this one object; it is unloaded in onUnloadResources
	 * and loaded again in onLoadResources.
	 */
	public static Resource resource = new Resource ((byte)1,(byte)4);
	/**
	 * White rectangle covering the camera view at load; fading its alpha to zero reveals the menu,
	 * and the HUD is attached only when that fade completes.
	 */
	private Rectangle foreGround;
	/**
	 * Created only on the first run, so it stays null when the menu is reached again later.
	 */
	private FixedStepPhysicsWorld world;
	/**
	 * Must be loaded by onLoadResources before onLoadScene, because createMenu reads its layers
	 * and object groups.
	 */
	private TMXTiledMap controlMap;
	private KiemKhachActivity kha;
	
	/**
	 * The six character sprites and three effect sprites all sit in the scene at once, and only
	 * the one held in mainSprite is visible.
	 */
	private AnimatedSprite standSprite;
	private AnimatedSprite moveSprite;
	private AnimatedSprite attack1Sprite;
	private AnimatedSprite attack2Sprite;
	private AnimatedSprite attack3Sprite;
	private AnimatedSprite skill1Sprite;
	
	private AnimatedSprite effectAttack1Sprite;
	private AnimatedSprite effectAttack2Sprite;
	private AnimatedSprite effectAttack3Sprite;
	
	/**
	 * Whichever character sprite is currently shown; act swaps it step by step and hides the old
	 * sprite and stops its animation before each swap.
	 */
	private AnimatedSprite mainSprite;
	
	/**
	 * Holds the menu buttons; it stays off the camera until the intro or the fade finishes.
	 */
	private HUD hud;
	
	/**
	 * One dynamic body shared by every character sprite through separate physics connectors, so
	 * swapping the visible sprite keeps the position unbroken.
	 */
	private Body body;
	/**
	 * Set to true by New Game and to false by Continue before loading begins; this class only
	 * writes it.
	 */
	public static boolean newGame = true;
	
	@Override
	public void onLoadResources (BaseGameActivity mBaseGameActivity) {
		// The activity is kept because the click callbacks and returnToMenu run later and need it.
		kha = (KiemKhachActivity)mBaseGameActivity;
		KiemKhachActivity.setState(KiemKhachActivity.viewMenu);
		kha.setCurrentScreen(this);
		/// Load ResourcesS
		TMXLoader mTMXLoader = new TMXLoader (mBaseGameActivity.getAssets (), mBaseGameActivity.getEngine ().getTextureManager (), TextureOptions.BILINEAR, mBaseGameActivity.getVertexBufferObjectManager ());
		// If loading fails the trace is printed and controlMap stays null, so the calls after this
		// block and createMenu would then fail on it.
		try 
		{
			// load map
			controlMap = mTMXLoader.loadFromAsset("480x320.tmx");
		} 
		catch (final TMXLoadException e) 
		{
			e.printStackTrace();
		}
		
		// The menu textures are loaded with the map, which supplies the layout they are drawn
		// against.
		resource.menu.loadResource(controlMap, kha);
		// These two constants are passed to the character loader, presumably as a range of slots;
		// createPhong and the button effects read regions from it.
		resource.characterResource.load(kha, Resource.Character.PHONGATTACK1, Resource.Character.PHONGSTAND);
	}
	
	@Override
	public Scene onLoadScene (BaseGameActivity mBaseGameActivity) {
		// The camera is bounded to exactly one screen, so foreGround placed at centre minus
		// half-size covers the whole view.
		Scene scene = new Scene();
		/// set camera bound
		KiemKhachActivity.camera.setBounds(0, 0, KiemKhachActivity.CAMERA_WIDTH, KiemKhachActivity.CAMERA_HEIGHT);
		/// Load menu
		createMenu();
		/// set bg
		final Sprite backGround = new Sprite (0,0,resource.menu.region[Resource.Menu.BACKGROUND],kha.getVertexBufferObjectManager());
		backGround.setWidth(KiemKhachActivity.CAMERA_WIDTH);
		backGround.setHeight(KiemKhachActivity.CAMERA_HEIGHT);
		scene.setBackground(new SpriteBackground(backGround));
		//// temp foreGround
		foreGround = new Rectangle(KiemKhachActivity.camera.getCenterX()-KiemKhachActivity.CAMERA_WIDTH/2f,KiemKhachActivity.camera.getCenterY()-KiemKhachActivity.CAMERA_HEIGHT/2f,KiemKhachActivity.CAMERA_WIDTH,KiemKhachActivity.CAMERA_HEIGHT,mBaseGameActivity.getVertexBufferObjectManager());
		// Starts fully opaque; both branches below lower its alpha to reveal the scene.
		foreGround.setColor(Color.WHITE);
		scene.attachChild(foreGround);
		
		// Only the first visit plays the physics intro; runFirst is cleared at the end of this
		// method, so later visits take the plain fade.
		if (kha.runFirst==true)
		{
			// 30 fixed steps per second, with positive y gravity because the engine's y axis
			// points down, and sleeping allowed.
			world = new FixedStepPhysicsWorld (30,new Vector2 (0,SensorManager.GRAVITY_EARTH),true);
			scene.registerUpdateHandler(world);
			
			// create bound
			createBound(scene,world);
			// create Phong
			createPhong(scene,world);
			// action
			act();
		}
		else
		{
			// A repeating 0.01 s timer lowers alpha by 0.01 per tick, so the fade takes about 100
			// ticks, roughly one second.
			foreGround.registerUpdateHandler(new TimerHandler (0.01f,true,new ITimerCallback() {
				public void onTimePassed(final TimerHandler pTimerHandler) {
					// Alpha 0.01 gives 0.0 and one more tick gives a negative value, which is when
					// the fade is treated as done.
					float next = (foreGround.getAlpha()-0.01f);
					if (next<0)
					{
						foreGround.setVisible(false);
						foreGround.clearUpdateHandlers();
						// Only now do the buttons appear and take touches; handlers are cleared
						// first so the timer stops firing.
						KiemKhachActivity.camera.setHUD(hud);
					}
					else
					foreGround.setAlpha(next);
				}
			})
			);
		}
		// Cleared for both branches, so any Menu built later skips the intro.
		kha.runFirst = false;
		return scene;
	}
	
	@Override
	public void onUnloadResources (BaseGameActivity mBaseGameActivity) {
		// resource is static and shared, so this frees textures for every Menu instance until the
		// next onLoadResources.
		resource.unload();
		// The camera is shared by all scenes, so the HUD, bounds, chase entity and handlers set by
		// the menu are cleared before the next scene uses it.
		kha.getEngine().getCamera().setHUD(null);
		kha.getEngine().getCamera().reset();
		kha.getEngine().getCamera().clearUpdateHandlers();
		kha.getEngine().getCamera().setChaseEntity(null);
		//// Clean the Recourse!!!!
		Runtime.getRuntime().gc();
	}
	
	@Override
	public void returnToMenu()
	{
		// Unloading and swapping scenes is queued on the update thread so it does not run halfway
		// through a frame.
		kha.getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				//// Dọn bộ nhớ mới trả kết quả về
				onUnloadResources(kha);
				// WaitLoading is loaded and its scene built first; SceneSwitcher then shows it
				// while the new Menu loads.
				WaitLoading wl = new WaitLoading ();
				wl.onLoadResources(kha);
				Menu m = new Menu ();
				Scene s = wl.onLoadScene(kha);
				SceneSwitcher.switchScene(kha, m, s, wl,true);
			}
		});
	}
	
	////////////////////// ***********************************Menu **********************
	private void createMenu ()
	{
		// A new HUD each call; buttons are attached to it but it only reaches the camera after the
		// fade or the intro.
		hud = new HUD();
			
		//// tinh tyle
		KiemKhachActivity.RATIOX = KiemKhachActivity.CAMERA_WIDTH/controlMap.getTMXLayers().get(0).getWidth();
		KiemKhachActivity.RATIOY = KiemKhachActivity.CAMERA_HEIGHT/controlMap.getTMXLayers().get(0).getHeight();
		
		
		/// control
		for (int num=0;num<controlMap.getTMXObjectGroups().size();num++)
		{
			
			TMXObjectGroup objectGroup = controlMap.getTMXObjectGroups().get(num); 
			// Only object groups marked with the menu property are scanned; others in the map are
			// ignored.
			if (objectGroup.getTMXObjectGroupProperties().containsTMXProperty("menu", "1"))
			{
				// So sanh va tao doi tuong dong
				ArrayList <TMXObject> objectList = objectGroup.getTMXObjects();
				for (int i = 0; i<objectList.size();i++)
				{
					
					TMXObject obj = objectList.get(i);
					// Each object may become a New Game or a Continue button; an object with
					// neither property is skipped.
					if (obj.getTMXObjectProperties().containsTMXProperty("newgame", "1"))
					{
						// Effect overlay drawn over the button when clicked; its visibility
						// doubles as a guard against repeated clicks.
						final AnimatedSprite newGameForeGround = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGRANDOMATTACKEFFECT],kha.getVertexBufferObjectManager());
						newGameForeGround.setVisible(false);
						
						// The map object's position is scaled to screen space; the button's size
						// is scaled further down, after the listener is set.
						ButtonSprite newgame = new ButtonSprite (obj.getX()*KiemKhachActivity.RATIOX,obj.getY()*KiemKhachActivity.RATIOY,(ITiledTextureRegion)resource.menu.region[Resource.Menu.NEWGAME],kha.getVertexBufferObjectManager());
						
						newgame.setOnClickListener(new ButtonSprite.OnClickListener() {
							@Override
							public void onClick(ButtonSprite arg0, float arg1,
									float arg2) {
								newGame = true;
								
								// The overlay is never hidden again, so only the first click
								// starts loading and later clicks do nothing.
								if (!newGameForeGround.isVisible()){
									newGameForeGround.setVisible(true);
									KiemKhachActivity.setState(KiemKhachActivity.loading);
									// Plays frames 1 to 5 once at 100 ms each, about half a
									// second, before the screen switches.
									newGameForeGround.animate(new long[]{100,100,100,100,100}, 1, 5, false,new IAnimationListener() {

										@Override
										public void onAnimationStarted(
												AnimatedSprite arg0, int arg1) {
											
										}
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite arg0, int arg1,
												int arg2) {
											
										}
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite arg0, int arg1,
												int arg2) {
											
										}
										@Override
										public void onAnimationFinished(
												AnimatedSprite arg0) {
											// When the activity is not active, a dialog is shown
											// and the engine stopped on the UI thread instead of
											// starting a game.
											if (kha.isActive()) {
												kha.getEngine().runOnUpdateThread(new Runnable() {
												public void run() {
													// Chơi mới thì xóa rồi khởi tạo lại
													SavedGame.getInstance(kha).reset();
													// The saved game is reset before unloading, so the
													// new Game starts from fresh saved data.
													onUnloadResources(kha);
													WaitLoading wl = new WaitLoading ();
													wl.onLoadResources(kha);
													// A new game always starts on the first entry that
													// Resource.Way gives.
													Game game = new Game (Resource.Way.getInstance().getFirst());
													SceneSwitcher.switchScene(kha, game, wl.onLoadScene(kha), wl,true);
												}
												});
											} else {
												kha.runOnUiThread(new Runnable() {
													public void run() {
														kha.showDialog(1);
														kha.getEngine().stop();
													}
												});
											}
										}
									});
									
								}
							}
						});
						newgame.setWidth(newgame.getWidth()*KiemKhachActivity.RATIOX);
						newgame.setHeight(newgame.getHeight()*KiemKhachActivity.RATIOY);
						newGameForeGround.setWidth(newGameForeGround.getWidth()*KiemKhachActivity.RATIOX);
						newGameForeGround.setHeight(newGameForeGround.getHeight()*KiemKhachActivity.RATIOY);
						// Centres the overlay on the button: a button at x 100 with width 80 and
						// an overlay 40 wide gives 100 + 40 - 20 = 120.
						newGameForeGround.setPosition(newgame.getX()+newgame.getWidth()/2-newGameForeGround.getWidth()/2, newgame.getY()+newgame.getHeight()/2-newGameForeGround.getHeight()/2);
						hud.attachChild(newgame);
						hud.attachChild(newGameForeGround);
						// The button is registered as a touch area on the HUD, so clicks reach it
						// only once the HUD is on the camera.
						hud.registerTouchArea(newgame);
					}
					else
						if (obj.getTMXObjectProperties().containsTMXProperty("continue", "1"))
						{
							
							final AnimatedSprite continueForeGround = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGRANDOMATTACKEFFECT],kha.getVertexBufferObjectManager());
							continueForeGround.setVisible(false);
							
							ButtonSprite continueGame = new ButtonSprite (obj.getX()*KiemKhachActivity.RATIOX,obj.getY()*KiemKhachActivity.RATIOY,(ITiledTextureRegion)resource.menu.region[Resource.Menu.CONTINUE],kha.getVertexBufferObjectManager());
							
							continueGame.setOnClickListener(new ButtonSprite.OnClickListener() {
								@Override
								public void onClick(ButtonSprite arg0, float arg1,
										float arg2) {
									// Continue mirrors New Game, but it keeps the saved data and
									// opens the saved map type.
									newGame = false;
									
									if (!continueForeGround.isVisible()){
										continueForeGround.setVisible(true);
										KiemKhachActivity.setState(KiemKhachActivity.loading);
										continueForeGround.animate(new long[]{100,100,100,100,100}, 1, 5, false,new IAnimationListener() {
											@Override
											public void onAnimationFinished(
													AnimatedSprite arg0) {
												SavedGame.getInstance(kha).getString(SavedGame.MAPTYPE);
												// Here the dialog path needs both an inactive
												// activity and the Vietnamese language; otherwise
												// the game loads.
												if (!kha.isActive() && (KiemKhachActivity.language == KiemKhachActivity.VIETNAMESE)){
													kha.runOnUiThread(new Runnable() {
														public void run() {
															kha.showDialog(1);
															kha.getEngine().stop();
														}
													});
												}
												else {
													kha.getEngine().runOnUpdateThread(new Runnable() {
														public void run() {
															onUnloadResources(kha);
															WaitLoading wl = new WaitLoading ();
															wl.onLoadResources(kha);
															// The map to open is read back from the saved game
															// under MAPTYPE.
															Game game = new Game (SavedGame.getInstance(kha).getString(SavedGame.MAPTYPE));
															SceneSwitcher.switchScene(kha, game, wl.onLoadScene(kha), wl,true);
														}
													});
												}
											}
											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite arg0, int arg1,
													int arg2) {
												
											}
											@Override
											public void onAnimationFrameChanged(
													AnimatedSprite arg0, int arg1,
													int arg2) {
												
											}
											@Override
											public void onAnimationStarted(
													AnimatedSprite arg0, int arg1) {
												
											}
										});
										
									}
								}
							});
							continueGame.setWidth(continueGame.getWidth()*KiemKhachActivity.RATIOX);
							continueGame.setHeight(continueGame.getHeight()*KiemKhachActivity.RATIOY);
							continueForeGround.setWidth(continueForeGround.getWidth()*KiemKhachActivity.RATIOX);
							continueForeGround.setHeight(continueForeGround.getHeight()*KiemKhachActivity.RATIOY);
							continueForeGround.setPosition(continueGame.getX()+continueGame.getWidth()/2-continueForeGround.getWidth()/2, continueGame.getY()+continueGame.getHeight()/2-continueForeGround.getHeight()/2);
							hud.attachChild(continueGame);
							hud.attachChild(continueForeGround);
							hud.registerTouchArea(continueGame);
						}
				}
			}
		}
		
	}
	
	/**
	 * Scripted intro: the running sprite moves right, each animation's finish starts the next, and
	 * the chain ends with the character leaving the screen.
	 */
	private void act ()
	{
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		// The stand sprite shown by createPhong is replaced by the running sprite; both follow the
		// same body.
		mainSprite = moveSprite;
		mainSprite.setVisible(true);
		// Sets x velocity to 5 m/s and keeps the current y velocity so gravity still acts.
		body.setLinearVelocity(5,body.getLinearVelocity().y);
		mainSprite.animate(100, true,new IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
					int arg2) {
				
			}
			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1,
					int arg2) {
				// Checked on every running frame; it fires once the sprite's left edge is within
				// one sprite width of the screen centre, and stopAnimation below ends these frame
				// events.
				if ((mainSprite.getX()>=KiemKhachActivity.camera.getCenterX()-mainSprite.getWidth()))
				{
					body.setLinearVelocity(0,body.getLinearVelocity().y);
					effectAttack1Sprite.setVisible(true);
					// The effect is offset by a fifth of the attack sprite's width ahead of the
					// character.
					effectAttack1Sprite.setPosition(mainSprite.getX()+attack1Sprite.getWidth()/5, mainSprite.getY());
					effectAttack1Sprite.setFlippedHorizontal(false);
					effectAttack1Sprite.animate(110, false,new IAnimationListener() {
						@Override
						public void onAnimationStarted(AnimatedSprite arg0,
								int arg1) {
							
						}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0,
								int arg1, int arg2) {
							
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0,
								int arg1, int arg2) {
							
						}
						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {
							effectAttack1Sprite.setVisible(false);
						}
					});
					// Stopping the running animation here ends further frame-change calls, so this
					// block does not fire again.
					mainSprite.setVisible(false);
					mainSprite.stopAnimation();
					mainSprite = attack1Sprite;
					mainSprite.setVisible(true);
					// Each attack plays once at 100 ms per frame, and its finish callback starts
					// the next step.
					mainSprite.animate(100,false,new IAnimationListener() {
						@Override
						public void onAnimationStarted(AnimatedSprite arg0,
								int arg1) {
							
						}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0,
								int arg1, int arg2) {
							
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0,
								int arg1, int arg2) {
							
						}
						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {
							// Each attack's effect is placed at the character and hides itself
							// when its own animation ends.
							effectAttack2Sprite.setVisible(true);
							effectAttack2Sprite.setPosition(mainSprite.getX()+mainSprite.getWidth()/5, mainSprite.getY());
							effectAttack2Sprite.setFlippedHorizontal(false);
							effectAttack2Sprite.animate(110, false,new IAnimationListener() {
								@Override
								public void onAnimationStarted(AnimatedSprite arg0,
										int arg1) {
									
								}
								@Override
								public void onAnimationLoopFinished(AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}
								@Override
								public void onAnimationFrameChanged(AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}
								@Override
								public void onAnimationFinished(AnimatedSprite arg0) {
									effectAttack2Sprite.setVisible(false);
								}
							});
							mainSprite.setVisible(false);
							mainSprite.stopAnimation();
							mainSprite = attack2Sprite;
							mainSprite.setVisible(true);
							mainSprite.animate(100,false,new IAnimationListener() {
								@Override
								public void onAnimationStarted(AnimatedSprite arg0,
										int arg1) {
									
								}
								@Override
								public void onAnimationLoopFinished(AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}
								@Override
								public void onAnimationFrameChanged(AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}
								@Override
								public void onAnimationFinished(AnimatedSprite arg0) {
									effectAttack3Sprite.setVisible(true);
									// The third effect sits further ahead, half a sprite width in
									// front rather than a fifth.
									effectAttack3Sprite.setPosition(mainSprite.getX()+mainSprite.getWidth()/2, mainSprite.getY());
									effectAttack3Sprite.setFlippedHorizontal(false);
									effectAttack3Sprite.animate(110, false,new IAnimationListener() {
										@Override
										public void onAnimationStarted(AnimatedSprite arg0,
												int arg1) {
											
										}
										@Override
										public void onAnimationLoopFinished(AnimatedSprite arg0,
												int arg1, int arg2) {
											
										}
										@Override
										public void onAnimationFrameChanged(AnimatedSprite arg0,
												int arg1, int arg2) {
											
										}
										@Override
										public void onAnimationFinished(AnimatedSprite arg0) {
											effectAttack3Sprite.setVisible(false);
										}
									});
									mainSprite.setVisible(false);
									mainSprite.stopAnimation();
									mainSprite = attack3Sprite;
									mainSprite.setVisible(true);
									mainSprite.animate(100,false,new IAnimationListener() {
										@Override
										public void onAnimationStarted(AnimatedSprite arg0,
												int arg1) {
											
										}
										@Override
										public void onAnimationLoopFinished(AnimatedSprite arg0,
												int arg1, int arg2) {
											
										}
										@Override
										public void onAnimationFrameChanged(AnimatedSprite arg0,
												int arg1, int arg2) {
											
										}
										@Override
										public void onAnimationFinished(AnimatedSprite arg0) {
											mainSprite.setVisible(false);
											mainSprite.stopAnimation();
											mainSprite = skill1Sprite;
											mainSprite.setVisible(true);
											// Plays frames 0 and 1 once, for 100 ms and then 50
											// ms, before the flight starts.
											mainSprite.animate(new long[]{100,50}, 0, 1, false, new IAnimationListener()
												{
												@Override
												public void onAnimationFinished(
														AnimatedSprite arg0) {
													// Holds the skill sprite on frame 2 during the
													// flight.
													mainSprite.stopAnimation(2);
													// nó bay thẳng ý mà
													body.setLinearVelocity(30,body.getLinearVelocity().y);
													// Every 0.01 s the white cover loses 0.01 alpha,
													// clamped at 0, while the character flies right at
													// 30 m/s.
													mainSprite.registerUpdateHandler(new TimerHandler(0.01f,true,new ITimerCallback() 
													{
														public void onTimePassed(final TimerHandler pTimerHandler) {
															// Unlike the plain fade, alpha is clamped at zero
															// because the end here depends on position, not on
															// the fade.
															float next = foreGround.getAlpha()-0.01f;
															if (next<0)
																next = 0;
															foreGround.setAlpha(next);
															// Finishes once the sprite's left edge passes the
															// right screen edge, even if the fade has not
															// reached zero.
															if (mainSprite.getX()>KiemKhachActivity.CAMERA_WIDTH)
															{
																foreGround.setVisible(false);
																mainSprite.clearUpdateHandlers();
																mainSprite.setVisible(false);
																mainSprite.stopAnimation();
																// The body is deactivated so it stops simulating
																// once off screen; the world stays registered.
																body.setActive(false);
																// The menu buttons appear only now, at the end of
																// the intro.
																KiemKhachActivity.camera.setHUD(hud);
															}
														}
														})
													);
												}
												@Override
												public void onAnimationStarted(
														AnimatedSprite arg0, int arg1) {
												}
												@Override
												public void onAnimationLoopFinished(
														AnimatedSprite arg0, int arg1, int arg2) {
												}
												@Override
												public void onAnimationFrameChanged(
														AnimatedSprite arg0, int arg1, int arg2) {	
												}
											});
										}
									});
								}
							});
						}
					});
				}
			}
			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				
			}
		});
	}
	
	////////////////////// ***********************************Physics **********************
	private void createBound (Scene scene, FixedStepPhysicsWorld physicsWorld)
	{
		// Invisible floor from x -20 to CAMERA_WIDTH + 20, its top at CAMERA_HEIGHT/2 plus half
		// the stand sprite's height, which is where that sprite's bottom starts.
		Rectangle bound = new Rectangle (-20,KiemKhachActivity.CAMERA_HEIGHT/2f+resource.characterResource.region[Resource.Character.PHONGSTAND].getHeight()/2,KiemKhachActivity.CAMERA_WIDTH+40,KiemKhachActivity.CAMERA_HEIGHT/2f,kha.getVertexBufferObjectManager());
		bound.setVisible(false);
		scene.attachChild(bound);
		// Density, elasticity and friction are all zero, so the floor does not slow the velocities
		// that act sets.
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		// A static body is built from the rectangle's position and size; the rectangle itself is
		// only a shape to measure.
		PhysicsFactory.createBoxBody(physicsWorld,bound,BodyDef.BodyType.StaticBody,fixtureDef);
	}
	
	private void createPhong (Scene scene, FixedStepPhysicsWorld physicsWorld)
	{
		// Only the stand and running sprites are placed at mid-screen; the rest start at 0,0 and
		// take the body's position through their connectors.
		standSprite = new AnimatedSprite (0,KiemKhachActivity.CAMERA_HEIGHT/2f-resource.characterResource.region[Resource.Character.PHONGSTAND].getHeight()/2,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGSTAND],kha.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite (0,KiemKhachActivity.CAMERA_HEIGHT/2f-resource.characterResource.region[Resource.Character.PHONGSTAND].getHeight()/2,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGMOVE],kha.getVertexBufferObjectManager());
		attack1Sprite = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACK1],kha.getVertexBufferObjectManager());
		attack2Sprite = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACK2],kha.getVertexBufferObjectManager());
		attack3Sprite = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACK3],kha.getVertexBufferObjectManager());
		skill1Sprite = new AnimatedSprite (0,0,(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGSKILL1],kha.getVertexBufferObjectManager());
		
		// The effect sprites are not connected to the body; act places them each time they are
		// shown.
		effectAttack1Sprite = new AnimatedSprite (attack1Sprite.getX(),attack1Sprite.getY(),(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACKEFFECT1],kha.getVertexBufferObjectManager());
		effectAttack2Sprite = new AnimatedSprite (attack2Sprite.getX(),attack2Sprite.getY(),(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACKEFFECT2],kha.getVertexBufferObjectManager());
		effectAttack3Sprite = new AnimatedSprite (attack3Sprite.getX(),attack3Sprite.getY(),(ITiledTextureRegion)resource.characterResource.region[Resource.Character.PHONGATTACKEFFECT3],kha.getVertexBufferObjectManager());

		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attack1Sprite.setVisible(false);
		attack2Sprite.setVisible(false);
		attack3Sprite.setVisible(false);
		skill1Sprite.setVisible(false);
		
		effectAttack1Sprite.setVisible(false);
		effectAttack2Sprite.setVisible(false);
		effectAttack3Sprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attack1Sprite);
		scene.attachChild(attack2Sprite);
		scene.attachChild(attack3Sprite);
		scene.attachChild(skill1Sprite);
		
		scene.attachChild(effectAttack1Sprite);
		scene.attachChild(effectAttack2Sprite);	
		scene.attachChild(effectAttack3Sprite);
		
		// The body is built from the stand sprite's size and position, so every other sprite moves
		// to match it.
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		
		// Pixels are turned into meters with the default ratio of 32; a 96-pixel sprite gives a
		// half-width of 1.5 m.
		float halfWidth = mainSprite.getWidthScaled()*0.5f/PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;
		float halfHeight = mainSprite.getHeightScaled()*0.5f/PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(0,0, 0);
		
		// The box spans from a sixth of the sprite height above its centre down to its bottom, so
		// only the lower two-thirds collide; with a half-height of 1.5 m, y runs from -0.5 to 1.5.
		body = PhysicsFactory.createPolygonBody(physicsWorld, mainSprite, new Vector2[] 
				{
				new Vector2 (-halfWidth,halfHeight), 
				new Vector2 (-halfWidth,-halfHeight/3),
				new Vector2 (halfWidth,-halfHeight/3),
				new Vector2 (halfWidth,halfHeight)
				}
				, BodyDef.BodyType.DynamicBody, fixtureDef);
		// Each connector copies the body's position to one sprite and leaves rotation alone; this
		// one also updates the camera's chase entity after each sync.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (standSprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
				kha.getEngine().getCamera().updateChaseEntity();
			};
		});
		// The other five connectors only sync position, so every sprite stays on the body whether
		// or not it is visible.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (moveSprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			};
		});
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (attack1Sprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			};
		});
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (attack2Sprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			};
		});
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (attack3Sprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			};
		});
		physicsWorld.registerPhysicsConnector(new PhysicsConnector (skill1Sprite,body,true,false){
			public void onUpdate(final float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			};
		});
	}
}
