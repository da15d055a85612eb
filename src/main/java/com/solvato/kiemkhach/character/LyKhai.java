/*
 * Runs one enemy fighter through animation callbacks. The constructor builds five body sprites
 * that share one dynamic Box2D body, plus hit effects and floating damage digits. Only the sprite
 * held in mainSprite is visible at a time, and every state method swaps it in. The looping stand
 * and move animations call act() on each frame change while the enemy is alive and game.enemyAct
 * is set. act() chases the player inside the view range, or patrols back and forth when the player
 * is out of range. Skills lock out commands and damage until their chained animations end in
 * stand(). receiveDamage fades the enemy out on death and then calls game.finishGame().
 */
package com.solvato.kiemkhach.character;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.Game;
import com.solvato.kiemkhach.KiemKhachActivity;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class LyKhai extends Character {
	public static String					name					= "lykhai";
	public static String					value					= "1";

	// =========
	// Attr
	// =========
	public static int						attackDamage			= 300;
	/**
	 * Starting health, copied into health by the constructor.
	 */
	public static int						LyKhaiHealth			= 15000;

	// =========
	// Constan
	// =========
	private static int						attackManaPoint			= 100;
	/**
	 * act() tries a move only once its counter reaches this threshold. From zero, the counters
	 * fill in 5 act() calls for the attack (+20), 50 for skill 1 (+2) and 20 for skill 2 (+5).
	 */
	private static int						skill1ManaPoint			= 100;
	private static int						skill2ManaPoint			= 100;
	
	/**
	 * Both counters start at 0, so neither skill can fire until act() has charged it.
	 */
	private int								skill1Mana;
	private int								skill2Mana;
	// =========
	// View
	// =========
	private int								view					= 480;
	/**
	 * Horizontal pixel ranges measured from the player by act(). Inside attackView the enemy stops
	 * walking toward the player.
	 */
	private int								attackView				= 80;
	/**
	 * Patrol span in pixels. Away from the player, the enemy turns after moving more than this
	 * from currentX.
	 */
	private int								area					= 200;
	
	/**
	 * skill2 reaches farther than skill1, so skill 2 can start from a distance where skill 1
	 * cannot.
	 */
	private int								skill1View				= 200;
	private int								skill2View				= 300;
	
	/**
	 * Per-frame times in milliseconds for the normal attack, 800 ms in total. The hit is only
	 * checked when the whole sequence ends.
	 */
	private long[]							AttackDuration			= { 200, 100, 100, 100, 100, 100, 100 };
	
	// ==============
	// Main_sprite
	// ==============

	private AnimatedSprite					standSprite;
	/**
	 * One sprite per state, all attached to the scene and tied to the body. Visibility and the
	 * mainSprite reference choose which one the player sees.
	 */
	private AnimatedSprite					moveSprite;
	private AnimatedSprite					attackSprite;
	private AnimatedSprite					skill1Sprite;
	private AnimatedSprite					skill2Sprite;
	// ==============
	// Extra_sprite
	// ==============
	private AnimatedSprite					effectAttackSprite;
	/**
	 * Extra sprites tied to the body. They play as overlays when the enemy is hit.
	 */
	private AnimatedSprite					effectHitSprite;
	/**
	 * One digit sprite per slot, TOTALNUMBER in all, used to show the damage as a number that
	 * floats up.
	 */
	private AnimatedSprite					hitNumber[];

	// =========================
	// Constructor
	// =========================
	public LyKhai(Game g, TMXTiledMap ttm, String n, String v, Scene scene, KiemKhachActivity kha, PhysicsWorld fspw) {
		// obj is inherited from Character. When it is null, no sprites or body are made and the
		// enemy stays dead, so the other methods must not be used.
		super(g, ttm, n, v);

		if (obj != null) {
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = LyKhaiHealth;
			velocity = 2.0f;
			// Anchor for patrol distance, moved each time the patrol turns.
			currentX = obj.getX();
			type = Character.ENEMY;
			// =============
			// Init_sprite
			// =============
			standSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[51], kha.getVertexBufferObjectManager());
			moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[48],
					kha.getVertexBufferObjectManager());
			attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[47],
					kha.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[49],
					kha.getVertexBufferObjectManager());
			skill2Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[50],
					kha.getVertexBufferObjectManager());

			// Every sprite starts hidden. The standing sprite is shown just below as the first
			// mainSprite.
			standSprite.setVisible(false);
			moveSprite.setVisible(false);
			attackSprite.setVisible(false);
			skill1Sprite.setVisible(false);
			skill2Sprite.setVisible(false);

			scene.attachChild(standSprite);
			scene.attachChild(moveSprite);
			scene.attachChild(attackSprite);
			scene.attachChild(skill1Sprite);
			scene.attachChild(skill2Sprite);

			// ===========
			// Physic
			// ===========

			mainSprite = standSprite;
			// Stand frames change every 100 ms. This first animation has no listener, so act()
			// does not run until another state swaps the sprite in.
			mainSprite.setVisible(true);
			mainSprite.animate(100, true);

			// Half extents in metres at 32 pixels per metre. For example, a 64 by 96 sprite gives
			// w = 1 and h = 1.5. The polygon runs from -h/3 to h, so it covers two thirds of the
			// sprite height and sits off its centre.
			float w = mainSprite.getWidthScaled() * 0.5f / 32;
			float h = mainSprite.getHeightScaled() * 0.5F / 32;

			// Density, elasticity and friction are all zero.
			FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
			fd.filter.categoryBits = Game.enemyBit;
			body = PhysicsFactory.createPolygonBody(fspw, mainSprite,
					new Vector2[] { new Vector2(-w, h), new Vector2(-w, -h / 3), new Vector2(w, -h / 3),
							new Vector2(w, h) }, BodyType.DynamicBody, fd);

			// Each connector copies the body position but not its rotation, so all the sprites
			// stay stacked at one place.
			fspw.registerPhysicsConnector(new PhysicsConnector(standSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(moveSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(attackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill1Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill2Sprite, body, true, false));

			// Tags the body with this character and the enemy category, so a contact can be traced
			// back to it.
			body.setUserData(new UserData(this).setCategory(Game.enemyBit));

			// ===========
			// Permission
			// ===========
			setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT,
					StateInput.STOP, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2);

			// Moving accepts the same inputs as standing.
			setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP,
					StateInput.STAND, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2);

			// The attacking state lists no move inputs, so the enemy must first get STAND or STOP
			// before it can walk again.
			setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP,
					StateInput.RELEASESKILL1, StateInput.RELEASESKILL2);

			// A single all-DONOTHING entry becomes the current signal.
			createSignalList();
			currentSignal = signalList.elementAt(0);
			createFeasibleSignal();

			avoid(Game.nenBit);
			avoid(Game.enemyBit);
			avoid(Game.PhongBit);

			effectAttackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[26],
					kha.getVertexBufferObjectManager());

			effectHitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[27],
					kha.getVertexBufferObjectManager());

			// The digits use tile indices from checkForTiled, one per position.
			hitNumber = new AnimatedSprite[TOTALNUMBER];

			for (int i = 0; i < TOTALNUMBER; i++) {
				hitNumber[i] = new AnimatedSprite(0, 0, (ITiledTextureRegion) Game.resource.control.region[14],
						kha.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}

			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);

			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);

			// The effect overlays follow the body like the main sprites.
			fspw.registerPhysicsConnector(new PhysicsConnector(effectAttackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(effectHitSprite, body, true, false));

			// The enemy starts patrolling leftwards. A flipped sprite means it faces left
			// throughout this class.
			execute(StateInput.MOVELEFT);
			mainSprite.setFlippedHorizontal(true);
		} else {
			isAlive = false;
		}
	}

	// =========================
	// Getter
	// =========================
	@Override
	public float getX() {
		// All sprites are connected to one body, so the visible sprite's position is the enemy's
		// position.
		return mainSprite.getX();
	}

	@Override
	public float getY() {
		return mainSprite.getY();
	}

	// =========================
	// Act
	// =========================
	@Override
	public void act() {
		// The chase branch runs when the player is within view horizontally and is not hidden. The
		// sprite is flipped only when the facing is wrong, and direction is updated with it.
		if (Math.abs(mainSprite.getX() - game.phong.getX()) <= view && !game.phong.isHided) {
			if (mainSprite.getX() >= game.phong.getX() && !mainSprite.isFlippedHorizontal()) {
				direction = LEFT_DIRECTION;
				mainSprite.setFlippedHorizontal(true);
			} else if (mainSprite.getX() < game.phong.getX() && mainSprite.isFlippedHorizontal()) {
				direction = RIGHT_DIRECTION;
				mainSprite.setFlippedHorizontal(false);
			}

			// Skill 1, skill 2 and the attack are tried in that order. Each needs its own range
			// and a full counter, and a counter is cleared only when execute accepts the input.
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill1View) {
				if (skill1Mana >= skill1ManaPoint) {
					if (execute(StateInput.RELEASESKILL1)) {
						skill1Mana = 0;
					}
				}
			}
			
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill2View) {
				if (skill2Mana >= skill2ManaPoint) {
					if (execute(StateInput.RELEASESKILL2)) {
						skill2Mana = 0;
					}
				}
			}

			// Within attack range the enemy stands its ground, even while attackMana is still
			// charging. Outside that range it walks toward the player.
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= attackView) {
				if (attackMana >= attackManaPoint) {
					if (execute(StateInput.ATTACK)) {
						attackMana = 0;
					}
				}
			} else {
				if (mainSprite.getX() > game.phong.getX()) {
					execute(StateInput.MOVELEFT);
				} else {
					execute(StateInput.MOVERIGHT);
				}
			}
		} else {
			// Patrol example: currentX = 500 and the enemy is moving right. When x passes 700 the
			// anchor becomes about 701 and it turns left. It turns right again once it is more
			// than 200 px left of that anchor.
			if ((direction == RIGHT_DIRECTION && mainSprite.getX() - currentX > area)) {
				currentX = mainSprite.getX();
				direction = LEFT_DIRECTION;
				execute(StateInput.MOVELEFT);
			} else if (direction == LEFT_DIRECTION && currentX - mainSprite.getX() > area) {
				currentX = mainSprite.getX();
				direction = RIGHT_DIRECTION;
				execute(StateInput.MOVERIGHT);
			} else
				execute(direction == LEFT_DIRECTION ? StateInput.MOVELEFT : StateInput.MOVERIGHT);
		}
		// Refill runs on every act() call, including during the chase. Each step lands exactly on
		// the 100 threshold from a zero reset, so the counters stop there.
		if(attackMana<attackManaPoint){
			attackMana+=20;
		}
		if(skill1Mana<skill1ManaPoint){
			skill1Mana+=2;
		}
		if(skill2Mana<skill2ManaPoint){
			skill2Mana+=5;
		}
	}

	@Override
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}

	// =========================
	// Execute
	// =========================
	@Override
	public void createSignalList() {
		// This enemy uses no input signals, only the one idle entry.
		signalList.add(new Signal[] { Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING });
	}

	@Override
	public void createFeasibleSignal() {
		insertFeasibleSignal(Signal.STANDABLE);
	}

	@Override
	public void dead() {
	}

	@Override
	public void attack() {
		// Guards against restarting the attack while it is already playing. STOP first halts
		// horizontal motion.
		if (mainSprite != attackSprite) {
			execute(StateInput.STOP);

			mainSprite.setVisible(false);
			mainSprite.stopAnimation();

			mainSprite = attackSprite;
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.setVisible(true);
			mainSprite.animate(AttackDuration, false, new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {

					// The hit is resolved once, when the animation finishes, by overlap with the
					// player's current sprite. A player who moves out during the swing takes
					// nothing.
					if (game.phong.getMainSprite().collidesWith(mainSprite))
						game.phong.receiveDamage(attackDamage);

					execute(StateInput.STAND);
				}
			});
		}
	}

	@Override
	public void jumpAttack() {
	}

	@Override
	public void jump() {
	}

	@Override
	public void kneel() {
	}

	@Override
	public void moveLeft() {
		// Walking is ignored while the attack animation is still playing. The sprite and listener
		// are replaced only when coming from another sprite.
		if (!attackSprite.isAnimationRunning()) {
			if (mainSprite != moveSprite) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true, new IAnimationListener() {
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
					}

					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
						// This frame listener, every 120 ms, is what keeps the AI thinking while
						// the enemy walks.
						if(isAlive)
						if(game.enemyAct)
						act();
					}

					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
					}
				});
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// Only the horizontal speed is set. Vertical speed is kept so gravity still applies.
			body.setLinearVelocity(-velocity, body.getLinearVelocity().y);
		}
	}

	@Override
	public void moveRight() {
		if (!attackSprite.isAnimationRunning()) {
			if (mainSprite != moveSprite) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true, new IAnimationListener() {
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
					}

					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
						if(isAlive)
							if(game.enemyAct)
						act();
					}

					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
					}
				});
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// Mirrors moveLeft with a positive speed.
			body.setLinearVelocity(velocity, body.getLinearVelocity().y);
		}
	}

	@Override
	public void stand() {
		// Switches to standing unless the attack is still playing. It also restarts the stand loop
		// if standSprite is current but stopped. During RELEASINGSKILL the sprite is left alone.
		if ((mainSprite != standSprite && !attackSprite.isAnimationRunning())|| (mainSprite == standSprite && !standSprite.isAnimationRunning())) {
			if(state!=State.RELEASINGSKILL){
			state = State.STANDING;
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();

			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(120, true, new IAnimationListener() {
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					if(isAlive)
						if(game.enemyAct)
					act();
				}

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
				}
			});
			}
		}
		// Facing and the horizontal halt apply even when the sprite swap was skipped.
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}

	@Override
	public void stop() {
		// Unlike stand(), leaves the current sprite and animation as they are.
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}

	@Override
	public void downJump() {
	}

	@Override
	public void receiveDamage(int _damage) {
		// Skills clear canReceive, so the enemy takes no damage while one is playing.
		if (isAlive && canReceive) {
			// Damage is applied only when the attack effect is not already playing. Hits during
			// its 50 ms-per-frame run are dropped.
			if (!effectAttackSprite.isVisible()) {
				effectAttackSprite.setVisible(true);

				effectAttackSprite.animate(50, false, new IAnimationListener() {

					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
					}

					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectAttackSprite.setVisible(false);
					}
				});
				// ==============
				// Hit number
				// ==============
				final int damage = _damage - random.nextInt(_damage / 2);
				health -= damage;
				// Digits are laid left to right from the sprite position, each one placed after
				// the previous digit's width. Each rises three times its height over 0.5 s and
				// then hides.
				for (byte i = 0; i < TOTALNUMBER; i++) {
					hitNumber[i].setVisible(false);
					hitNumber[i].clearEntityModifiers();
					hitNumber[i].setPosition(i == 0 ? mainSprite.getX() : hitNumber[i - 1].getX()
							+ hitNumber[i - 1].getWidth(), mainSprite.getY());
					hitNumber[i].setCurrentTileIndex(checkForTiled(i, damage));
					hitNumber[i].setVisible(true);
					final byte hitIndex = i;
					SequenceEntityModifier sem = new SequenceEntityModifier(new IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
							hitNumber[hitIndex].setVisible(false);
						}
					}, new MoveYModifier(0.5f, hitNumber[i].getY(), hitNumber[i].getY() - hitNumber[i].getHeight()
							* 3));
					hitNumber[i].registerEntityModifier(sem);
				}

				// Hides the leading run of digits whose tile index is 1, stopping at the first
				// digit with another index.
				for (byte i = 0; i < TOTALNUMBER; i++) {
					if (hitNumber[i].getCurrentTileIndex() == 1)
						hitNumber[i].setVisible(false);
					else
						break;
				}

				// ==============
				// Death
				// ==============
				if (health <= 0) {
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;

					mainSprite.animate(25, true, new IAnimationListener() {
						@Override
						public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
						}

						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
						}

						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
							// After about ten or eleven frames alpha reaches zero. The body is
							// then disabled and the game is told to finish.
							if (mainSprite.getAlpha() <= 0) {
								isAlive = false;
								action = false;
								canExecute = false;
								canReceive = false;
								mainSprite.stopAnimation();
								mainSprite.setVisible(false);
								body.setActive(false);
								body.setAwake(false);
								game.finishGame();
							} else {
								mainSprite.setAlpha(mainSprite.getAlpha() - 0.1f);
							}
						}

						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {
						}
					});
				}
			}
			// The hit overlay plays on its own, whether or not damage was applied this call.
			if (!effectHitSprite.isVisible()) {
				effectHitSprite.setVisible(true);

				effectHitSprite.animate(50, false, new IAnimationListener() {

					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
					}

					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
					}

					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectHitSprite.setVisible(false);
					}
				});
			}
		}
	}

	

	@Override
	public boolean skill(int id) {
		// Ids other than 1 and 2, including 3, fall back to standing and report failure.
		switch (id) {
		case 1:
			return releaseSkill1();
		case 2:
			return releaseSkill2();
		case 3:
			return releaseSkill3();
		default:
			stand();
			state = State.STANDING;
			return false;
		}
	}

	private boolean releaseSkill3() {
		stand();
		state = State.STANDING;
		return false;
	}

	private boolean releaseSkill2() {
		// Skill 2 locks commands and damage, plays its sprite once at 150 ms per frame, then turns
		// invisible. While invisible it keeps snapping the body onto the player. It reappears for
		// one last pass before unlocking.
		if (canExecute) {
			setExecute(false);
			canReceive = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill2Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.animate(150, false, new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
					mainSprite.setAlpha(0);
					mainSprite.animate(100,true,new IAnimationListener(){
						// Counts completed invisible loops. The fourth one ends the teleport
						// phase.
						int i=0;
						@Override
						public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
						}

						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
							i++;
							if(i==4){
								mainSprite.stopAnimation();
								mainSprite.setAlpha(1);
								mainSprite.animate(100,false,new IAnimationListener(){
									@Override
									public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
									}
	
									@Override
									public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
									}
	
									@Override
									public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
									}
	
									@Override
									public void onAnimationFinished(AnimatedSprite arg0) {
										setExecute(true);
										canReceive = true;
										state = State.STANDING;
										stand();
									}
									
								});
							}
						}

						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
							// Converts the player's pixel position to metres with the same 32
							// ratio as the body size, and clears any rotation.
							body.setTransform(game.phong.getX()/32, game.phong.getY()/32, 0);
						}

						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {
						}
						
					});
				}
			});
			return true;
		} else {
			stand();
			state = State.STANDING;
			return false;
		}
	}

	private boolean releaseSkill1() {
		// Skill 1 is a dash. Frames 0–5 wind up, then the body is pushed at 15 m/s in the facing
		// direction. Frames 6–9 loop during the dash, and frames 10–12 play once to recover.
		if (canExecute) {
			setExecute(false);
			canReceive = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.animate(new long[] { 100, 100, 100, 100, 100, 100 }, 0, 5, false, new IAnimationListener() {
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {

				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
				}

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
					body.setLinearVelocity(direction == LEFT_DIRECTION?-15:15, body.getLinearVelocity().y);
					mainSprite.animate(new long[] { 100, 100, 100, 100 }, 6, 9, true, new IAnimationListener() {
						// Counts dash frame changes. The sixth one halts the body and starts the
						// recovery frames.
						int i = 0;

						@Override
						public void onAnimationStarted(AnimatedSprite arg0, int arg1) {

						}

						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {

						}

						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
							i++;
							if (i == 6) {
								stop();
								mainSprite.stopAnimation();
								mainSprite.animate(new long[]{150, 150, 150},10,12, false,new IAnimationListener(){
									@Override
									public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
									}
	
									@Override
									public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1, int arg2) {
									}
	
									@Override
									public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
									}
	
									@Override
									public void onAnimationFinished(AnimatedSprite arg0) {
										setExecute(true);
										canReceive = true;
										state = State.STANDING;
										stand();
									}
								});
							}
							// Overlap is tested on every dash frame, so the player can be hit on
							// several frames of one dash.
							if(game.phong.getMainSprite().collidesWith(mainSprite))
								game.phong.receiveDamage(attackDamage);
						}

						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {
						}
					});
				}

			});
			return true;
		} else {
			stand();
			state = State.STANDING;
			return false;
		}
	}
}
