/*
 * Drives the player character. It loads stats and position from SavedGame, builds one hidden
 * AnimatedSprite per pose plus effect sprites, and ties the pose sprites to one shared Box2D body,
 * so whichever pose mainSprite points at moves with the physics. Inputs reach attack, jump,
 * moveLeft, skill and the reverse methods under the state permissions set in the constructor, and
 * each method swaps mainSprite by hiding and stopping the old pose. Animation listeners chain the
 * steps of each move and call act(), which regenerates mana and ends the skill 3 fade. Skill 2 and
 * the close-range combo freeze enemies through game.enemyAct and forceStopEnemy, and release them
 * when their last animation ends.
 */
package com.solvato.kiemkhach.character;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.Game;
import com.solvato.kiemkhach.KiemKhachActivity;
import com.solvato.kiemkhach.SavedGame;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class Phong extends Character {

	public static String name = "phong";
	public static String value = "1";

	/**
	 * Static, so it is shared by every Phong and survives a new instance. The constructor
	 * overwrites it from the saved ATTTYPE value, and each level-up multiplies it by 1.2 with int
	 * truncation, so 100 becomes 120.
	 */
	public static int attackDamage = 100;
	/**
	 * Maximum health, read from HEATYPE in the constructor. It is the divisor for the health bar
	 * width and the cap used by increaseHealth; level-ups multiply it by 1.2.
	 */
	public static int PhongHealth = 0;
	/**
	 * Maximum mana, read from POWTYPE. It caps mana in act and increaseMana, sets the regeneration
	 * step PhongMana/150 and scales the mana bar; level-ups multiply it by 1.5.
	 */
	public static int PhongMana = 0;
	/**
	 * Experience needed for the next level, read from MAXEXPTYPE. increaseExperiment subtracts it
	 * on a level-up and then multiplies it by 2.5, so a threshold of 1000 becomes 2500.
	 */
	public static int PhongExperiment = 0;
	/**
	 * Listeners built once by generateListener and reused by every animate call that needs them.
	 * The constructor therefore calls generateListener before any of them is used.
	 */
	private AnimatedSprite.IAnimationListener attack1Listener, attack2Listener, attack3Listener, jumpBitListener,
			effectJumpListener, jumpListener,  hitListener, effectHitListener, 
			checkFallListener, jumpAttackListener;
	
	/**
	 * Set by releaseSkill3 while the body sprites are faded. act() counts 50 calls before fading
	 * them back and clearing it, and skill 3 cannot be cast again while it is set.
	 */
	public boolean isHided = false;
	
	/**
	 * Horizontal step in pixels per frame for each of the ten skill 2 streaks, indexed like
	 * effectSkill2Sprite, so both arrays must keep the same length. At 50 ms per overlay frame,
	 * the entry 100 moves its streak 2000 pixels a second.
	 */
	private float[] effectVelocity = new float[] { 50, 40, 70, 45, 60, 75, 100, 45, 40, 75};
	/**
	 * Mana each skill subtracts. When mana is below the cost, the skill returns false and the
	 * character stands instead.
	 */
	private int skill1ManaCount = 300, skill2ManaCount = 600, skill3ManaCount = 600;
	
	public int mana;
	
	/**
	 * Damage per skill 1 tick and per skill 2 frame hit. The constructor multiplies both by the
	 * saved SKITYPE value (a value of 3 gives 300 and 600), and each level-up adds 100 through
	 * increaseSkillDamage.
	 */
	public int skill1BaseDamage = 100;
	public int skill2BaseDamage = 200;
	
	/**
	 * Counts act() calls while hidden; at 50 the fade-back starts and the counter returns to 0.
	 */
	int count = 0;
	
	/**
	 * Current experience toward PhongExperiment; the experience bar width is its share of that
	 * threshold.
	 */
	private int experiment;

	/**
	 * Pose sprites, all starting hidden at the spawn point. mainSprite points at the one on show,
	 * and each switch hides and stops the old pose before showing the new one.
	 */
	private AnimatedSprite standSprite, moveSprite, reverseSprite,
			effectJumpSprite, attack1Sprite, attack2Sprite, attack3Sprite,
			jumpAttackSprite, hitSprite, skill1Sprite, skill2Sprite;

	/**
	 * jumpSprite doubles as the crouch pose in kneel (tile 0), the wind-up (tiles 0 to 1), the
	 * rising loop (tiles 1 to 3) and the falling loop (tiles 4 and 5).
	 */
	public AnimatedSprite sitSprite, flashEffectSprite, jumpSprite;
	
	/**
	 * Platform body that downJump deactivates to let the character drop through; while it is null,
	 * downJump does nothing.
	 */
	public Body nenBody;

	/**
	 * TOTALNUMBER digit sprites for the floating damage number, attached hidden at the origin and
	 * repositioned on each hit.
	 */
	private AnimatedSprite[] hitNumber;

	/**
	 * Hit effect bound to the body. While it is visible, receiveDamage ignores new hits, which
	 * gives a short immunity window until effectHitListener hides it.
	 */
	private AnimatedSprite effectHitSprite;

	/**
	 * Slash effects have no physics connector and are positioned by hand at each use. A visible
	 * effect keeps its attack stage from dealing another hit.
	 */
	public AnimatedSprite effectAttack1Sprite,
			effectAttack2Sprite, effectAttack3Sprite, effectRandomAttackSprite;
	
	/**
	 * Trail for skill 1, moved every 0.02 s by a timer so that it stays behind the dashing body.
	 */
	public Sprite effectSkill1Sprite;
	
	/**
	 * Ten streak sprites for skill 2, attached hidden and laid out over the screen when the
	 * skill's flash begins.
	 */
	private Sprite[] effectSkill2Sprite;

	/**
	 * Reads stats and position from SavedGame, builds and attaches every sprite, then creates the
	 * body and the state permissions. When the map object obj is null, it only marks the character
	 * dead and leaves the sprites and the body unset.
	 */
	public Phong(Game game, TMXTiledMap map, String objName, String access,
			Scene scene, KiemKhachActivity kha, PhysicsWorld physicsWorld) {
		super(game, map, objName, access);
		if (obj != null) {
			// Both skill damages scale with the saved SKITYPE multiplier before any level-up
			// bonuses are added.
			skill1BaseDamage *= SavedGame.getInstance(kha).getInt(SavedGame.SKITYPE);
			skill2BaseDamage *= SavedGame.getInstance(kha).getInt(SavedGame.SKITYPE);
			
			attackDamage = SavedGame.getInstance(kha).getInt(
					SavedGame.ATTTYPE);
			canExecute = true;
			isAlive = true;
			action = true;
			state = State.STANDING;
			PhongHealth = SavedGame.getInstance(kha).getInt(
					SavedGame.HEATYPE);
			health = PhongHealth;
			PhongMana = SavedGame.getInstance(kha).getInt(
					SavedGame.POWTYPE);
			mana = PhongMana;
			PhongExperiment = SavedGame.getInstance(kha)
					.getInt(SavedGame.MAXEXPTYPE);
			experiment = SavedGame.getInstance(kha).getInt(
					SavedGame.EXPTYPE);
			// velocity is the walking speed in meters per second for the body. jumpF is negative
			// because the y axis points down, so -12 pushes the body up, and a later positive y
			// velocity means the body is falling.
			velocity = 5;
			jumpF = -12;
			type = Character.PHONG;
			float x = SavedGame.getInstance(kha).getFloat(
					SavedGame.POSXTYPE);
			float y = SavedGame.getInstance(kha).getFloat(
					SavedGame.POSYTYPE);

			// A saved coordinate of -1 means no position was stored, so the map object's
			// coordinate is used instead; each axis falls back on its own.
			if (x == -1) {
				x = obj.getX();
			}

			if (y == -1) {
				y = obj.getY();
			}

			// Every pose starts at the same point, and the body created below takes its initial
			// position from mainSprite.
			standSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[76],
					kha.getVertexBufferObjectManager());
			moveSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[67],
					kha.getVertexBufferObjectManager());
			jumpSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[64],
					kha.getVertexBufferObjectManager());
			reverseSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[70],
					kha.getVertexBufferObjectManager());
			effectJumpSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[66],
					kha.getVertexBufferObjectManager());
			attack1Sprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[55],
					kha.getVertexBufferObjectManager());
			attack2Sprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[56],
					kha.getVertexBufferObjectManager());
			attack3Sprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[57],
					kha.getVertexBufferObjectManager());
			jumpAttackSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[65],
					kha.getVertexBufferObjectManager());
			hitSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[63],
					kha.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[72],
					kha.getVertexBufferObjectManager());
			skill2Sprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[74],
					kha.getVertexBufferObjectManager());
			sitSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[71],
					kha.getVertexBufferObjectManager());
			sitSprite.setVisible(false);
			flashEffectSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[62],
					kha.getVertexBufferObjectManager());
			// One digit sprite per slot of the damage readout. All share one tiled region and
			// differ only by the tile index set in receiveDamage.
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for (int i = 0; i < TOTALNUMBER; i++) {
				hitNumber[i] = new AnimatedSprite(0, 0,
						(ITiledTextureRegion) Game.resource.control.region[15],
						kha.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			effectHitSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[61],
					kha.getVertexBufferObjectManager());
			// The slash effects start at their attack pose's spot; attack() and jumpAttack move
			// them before each use.
			effectAttack1Sprite = new AnimatedSprite(attack1Sprite.getX(),
					attack1Sprite.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[58],
					kha.getVertexBufferObjectManager());
			effectAttack2Sprite = new AnimatedSprite(attack2Sprite.getX(),
					attack2Sprite.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[59],
					kha.getVertexBufferObjectManager());
			effectAttack3Sprite = new AnimatedSprite(attack3Sprite.getX(),
					attack3Sprite.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[60],
					kha.getVertexBufferObjectManager());
			effectSkill1Sprite = new Sprite(x, y,
					Game.resource.characterResource.region[73],
					kha.getVertexBufferObjectManager());
			effectSkill1Sprite.setVisible(false);

			effectRandomAttackSprite = new AnimatedSprite(x, y,
					(ITiledTextureRegion) Game.resource.characterResource.region[69],
					kha.getVertexBufferObjectManager());
			effectRandomAttackSprite.setVisible(false);
			
			// Effect Skill 2
			effectSkill2Sprite = new Sprite[10];
			// Streaks start hidden at the origin; skill 2 places them relative to the camera when
			// it begins.
			for (int i = 0; i < 10; i++) {
				effectSkill2Sprite[i] = new Sprite(0, 0,
						Game.resource.characterResource.region[75],
						kha.getVertexBufferObjectManager());
				effectSkill2Sprite[i].setVisible(false);
				scene.attachChild(effectSkill2Sprite[i]);
			}
			
			// Everything starts hidden, so only the pose assigned to mainSprite below is shown.
			standSprite.setVisible(false);
			moveSprite.setVisible(false);
			jumpSprite.setVisible(false);
			reverseSprite.setVisible(false);
			effectJumpSprite.setVisible(false);
			attack1Sprite.setVisible(false);
			attack2Sprite.setVisible(false);
			attack3Sprite.setVisible(false);
			jumpAttackSprite.setVisible(false);
			hitSprite.setVisible(false);
			skill1Sprite.setVisible(false);
			skill2Sprite.setVisible(false);
			flashEffectSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			effectAttack1Sprite.setVisible(false);
			effectAttack2Sprite.setVisible(false);
			effectAttack3Sprite.setVisible(false);

			// Attach order sets draw order: later children draw over earlier ones, so the effects
			// attached after the pose sprites appear on top of them.
			scene.attachChild(standSprite);
			scene.attachChild(moveSprite);
			scene.attachChild(jumpSprite);
			scene.attachChild(reverseSprite);
			scene.attachChild(effectJumpSprite);
			scene.attachChild(attack1Sprite);
			scene.attachChild(attack2Sprite);
			scene.attachChild(attack3Sprite);
			scene.attachChild(jumpAttackSprite);
			scene.attachChild(hitSprite);
			scene.attachChild(skill1Sprite);
			scene.attachChild(skill2Sprite);
			scene.attachChild(sitSprite);
			scene.attachChild(flashEffectSprite);
			scene.attachChild(effectHitSprite);
			scene.attachChild(effectSkill1Sprite);
			scene.attachChild(effectRandomAttackSprite);
			scene.attachChild(effectAttack1Sprite);
			scene.attachChild(effectAttack2Sprite);
			scene.attachChild(effectAttack3Sprite);

			// The standing loop runs at 120 ms a frame and calls act() on every frame change. That
			// is what regenerates mana and advances the skill 3 timer while the character is idle.
			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(120, true, new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {
				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
				}
			});

			// The camera chases standSprite, and the stand sprite's connector below refreshes the
			// chase on each physics step. Every pose follows the same body, so the camera keeps
			// tracking the character even while another pose is shown.
			kha.getEngine().getCamera().setChaseEntity(mainSprite);

			// Half extents in meters at 32 pixels per meter: a 64 by 96 sprite gives bw 1 and bh
			// 1.5.
			float bw = mainSprite.getWidthScaled() * .5f / 32;
			float bh = mainSprite.getHeightScaled() * .5f / 32;

			// Density, elasticity and friction are all 0; categoryBits marks the fixture as
			// Phong's so that collision filters can select it.
			FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
			fd.filter.categoryBits = Game.PhongBit;
			// The polygon spans y from -bh/3 to bh, which covers the lower two thirds of the
			// sprite's height. With bh 1.5 it runs from -0.5 to 1.5, leaving the top third of the
			// sprite without collision.
			body = PhysicsFactory
					.createPolygonBody(
							physicsWorld,
							mainSprite,
							new Vector2[] { new Vector2(-bw, bh),
									new Vector2(-bw, -bh / 3),
									new Vector2(bw, -bh / 3),
									new Vector2(bw, bh), }, BodyType.DynamicBody,
							fd);
			// Connectors copy the body position to each pose sprite but not its rotation, so poses
			// stay upright; this one also moves the camera. Apart from effectHitSprite, effect
			// sprites get no connector.
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					standSprite, body, true, false) {
				@Override
				public void onUpdate(float pSecondsElapsed) {
					super.onUpdate(pSecondsElapsed);
					kha.getEngine().getCamera().updateChaseEntity();
				}
			});
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					moveSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					jumpSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					reverseSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					attack1Sprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					attack2Sprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					attack3Sprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					jumpAttackSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					hitSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					effectHitSprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					skill1Sprite, body, true, false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					skill2Sprite, body, true, false));

			// Tags the body with this character and the PhongBit category so that collision code
			// can find its owner.
			body.setUserData(new UserData(this)
					.setCategory(Game.PhongBit));

			// Each setPermission call lists the inputs accepted while in that state. STANDING is
			// the only state here that accepts KNEEL, and the reverse states accept only reverse
			// inputs plus STOP.
			setPermission(State.STANDING, StateInput.STAND,
					StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.JUMP,
					StateInput.STOP, StateInput.ATTACK,
					StateInput.RELEASESKILL1, StateInput.RELEASESKILL2,
					StateInput.RELEASESKILL3, StateInput.KNEEL);

			setPermission(State.KNEELING, StateInput.DOWNJUMP,
					StateInput.STAND, StateInput.JUMP,
					StateInput.STOP, StateInput.RELEASESKILL1,
					StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);
			setPermission(State.REVERSING, StateInput.REVERSEJUMP,
					StateInput.REVERSEMOVELEFT, StateInput.REVERSEMOVERIGHT,
					StateInput.STOP, StateInput.REVERSEATTACK);

			setPermission(State.REVERSEMOVING, StateInput.REVERSEJUMP,
					StateInput.REVERSEMOVELEFT, StateInput.REVERSEMOVERIGHT,
					StateInput.STOP, StateInput.REVERSEATTACK);

			setPermission(State.REVERSEATTACKING, StateInput.STOP,
					StateInput.REVERSEATTACK);

			setPermission(State.MOVING, StateInput.MOVELEFT,
					StateInput.MOVERIGHT, StateInput.JUMP, StateInput.STOP,
					StateInput.STAND, StateInput.ATTACK,
					StateInput.RELEASESKILL1, StateInput.RELEASESKILL2,
					StateInput.RELEASESKILL3);

			setPermission(State.ATTACKING, StateInput.ATTACK,
					StateInput.STAND, StateInput.STOP,
					StateInput.RELEASESKILL1, StateInput.RELEASESKILL2,
					StateInput.RELEASESKILL3);

			// JUMPING accepts no JUMP, so a second jump cannot start in the air. JUMPATTACK is
			// accepted only here and in JUMPATTACKING.
			setPermission(State.JUMPING, StateInput.MOVELEFT,
					StateInput.MOVERIGHT, StateInput.STOP,
					StateInput.JUMPATTACK);

			setPermission(State.JUMPATTACKING, StateInput.JUMPATTACK,
					StateInput.MOVELEFT, StateInput.MOVERIGHT,
					StateInput.STOP);

			// createSignalList must run before elementAt(0), which needs at least one entry.
			// generateListener must run before any animation that uses the shared listeners.
			createSignalList();
			currentSignal = signalList.elementAt(0);
			createFeasibleSignal();
			generateListener();
		} else {
			isAlive = false;
		}
	}

	public int getExperiment() {
		return experiment;
	}

	/**
	 * Adds experience and grants one level when the total reaches PhongExperiment. Example:
	 * threshold 1000, experience 900 and a gain of 300 give 1200, so the level rises, experience
	 * becomes 200 and the threshold becomes 2500. Only one level is granted per call.
	 */
	public void increaseExperiment(int value) {
		experiment += value;
		if (experiment < PhongExperiment) {
			game.experimentBar
					.setWidth(experiment * game.maxWidthBar / PhongExperiment);
		} else {
			// increasePhongLevel runs before the dialog reads game.phongLevel, so the dialog shows
			// the new level.
			game.increasePhongLevel();
			experiment -= PhongExperiment;
			PhongExperiment *= 2.5;

			game.experimentBar
					.setWidth(experiment * game.maxWidthBar / PhongExperiment);

			// Compound assignments on ints truncate: attack 105 becomes 126, health 333 becomes
			// 399 and mana 333 becomes 499. Health and mana then refill to the new maximums, which
			// is why both bars are set to full width.
			attackDamage *= 1.2;

			game.healthBar.setWidth(game.maxWidthBar);
			game.manaBar.setWidth(game.maxWidthBar);

			PhongHealth *= 1.2;
			PhongMana *= 1.5;

			health = PhongHealth;
			mana = PhongMana;

			increaseSkillDamage(100);

			game.bigInfoDialog.show("Level : " + game.phongLevel
					+ "\nHealth : " + PhongHealth + "\nEnergy : " + PhongMana
					+ "\nPower : " + attackDamage, 3);
		}
	}

	public void increaseDamage(int value) {
		attackDamage += value;
	}

	/**
	 * Creates each shared listener only while its field is null, so repeated calls keep the
	 * existing instances.
	 */
	private void generateListener() {
		if (attack1Listener == null) {
			attack1Listener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				// This listener is attached to the slash effect, not the pose. When the effect's
				// single run ends, it sends STAND through execute, subject to the state
				// permissions, and hides the effect, which frees this stage for the next swing.
				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					execute(StateInput.STAND);
					effectAttack1Sprite.setVisible(false);
				}
			};
		}

		if (attack2Listener == null) {
			attack2Listener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					execute(StateInput.STAND);
					effectAttack2Sprite.setVisible(false);
				}
			};
		}

		if (attack3Listener == null) {
			attack3Listener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					execute(StateInput.STAND);
					effectAttack3Sprite.setVisible(false);
				}

			};
		}

		if (jumpBitListener == null) {
			jumpBitListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
					// Frames 1 to 3 are the rising loop. Once y velocity turns positive the body
					// is falling, so the collision bits cleared by avoid are restored with
					// setAllBits. The pose then switches to falling frames 4 and 5, whose listener
					// stands the character when y velocity returns to 0 on landing.
					if (body.getLinearVelocity().y > 0) {
						setAllBits(body);
						mainSprite.stopAnimation();
						mainSprite.animate(new long[] { 100, 100 }, 4, 5, true, new IAnimationListener() {

							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pLoopNumber, int pRemainingLoopCount) {
								
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {
								if (isAlive) {
									act();
								}
								if (body.getLinearVelocity().y == 0) {
									stand();
								}
							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								
							}
							
						});
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {

				}

			};
		}

		if (effectJumpListener == null) {
			effectJumpListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {

				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					// The jump effect plays once and then hides itself.
					effectJumpSprite.setVisible(false);

				}
			};
		}

		if (jumpListener == null) {
			jumpListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {
					if (isAlive) {
						act();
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
					// When the wind-up ends, the jump effect is placed with its bottom at the
					// pose's feet. avoid(nenBit) turns off platform collisions so the body can
					// rise through platforms, jumpF is applied while keeping the horizontal speed,
					// and the rising loop starts.
					effectJumpSprite.setPosition(mainSprite.getX(), mainSprite
							.getY()
							+ mainSprite.getHeight()
							- effectJumpSprite.getHeight());
					effectJumpSprite.setVisible(true);
					effectJumpSprite.animate(100, false, effectJumpListener);
					avoid(Game.nenBit);
					body.setLinearVelocity(body.getLinearVelocity().x, jumpF);
					mainSprite.animate(new long[] { 100, 100, 100 }, 1, 3, true, jumpBitListener);
				}

			};
		}

		if (checkFallListener == null) {
			checkFallListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) act();
					// Attached to the walking loop. A positive y velocity means the character
					// walked off an edge, so the pose switches to the falling frames and the state
					// to JUMPING. moveLeft and moveRight then keep the jump pose until landing
					// calls stand().
					if (body.getLinearVelocity().y > 0) {
						mainSprite.setVisible(false);
						mainSprite.stopAnimation();
						mainSprite = jumpSprite;
						state = State.JUMPING;
						mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
						mainSprite.setVisible(true);
						mainSprite.animate(new long[] { 100, 100 }, 4, 5, true, new IAnimationListener() {

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pLoopNumber, int pRemainingLoopCount) {
								
								
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {
								if (isAlive) act();
								if (body.getLinearVelocity().y == 0) {
									stand();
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
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {

				}
			};
		}

		if (jumpAttackListener == null) {
			jumpAttackListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {

				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					// After the aerial slash, the pose returns to jumpSprite with state JUMPING.
					// It picks falling frames 4 and 5 when y velocity is positive and rising
					// frames 1 to 3 otherwise; neither animation carries a listener.
					if (isAlive) act();
					
					mainSprite.setVisible(false);
					mainSprite.stopAnimation();
					mainSprite = jumpSprite;
					state = State.JUMPING;
					mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
					mainSprite.setVisible(true);
					if (body.getLinearVelocity().y > 0) {
						mainSprite.animate(new long[] { 100, 100 }, 4, 5, true);
					}
					else
						mainSprite.animate(new long[] { 100, 100, 100 }, 1, 3, true);
				}

			};
		}
		
		if (hitListener == null) {
			hitListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					// The hit reaction plays once at 120 ms a frame and then returns to the
					// standing pose.
					stand();
				}

			};
		}

		if (effectHitListener == null) {
			effectHitListener = new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {

				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {

				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {

				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					// Hiding the hit effect ends receiveDamage's immunity window.
					effectHitSprite.setVisible(false);

				}
			};
		}
	}

	@Override
	public float getX() {
		// Every connected pose sits at the body's position, so reading the pose on show gives the
		// character's position.
		return mainSprite.getX();
	}

	@Override
	public float getY() {
		return mainSprite.getY();
	}

	@Override
	public void createSignalList() {
		// A single entry of four DONOTHING signals; the constructor takes element 0 as the current
		// signal.
		signalList.add(new Signal[] { Signal.DONOTHING, Signal.DONOTHING,
				Signal.DONOTHING, Signal.DONOTHING });
	}

	@Override
	public void createFeasibleSignal() {
		insertFeasibleSignal(Signal.STANDABLE, Signal.DEAD);
	}

	@Override
	public void attack() {
		// Before a normal swing, the first living non-Phong character whose center lies within 5
		// pixels horizontally and 10 vertically of Phong's center triggers randomAttackSkill
		// instead. Example: Phong's center x of 200 and an enemy's 203 differ by 3, so the combo
		// runs and no slash follows.
		for (Character c : game.getAllCharacter()) {
			if (c.isAlive() && c.getType() != Character.PHONG && Math.abs(c.getMainSprite().getX() + c.getMainSprite().getWidth()/2 - mainSprite.getX() - mainSprite.getWidth()/2) < 5 && 
					Math.abs(c.getMainSprite().getY() + c.getMainSprite().getHeight()/2 - mainSprite.getY() - mainSprite.getHeight()/2) < 10) {
				// The combo effect's top-left is chosen so that its center lands on the target's
				// center.
				randomAttackSkill(c.getMainSprite().getX() + c.getMainSprite().getWidth()/2 - Game.resource.characterResource.region[69].getWidth()/2, 
						c.getMainSprite().getY() + c.getMainSprite().getHeight()/2 - Game.resource.characterResource.region[69].getHeight()/2);
				return;
			}
		}
		
		// Normal swing: play the slash sound, hide the current pose and stop horizontal motion
		// before the next stage is picked.
		Game.resource.myMusic.playSound(Game.resource.myMusic.slash);

		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		stop();
		// Cycle through the three attack animations, starting over with the first
		if (mainSprite != attack1Sprite && mainSprite != attack2Sprite && mainSprite != attack3Sprite
				|| mainSprite == attack3Sprite) {
			mainSprite = attack1Sprite;
			if (!effectAttack1Sprite.isVisible()) {
				effectAttack1Sprite.setVisible(true);
				// Facing left, the effect's right edge lands at four fifths of the pose width:
				// with pose width 100 and effect width 150, x is the pose's x minus 70, spanning
				// -70 to 80. Facing right, the effect starts one fifth in, at the pose's x plus
				// 20.
				effectAttack1Sprite
						.setPosition(mainSprite.getX()
								+ (direction == LEFT_DIRECTION ? -(effectAttack1Sprite
										.getWidth() - mainSprite.getWidth()
										* 4/5)
										: attack1Sprite.getWidth() / 5),
								mainSprite.getY());
				effectAttack1Sprite
						.setFlippedHorizontal(direction == LEFT_DIRECTION);
				effectAttack1Sprite.animate(60, false, attack1Listener);
				// Damage is dealt once, when the swing starts, to whatever the effect overlaps at
				// that moment. If this stage's effect is still visible, the pose advances but no
				// damage is dealt.
				checkForCollision(effectAttack1Sprite, attackDamage);
			}
		}
		else if(mainSprite == attack1Sprite){
			mainSprite = attack2Sprite;
			if (!effectAttack2Sprite.isVisible()) {
				effectAttack2Sprite.setVisible(true);
				effectAttack2Sprite
						.setPosition(mainSprite.getX()
								+ (direction == LEFT_DIRECTION ? -(effectAttack2Sprite
										.getWidth() - mainSprite.getWidth()
										* 4/5)
										: mainSprite.getWidth() / 5),
								mainSprite.getY());
				effectAttack2Sprite
						.setFlippedHorizontal(direction == LEFT_DIRECTION);
				effectAttack2Sprite.animate(60, false, attack2Listener);
				checkForCollision(effectAttack2Sprite, attackDamage);
			}
		}
		else if(mainSprite == attack2Sprite){
			mainSprite = attack3Sprite;
			if (!effectAttack3Sprite.isVisible()) {
				effectAttack3Sprite.setVisible(true);
				// The third stage splits at half the pose width instead: with pose 100 and effect
				// 150, facing left gives the pose's x minus 100 and facing right gives x plus 50.
				effectAttack3Sprite
						.setPosition(mainSprite.getX()
								+ (direction == LEFT_DIRECTION ? -(effectAttack3Sprite
										.getWidth() - mainSprite.getWidth()
										/ 2)
										: mainSprite.getWidth() / 2),
								mainSprite.getY());
				effectAttack3Sprite
						.setFlippedHorizontal(direction == LEFT_DIRECTION);
				effectAttack3Sprite.animate(60, false, attack3Listener);
				checkForCollision(effectAttack3Sprite, attackDamage);
			}
		}
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		mainSprite.setVisible(true);
		// The pose plays once with no listener; the return to standing comes from the effect's
		// attack listener.
		mainSprite.animate(150, false);
	}

	/**
	 * Damages each living, visible non-Phong character whose sprite overlaps the given sprite. One
	 * call hits each character at most once, so repeated hits come from repeated calls.
	 */
	private void checkForCollision(AnimatedSprite as, int damage) {
		for (Character c : game.getAllCharacter()) {
			if (c.isAlive() && c.getType() != Character.PHONG && c.getMainSprite().isVisible()
					&& as.collidesWith(c.getMainSprite())) {
				c.receiveDamage(damage);
			}
		}
	}

	@Override
	public void jump() {
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = jumpSprite;
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		mainSprite.setVisible(true);
		// A two-frame wind-up of 150 ms and then 0 ms, played once. jumpListener applies the jump
		// when it finishes, so the body stays on the ground during those first 150 ms.
		mainSprite.animate(new long[] { 150, 0 }, 0, 1, false, jumpListener);
	}

	@Override
	public void moveLeft() {
		boolean flipped = true;
		// Switches to the walking loop when the pose is neither walking nor jumping, or when it is
		// the jump pose at rest with state not JUMPING, as kneel leaves it. In the air the jump
		// pose is kept and only the velocity changes.
		if (mainSprite != moveSprite && mainSprite != jumpSprite
				|| mainSprite == jumpSprite && body.getLinearVelocity().y == 0
						&& state != State.JUMPING) {
			if (state != State.MOVING) {
				state = State.MOVING;
			}

			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = moveSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(100, true, checkFallListener);
		}
		// The flip follows the direction field, which this method does not set.
		mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
		// Horizontal speed is set directly while vertical speed is kept, so gravity and jumps
		// carry on.
		body.setLinearVelocity(-velocity, body.getLinearVelocity().y);

	}

	@Override
	public void moveRight() {
		boolean flipped = true;
		// Mirror of moveLeft, with a positive velocity.
		if (mainSprite != moveSprite && mainSprite != jumpSprite
				|| mainSprite == jumpSprite && body.getLinearVelocity().y == 0
						&& state != State.JUMPING) {
			if (state != State.MOVING) {
				state = State.MOVING;
			}
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = moveSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(100, true, checkFallListener);
		}
		mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
		body.setLinearVelocity(velocity, body.getLinearVelocity().y);
	}

	@Override
	public void stand() {
		boolean flipped = true;
		// The pose does not switch while any attack stage is still animating, so a swing is not
		// cut short. Horizontal speed is zeroed below either way.
		if (mainSprite != standSprite &&
				!attack1Sprite.isAnimationRunning() &&
				!attack2Sprite.isAnimationRunning() &&
				!attack3Sprite.isAnimationRunning()) {
			// Coming from a jump pose means the character has landed, so the jump effect is played
			// at its feet.
			if (mainSprite == jumpSprite || mainSprite == jumpAttackSprite) {
				effectJumpSprite.setPosition(mainSprite.getX(), mainSprite.getY() + mainSprite.getHeight() - effectJumpSprite.getHeight());
				effectJumpSprite.setVisible(true);
				effectJumpSprite.animate(100, false, effectJumpListener); 
			}
			state = State.STANDING;
			
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = standSprite;
			mainSprite.setVisible(true);
			// The new standing loop calls act() on each frame, like the one set up in the
			// constructor.
			mainSprite.animate(120, true, new IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					
				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopNumber,
						int pRemainingLoopCount) {
					
				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
						int pNewFrameIndex) {
					if (isAlive) {
						act();
					}
				}

				@Override
				public void onAnimationFinished(
						AnimatedSprite pAnimatedSprite) {
					
				}
				
			});
		}
		mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}

	@Override
	public void stop() {
		// Freezes the reverse pose's walk cycle so it does not animate in place. Other poses keep
		// animating and only lose their horizontal speed.
		if (mainSprite == reverseSprite) {
			mainSprite.stopAnimation();
		}
		
		body.setLinearVelocity(0, body.getLinearVelocity().y);

	}

	@Override
	public void jumpAttack() {
		boolean flipped = true;
		// Allowed only from the jump pose past tile 0, that is, after the wind-up frame. If the
		// body is already falling, the collision bits cleared at take-off are restored so it can
		// land.
		if (mainSprite == jumpSprite && mainSprite.getCurrentTileIndex() != 0 ) {
			if (body.getLinearVelocity().y > 0) {
				setAllBits(body);
			}
			
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = jumpAttackSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(100, false, jumpAttackListener);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			if (!effectAttack1Sprite.isVisible()) {
				effectAttack1Sprite.setVisible(true);
				effectAttack1Sprite
						.setPosition(mainSprite.getX()
								+ (direction == LEFT_DIRECTION ? -(effectAttack1Sprite
										.getWidth() - mainSprite.getWidth()
										* 4/5)
										: attack1Sprite.getWidth() / 5),
								mainSprite.getY());
				effectAttack1Sprite
						.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
				// Damage is applied once, before the effect animates. The effect runs at 110 ms a
				// frame, and attack1Listener sends STAND when it ends.
				checkForCollision(effectAttack1Sprite, attackDamage);
				effectAttack1Sprite.animate(110, false, attack1Listener);
			}
		}

	}

	@Override
	public boolean skill(int skillIndex) {
		boolean isOkie = true;
		// Indexes 1 to 3 dispatch to their release methods; any other index stands the character
		// and returns false.
		switch (skillIndex) {
		case 1:
			isOkie = releaseSkill1();
			break;
		case 2:
			isOkie = releaseSkill2();
			break;
		case 3:
			isOkie = releaseSkill3();
			break;

		default:
			stand();
			state = State.STANDING;
			isOkie = false;
			break;
		}
		return isOkie;
	}

	private boolean releaseSkill3() {
		boolean isOkie = true;
		// Requires at least 600 mana and no fade already active. The cost is taken, the bar
		// updated and the character stood before the fade starts.
		if (mana >= skill3ManaCount) {
			if (!isHided) {
				isHided = true;
				mana -= skill3ManaCount;
				game.manaBar.setWidth(mana * game.maxWidthBar / PhongMana);
				stand();
				// Fades from alpha 1 to 0.3 over 3 seconds. The listener is empty, so the fade
				// back is left to act(), which starts it after 50 calls.
				SequenceEntityModifier sem = new SequenceEntityModifier(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

						}, new AlphaModifier(3, 1, .3f));
				state = State.STANDING;
				// Each of the nine sprites gets its own copy of the modifier. act() uses the same
				// list for the fade back, so a new body sprite has to be added in both places.
				standSprite.registerEntityModifier(sem);
				moveSprite.registerEntityModifier(sem.deepCopy());
				attack1Sprite.registerEntityModifier(sem.deepCopy());
				attack2Sprite.registerEntityModifier(sem.deepCopy());
				attack3Sprite.registerEntityModifier(sem.deepCopy());
				jumpSprite.registerEntityModifier(sem.deepCopy());
				jumpAttackSprite.registerEntityModifier(sem.deepCopy());
				skill1Sprite.registerEntityModifier(sem.deepCopy());
				skill2Sprite.registerEntityModifier(sem.deepCopy());
			}
			else {
				stand();
				state = State.STANDING;
				isOkie = false;
			}
		}
		else {
			stand();
			state = State.STANDING;
			isOkie = false;
		}
		return isOkie;
	}

	private boolean releaseSkill2() {
		return tryReleaseSkill2(false);
	}
	
	/**
	 * The condition parses as (isCanExecute() && mana >= cost) || isTutorial, so the tutorial flag
	 * bypasses both checks.
	 */
	public boolean tryReleaseSkill2(boolean isTutorial) {
		boolean isOkie = true;
		if (isCanExecute() && mana >= skill2ManaCount || isTutorial) {
			// Locks everything for the whole skill: no new commands, no damage taken, enemies
			// stopped and idle, the body inactive so physics ignores it, and the HUD hidden. The
			// count == 40 branch below undoes each of these.
			setExecute(false);
			canReceive = false;
			game.enemyAct = false;
			mana -= skill2ManaCount;
			game.manaBar.setWidth(mana * game.maxWidthBar / PhongMana);
			forceStopEnemy();
			stand();
			body.setActive(false);
			game.hud.setVisible(false);

			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill2Sprite;
			mainSprite.setVisible(true);
			// The skill pose loops frames 0 and 1 (300 ms, then 0 ms) while the background fades
			// in; the loop listener waits for full alpha.
			mainSprite.animate(new long[] { 300, 0 }, 0, 1, true, new IAnimationListener() {
				TimerHandler thr;
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
					
					// Placed at the camera's top-left corner, so the background covers the screen.
					game.PhongMoveEffectSpriteBackGround.setAlpha(0);
					game.PhongMoveEffectSpriteBackGround.setPosition(
							KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f,
							KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
					game.PhongMoveEffectSpriteBackGround.setVisible(true);
					// Raises alpha by 0.01 every 0.01 s, taking about one second from 0 to 1 at
					// best. The handler removes itself through runOnUpdateThread rather than
					// unregistering from inside its own callback.
					thr = new TimerHandler(.01f, true, new ITimerCallback() {
						
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							if (game.PhongMoveEffectSpriteBackGround.getAlpha() < 1) {
								game.PhongMoveEffectSpriteBackGround.setAlpha(game.PhongMoveEffectSpriteBackGround.getAlpha() + .01f);
								if (game.PhongMoveEffectSpriteBackGround.getAlpha() > 1) {
									game.PhongMoveEffectSpriteBackGround.setAlpha(1);
									game.kha.getEngine().runOnUpdateThread(new Runnable() {
										
										@Override
										public void run() {
											mainSprite.unregisterUpdateHandler(thr);
										}
									});
								}
							}
						}
					});
					
					mainSprite.registerUpdateHandler(thr);
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pLoopNumber, int pRemainingLoopCount) {
					// Checked at the end of each wind-up loop. Once alpha is full, the pose
					// switches to frames 1 to 3 with no listener, so this branch runs only once.
					if (game.PhongMoveEffectSpriteBackGround.getAlpha() >= 1) {
						mainSprite.stopAnimation();
						mainSprite.animate(new long[] { 100, 100, 100 }, 1, 3, true);
						
						// The flash is centered 1.25 pose widths right of the pose's left edge and
						// a quarter of its height down: with a 100 by 120 pose, that is x plus 125
						// and y plus 30.
						flashEffectSprite.setPosition(mainSprite.getX() + mainSprite.getWidth()*5/4 - flashEffectSprite.getWidth()/2, 
								mainSprite.getY() + mainSprite.getHeight()/4 - flashEffectSprite.getHeight()/2);
						flashEffectSprite.setVisible(true);
						
						flashEffectSprite.animate(50, false, new IAnimationListener() {

							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pLoopNumber,
									int pRemainingLoopCount) {
								
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
									int pNewFrameIndex) {
								
							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								flashEffectSprite.setVisible(false);
							}
							
						});
						
						game.PhongMoveEffectSprite.setPosition(
								KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, 
								KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
						game.PhongMoveEffectSprite.setVisible(true);
						
						// Start points are offsets in streak widths and heights from the screen's
						// top-left, staggered down the screen so the streaks travel on different
						// rows.
						float w = effectSkill2Sprite[0].getWidth(), h = effectSkill2Sprite[0].getHeight();
						float[] posX = new float[10];
						float[] posY = new float[10];
						posX[0] = game.PhongMoveEffectSprite.getX();
						posX[1] = game.PhongMoveEffectSprite.getX() + w;
						posX[2] = game.PhongMoveEffectSprite.getX() - w;
						posX[3] = game.PhongMoveEffectSprite.getX();
						posX[4] = game.PhongMoveEffectSprite.getX() + w;
						posX[5] = game.PhongMoveEffectSprite.getX();
						posX[6] = game.PhongMoveEffectSprite.getX() + w*2;
						posX[7] = game.PhongMoveEffectSprite.getX();
						posX[8] = game.PhongMoveEffectSprite.getX() + w;
						posX[9] = game.PhongMoveEffectSprite.getX() - w;

						posY[0] = game.PhongMoveEffectSprite.getY();
						posY[1] = game.PhongMoveEffectSprite.getY() + 2*h;
						posY[2] = game.PhongMoveEffectSprite.getY() + 3*h;
						posY[3] = game.PhongMoveEffectSprite.getY() + 5*h;
						posY[4] = game.PhongMoveEffectSprite.getY() + 6*h;
						posY[5] = game.PhongMoveEffectSprite.getY() + 8*h;
						posY[6] = game.PhongMoveEffectSprite.getY() + 8*w;
						posY[7] = game.PhongMoveEffectSprite.getY() + 10*h;
						posY[8] = game.PhongMoveEffectSprite.getY() + 11*w;
						posY[9] = game.PhongMoveEffectSprite.getY() + 12*h;
						
						// Set position for effect

						for (int i = 0; i < effectSkill2Sprite.length; i++) {
							effectSkill2Sprite[i].setPosition(posX[i],
									posY[i]);
							effectSkill2Sprite[i].setVisible(true);
						}
						
						// The skill sound is set to loop, and it is stopped explicitly when the
						// skill ends.
						Game.resource.myMusic.skill.setLoopCount(2);
						Game.resource.myMusic.playSound(Game.resource.myMusic.skill);
						
						game.PhongMoveEffectSprite.animate(50, true, new IAnimationListener() {
							// i is the loop index, count totals streak exits and bonus counts
							// exits per streak. Each streak restarts three times and retires on
							// its fourth exit, adding 1 to count each time, so ten streaks yield
							// exactly 40.
							int i;
							int count = 0;
							int[] bonus = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
							
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pLoopNumber, int pRemainingLoopCount) {
								// Runs once every streak has retired. It restores the HUD, the
								// standing pose, physics, command input, damage intake and enemy
								// activity. The check runs at the end of each overlay loop, so the
								// finish can trail the last exit by up to one loop.
								if (count == 40) {
									Game.resource.myMusic.skill.stop();
									game.PhongMoveEffectSpriteBackGround.setVisible(false);
									game.PhongMoveEffectSprite.setVisible(false);
									game.PhongMoveEffectSprite.stopAnimation();
									game.hud.setVisible(true);
									state = State.STANDING;
									
									mainSprite.setVisible(false);
									mainSprite.stopAnimation();
									mainSprite = standSprite;
									mainSprite.setVisible(true);
									mainSprite.animate(120, true, new IAnimationListener() {

										@Override
										public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {
											
										}

										@Override
										public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
												int pLoopNumber, int pRemainingLoopCount) {
											
										}

										@Override
										public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
												int pOldFrameIndex, int pNewFrameIndex) {
											if (isAlive) {
												act();
											}
										}

										@Override
										public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
											
										}

									});
									// stand() finds the pose already standSprite, so here it only
									// zeroes the horizontal speed.
									body.setActive(true);
									stand();
									setExecute(true);
									canReceive = true;
									game.enemyAct = true;
								}
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
									int pNewFrameIndex) {
								// Each frame, the background and the overlay follow the camera so
								// they stay on screen.
								game.PhongMoveEffectSpriteBackGround.setPosition(
									KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, 
									KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
								
								game.PhongMoveEffectSprite.setPosition(
										KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, 
										KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);

								
								for (i = 0; i < effectSkill2Sprite.length; i++) {
									if (effectSkill2Sprite[i].isVisible()) {
										// Set position for effect
										effectSkill2Sprite[i].setPosition(
												effectSkill2Sprite[i].getX() + effectVelocity[i], 
												effectSkill2Sprite[i].getY());

										// A streak that passes the screen's right edge is hidden,
										// then restarted or retired. Example on a screen 800 wide:
										// a streak starting at the left edge at 50 pixels a frame
										// passes 800 after 17 frames, about 0.85 s at 50 ms a
										// frame.
										if (effectSkill2Sprite[i].getX() > game.PhongMoveEffectSprite.getX() + KiemKhachActivity.CAMERA_WIDTH) {
											effectSkill2Sprite[i].setVisible(false);
											if (bonus[i] < 3) {
												effectSkill2Sprite[i].setPosition(posX[i],
														posY[i]);
												effectSkill2Sprite[i].setVisible(true);
												bonus[i]++;
												count += 1;
											}
											else if (bonus[i] == 3) {
												bonus[i]++;
												count += 1;
											}
										}
									}
								}
								// On every overlay frame, each living non-Phong character whose
								// position point lies inside the overlay takes skill2BaseDamage,
								// so damage repeats every 50 ms for as long as the skill lasts.
								for (Character c : game.getAllCharacter()) {
									if (c.isAlive && c.getType() != Character.PHONG && game.PhongMoveEffectSprite.contains(c.getX(), c.getY())) {
										c.receiveDamage(skill2BaseDamage);
									}
								}
							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								
							}
							
						});
					}
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
						int pNewFrameIndex) {
					
				}

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					
				}
				
			});

		} else {
			stand();
			state = State.STANDING;
			isOkie = false;
		}
		return isOkie;
	}

	/**
	 * Sends STAND and then STOP to every character in the game's list with no type filter, so
	 * Phong receives them too when it is in the list.
	 */
	private void forceStopEnemy() {
		for (Character c : game.getAllCharacter()) {
			c.execute(StateInput.STAND);
			c.execute(StateInput.STOP);
		}
	}

	private boolean releaseSkill1() {
		boolean isOkie = true;
		// Requires unlocked commands and 300 mana; command input and damage intake stay locked
		// until the dash ends.
		if (isCanExecute() && mana >= skill1ManaCount) {
			setExecute(false);
			canReceive = false;
			mana -= skill1ManaCount;
			game.manaBar.setWidth(mana * game.maxWidthBar / PhongMana);

			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// Frame 0 is a 100 ms wind-up played once, and act() runs at the end of its loop.
			mainSprite.animate(new long[] { 100, 0 }, 0, 1, false,
					new IAnimationListener() {

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {

						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pLoopNumber, int pRemainingLoopCount) {
							if (isAlive) {
								act();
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
							Game.resource.myMusic.playSound(Game.resource.myMusic.slash);

							effectSkill1Sprite
									.setFlippedHorizontal(direction == LEFT_DIRECTION);
							// The trail sits behind the dash with its bottom at the pose's feet.
							// With pose width 90 and effect width 150, facing right puts it at the
							// pose's x minus 90, ending two thirds into the pose; facing left puts
							// it at x plus 30.
							effectSkill1Sprite
									.setPosition(
											mainSprite.getX()
													+ (direction == LEFT_DIRECTION ? mainSprite
															.getWidth() * 1 / 3
															: -effectSkill1Sprite
																	.getWidth()
																	+ mainSprite
																			.getWidth()
																			* 2/3),
											mainSprite.getY()
													+ mainSprite.getHeight()
													- effectSkill1Sprite
															.getHeight());
							effectSkill1Sprite.setVisible(true);
							// Dash at 20 meters a second, about 640 pixels a second at 32 pixels
							// per meter, with vertical speed reset to 0 at the start.
							body.setLinearVelocity(direction == LEFT_DIRECTION ? -20
									: 20, 0);
							// Every 0.02 s the trail follows the pose, and the pose itself, not
							// the trail, is tested for overlap. An enemy in the path therefore
							// takes skill1BaseDamage on each tick that it overlaps.
							final TimerHandler th = new TimerHandler(.02f,
									true, new ITimerCallback() {

										@Override
										public void onTimePassed(
												TimerHandler pTimerHandler) {
											effectSkill1Sprite
													.setPosition(
															mainSprite.getX()
																	+ (direction == LEFT_DIRECTION ? mainSprite
																			.getWidth() * 1 / 3
																			: -effectSkill1Sprite
																					.getWidth()
																					+ mainSprite
																							.getWidth()
																							* 2/3),
															mainSprite.getY()
																	+ mainSprite.getHeight()
																	- effectSkill1Sprite.getHeight());
											checkForCollision(mainSprite,
													skill1BaseDamage);
										}
									});
							mainSprite.registerUpdateHandler(th);
							// Frames 1 and 2 last 100 and 200 ms, so the dash lasts about 300 ms.
							// The finish removes the timer, unlocks the character and stands,
							// which zeroes the horizontal speed.
							mainSprite.animate(new long[] { 100, 200 }, 1, 2,
									false, new IAnimationListener() {

										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {

										}

										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pLoopNumber,
												int pRemainingLoopCount) {

										}

										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite pAnimatedSprite,
												int pOldFrameIndex,
												int pNewFrameIndex) {
											if (isAlive) {
												act();
											}
										}

										@Override
										public void onAnimationFinished(
												AnimatedSprite pAnimatedSprite) {
											effectSkill1Sprite
													.setVisible(false);
											mainSprite
													.unregisterUpdateHandler(th);
											setExecute(true);
											canReceive = true;
											stand();
											state = State.STANDING;
										}
									});
						}
					});
		} else {
			stand();
			state = State.STANDING;
			isOkie = false;
		}
		return isOkie;
	}

	/**
	 * Close-range combo started from attack(); x and y are the effect's top-left, already centered
	 * on the target. It does nothing while commands are locked, and attack() has returned by then
	 * without swinging.
	 */
	private void randomAttackSkill(final float x, final float y) {
		if (isCanExecute()) {
			setExecute(false);
			canReceive = false;
			game.enemyAct = false;
			forceStopEnemy();
			
			// The camera stops chasing, so the screen stays fixed while the body dashes back and
			// forth.
			KiemKhachActivity.camera.setChaseEntity(null);

			game.PhongMoveEffectSpriteBackGround.setPosition(KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, 
					KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
			// Unlike skill 2, the background appears at full alpha at once.
			game.PhongMoveEffectSpriteBackGround.setAlpha(1f);
			game.PhongMoveEffectSpriteBackGround.setVisible(true);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			// The combo always opens facing right, whatever the previous direction was.
			direction = RIGHT_DIRECTION;
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.animate(new long[] { 100, 0 }, 0, 1, false,
					new IAnimationListener() {

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {

						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pLoopNumber, int pRemainingLoopCount) {

						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {

						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							// First step: combo effect frames 0 and 1 at the target.
							effectRandomAttackSprite.setPosition(x, y);
							effectRandomAttackSprite.setVisible(true);
							effectRandomAttackSprite.animate(new long[] { 50, 50 }, 0, 1, false);
							// Dash right at 50 meters a second, 1600 pixels a second at 32 pixels
							// per meter, over two 10 ms frames, then stop.
							body.setLinearVelocity(direction == LEFT_DIRECTION ? -50
							: 50, 0);
							
							mainSprite.animate(new long[] { 10, 10 }, 1, 2,
									false, new IAnimationListener() {

										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {

										}

										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pLoopNumber,
												int pRemainingLoopCount) {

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
											body.setLinearVelocity(0, body.getLinearVelocity().y);
											
											mainSprite.setVisible(false);
											mainSprite.stopAnimation();
											// Second step: a third-stage slash facing left, shown
											// only if its effect is free. It deals no damage here
											// because checkForCollision is not called, while the
											// combo effect advances to frames 2 and 3.
											mainSprite = attack3Sprite;
											mainSprite.setVisible(true);
											direction = LEFT_DIRECTION;
											mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
											if (!effectAttack3Sprite.isVisible()) {
												effectAttack3Sprite.setVisible(true);
												effectAttack3Sprite
														.setPosition(mainSprite.getX()
																+ (direction == LEFT_DIRECTION ? -(effectAttack3Sprite
																		.getWidth() - mainSprite.getWidth()
																		/ 2)
																		: mainSprite.getWidth() / 2),
																mainSprite.getY());
												effectAttack3Sprite
														.setFlippedHorizontal(direction == LEFT_DIRECTION);
												effectAttack3Sprite.animate(50, false, attack3Listener);
											}
											effectRandomAttackSprite.stopAnimation();
											effectRandomAttackSprite.animate(new long[] { 50, 50 }, 2, 3, false);
											mainSprite.animate(50, false, new IAnimationListener() {
												
												@Override
												public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
													
												}

												@Override
												public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pLoopNumber,
														int pRemainingLoopCount) {
													
												}

												@Override
												public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
														int pOldFrameIndex, int pNewFrameIndex) {
													
												}

												@Override
												public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
													mainSprite.setVisible(false);
													mainSprite.stopAnimation();
													mainSprite = skill1Sprite;
													mainSprite.setVisible(true);
													direction = LEFT_DIRECTION;
													mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
													mainSprite.animate(new long[] { 100, 0 }, 0, 1, false, new IAnimationListener() {
														
														@Override
														public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
															
														}

														@Override
														public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pLoopNumber,
																int pRemainingLoopCount) {
															
														}

														@Override
														public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
																int pOldFrameIndex, int pNewFrameIndex) {
															
														}

														@Override
														public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
															effectRandomAttackSprite.stopAnimation();
															// Third step: combo effect frames 4 and 5 and a dash
															// back to the left at the same speed.
															effectRandomAttackSprite.animate(new long[] { 50, 50 }, 4, 5, false);
															body.setLinearVelocity(direction == LEFT_DIRECTION ? -50
															: 50, 0);
															mainSprite.animate(new long[] { 10, 10 }, 1, 2,
																	false, new IAnimationListener() {

																		@Override
																		public void onAnimationStarted(
																				AnimatedSprite pAnimatedSprite,
																				int pInitialLoopCount) {

																		}

																		@Override
																		public void onAnimationLoopFinished(
																				AnimatedSprite pAnimatedSprite,
																				int pLoopNumber,
																				int pRemainingLoopCount) {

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
																			body.setLinearVelocity(0, body.getLinearVelocity().y);
																			// The pose freezes on tile 2 while the finishing
																			// effect plays frames 6 to 11 at 50 ms each. Every
																			// frame change runs checkForCollision, so all of the
																			// combo's damage comes from this last run.
																			mainSprite.stopAnimation(2);
																			effectRandomAttackSprite.stopAnimation();
																			effectRandomAttackSprite.animate(new long[] { 50, 50, 50, 50, 50, 50 }, 6, 11, false, 
																					new IAnimationListener() {

																						@Override
																						public void onAnimationStarted(
																								AnimatedSprite pAnimatedSprite,
																								int pInitialLoopCount) {
																							
																						}

																						@Override
																						public void onAnimationLoopFinished(
																								AnimatedSprite pAnimatedSprite,
																								int pLoopNumber,
																								int pRemainingLoopCount) {
																							
																						}

																						@Override
																						public void onAnimationFrameChanged(
																								AnimatedSprite pAnimatedSprite,
																								int pOldFrameIndex,
																								int pNewFrameIndex) {
																							checkForCollision(effectRandomAttackSprite, attackDamage);
																						}

																						@Override
																						public void onAnimationFinished(
																								AnimatedSprite pAnimatedSprite) {
																							// Undoes the combo's locks: the background and
																							// effect are hidden, command input and damage intake
																							// return, the pose stands, the camera chases
																							// mainSprite again and enemies resume.
																							game.PhongMoveEffectSpriteBackGround.setVisible(false);
																							effectRandomAttackSprite.setVisible(false);
																							setExecute(true);
																							canReceive = true;
																							stand();
																							state = State.STANDING;
																							KiemKhachActivity.camera.setChaseEntity(mainSprite);
																							
																							game.enemyAct = true;
																							
																						}
																				
																			});
																		}

																	});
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
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}

	@Override
	public void act() {
		// Called from animation listeners rather than a timer, so its rate follows animation
		// frames; the standing loop calls it every 120 ms. While hidden, it counts 50 calls (about
		// 6 seconds of standing) before fading the body sprites back from 0.3 to 1 over 3 seconds.
		if (isHided) {
			if (count == 50) {
				isHided = false;
				count = 0;
				
				SequenceEntityModifier sem = new SequenceEntityModifier(
						new IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

						}, new AlphaModifier(3, .3f, 1));

				standSprite.registerEntityModifier(sem);
				moveSprite.registerEntityModifier(sem.deepCopy());
				attack1Sprite.registerEntityModifier(sem.deepCopy());
				attack2Sprite.registerEntityModifier(sem.deepCopy());
				attack3Sprite.registerEntityModifier(sem.deepCopy());
				jumpSprite.registerEntityModifier(sem.deepCopy());
				jumpAttackSprite.registerEntityModifier(sem.deepCopy());
				skill1Sprite.registerEntityModifier(sem.deepCopy());
				skill2Sprite.registerEntityModifier(sem.deepCopy());
			}
			else {
				count++;
			}
		}
		
		// Regenerates PhongMana/150 per call with integer division, clamped to the maximum. With a
		// maximum of 600 the step is 4, so an empty bar refills in 150 calls, about 18 seconds at
		// the standing rate; a maximum below 150 gives a step of 0.
		if (mana < PhongMana) {
			mana += PhongMana/150;
			mana = mana > PhongMana ? PhongMana : mana;
			game.manaBar.setWidth(mana*game.maxWidthBar/PhongMana);
		}
	}

	public void increaseHealth(int value) {
		// Adds health, caps it at PhongHealth and redraws the bar in proportion to the maximum.
		health += value;
		health = health > PhongHealth ? PhongHealth : health;
		game.healthBar.setWidth(health * game.maxWidthBar / PhongHealth);
	}

	public void increaseMana(int value) {
		// Adds mana, caps it at PhongMana and redraws the bar in proportion to the maximum.
		mana += value;
		mana = mana > PhongMana ? PhongMana : mana;
		game.manaBar.setWidth(mana*game.maxWidthBar/PhongMana);
	}

	@Override
	public void receiveDamage(int damage) {
		// Ignored while the hit effect is visible, after death, or while canReceive is false,
		// which the skills and the combo set during their runs.
		if (!effectHitSprite.isVisible() && isAlive && canReceive) {
			// The hit pose is skipped in the first attack stage, in the jump pose and while the
			// body is kinematic in the reverse states, so those moves continue; the hit effect and
			// the health loss still apply.
			if (mainSprite != attack1Sprite && mainSprite != jumpSprite &&
				body.getType() != BodyType.KinematicBody) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = hitSprite;
				mainSprite.setVisible(true);
				mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
				mainSprite.animate(120, false, hitListener);
			}
			effectHitSprite.setVisible(true);
			effectHitSprite.animate(50, false, effectHitListener);
			if (damage > 0) {
				// Damage is reduced by a random amount in [0, damage/2) using int division, so 100
				// lands between 51 and 100. For 1, damage/2 is 0 and nextInt is skipped, which
				// matters because nextInt(0) throws.
				int hitValue = damage - (damage / 2 > 0 ? random.nextInt(damage/2) : 0);
				health -= hitValue;
				health = health < 0 ? 0 : health;

				game.healthBar.setWidth(health * game.maxWidthBar / PhongHealth);

				byte i = 0;
				// Digits are laid out left to right from the pose's x, each one after the previous
				// one's width, with the tile chosen by checkForTiled for that slot.
				// clearEntityModifiers first drops any float still running from an earlier hit.
				for (i = 0; i < TOTALNUMBER; i++) {
					hitNumber[i].setVisible(false);
					hitNumber[i].clearEntityModifiers();
					hitNumber[i].setPosition(
							(i == 0 ? mainSprite.getX() : hitNumber[i - 1]
									.getX() + hitNumber[i - 1].getWidth()),
							mainSprite.getY());
					hitNumber[i].setCurrentTileIndex(checkForTiled(i, hitValue));
					hitNumber[i].setVisible(true);
					// The listener needs a final copy of the loop index because i keeps changing.
					final byte slot = i;
					// Floats the digit up three of its heights over 0.5 s and hides it when the
					// move ends.
					SequenceEntityModifier sem = new SequenceEntityModifier(
							new IEntityModifierListener() {

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {

								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									hitNumber[slot].setVisible(false);
								}

							}, new MoveYModifier(0.5f, hitNumber[i].getY(),
									hitNumber[i].getY()
											- hitNumber[i].getHeight() * 3));
					hitNumber[i].registerEntityModifier(sem);
				}
				// Leading slots whose tile index is 1 are hidden, scanning from the left until the
				// first other tile.
				i = 0;
				while (i < TOTALNUMBER && hitNumber[i].getCurrentTileIndex() == 1) {
					hitNumber[i].setVisible(false);
					i++;
				}
			}
			
			// At zero health, movement stops and both locks close before dead() runs.
			if (health <= 0) {
				stop();
				canExecute = false;
				canReceive = false;
				dead();
			}
		}
	}

	@Override
	public void downJump() {
		boolean flipped = false;
		// Deactivating the platform body lets the character fall through it; this method does not
		// reactivate it.
		if (nenBody != null) {
			nenBody.setActive(false);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = jumpSprite;
			state = State.JUMPING;
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION ? true: flipped);
			mainSprite.setVisible(true);
			mainSprite.animate(new long[] { 100, 100 }, 4, 5, true);
		}
	}
 
	@Override
	public void kneel() {
		boolean flipped = true;
		// Works only on the ground. The crouch is tile 0 of the jump pose held still, and a
		// running jump animation is stopped on tile 0.
		if (body.getLinearVelocity().y == 0) {
			if (mainSprite != jumpSprite) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = jumpSprite;
				mainSprite.setVisible(true);
				mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false
						: flipped);
				mainSprite.setCurrentTileIndex(0);
			}
			else if (mainSprite.isAnimationRunning()) {
				mainSprite.stopAnimation(0);
			}
		}
	}

	@Override
	public void dead() {
		// Marks the character dead, removes the body from the simulation, hides the pose and sets
		// game.status to 1.
		isAlive = false;
		body.setActive(false);
		canExecute = false;
		canReceive = false;
		mainSprite.setVisible(false);
		game.status = 1;
	}

	public void reverse() {
		// A kinematic body with zero velocity is no longer moved by gravity, so it stays put until
		// a reverse move sets a speed or another reverse method makes it dynamic again. The
		// reverse pose shows unanimated until a reverse move starts it.
		state = State.REVERSING;
		body.setType(BodyType.KinematicBody);
		body.setLinearVelocity(0, 0);
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = reverseSprite;
		mainSprite.setVisible(true);
	}

	@Override
	public void reverseAttack() {
		boolean flipped = true;
		// Returns to a dynamic body with all collision bits, so gravity and platforms apply again.
		// The slash effect, the damage and the STAND on finish then match jumpAttack.
		body.setType(BodyType.DynamicBody);
		setAllBits(body);
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = jumpAttackSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(100, false, new IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {

			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pLoopNumber,
					int pRemainingLoopCount) {

			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite,
					int pOldFrameIndex, int pNewFrameIndex) {

			}

			@Override
			public void onAnimationFinished(
					AnimatedSprite pAnimatedSprite) {
				// Same landing logic as jumpAttackListener, built per call, with act() run first.
				if (isAlive) act();
				boolean flipped = false;
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = jumpSprite;
				mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION ? true: flipped);
				mainSprite.setVisible(true);
				if (body.getLinearVelocity().y > 0) {
					mainSprite.animate(new long[] { 100, 100 }, 4, 5, true);
				}
				else
					mainSprite.animate(new long[] { 100, 100, 100 }, 1, 3, true);
			}
			
		});
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		if (!effectAttack1Sprite.isVisible()) {
			effectAttack1Sprite.setVisible(true);
			effectAttack1Sprite
					.setPosition(mainSprite.getX()
							+ (direction == LEFT_DIRECTION ? -(effectAttack1Sprite
									.getWidth() - mainSprite.getWidth()
									* 4/5)
									: attack1Sprite.getWidth() / 5),
							mainSprite.getY());
			effectAttack1Sprite
					.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
			checkForCollision(effectAttack1Sprite, attackDamage);
			effectAttack1Sprite.animate(110, false, attack1Listener);
		}
	}

	@Override
	public void reverseJump() {
		// Restores a dynamic body and applies jumpF, and avoid(nenBit) turns off platform
		// collisions so the body can rise through platforms.
		body.setType(BodyType.DynamicBody);
		body.setLinearVelocity(body.getLinearVelocity().x, jumpF);
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = jumpSprite;
		mainSprite.setVisible(true);
		avoid(Game.nenBit);
		mainSprite.animate(new long[] { 100, 100 }, 4, 5, true, new IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
				
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pLoopNumber,
					int pRemainingLoopCount) {
				
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
				if (isAlive) {
					act();
				}
				// Once falling, the state becomes JUMPING and collisions return. The replacement
				// animation has no listener, so this check runs only until the first descent.
				if (body.getLinearVelocity().y > 0) {
					state = State.JUMPING;
					setAllBits(body);
					mainSprite.stopAnimation();
					mainSprite.animate(new long[] { 100, 100 }, 4, 5, true);
				}
			}

			@Override
			public void onAnimationFinished(
					AnimatedSprite pAnimatedSprite) {
				
			}
			
		});
	}

	@Override
	public void reverseMoveLeft() {
		boolean flipped = true;
		// Restarts the reverse walk cycle if stop() froze it. A kinematic body keeps the set
		// velocity without gravity, so the character glides at a fixed height.
		if (!mainSprite.isAnimationRunning())
			mainSprite.animate(100, true);
		mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
		body.setLinearVelocity(-velocity, body.getLinearVelocity().y);
	}

	@Override
	public void reverseMoveRight() {
		boolean flipped = true;
		// Mirror of reverseMoveLeft, with a positive velocity.
		if (!mainSprite.isAnimationRunning())
			mainSprite.animate(100, true);
		mainSprite.setFlippedHorizontal(direction != LEFT_DIRECTION ? false : flipped);
		body.setLinearVelocity(velocity, body.getLinearVelocity().y);
	}

	public void reverseFall() {
		// Restores a dynamic body with all collision bits and plays the falling frames; act()
		// keeps running from this loop.
		body.setType(BodyType.DynamicBody);
		setAllBits(body);
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = jumpSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(new long[] { 100, 100 }, 4, 5, true, new IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
				
			}

			@Override
			public void onAnimationLoopFinished(
					AnimatedSprite pAnimatedSprite, int pLoopNumber,
					int pRemainingLoopCount) {
				
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {
				if (isAlive) act();
			}

			@Override
			public void onAnimationFinished(
					AnimatedSprite pAnimatedSprite) {
				
			}
			
		});
	}

	/**
	 * Hides every effect sprite but does not stop their animations, so listeners of effects that
	 * are still running still fire when those effects finish.
	 */
	public void stopEffect() {
		effectJumpSprite.setVisible(false);
		effectHitSprite.setVisible(false);
		effectAttack1Sprite.setVisible(false);
		effectAttack2Sprite.setVisible(false);
		effectAttack3Sprite.setVisible(false);
		effectSkill1Sprite.setVisible(false);
		effectRandomAttackSprite.setVisible(false);
		flashEffectSprite.setVisible(false);
		for (Sprite s : effectSkill2Sprite) {
			s.setVisible(false);
		}
	}

	/**
	 * Adds the same amount to both skill damages; each level-up passes 100.
	 */
	public void increaseSkillDamage(int i) {
		skill1BaseDamage += i;
		skill2BaseDamage += i;	
	}
}
