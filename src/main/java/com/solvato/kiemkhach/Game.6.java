package com.solvato.kiemkhach;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;

public class Game implements IScenePattern {

	public static short PhongBit = 0b10;
	public static short nenBit = 0b100;

	public Phong phong;

	public static Resource resource = new Resource((byte) 1, (byte) 6,
			(byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);

	public byte view = 0;

	public int status = 0;

	public boolean enemyAct = true;

	public HUD hud;

	private PhysicsWorld world;

	private Vector<com.solvato.kiemkhach.character.Character> totalCharacter;

	private TMXTiledMap gameMap;

	public AnimatedSprite[] menuButton = new AnimatedSprite[5];

	public Text[] menuText = new Text[5];

	public MiniMap miniMap;

	static boolean hasView = false;

	static boolean hasCollectedSoul = false;

	public Rectangle PhongMoveEffectSpriteBackGround;
	public AnimatedSprite PhongMoveEffectSprite;
	private Sprite background;

	public int currentStageIndex;

	public Vector<float[]> mapStages = new Vector<float[]>();

	public String currentMap;

	public MyDialog infoDialog;
	
	public Snow snow;
	
	public Ability ability;

	public KiemKhachActivity kha;

	/**
	 * Group names match case-insensitively and groups with any other name add nothing; all walls
	 * share a fixture with zero density, elasticity and friction.
	 */
	private void createBound(Scene scene) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			ArrayList<TMXObject> objects;
			if (tog.getName().equalsIgnoreCase("bound")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene);
				}
			} else if (tog.getName().equalsIgnoreCase("oplique")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createOpliqueLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene, true);
				}
			} else if (tog.getName().equalsIgnoreCase("oplique2")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createOpliqueLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene, false);
				}
			} else if (tog.getName().equalsIgnoreCase("dead")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					final Rectangle r = new Rectangle(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(),
							kha.getVertexBufferObjectManager());
					// Dead zones send DEAD for all four directions, so touching them from any side
					// has the same effect.
					PhysicsFactory.createBoxBody(world, r, BodyDef.BodyType.StaticBody,
							wallFixtureDef)
							.setUserData(
									new UserData(null).setStaticSignal(
											Signal.DEAD, Signal.DEAD,
											Signal.DEAD, Signal.DEAD));
					r.setVisible(false);
					scene.attachChild(r);
				}
			}
		}
	}

	private void createOpliqueLine(int x, int y, int width, int height,
			Scene scene, boolean type) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		// Platform category bits let the contact listener spot these bodies as pass-through
		// platforms; their rectangle is never attached to the scene.
		wallFixtureDef.filter.categoryBits = nenBit;

		final Rectangle r = new Rectangle(x, y, width, height,
				kha.getVertexBufferObjectManager());
		// Pixels become Box2D metres at 32 per metre; a 192-pixel-wide object gives halfWidth 3
		// and inner vertices at 2.5.
		final float halfWidth = r.getWidth() * 0.5f / 32;
		final float halfHeight = r.getHeight() * 0.5f / 32;
		// slanted platform: four-vertex polygon leaning one way or the other
		PhysicsFactory
				.createPolygonBody(
						world,
						r,
						type ? new Vector2[] {
								new Vector2(-halfWidth, -halfHeight),
								new Vector2(-halfWidth * 5 / 6, -halfHeight),
								new Vector2(halfWidth, halfHeight),
								new Vector2(halfWidth * 5 / 6, halfHeight) }
								: new Vector2[] {
										new Vector2(halfWidth * 5 / 6,
												-halfHeight),
										new Vector2(halfWidth, -halfHeight),
										new Vector2(-halfWidth * 5 / 6,
												halfHeight),
										new Vector2(-halfWidth, halfHeight) },
						BodyDef.BodyType.StaticBody, wallFixtureDef).setUserData(
						new UserData(null).setStaticSignal(Signal.STANDABLE,
								Signal.DONOTHING, Signal.DONOTHING,
								Signal.DONOTHING));
	}

	private void createLine(float x, float y, float width, float height,
			Scene scene) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		final Rectangle r = new Rectangle(x, y, width, height,
				kha.getVertexBufferObjectManager());
		PhysicsFactory
				.createBoxBody(world, r, BodyDef.BodyType.StaticBody, wallFixtureDef)
				.setUserData(
						new UserData(null).setStaticSignal(Signal.STANDABLE,
								Signal.DONOTHING, Signal.DONOTHING,
								Signal.DONOTHING));
		r.setVisible(false);
		scene.attachChild(r);
	}

	private void update(Scene scene) {
		this.world.setContactListener(new ContactListener() {
			UserData ud1;
			UserData ud2;
			float type;
			boolean hasCollideNen = false;

			@Override
			public void preSolve(Contact contact, Manifold manifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}

			@Override
			public void endContact(Contact contact) {
				// Any contact ending while the last begun contact involved Phong reactivates and
				// forgets the tracked platform, so a platform deactivated for dropping through
				// turns solid again.
				if ((ud1.category == PhongBit || ud2.category == PhongBit)
						&& phong.nenBody != null) {
					if (!phong.nenBody.isActive()) {
						phong.nenBody.setActive(true);
					}
					phong.nenBody = null;
				}
			}

			@Override
			public void beginContact(Contact contact) {
				// Every body that can touch another must carry a UserData, or the category reads
				// below throw.
				ud1 = (UserData) contact.getFixtureA().getBody().getUserData();
				ud2 = (UserData) contact.getFixtureB().getBody().getUserData();
				type = contact.getWorldManifold().getNormal().y;
				// Box2D's world normal points from fixture A to B, so a negative y here means B
				// lies above A and B is standing on A.
				if (type < 0) {
					if (ud2.category == PhongBit) {
						if (ud1.category == nenBit) {
							// The jump-down hint shows once per listener, which is once per Game,
							// since update is called only from scene setup.
							if(!hasCollideNen){
								hasCollideNen = true;
								infoDialog.show("Down + Attack to \njump down", 2);
							}
							if (phong.nenBody != null) {
								phong.nenBody.setActive(true);
								phong.nenBody = null;
							}
							// Only one platform is tracked at a time; the previous one is
							// reactivated before the new one replaces it.
							phong.nenBody = contact.getFixtureA().getBody();
						} else if (phong.nenBody != null) {
							phong.nenBody.setActive(true);
							phong.nenBody = null;
						}
					}
					ud1.receiveSignal(ud2.postDown());
					ud2.receiveSignal(ud1.postUp());
				} else if (type > 0) {
					if (ud1.category == PhongBit) {
						if (ud2.category == nenBit) {
							if(!hasCollideNen){
								hasCollideNen = true;
								infoDialog.show("Down + Attack to \njump down", 2);
							}
							if (phong.nenBody != null) {
								phong.nenBody.setActive(true);
								phong.nenBody = null;
							}
							phong.nenBody = contact.getFixtureB().getBody();
						} else if (phong.nenBody != null) {
							phong.nenBody.setActive(true);
							phong.nenBody = null;
						}
					}
					ud1.receiveSignal(ud2.postUp());
					ud2.receiveSignal(ud1.postDown());
				} else {
					type = contact.getWorldManifold().getNormal().x;
					if (type > 0) {
						ud1.receiveSignal(ud2.postLeft());
						ud2.receiveSignal(ud1.postRight());
					} else if (type < 0) {
						ud1.receiveSignal(ud2.postRight());
						ud2.receiveSignal(ud1.postLeft());
					}
				}
			}
		});

		scene.registerUpdateHandler(new IUpdateHandler() {
			boolean flag = true;

			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float secondsElapsed) {
				// status 1 restarts the current map through the loading scene, once
				if (Game.this.status == 1 && flag) {
					kha.showInterstitial();
					// Resources are unloaded before the loading scene loads its own, and the new
					// Game is built for the same map.
					Game.this.onUnloadResoures(kha);
					flag = false;
					WaitLoading wl = new WaitLoading();
					wl.onLoadResources(kha);
					Game game = new Game(Game.this.currentMap);
					Scene s = wl.onLoadScene(kha);
					SceneSwitcher.switchScene(kha, game, s, wl, true);
				}
			}
		});
	}

	/**
	 * Gravity of 19.6133 is twice standard gravity, and positive y points down the screen; the
	 * world takes 30 fixed steps per second.
	 */
	private void generateWorld(Scene scene) {
		world = new FixedStepPhysicsWorld(30, new Vector2(0, 19.6133f), true);
		scene.registerUpdateHandler(this.world);
	}

	private void createHero(Scene scene) {
		// Construction repeats until the hero reports alive; it never ends if every attempt fails.
		do {
			phong = new Phong(this, gameMap, Phong.name, Phong.value, scene,
					kha, world);
		} while (!phong.isAlive());
		totalCharacter.add(phong);
	}

	private void setLayer(Scene scene) {
		// Attach order is draw order: map layers, then the black overlay, then the full-screen
		// move effect, both hidden until used.
		for (TMXLayer layer : gameMap.getTMXLayers()) {
			scene.attachChild(layer);
		}
		PhongMoveEffectSpriteBackGround = new Rectangle(0, 0,
				KiemKhachActivity.CAMERA_WIDTH,
				KiemKhachActivity.CAMERA_HEIGHT,
				kha.getVertexBufferObjectManager());
		PhongMoveEffectSpriteBackGround.setColor(Color.BLACK);
		PhongMoveEffectSpriteBackGround.setVisible(false);
		scene.attachChild(PhongMoveEffectSpriteBackGround);
		PhongMoveEffectSprite = new AnimatedSprite(0, 0,
				(ITiledTextureRegion) resource.characterResource.region[68],
				kha.getVertexBufferObjectManager());
		PhongMoveEffectSprite.setWidth(KiemKhachActivity.CAMERA_WIDTH);
		PhongMoveEffectSprite.setHeight(KiemKhachActivity.CAMERA_HEIGHT);
		PhongMoveEffectSprite.setVisible(false);
		scene.attachChild(PhongMoveEffectSprite);
	}

	private void setBackGround(Scene scene) {
		// Each mapStages entry is x, y, width and height of a stage area in map pixels.
		float x = mapStages.elementAt(currentStageIndex)[0];
		float y = mapStages.elementAt(currentStageIndex)[1];
		float w = mapStages.elementAt(currentStageIndex)[2];
		float h = mapStages.elementAt(currentStageIndex)[3];
		// The first named group with an object strictly inside the current stage wins; if none
		// match, the background is plain black.
		if (checkForBackGround(scene, "map1bg", resource.map[0].region[0], x, y,
				w, h)) {

		} else if (checkForBackGround(scene, "map2bg", resource.map[1].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map3bg", resource.map[2].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map5bg", resource.map[4].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map6bg", resource.map[5].region[1],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map8bg", resource.map[7].region[2],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "maptalk2bg", resource.map[9].region[0],
				x, y, w, h)) {

		} else {
			scene.setBackground(new Background(0, 0, 0));
		}
		checkForForeGround(x, y, w, h);
	}
	
	private void checkForForeGround(float x, float y, float w, float h) {
		boolean flag = false;
		// Only the first group named snow is examined; snow stops when no snow object lies
		// strictly inside the stage area.
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			if (tog.getName().equalsIgnoreCase("snow")) {
				ArrayList<TMXObject> objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					if (x < obj.getX() && obj.getX() < x + w && y < obj.getY()
							&& obj.getY() < y + h) {
						this.snow.start();
						flag = true;
						break;
					}
				}
				break;
			}
		}
		if(!flag){
			this.snow.stop();
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onUnloadResoures(BaseGameActivity mBaseGameActivity) {
		resource.unload();
		clearHud();
		Runtime.getRuntime().gc();
	}

	private void clearHud() {
		kha.getEngine().getCamera().setHUD(null);
		kha.getEngine().getCamera().reset();
		kha.getEngine().getCamera().clearUpdateHandlers();
		kha.getEngine().getCamera().setChaseEntity(null);
		kha.getEngine().getCamera().setCenter(0, 0);
	}

	private boolean checkForBackGround(Scene scene, String name,
			ITextureRegion itr, float x, float y, float w, float h) {
		// Only the first group with a matching name is searched; a later group of the same name is
		// never reached.
		for (int i = 0; i < this.gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			if (tog.getName().equalsIgnoreCase(name)) {
				ArrayList<TMXObject> objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					if (x < obj.getX() && obj.getX() < x + w && y < obj.getY()
							&& obj.getY() < y + h) {
						background = null;
						background = new Sprite(0, 0, itr,
								kha.getVertexBufferObjectManager());
						background.setWidth(KiemKhachActivity.CAMERA_WIDTH);
						background.setHeight(KiemKhachActivity.CAMERA_HEIGHT);
						scene.setBackground(new SpriteBackground(background));
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	public Vector<com.solvato.kiemkhach.character.Character> getAllCharacter() {
		return totalCharacter;
	}

	// returns the decimal digit at position i (from the left) of number, plus one
	protected int checkForTiled(int i, int totalNumber, int number) {
		// Worked example: totalNumber 3, number 472 gives 5 for i 0 and 3 for i 2. A number
		// shorter than totalNumber yields 1 for the leading positions.
		int t1 = 1;
		for (int t = totalNumber - i - 1; t > 0; t--) {
			t1 *= 10;
		}
		return (((number / t1) % 10) + 1);
	}

	@Override
	public void returnToMenu() {
		if (hud != null && hud.isVisible()) {
			switch (this.view) {
			// View 0 to 1 pauses play: Phong stops executing, and every living character stops,
			// with all but Phong also made to stand.
			case 0:
				phong.setExecute(false);	
				enemyAct = false;
				for (com.solvato.kiemkhach.character.Character c : totalCharacter) {
					if (c.isAlive()) {					
						c.stop();
						if (!(c instanceof Phong))
							c.stand();
					}
				}
				this.view = 1;
				for (byte i = 0; i < menuButton.length; i++) {
					if (menuButton[i] != null) {					
						menuButton[i].stopAnimation(5);
						menuButton[i].setVisible(true);
						if (menuText[i] != null) {							
							menuText[i].setVisible(false);
						}
						final byte t = i;
						// hasView is static, so this highlight plays once per process after a soul
						// is collected, even across new Game instances.
						if (i == 0 && hasCollectedSoul && !hasView) {
							hasView = true;
							// Frames 0 to 4 loop, holding the last one for 400 ms; the label shows
							// when frame 3 is left and hides at each loop end.
							menuButton[i].animate(new long[] { 100, 100, 100, 100,400}, 0, 4, true,
									new AnimatedSprite.IAnimationListener() {
										
										@Override
										public void onAnimationStarted(AnimatedSprite animatedSprite,
												int initialLoopCount) {						
										}
										
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite animatedSprite,
												int initialLoopCount, int loopCount) {
											if (menuText[t] != null) {							
												menuText[t].setVisible(false);
											}
										}
										
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite animatedSprite,
												int oldFrameIndex, int newFrameIndex) {
											if (oldFrameIndex == 3 && menuText[t] != null) {							
												menuText[t].setVisible(true);
											}
										}
										
										@Override
										public void onAnimationFinished(
												AnimatedSprite animatedSprite) {
										}
									});
						} else {
							// Other buttons play frames 5 to 9 once and show their label only when
							// the animation finishes.
							menuButton[i].animate(new long[] { 100, 100, 100, 100,100},5, 9, false,
								new AnimatedSprite.IAnimationListener() {
									
									@Override
									public void onAnimationStarted(AnimatedSprite animatedSprite,
											int initialLoopCount) {						
									}
									
									@Override
									public void onAnimationLoopFinished(
											AnimatedSprite animatedSprite,
											int initialLoopCount, int loopCount) {						
									}
									
									@Override
									public void onAnimationFrameChanged(
											AnimatedSprite animatedSprite,
											int oldFrameIndex, int newFrameIndex) {						
									}
									
									@Override
									public void onAnimationFinished(
											AnimatedSprite animatedSprite) {
										if (menuText[t] != null) {											
											menuText[t].setVisible(true);	
										}
									}
								});
						}						
					}
				}
				break;
			// View 1 to 0 resumes play and hides every button and label.
			case 1:
				phong.setExecute(true);
				enemyAct = true;
				for (AnimatedSprite as : menuButton) {
					if (as != null) {					
						as.setVisible(false);
						as.stopAnimation();
					}
				}
				for (Text t : menuText) {
					if (t != null) {					
						t.setVisible(false);
					}
				}
				this.view = 0;
				break;
			}
		}else{
			// With the HUD hidden, views 4 and 5 close the ability or mini map screen and fall
			// back to the menu view.
			switch (this.view) {
			case 4:
				ability.close();
				this.view = 1;
				break;
			case 5:
				miniMap.close();
				this.view = 1;
				break;
			default:
				break;
			}
		}
	}
}
