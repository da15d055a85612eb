package com.solvato.kiemkhach;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Game implements IScenePattern {
	/**
	 * Collision category bits for Box2D fixture filters.
	 */
	public static short PhongBit = 0x0002, enemyBit = 0x0008;

	public KiemKhachActivity kha;
	public NgocThach ngocthach;
	private TMXTiledMap gameMap;

	public static Resource resource = new Resource((byte) 1, (byte) 6,
			(byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);

	final class ThayThuoc {
		AnimatedSprite figure;

		public ThayThuoc(float f, float g, Scene scene) {
			figure = new AnimatedSprite(f, g,
					(ITiledTextureRegion) resource.characterResource.region[77],
					kha.getVertexBufferObjectManager()) {
				boolean flag = false;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// Runs once, on the first update after the sprite is attached. It starts
					// conversation 3,1 and flips Phong to face left.
					if (!flag) {
						flag = true;
						conversation.run((byte) 3, (byte) 1);
						phong.getMainSprite().setFlippedHorizontal(true);
					}
				}
			};
			scene.attachChild(figure);
			figure.animate(100);
		}
	}

	private void createForeGroundObject(Scene scene) {

		// Groups are matched by name, ignoring case. Groups with unknown names are skipped.
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);

			ArrayList<TMXObject> objects;

			float posX, posY;

			if (tog.getName().equalsIgnoreCase("luu")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new SavedPoint(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("muiten")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					String name = obj.getName();
					new Guide(posX, posY, scene, name);
				}
			} else if (tog.getName().equalsIgnoreCase("thanhchayngang")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					float width = obj.getWidth();
					float height = obj.getHeight();
					new HorizontalMovingBar(posX, posY, width, height, scene)
							.run();
				}
			} else if (tog.getName().equalsIgnoreCase("map4bg8")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new Lamp(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("bamlen")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new ReverseNotation(posX, posY, scene);
				}

			} else if (tog.getName().equalsIgnoreCase("poison")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();

					float width = obj.getWidth();
					float height = obj.getHeight();
					new Poison(posX, posY, width, height, scene);

				}
			} else if (tog.getName().equalsIgnoreCase("fallingstone")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new FallingStone(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("danger")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new Danger(posX, posY, scene);
				}
			}
			/**
			 * Create NgocThach object.
			 */
			else if (tog.getName().equalsIgnoreCase("ngocthach")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					ITextureRegion region = resource.item.region[18];
					// Each object replaces the field, so only the last gem in the group stays
					// referenced.
					ngocthach = new NgocThach(posX, posY, region, scene);
				}
			}
			/**
			 * Create cangat object.
			 */
			else if (tog.getName().equalsIgnoreCase("map1cangat")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					String name = obj.getName();
					posX = obj.getX();
					posY = obj.getY();
					ITiledTextureRegion region = (ITiledTextureRegion) resource.map[0].region[2];
					new CanGat(name, posX, posY, region, scene);
				}
			}
			/**
			 * Create door object.
			 */
			else if (tog.getName().equalsIgnoreCase("map3vachngan")
					|| tog.getName().equalsIgnoreCase("map4cua")
					|| tog.getName().equalsIgnoreCase("map7cuada")
					|| tog.getName().equalsIgnoreCase("map7cuado")
					|| tog.getName().equalsIgnoreCase("map7cuaxanh")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// The object name must parse as a byte (-128 to 127), or NumberFormatException
					// stops map loading. The texture is chosen by group name. Any name not matched
					// earlier gets the map7cuaxanh texture.
					doorList.add(new Door(
							Byte.parseByte(obj.getName()),
							obj.getX(),
							obj.getY(),
							tog.getName().equalsIgnoreCase("map3vachngan") ? (ITiledTextureRegion) resource.map[2].region[7]
									: tog.getName().equalsIgnoreCase("map4cua") ? (ITiledTextureRegion) resource.map[3].region[12]
											: tog.getName().equalsIgnoreCase(
													"map7cuada") ? (ITiledTextureRegion) resource.map[6].region[8]
													: tog.getName()
															.equalsIgnoreCase(
																	"map7cuado") ? (ITiledTextureRegion) resource.map[6].region[9]
															: (ITiledTextureRegion) resource.map[6].region[10],
							scene));
				}
			}

			/**
			 * Create Spikes.
			 */
			else if (tog.getName().equalsIgnoreCase("map1chong")
					|| tog.getName().equalsIgnoreCase("map3chong")
					|| tog.getName().equalsIgnoreCase("map6chong")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// Spike 1:
					if (tog.getName().equalsIgnoreCase("map1chong")) {
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[0].region[8];
						new Spike(posX, posY, region, scene, 0);

					} else if (tog.getName().equalsIgnoreCase("map3chong")) // Spike
																			// 2
					{
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[2].region[4];
						new Spike(posX, posY, region, scene, 1);
					} else if (tog.getName().equalsIgnoreCase("map6chong")) // Spike
																			// 3
					{
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[5].region[9];
						new Spike(posX, posY, region, scene, 0);

					}
				}
			}
			/**
			 * CREATE CAY CUNG.
			 */
			else if (tog.getName().equalsIgnoreCase("map4bayten")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// Each trap object gets its own explosion and brick sprites, which its update
					// and listeners capture.
					final AnimatedSprite[] boom = new AnimatedSprite[3];
					posX = obj.getX();
					posY = obj.getY();
					ITiledTextureRegion region = (ITiledTextureRegion) resource.map[3].region[2];
					VertexBufferObjectManager vertexBufferObjectManager = kha
							.getVertexBufferObjectManager();
					boom[0] = new AnimatedSprite(posX, posY, region,
							vertexBufferObjectManager);
					// The explosions are offset: the second by half a sprite right and down, the
					// third by one sprite height down.
					boom[1] = new AnimatedSprite(obj.getX()
							+ boom[0].getWidth() / 2, obj.getY()
							+ boom[0].getHeight() / 2,
							(ITiledTextureRegion) resource.map[3].region[2],
							kha.getVertexBufferObjectManager());
					boom[2] = new AnimatedSprite(obj.getX(), obj.getY()
							+ boom[0].getHeight(),
							(ITiledTextureRegion) resource.map[3].region[2],
							kha.getVertexBufferObjectManager());
					/** Create Special Brick. */
					final AnimatedSprite[] brick = new AnimatedSprite[3];
					// The brick sprites are offset left and down from the trap so debris appears
					// around the hit point.
					brick[0] = new AnimatedSprite(obj.getX()
							- resource.map[2].region[6].getWidth() / 2,
							obj.getY(),
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					brick[1] = new AnimatedSprite(obj.getX()
							+ brick[0].getWidth() / 4, obj.getY()
							+ brick[0].getHeight() / 3,
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					brick[2] = new AnimatedSprite(obj.getX()
							- brick[0].getWidth() / 2, obj.getY()
							+ brick[0].getHeight() / 2,
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					final UpFire upFire = new UpFire(obj.getX(), obj.getY());
					final AnimatedSprite marble = new AnimatedSprite(obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[15],
							kha.getVertexBufferObjectManager());
					final AnimatedSprite as = new AnimatedSprite(obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[1],
							kha.getVertexBufferObjectManager()) {

						/**
						 * phong ban chet tuong lua hien roi no, phong ban
						 * tuong lua bi sat thuong va no mat.
						 */

						byte count = 0;

						@Override
						protected void onManagedUpdate(float pSecond) {
							super.onManagedUpdate(pSecond);
							if (this.collidesWith(phong.effectAttack1Sprite)
									&& phong.effectAttack1Sprite.isVisible()) {
								// Count rises on every update in which the visible sword effect
								// overlaps the trap, so it counts frames of contact, not separate
								// strikes.
								count++;
								// Cycles through the three brick sprites. The final copy lets the
								// listener hide the same brick it started.
								final byte t = (byte) (count % 3);
								brick[t].setVisible(true);
								brick[t].stopAnimation();
								brick[t].animate(60, false,
										new IAnimationListener() {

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
												brick[t].setVisible(false);
											}
										});
							}
							// After 20 contact frames the trap blows up once. The setIgnoreUpdate
							// call below stops further updates, so the blast, experience and
							// explosion never repeat.
							if (count == 20) {
								resource.myMusic.playSound(resource.myMusic.blast);
								upFire.destroy();
								this.setVisible(false);
								this.stopAnimation();
								phong.increaseExperiment(100);
								// Each explosion plays once and then hides itself.
								for (int k = 0; k < boom.length; k++) {
									boom[k].setVisible(true);
									final int l = k;
									boom[k].animate(100, false,
											new IAnimationListener() {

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
													boom[l].setVisible(false);
												}
											});
								}
								this.setIgnoreUpdate(true);
							}
						}
					};

					as.setCurrentTileIndex(1);
					// Centres the fire horizontally over the trap. It is raised by three quarters
					// of its own height from its current y.
					upFire.setPos(as.getX() + (as.getWidth() - upFire.figure
							.getWidth()) / 2, upFire.figure.getY() - 3
							* upFire.figure.getHeight() / 4);
					// Frame 1 lasts 1500 ms and frame 2 lasts 0, so a loop ends about every 1.5 s.
					// Each end may fire a shot.
					as.animate(new long[] { 1500, 0 }, 1, 2, true,
							new IAnimationListener() {
								// These fields belong to this listener, so all shots from this
								// trap share them. The inner listener resets them when a shot
								// ends.
								byte dir = Character.LEFT_DIRECTION;
								float v = 0;
								boolean flag = false;
								int count = 0;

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
									// A shot fires only when Phong is within 400 px horizontally
									// and the previous shot has been hidden.
									if (Math.abs(as.getX() - phong.getX()) <= 400
											&& !marble.isVisible()) {
										// Places the marble on the trap's side facing Phong, just
										// outside the trap's edge.
										marble.setPosition(
												as.getX() < phong.getX() ? as
														.getX() + as.getWidth()
														: as.getX()
																- marble.getWidth(),
												marble.getY());
										marble.setVisible(true);
										marble.animate(50, true,
												new IAnimationListener() {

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
														// Direction is fixed on the first frame change of
														// each shot and then kept. The marble does not
														// follow Phong after launch.
														if (!flag) {
															flag = true;
															dir = marble
																	.getX() < phong
																	.getX() ? Character.RIGHT_DIRECTION
																	: Character.LEFT_DIRECTION;
															v = (dir == Character.LEFT_DIRECTION) ? -8
																	: 8;
															marble.setFlippedHorizontal(dir == Character.LEFT_DIRECTION);
														}

														// Moves 8 px per frame change. At 50 ms per frame
														// that is about 160 px/s.
														marble.setPosition(
																marble.getX()
																		+ v,
																marble.getY());
														count++;
														if (marble
																.collidesWith(phong
																		.getMainSprite())
																&& !down) {
															phong.receiveDamage(100);
														}
														// After 200 frame changes, about 1600 px or 10 s,
														// the shot hides and its state resets for the next
														// one.
														if (count == 200) {
															marble.setVisible(false);
															count = 0;
															flag = false;
															marble.stopAnimation();
														}
													}

													@Override
													public void onAnimationFinished(
															AnimatedSprite pAnimatedSprite) {

													}
												});

									}
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {

								}
							});
					// Hidden until the first shot. The range check above relies on this flag.
					marble.setVisible(false);
					scene.attachChild(as);
					scene.attachChild(marble);
					int k;
					for (k = 0; k < boom.length; k++) {
						boom[k].setVisible(false);
						scene.attachChild(boom[k]);
					}
					for (k = 0; k < brick.length; k++) {
						brick[k].setVisible(false);
						scene.attachChild(brick[k]);
					}
					upFire.attachToScene(scene);
				}
			}

			/** map 4 bay 3 vien 1 */
			else if (tog.getName().equalsIgnoreCase("map4bay1")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					final AnimatedSprite as = new AnimatedSprite(
							obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[0],
							kha.getVertexBufferObjectManager());
					final AnimatedSprite marble = new AnimatedSprite(
							obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[0],
							kha.getVertexBufferObjectManager());
					marble.setPosition(marble.getX(), marble.getY()
							+ marble.getHeight());
					FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
					fd.filter.categoryBits = enemyBit;
					// Box2D starts maskBits at 0xFFFF, so XOR clears the Phong bit here and the
					// enemy bit on the next line, and the marble touches neither. XOR toggles, so
					// applying either line twice would set that bit again.
					fd.filter.maskBits ^= PhongBit; // clear phong's bits
					fd.filter.maskBits ^= enemyBit;
					final Body body = PhysicsFactory.createBoxBody(world,
							marble, BodyDef.BodyType.DynamicBody, fd);

					body.setUserData(new UserData(null).setStaticSignal(
							Signal.DONOTHING, Signal.DONOTHING,
							Signal.DONOTHING, Signal.DONOTHING));
					// The sprite follows the body's position but not its rotation.
					world.registerPhysicsConnector(new PhysicsConnector(marble,
							body, true, false));
					marble.setVisible(false);
					// Frame 0 shows for 2500 ms and frame 1 for 200 ms, looping. Each completed
					// loop, about every 2.7 s, drops the marble again.
					as.animate(new long[] { 2500, 200 }, 0, 1, true,
							new IAnimationListener() {
								long[] marbleTime = { 100, 0 };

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
									// Physics positions are in pixels divided by 32, matching the
									// connector's scale. For example, a trap at x=320 with width
									// 64 puts the body at (320+32)/32 = 11. This moves the marble
									// to the trap's bottom centre before each drop.
									body.setTransform((as.getX() + as
											.getWidth() / 2) / 32,
											(as.getY() + as.getHeight()) / 32, 0);
									// Keeps the horizontal velocity and sets a downward speed of
									// 5, since the y axis points down.
									body.setLinearVelocity(
											body.getLinearVelocity().x, 5f);
									// Resets to tile 4 so each drop starts on the same frame.
									marble.stopAnimation(4);
									marble.setVisible(true);
									marble.animate(marbleTime, 4, 5, true,
											new IAnimationListener() {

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
													// A vertical velocity of exactly 0 counts as landed.
													// The marble then plays frames 4 to 5 once, hides,
													// and goes back to the spawn point. While it is
													// still falling, each loop deals damage on overlap
													// instead.
													if (body
															.getLinearVelocity().y == 0) {
														marble.stopAnimation(5);
														marble.animate(
																new long[] { 0,
																		100 },
																4, 5, false,
																new IAnimationListener() {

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
																		marble.setVisible(false);
																		// Returns the body to the spawn point so the next
																		// drop starts from the trap.
																		body.setTransform(
																				(as.getX() + as
																						.getWidth() / 2) / 32,
																				(as.getY() + as
																						.getHeight()) / 32,
																				0);
																	}
																});

													} else if (marble
															.collidesWith(phong
																	.getMainSprite())) {
														phong.receiveDamage(100);
													}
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

												}
											});
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {

								}

							});
					scene.attachChild(as);
					scene.attachChild(marble);
				}
			}

			/** map 6 co dai lam ong nuoc */
			else if (tog.getName().equalsIgnoreCase("map6cotnha")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// Stacks tiles upward from the object's bottom edge. For example, a height of
					// 200 with 64 px tiles gives 200/64 + 1 = 4 tiles. The top tile then starts at
					// y+44 and extends above the object.
					int total = (int) (obj.getHeight() / resource.map[5].region[10]
							.getHeight()) + 1;
					for (int k = 0; k < total; k++) {
						AnimatedSprite as = new AnimatedSprite(
								obj.getX(),
								obj.getHeight()
										- (k + 1)
										* resource.map[5].region[10]
												.getHeight() + obj.getY(),
								(ITiledTextureRegion) resource.map[5].region[10],
								kha.getVertexBufferObjectManager());
						scene.attachChild(as);
						// Only the bottom tile uses tile index 1. All tiles above it use index 0.
						if (k != 0) {
							as.setCurrentTileIndex(0);
						} else {
							as.setCurrentTileIndex(1);
						}
					}
				}
			} else if (tog.getName().equalsIgnoreCase("thaythuoc")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					posX = obj.getX();
					posY = obj.getY();
					new ThayThuoc(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("tuyetnhi")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					posX = obj.getX();
					posY = obj.getY();
					// Only the last object in the group stays referenced.
					tuyetnhi = new TuyetNhi(posX, posY, scene);
				}
			}
		}
	}

	public Phong phong;

	private PhysicsWorld world;
	public boolean down;

	/**
	 * A looping animation with no collision or damage of its own.
	 */
	class Danger {
		AnimatedSprite figure;

		public Danger(float f, float g, Scene scene) {
			figure = new AnimatedSprite(f, g,
					(ITiledTextureRegion) resource.item.region[8],
					kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			figure.animate(100);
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

	class Lamp {
		Sprite figure;
		UpFire fire;

		public Lamp(float posX, float posY, Scene scene) {
			figure = new Sprite(posX, posY, resource.map[3].region[10],
					kha.getVertexBufferObjectManager());
			fire = new UpFire(posX, posY);
			// Centres the fire horizontally and sits it directly on top of the lamp.
			fire.setPos(figure.getX() + (figure.getWidth() - fire.figure.getWidth())/2, figure.getY()-fire.figure.getHeight());
			scene.attachChild(figure);
			fire.attachToScene(scene);
		}
	}

	class Poison {
		public Rectangle r;

		public Poison(float posX, float posY, float width, float height,
				Scene scene) {
			r = new Rectangle(posX, posY, width, height,
					kha.getVertexBufferObjectManager()) {
				int count = 0;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					count++;
					// Count cycles from 0 to 299. Because 300 is a multiple of 25, damage still
					// falls on every 25th update across the reset.
					if (count == 300)
						count = 0;
					// Damage is dealt once per 25 updates while Phong overlaps, not on every
					// frame.
					if (count % 25 == 0 && r.collidesWith(phong.getMainSprite())) {
						phong.receiveDamage(50);
					}
				}
			};
			// The zone is fully transparent but still updates and still detects collisions.
			r.setAlpha(0);
			scene.attachChild(r);
		}
	}

	/**
	 * Item that opens the end gate when the hero touches it.
	 * 
	 * @see Item
	 * 
	 */
	class NgocThach extends Item {
		private Sprite figure;
		private boolean attached;

		public NgocThach(float posX, float posY, ITextureRegion region,
				final Scene scene) {
			super(posX, posY, region, scene);
			attached = false;
			figure = new Sprite(posX, posY, region,
					kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// Fires on the first overlap only, because updates are switched off right
					// after. It opens the end gate and marks the item attached.
					if (this.collidesWith(phong.getMainSprite())) {
						infoDialog
								.show("Go back and \n follow the arrow to exit", 3.0F);
						endGate.open();
						finish();
						this.setVisible(false);
						this.setIgnoreUpdate(true);
					}
				}
			};
			scene.attachChild(figure);
		}

		@Override
		public void finish() {
			super.finish();
			this.attached = true;
		}

		public boolean isAttached() {
			return this.attached;
		}

	}
	
	public Vector<Door> doorList = new Vector<>();
	public TuyetNhi tuyetnhi;

}
