package com.solvato.kiemkhach;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class Game implements IScenePattern {

	/**
	 * Collision category bits. Each must be a distinct single bit for the mask XORs in
	 * FallingStone to work.
	 */
	public static short PhongBit = 2;
	public static short enemyBit = 8;
	public static Resource resource = new Resource((byte) 1, (byte) 6,
			(byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);
	public KiemKhachActivity kha;
	public Phong phong;
	public Ability ability;
	public MyDialog bigInfoDialog;
	private int totalCoin = 0;
	public int totalSoulCollected = 0;
	public Vector<float[]> mapStages = new Vector<>();
	public Vector<Door> doorList = new Vector<>();
	public int phongLevel = 1;
	private PhysicsWorld world;
	public int currentStageIndex;
	public String currentMap;
	final class Door {
		private byte ID;
		AnimatedSprite figure;
		Body body;

		public Door(byte id, float posX, float posY,
				ITiledTextureRegion gateTiledRegion, Scene scene) {
			ID = id;
			figure = new AnimatedSprite(posX, posY, gateTiledRegion,
					kha.getVertexBufferObjectManager());
			body = PhysicsFactory
					.createBoxBody(world, figure, BodyDef.BodyType.StaticBody,
							PhysicsFactory.createFixtureDef(0, 0, 0));
			body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING,
					Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
			scene.attachChild(figure);
		}

		public void destroy() {
			// The isActive guard makes repeated calls harmless. The body stops colliding and the
			// opening animation plays once.
			if (body.isActive()) {
				body.setActive(false);
				figure.animate(200, false);
			}
		}

		public byte getID() {
			return ID;
		}
	}

	public void finishGame() {
		// Runs on the update thread so that saving, unloading and the scene switch do not overlap
		// a frame update.
		kha.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// When the activity is inactive and the language is Vietnamese, nothing is saved
				// or advanced. Dialog 1 is shown and the engine stops.
				if (!kha.isActive()) {
					if (KiemKhachActivity.language == KiemKhachActivity.VIETNAMESE) {
						kha.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								kha.showDialog(1);
								kha.getEngine().stop();
							}
						});
						return;
					}
				}

				SavedGame.getInstance(kha)
						.saveInt(
								(byte) 13,
								Phong.attackDamage);
				SavedGame.getInstance(kha).saveInt((byte) 15,
						Phong.PhongHealth);
				SavedGame.getInstance(kha).saveInt((byte) 14,
						Phong.PhongMana);
				SavedGame.getInstance(kha).saveInt((byte) 1,
						phong.getExperiment());
				SavedGame.getInstance(kha).saveInt((byte) 16,
						Phong.PhongExperiment);
				SavedGame.getInstance(kha).saveInt((byte) 6, totalCoin);
				SavedGame.getInstance(kha).saveInt((byte) 17,
						phongLevel);
				SavedGame.getInstance(kha).saveInt((byte) 0, totalsoul);
				SavedGame.getInstance(kha).saveInt((byte) 18,
						totalSoulCollected);

				// Key 19 holds levelNumber[1] and key 20 holds levelNumber[0]. Whatever reads
				// these keys must use the same pairing.
				SavedGame.getInstance(kha).saveInt((byte) 19,
						ability.levelNumber[1]);
				SavedGame.getInstance(kha).saveInt((byte) 20,
						ability.levelNumber[0]);
				SavedGame.getInstance(kha).saveInt((byte) 21,
						ability.levelNumber[2]);
				SavedGame.getInstance(kha).saveInt((byte) 22,
						ability.levelNumber[3]);
				SavedGame.getInstance(kha).saveFloat(
						(byte) 23, -1);
				SavedGame.getInstance(kha).saveFloat(
						(byte) 24, -1);

				// Saving must finish before resources are unloaded and the next Game is built from
				// the map after currentMap.
				onUnloadResoures(kha);
				WaitLoading wl = new WaitLoading();
				wl.onLoadResources(kha);

				Game game = new Game(
						Resource.Way.getInstance().next(currentMap));
				Scene s = wl.onLoadScene(kha);
				SceneSwitcher.switchScene(kha, game, s, wl, true);
			}
		});
	}

	public void destroyDoor(byte i) {
		// Every door with a matching ID is destroyed, not just the first.
		for (Door door : doorList) {
			if (door.getID() == i)
				door.destroy();
		}
	}

	public void increasePhongLevel() {
		this.phongLevel++;
		for (int k = 0; k < levelText.length; ++k) {
			levelText[k].setVisible(true);
			levelText[k].setCurrentTileIndex(checkForTiled(k, levelText.length,
					phongLevel));
		}
		// Hides sprites from index 0 while they show tile 1, and stops at the first sprite showing
		// any other tile.
		for (byte k = 0; k < levelText.length; k++)
			if (levelText[k].getCurrentTileIndex() != 1)
				break;
			else
				levelText[k].setVisible(false);
	}

	public int totalsoul;
	public static int MAXSOUL = 8;
	public AnimatedSprite[] levelText;
	private AnimatedSprite[] soulCollection;
	public Rectangle topBlackForeGround;

	public void decreaseSoulCollected() {
		totalSoulCollected--;
		// Clamps at zero and warns the player. It also warns when the count drops from 1 to
		// exactly 0.
		if (totalSoulCollected<=0)
		{
			totalSoulCollected=0;
			ability.abilityDialog.show("Lack of soul", 1);
		}
		for (int k = 0; k < soulCollection.length; ++k)
			soulCollection[k].setCurrentTileIndex(k == 0 ? 0 : checkForTiled(
					k, soulCollection.length, totalSoulCollected));
	}

	static boolean hasCollectedSoul = false;

	public void increaseSoul() {
		totalsoul++;
		// Every MAXSOUL souls become one collected soul. For example, at 7, the next soul makes 8,
		// which leaves 0 and adds one collected, capped at 99.
		if (totalsoul >= MAXSOUL) {
			// The flag is static, so the hint shows once per process, not once per Game.
			if (!hasCollectedSoul) {
				hasCollectedSoul = true;
				bigInfoDialog
						.show("Use collected souls \nto upgrade \nyourself. \nGo to the effeciency \ntin the skill folder",
								4);
			}
			totalsoul -= MAXSOUL;
			totalSoulCollected++;
			if (totalSoulCollected >= 99)
				totalSoulCollected = 99;
		}
		for (int k = 0; k < soulCollection.length; ++k)
			soulCollection[k].setCurrentTileIndex(k == 0 ? 0 : checkForTiled(
					k, soulCollection.length, totalSoulCollected));
	}

	class EndGate {
		boolean open = true;
		Rectangle figure;

		public EndGate(float posX, float posY, float width, float height,
				Scene scene) {
			figure = new Rectangle(posX, posY, width, height,
					kha.getVertexBufferObjectManager()) {

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// The open flag lets this run once, and setIgnoreUpdate below stops further
					// overlap checks.
					if (this.collidesWith(phong.getMainSprite()) && open) {
						open = false;
						phong.setExecute(false);
						// Slides the black foreground down one camera height over 1 second, and
						// only then moves on to the next map.
						topBlackForeGround
								.registerEntityModifier(new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {

											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												finishGame();
											}
										}, new MoveYModifier(1,
												topBlackForeGround.getY(),
												topBlackForeGround.getY()
														+ KiemKhachActivity.CAMERA_HEIGHT)));
						figure.setIgnoreUpdate(true);
					}
				}
			};
			figure.setAlpha(0);
			scene.attachChild(figure);
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}
	}

	class SavedPoint {
		AnimatedSprite figure;

		public SavedPoint(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[10],
					kha.getVertexBufferObjectManager()) {
				boolean flag = true;
				int count = 0;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// 100-frame cooldown after a trigger, so one sword effect does not reopen the
					// dialog on every frame.
					if (!flag) {
						count++;
						if (count >= 100) {
							flag = true;
							count = 0;
						}
					}
					if (this.collidesWith(phong.effectAttack1Sprite)
							&& phong.effectAttack1Sprite.isVisible() && flag) {
						flag = false;
						// Dialogs go through the UI thread, and the engine is stopped until the
						// dialog handles it.
						kha.runOnUiThread(new Runnable() {
							public void run() {
								kha.showDialog(2);
								kha.getEngine().stop();
							}
						});
					}
				}

			};
			scene.attachChild(figure);
			figure.animate(100, true);
		}
	}

	class FallingStone {
		AnimatedSprite[] figure;
		AnimatedSprite[] effectSprite;
		Body[] body;
		private static final int number = 10;
		/**
		 * Starts at number so the first volley can fire. act() resets it to 0, and each stone adds
		 * one when it explodes, through either its timer or contact with Phong.
		 */
		private int count = number;
		private int timeCounter = 0;
		private int damage = 50;
		private final float posX, posY;
		private Rectangle soul;

		public FallingStone(float posX, float posY, Scene scene) {
			this.posX = posX;
			this.posY = posY;
			figure = new AnimatedSprite[number];
			effectSprite = new AnimatedSprite[number];
			body = new Body[number];
			velocity = new Vector2[number];
			timer = new int[number];

			FixtureDef boomFD = PhysicsFactory.createFixtureDef(0, 0.4f, 0);
			boomFD.filter.categoryBits = enemyBit;
			// XOR toggles the bits, so each line clears its bit from the default all-ones mask
			// only if it is applied once. Stones then pass through Phong and other enemies
			// physically, and damage comes only from sprite overlap.
			boomFD.filter.maskBits ^= PhongBit;
			boomFD.filter.maskBits ^= enemyBit;
			for (int i = 0; i < number; ++i) {
				figure[i] = new AnimatedSprite(posX, posY,
						(ITiledTextureRegion) resource.item.region[5],
						kha.getVertexBufferObjectManager());
				effectSprite[i] = new AnimatedSprite(posX, posY,
						(ITiledTextureRegion) resource.item.region[4],
						kha.getVertexBufferObjectManager());
				body[i] = PhysicsFactory.createBoxBody(world, figure[i],
						BodyDef.BodyType.DynamicBody, boomFD);
				body[i].setUserData(new UserData(null).setStaticSignal(
						Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING,
						Signal.DONOTHING));
				world.registerPhysicsConnector(new PhysicsConnector(figure[i],
						body[i], true, false));
				world.registerPhysicsConnector(new PhysicsConnector(
						effectSprite[i], body[i], true, false));
				velocity[i] = new Vector2(0, 0);
				velocity[i].x = com.solvato.kiemkhach.character.Character.random.nextInt(5);
				// nextInt(1) always returns 0, so with the +1 below every stone starts with y
				// velocity 1.
				velocity[i].y = com.solvato.kiemkhach.character.Character.random.nextInt(1);
				// nextInt(5) yields 0..4, so with the extra nextInt(3) the x velocity ends up in
				// 0..6.
				velocity[i].x = velocity[i].x > 4 ? velocity[i].x - 10
						+ com.solvato.kiemkhach.character.Character.random.nextInt(3) : velocity[i].x
						+ com.solvato.kiemkhach.character.Character.random.nextInt(3);
				velocity[i].y += 1;
				// The stone explodes by itself after 10..34 animation loops, unless it touches
				// Phong first.
				timer[i] = com.solvato.kiemkhach.character.Character.random.nextInt(25);
				timer[i] += 10;
				figure[i].setVisible(false);
				effectSprite[i].setVisible(false);
				scene.attachChild(figure[i]);
				scene.attachChild(effectSprite[i]);
			}
			// Invisible trigger: drops the stones once the spawn point lies inside the current stage
			soul = new Rectangle(posX, posY, 5, 5,
					kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// Fires only when the spawn point lies strictly inside the current stage, read
					// as {x, y, width, height}. A point exactly on a stage edge never counts.
					if (mapStages.elementAt(currentStageIndex)[0] < posX
							&& posX < mapStages.elementAt(currentStageIndex)[0]
									+ mapStages.elementAt(currentStageIndex)[2]
							&& mapStages.elementAt(currentStageIndex)[1] < posY
							&& posY < mapStages.elementAt(currentStageIndex)[1]
									+ mapStages.elementAt(currentStageIndex)[3])
						if (count == number) {
							timeCounter = timeCounter + 1;
							// Counts update frames, not seconds: the volley drops on the 200th
							// frame spent inside the stage with every stone idle.
							if (timeCounter >= 200) {
								for (int i = 0; i < number; ++i) {
									act(i);
								}
								count = 0;
								timeCounter = 0;
							}
						}
				}
			};
			soul.setAlpha(0);
			scene.attachChild(soul);
		}

		private Vector2 velocity[];
		private int timer[];

		public void act(final int index) {
			// Divides by 32 to turn pixel coordinates into physics-world units before placing the
			// body.
			body[index].setTransform(posX / 32, posY / 32, 0);
			body[index].setLinearVelocity(velocity[index].x, velocity[index].y);
			figure[index].setVisible(true);
			figure[index].animate(100, true,
					new AnimatedSprite.IAnimationListener() {
						int counter = 0;

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {
							counter++;
							// The animation is stopped right after this, so each stone adds to
							// count only once per volley.
							if (counter == timer[index]) {
								count++;
								figure[index].setVisible(false);
								figure[index].stopAnimation();
								effectSprite[index].setVisible(true);
								resource.myMusic
										.playSound(resource.myMusic.boom);
								effectSprite[index].animate(100, false,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationStarted(
													AnimatedSprite pAnimatedSprite,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite pAnimatedSprite,
													int pRemainingLoopCount,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationFrameChanged(
													AnimatedSprite pAnimatedSprite,
													int pOldFrameIndex,
													int pNewFrameIndex) {
												if (effectSprite[index]
														.collidesWith(phong
																.getMainSprite())) {
													phong.receiveDamage(damage);
												}
											}

											@Override
											public void onAnimationFinished(
													AnimatedSprite pAnimatedSprite) {
												effectSprite[index]
														.setVisible(false);
											}
										});
							}
						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {
							// Touching Phong explodes the stone early. Phong takes damage here and
							// again from each blast frame that overlaps him.
							if (figure[index].collidesWith(phong
									.getMainSprite())) {
								count++;
								phong.receiveDamage(damage);
								figure[index].setVisible(false);
								figure[index].stopAnimation();
								effectSprite[index].setVisible(true);
								resource.myMusic.playSound(resource.myMusic.boom);
								effectSprite[index].animate(100, false,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationStarted(
													AnimatedSprite pAnimatedSprite,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite pAnimatedSprite,
													int pRemainingLoopCount,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationFrameChanged(
													AnimatedSprite pAnimatedSprite,
													int pOldFrameIndex,
													int pNewFrameIndex) {
											}

											@Override
											public void onAnimationFinished(
													AnimatedSprite pAnimatedSprite) {
												effectSprite[index]
														.setVisible(false);
											}
										});
							}
						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {

						}

					});
		}
	}

	class ReverseNotation {
		AnimatedSprite figure;

		public ReverseNotation(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[1],
					kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			figure.animate(100);
		}
	}

	class UpFire {
		boolean attached = false;
		AnimatedSprite figure;
		Sprite bgFigure;

		public UpFire(float posX, float posY) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.map[3].region[14],
					kha.getVertexBufferObjectManager());

			bgFigure = new Sprite(posX, posY,
					resource.map[3].region[13],
					kha.getVertexBufferObjectManager());
			// Centres the background sprite over the animated one. setPos repeats this so the two
			// stay aligned.
			bgFigure.setPosition(figure.getX()
					+ (figure.getWidth() - bgFigure.getWidth()) / 2,
					figure.getY()
							+ (figure.getHeight() - bgFigure.getHeight()) / 2);
		}

		public void setPos(float x, float y) {
			figure.setPosition(x, y);
			bgFigure.setPosition(figure.getX()
					+ (figure.getWidth() - bgFigure.getWidth()) / 2,
					figure.getY()
							+ (figure.getHeight() - bgFigure.getHeight()) / 2);
		}

		public void attachToScene(Scene scene) {

			// The guard prevents attaching the same entities to the scene twice.
			if (!attached) {
				figure.animate(100);
				scene.attachChild(figure);
				scene.attachChild(bgFigure);
				attached = true;
			}
		}

		public void destroy() {
			figure.setVisible(false);
			figure.stopAnimation();
			bgFigure.setVisible(false);
		}
	}

	class Danger {
		AnimatedSprite figure;

		public Danger(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[8],
					kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			figure.animate(100);
		}
	}

	class Poison {
		public Rectangle r;

		public Poison(float posX, float posY, float width, float height,
				Scene scene) {
			r = new Rectangle(posX, posY, width, height, kha.getVertexBufferObjectManager()) {
				int count = 0;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					count++;
					if (count == 300)
						count = 0;
					// Counts update frames. Phong is hurt on every 25th frame he overlaps, 12
					// times per 300-frame cycle. The wrap at 300 keeps count small, and since 300
					// is a multiple of 25 the rhythm stays even across it.
					if (count % 25 == 0) {
						if (r.collidesWith(phong.getMainSprite())) {
							phong.receiveDamage(50);
						}
					}
				}
			};
			r.setAlpha(0);
			scene.attachChild(r);
		}
	}

}
