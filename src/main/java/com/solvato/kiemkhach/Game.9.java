package com.solvato.kiemkhach;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class Game implements IScenePattern {

	final class Chain {
		Rectangle body;
		AnimatedSprite[] figure;

		public Chain(float posX, float posY, float width, float height, ITiledTextureRegion region, Scene scene,
				int beginTile, int centerTile, int endTile) {
			body = new Rectangle(posX, posY, width, height, kha.getVertexBufferObjectManager()) {
				boolean flag = false;

				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (phong.getState() == State.JUMPING) {
						if (getX() < phong.getX() && phong.getX() < getX() + getWidth()) {
							// Phong counts as inside when his y lies within one rectangle height
							// above the rectangle's top edge, edges included.
							if (phong.getY() >= getY() - getHeight() && phong.getY() <= getY()) {
								// The flag lets reverse() fire once per entry into the span. It
								// can fire again while the body is still dynamic.
								if (!flag || phong.getBody().getType() == BodyDef.BodyType.DynamicBody) {
									phong.reverse();
									flag = true;
								}
							}
						}
					} else if (phong.getBody().getType() == BodyDef.BodyType.KinematicBody) {
						// A kinematic Phong that has left the span falls again, but only if this
						// chain reversed it.
						if (phong.getX() < getX() || phong.getX() > getX() + getWidth()) {
							if (flag) {
								phong.reverseFall();
								flag = false;
							}
						}
					}
				}
			};
			body.setAlpha(0f);
			scene.attachChild(body);
			// One tile more than fits, so the row covers the full width. For example, width 100
			// with 32-pixel tiles gives 4 tiles: begin, center, center, end. A width under one
			// tile gives a single begin tile.
			int total = (int) (width / region.getWidth()) + 1;
			figure = new AnimatedSprite[total];
			for (int k = 0; k < total; k++) {
				figure[k] = new AnimatedSprite(k * region.getWidth() + posX, posY, region,
						kha.getVertexBufferObjectManager());
				scene.attachChild(figure[k]);
				if (k == 0) {
					figure[k].setCurrentTileIndex(beginTile);
				} else if (k == total - 1) {
					figure[k].setCurrentTileIndex(endTile);
				} else {
					figure[k].setCurrentTileIndex(centerTile);
				}
			}

		}

		public void run() {
			body.setIgnoreUpdate(false);
		}

		public void stop() {
			// The rectangle's update is ignored while stopped, so no reverse checks run.
			body.setIgnoreUpdate(true);
		}
	}

	public final class Conversation {
		private static final byte BATHIENAVA = 0;
		public static final byte BATHIENCONVER = 1;
		public static final byte CONVER1 = 1;
		public static final byte CONVER2 = 2;
		public static final byte CONVER3 = 3;
		public static final byte CONVER4 = 4;
		public static final byte CONVER5 = 5;
		public static final byte CONVER6 = 6;
		public static final byte CONVER7 = 7;
		public static final byte CONVER8 = 8;
		public static final byte CONVER9 = 9;
		private static final byte LONGTHANAVA = 1;
		public static final byte LONGTHANCONVER = 8;
		private static final byte LYKHAIAVA = 2;
		public static final byte LYKHAICONVER = 7;
		private static final byte PHONG2AVA = 4;
		private static final byte PHONGAVA = 3;

	}

	/**
	 * These are Box2D collision category bits and must stay distinct single bits.
	 */
	public static short nenBit = 0x0004;
	public static short enemyBit = 0x0008;
	public static Resource resource = new Resource((byte) 1, (byte) 6, (byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);
	public KiemKhachActivity kha;
	public Phong phong;
	public Vector<Door> doorList = new Vector<Door>();
	private PhysicsWorld world;

	public EndGate endGate;

	public MyDialog infoDialog;

	class NgocThach extends Item {
		private boolean attached = false;
		private Sprite figure;

		public NgocThach(float posX, float posY, ITextureRegion region, Scene scene) {
			super(posX, posY, region, scene);
			figure = new Sprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (this.collidesWith(phong.getMainSprite())) {
						infoDialog.show("Go back and \n follow the arrow to exit", 3f);
						endGate.open();
						NgocThach.this.finish();
						setVisible(false);
						// Updates stop so the pickup fires only once.
						setIgnoreUpdate(true);
					}
				}
			};
			scene.attachChild(figure);
		}

		@Override
		public void finish() {
			super.finish();
			attached = true;
		}

		public boolean isAttached() {
			return attached;
		}
	}

	class Item {
		protected AnimatedSprite bgFigure;

		public Item(float posX, float posY, ITextureRegion region, Scene scene) {
			// The glow sprite is centred in the item's box. For example, a 64-pixel region with a
			// 48-pixel glow is offset by 8.
			bgFigure = new AnimatedSprite(posX + (region.getWidth() - resource.item.region[0].getWidth()) / 2,
					posY + (region.getHeight() - resource.item.region[0].getHeight()) / 2,
					(ITiledTextureRegion) resource.item.region[0], kha.getVertexBufferObjectManager());
			scene.attachChild(bgFigure);
			bgFigure.animate(100);
		}

		public void finish() {
			bgFigure.setVisible(false);
			bgFigure.setIgnoreUpdate(true);
		}
	}

	final class FireTrap {
		AnimatedSprite figure;

		public FireTrap(float posX, float posY, ITiledTextureRegion region, Scene scene, int type) {
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			if (type == 0) {
				// Type 0 is raised by its own height so posY marks its bottom edge. Any other type
				// hangs flipped from posY.
				figure.setPosition(figure.getX(), figure.getY() - figure.getHeight());
			} else {
				figure.setFlippedVertical(true);
			}
		}

		public void run() {
			// Frame 0 lasts 1 second and does no harm. Frames 1 and 2 last 200 ms each.
			figure.animate(new long[] { 1000, 200, 200 }, true, new AnimatedSprite.IAnimationListener() {

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					// the first frame is harmless, the following ones burn
					if (arg1 != 0) {
						if (phong.getMainSprite().collidesWith(figure)) {
							phong.receiveDamage(100);
						}
					}
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					if (phong.getMainSprite().collidesWith(figure)) {
						phong.receiveDamage(100);
					}
				}

				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

			});
		}

		public void stop() {
			// Stopping on frame 0 leaves the trap showing its harmless frame.
			figure.stopAnimation(0);
		}
	}

	final class Door {

		private byte ID;
		AnimatedSprite figure;
		Body body;

		public Door(byte ID, float posX, float posY, ITiledTextureRegion region, Scene scene) {
			this.ID = ID;

			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			body = PhysicsFactory.createBoxBody(world, figure, BodyDef.BodyType.StaticBody,
					PhysicsFactory.createFixtureDef(0, 0, 0));
			body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING,
					Signal.DONOTHING, Signal.DONOTHING));
			scene.attachChild(figure);
		}

		public void destroy() {
			// The isActive check makes destroy run once. Switching the body off lets Phong pass,
			// and the open animation plays a single time.
			if (body.isActive()) {
				body.setActive(false);
				figure.animate(200, false);
			}
		}

		public byte getID() {
			return ID;
		}
	}

	final class CanGat {

		byte[] _IdList;
		AnimatedSprite figure;
		AnimatedSprite effect;

		public CanGat(String idList, float posX, float posY, ITiledTextureRegion region, Scene scene) {
			// The list is dash-separated, e.g. "1-3-5". Byte.parseByte throws on any part that is
			// not a number from -128 to 127.
			String[] temp = idList.split("-");
			_IdList = new byte[temp.length];
			for (byte i = 0; i < _IdList.length; i++) {
				_IdList[i] = Byte.parseByte(temp[i]);
			}
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (figure.collidesWith(phong.effectAttack1Sprite)) {
						openGate();
						figure.setCurrentTileIndex(1);
						effect.setVisible(true);
						effect.animate(100, false, new AnimatedSprite.IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								effect.setVisible(false);
								effect.setIgnoreUpdate(true);
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite arg0, int arg1) {

							}
						});
						// Updates stop after the first hit, so the lever fires only once.
						this.setIgnoreUpdate(true);
					}
				}

			};
			effect = new AnimatedSprite(posX, posY, (ITiledTextureRegion) resource.characterResource.region[26],
					kha.getVertexBufferObjectManager());
			// The effect is centred on the lever.
			effect.setPosition(figure.getX() - (effect.getWidth() - figure.getWidth()) / 2, figure.getY()
					- (effect.getHeight() - figure.getHeight()) / 2);
			effect.setVisible(false);
			scene.attachChild(figure);
			scene.attachChild(effect);

		}

		private void openGate() {
			// Every door whose ID is in the list is opened. Doors sharing an ID all open. The
			// break only ends the ID search for the current door.
			for (Door door : doorList) {
				for (byte i : _IdList) {
					if (door.getID() == i) {
						door.destroy();
						break;
					}
				}
			}
		}
	}

	final class Spike {
		private static final int TYPE1 = 0;
		private static final int TYPE2 = 1;
		Sprite figure;
		AnimatedSprite animatedSprite;

		public Spike(float posX, float posY, ITextureRegion region, Scene scene, int type) {

			if (type == TYPE1) {
				figure = new Sprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
					int count = 0;

					@Override
					protected void onManagedUpdate(final float pSecondsElapsed) {
						super.onManagedUpdate(pSecondsElapsed);
						// Count cycles from 0 to 299. Touching the spike costs 50 every 25
						// updates, which is 12 hits per cycle.
						count++;
						if (count == 300) {
							count = 0;
						}
						if (count % 25 == 0) {
							if (figure.collidesWith(phong.getMainSprite())) {
								phong.receiveDamage(50);
							}
						}
					}
				};
				scene.attachChild(figure);
			} else if (type == TYPE2) {
				animatedSprite = new AnimatedSprite(posX, posY, (ITiledTextureRegion) region,
						kha.getVertexBufferObjectManager()) {
					// A random start between 0 and 149 keeps spikes out of step. A start past 100
					// leaves the spike hidden until the first reset.
					int count = com.solvato.kiemkhach.character.Character.random.nextInt(150);

					@Override
					protected void onManagedUpdate(final float pSecondsElapsed) {
						super.onManagedUpdate(pSecondsElapsed);
						count++;
						// The cycle runs like this: shown and animated at 100, tile 2 at 280, tile
						// 1 at 290, then hidden and reset at 300. Damage applies only while the
						// spike is visible.
						if (count == 100) {
							animatedSprite.setVisible(true);

							animatedSprite.animate(100, false);
						} else if (count == 280) {

							animatedSprite.setCurrentTileIndex(2);
						} else if (count == 290) {

							animatedSprite.setCurrentTileIndex(1);
						} else if (count == 300) {
							count = 0;
							animatedSprite.setCurrentTileIndex(0);
							animatedSprite.setVisible(false);
						}
						if (count % 25 == 0)
							if (animatedSprite.isVisible() && animatedSprite.collidesWith(phong.getMainSprite())) {
								phong.receiveDamage(50);
							}
					}

				};
				animatedSprite.setVisible(false);
				scene.attachChild(animatedSprite);
			}

		}
	}

	final class spinBar {
		double bonus = 0;
		AnimatedSprite figure;
		Body body;
		double _gradian;
		float initialX;
		float initialY;

		public spinBar(float posX, float posY, ITiledTextureRegion region, Scene scene, int gradian) {
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
			fd.filter.categoryBits = nenBit;
			// Each XOR clears a bit from the Box2D default mask of all bits, so the bar ignores
			// other nenBit and enemyBit fixtures. Applying either line a second time would set
			// that bit again.
			fd.filter.maskBits ^= nenBit;
			fd.filter.maskBits ^= enemyBit;
			// Pixels become metres at 32 pixels per metre. The polygon below uses halfWidth / 2,
			// so the collision box is half as wide as the sprite.
			float halfWidth = figure.getWidthScaled() * 0.5f / 32f;
			float halfHeight = figure.getHeightScaled() * 0.5f / 32f;
			body = PhysicsFactory.createPolygonBody(world, figure, new Vector2[] {
					new Vector2(-halfWidth / 2, halfHeight), new Vector2(-halfWidth / 2, -halfHeight),
					new Vector2(halfWidth / 2, -halfHeight), new Vector2(halfWidth / 2, halfHeight) }, BodyDef.BodyType.KinematicBody, fd);
			body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING,
					Signal.DONOTHING).setCategory(nenBit));
			world.registerPhysicsConnector(new PhysicsConnector(figure, body, true, false));
			_gradian = gradian / 180.0 * Math.PI;
			initialX = figure.getInitialX() / 32f;
			initialY = figure.getInitialY() / 32f;
			scene.attachChild(figure);
		}

		public void run() {
			figure.animate(50, true, new AnimatedSprite.IAnimationListener() {
				float vX, vY;

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					// Each 50 ms frame turns the heading by PI/100, so a full turn takes 200
					// frames, about 10 seconds, at 1.5 metres per second.
					_gradian += Math.PI / 100;
					bonus += Math.PI / 100;
					// The wrap sets the angle to exactly 0 and drops any overshoot past 2*PI.
					_gradian = _gradian >= Math.PI * 2 ? 0 : _gradian;
					// After one full turn the body is put back at its start with angle 0. This
					// stops drift that builds up from integrating the velocity.
					if (bonus >= Math.PI * 2) {
						bonus = 0;
						body.setLinearVelocity(0, 0);
						body.setTransform(initialX, initialY, 0);
					} else {
						vX = (float) Math.cos(_gradian) * 1.5f;
						vY = -(float) Math.sin(_gradian) * 1.5f;
						body.setLinearVelocity(vX, vY);
					}

				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

			});
		}

		public void stop() {
			figure.stopAnimation();
			body.setLinearVelocity(0, 0);
		}
	}

	final class Stone {
		SpriteBatch figure;
		AnimatedSprite[] brick;
		Body body;

		public Stone(float posX, float posY, float width, float height, Scene scene) {
			// Enough tiles to cover the height, plus one, e.g. height 100 with 32-pixel tiles
			// gives 4.
			int total = (int) (height / resource.map[2].region[5].getHeight() + 1);
			figure = new SpriteBatch(resource.map[2].atlas[5], total, kha.getVertexBufferObjectManager());
			for (int k = 0; k < total; k++) {
				figure.draw(resource.map[2].region[5], posX, posY + k * resource.map[2].region[5].getHeight(),
						resource.map[2].region[5].getWidth(), resource.map[2].region[5].getHeight(), 0, 1, 1, 1, 1);
			}
			figure.submit();
			brick = new AnimatedSprite[total];
			for (int k = 0; k < brick.length; k++) {
				brick[k] = new AnimatedSprite(
						posX + (k % 2 == 0 ? 1 : -1) * resource.map[2].region[6].getWidth() / 4, posY
								+ resource.map[2].region[5].getHeight() * k, (ITiledTextureRegion) resource.map[2].region[6],
						kha.getVertexBufferObjectManager());

			}
			final Rectangle r = new Rectangle(posX, posY, width, height, kha.getVertexBufferObjectManager()) {
				byte count = 0;

				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (collidesWith(phong.effectAttack1Sprite) && phong.effectAttack1Sprite.isVisible()) {
						count++;
						// Each update spent touching a visible attack shows the next brick in
						// turn. After 20 such updates the stone vanishes, its body stops
						// colliding, and updates stop, so count never passes 20.
						final byte t = (byte) (count % brick.length);
						brick[t].setVisible(true);
						brick[t].stopAnimation();
						brick[t].animate(60, false, new AnimatedSprite.IAnimationListener() {
							@Override
							public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
							}

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								brick[t].setVisible(false);
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
							}
						});
					}
					if (count == 20) {
						figure.setVisible(false);
						body.setActive(false);
						this.setIgnoreUpdate(true);
					}
				}
			};
			r.setAlpha(0);
			body = PhysicsFactory.createBoxBody(world, r, BodyDef.BodyType.StaticBody, PhysicsFactory.createFixtureDef(0, 0, 0));
			body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING,
					Signal.DONOTHING));
			scene.attachChild(r);
			scene.attachChild(figure);
			for (int k = 0; k < brick.length; k++) {
				brick[k].setVisible(false);
				scene.attachChild(brick[k]);
			}
		}
	}

	final class Fire {
		float _minX;
		float _maxX;
		AnimatedSprite figure;

		public Fire(float posX, float posY, ITiledTextureRegion region, Scene scene, float minX, float maxX) {
			_minX = minX;
			_maxX = maxX;
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
		}

		public void run() {
			figure.animate(50, true, new AnimatedSprite.IAnimationListener() {
				// Fire first moves right at 8 pixels per 50 ms frame. After reaching a bound it
				// moves at 4 in either direction and turns only at the bounds.
				float v = 8;

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					if (figure.getX() <= _minX) {
						v = 4;
					} else if (figure.getX() >= _maxX) {
						v = -4;
					}
					figure.setPosition(figure.getX() + v, figure.getY());
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					// Damage is checked once per animation loop, not on every frame.
					if (figure.collidesWith(phong.getMainSprite())) {
						phong.receiveDamage(100);
					}
				}

				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

			});
		}

		public void stop() {
			figure.stopAnimation();
		}
	}
}
