/*
 * The BaThien boss enemy. The constructor takes a map object through the Character constructor,
 * builds ten animated sprites on one Box2D body, and shows only the sprite held in mainSprite. The
 * sit sprite shown at start has no act listener, so the AI stays idle until some input switches to
 * the stand or walk sprite. From then on, each frame of those two animations calls act(), which
 * chooses an input for execute(). Attacks, skills and damage swap mainSprite and, when they
 * finish, hand back to stand(); per-tick mana counters gate how often each move can repeat.
 */
package com.solvato.kiemkhach.character;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.Game;
import com.solvato.kiemkhach.KiemKhachActivity;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;

/**
 * First boss (map1, map1.1). Built like Ho: the body-driven sprites share one physics body and only
 * mainSprite is visible. It sits until its first conversation starts and is driven by the
 * conversation finishes in Game (1,1 walk away; 1,2 and 1,5 fight; 1,3 releaseDirectFire). Its
 * defeat runs conversation (1,3), as VuaBinhXuyen's runs (2,2).
 */
public class BaThien extends Character{
	//static data
	public static String name = "bathien";
	public static String value = "1";
	/**
	 * Every move (swing, dash, shot and pillar) passes this same amount to Phong's receiveDamage.
	 */
	public static int attackDamage = 100;
	public static int BaThienHealth = 3000;
	/**
	 * Readiness thresholds: act() adds 15, 6, 4 and 3 per tick to the attack and skill 1/2/3
	 * counters, so from 0 they are ready after 7, 17, 25 and 34 ticks (105, 102, 100, 102).
	 */
	private static int attackManaPoint = 100;
	private static int skill1ManaPoint = 100;
	private static int skill2ManaPoint = 100;
	private static int skill3ManaPoint = 100;
	//dynamic data
	private int skill1Mana;
	private int skill2Mana;
	private int skill3Mana;
	// view
	private int view = 480;
	private int attackView = 80;
	/**
	 * Patrol half-span: when Phong is out of range, BaThien turns once it is more than 200 px from
	 * currentX.
	 */
	private int area = 200;
	private int skill1View = 200;
	private int skill2View = 400;
	private int skill3View = 300;
	// attack duration, one entry per frame of the 5-frame attack strip
	private long[] AttackDuration = {200, 100, 100, 100, 100};
	//sprite
	private AnimatedSprite standSprite;
	private AnimatedSprite moveSprite; 
	private AnimatedSprite attackSprite;
	private AnimatedSprite sitSprite;
	private AnimatedSprite skill1Sprite;
	private AnimatedSprite skill2Sprite;
	private AnimatedSprite skill3Sprite;
	// skill effect sprite
	private AnimatedSprite skill2EffectSprite;
	private AnimatedSprite skill3Effect1Sprite;
	private AnimatedSprite skill3Effect2Sprite;
	
	// effect sprite
	//-- attacked
	private AnimatedSprite effectAttackSprite;
	private AnimatedSprite effectHitSprite;
	/**
	 * A pool of TOTALNUMBER digit sprites, built once and reused by every receiveDamage call.
	 */
	private AnimatedSprite[] hitNumber;

	/**
	 * Claims the next "bathien" map object. With none left it stays not alive, which ends
	 * createBoss's loop.
	 */
	public BaThien(Game g, TMXTiledMap ttm, String n, String v, Scene scene,
			KiemKhachActivity kha, PhysicsWorld fspw) {
		// When no map object is left, obj is null and only isAlive is set. Sprites and body then
		// stay null, so getX or act would throw.
		super(g, ttm, n, v);
		if (obj != null) {
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = BaThienHealth;
			//utilities
			velocity = 2;
			// The patrol anchor. act() measures the patrol distance from here and resets it at
			// each turn.
			currentX = obj.getX();
			type = ENEMY;
			//init sprite & body
			standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[10], kha.getVertexBufferObjectManager());
			moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[2], kha.getVertexBufferObjectManager());
			attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[1], kha.getVertexBufferObjectManager());
			sitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[3], kha.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[4], kha.getVertexBufferObjectManager());
			skill2Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[5], kha.getVertexBufferObjectManager());
			skill3Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[7], kha.getVertexBufferObjectManager());
			skill2EffectSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[6], kha.getVertexBufferObjectManager());
			skill3Effect1Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[8], kha.getVertexBufferObjectManager());
			skill3Effect2Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[9], kha.getVertexBufferObjectManager());
			// All sprites start hidden and attached; only the one assigned to mainSprite is made
			// visible.
			standSprite.setVisible(false);
			moveSprite.setVisible(false);
			attackSprite.setVisible(false);
			sitSprite.setVisible(false);
			skill1Sprite.setVisible(false);
			skill2Sprite.setVisible(false);
			skill3Sprite.setVisible(false);
			skill2EffectSprite.setVisible(false);
			skill3Effect1Sprite.setVisible(false);
			skill3Effect2Sprite.setVisible(false);
			scene.attachChild(standSprite);
			scene.attachChild(moveSprite);
			scene.attachChild(attackSprite);
			scene.attachChild(sitSprite);
			scene.attachChild(skill1Sprite);
			scene.attachChild(skill2Sprite);
			scene.attachChild(skill3Sprite);
			scene.attachChild(skill2EffectSprite);
			scene.attachChild(skill3Effect1Sprite);
			scene.attachChild(skill3Effect2Sprite);
			//add main sprite: it sits until a conversation makes it stand
			mainSprite = sitSprite;
			mainSprite.setVisible(true);
			// Looping with no listener, so act() is never ticked while it sits.
			mainSprite.animate(100, true);
			// Dividing by 32 turns pixels into metres. Half sizes are used because polygon
			// vertices are relative to the body centre; for example, a 64 px wide sprite gives
			// halfWidth 1.
			float halfWidth = 0.5f * mainSprite.getWidthScaled() / 32.0f;
			float halfHeight = 0.5f * mainSprite.getHeightScaled() / 32.0f;
			// Density, elasticity and friction are all zero.
			FixtureDef fd = PhysicsFactory.createFixtureDef(0.0f, 0.0f, 0.0f);
			// As Ho: only the lower two-thirds of the sprite collides.
			fd.filter.categoryBits = Game.enemyBit;
			//create body
			body = PhysicsFactory.createPolygonBody(fspw, mainSprite, new Vector2[] {
					new Vector2(-halfWidth, +halfHeight),
					new Vector2(-halfWidth, -halfHeight / 3),
					new Vector2(+halfWidth, -halfHeight / 3),
					new Vector2(+halfWidth, +halfHeight) }, BodyDef.BodyType.DynamicBody, fd);
			//register physic connect
			// The shot and the skill-3 pillar are placed by hand, so they are not connected.
			fspw.registerPhysicsConnector(new PhysicsConnector(sitSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(standSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(moveSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(attackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill1Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill2Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill3Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill3Effect1Sprite, body, true, false));
			//body setting
			body.setUserData(new UserData(this).setCategory(Game.enemyBit));
			// initialize feasible signal for each state
			setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);  
			setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);
			setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);
			// The list must be filled before element 0 is read on the next line.
			createSignalList();
			currentSignal = signalList.elementAt(0);
			createFeasibleSignal();
			//avoid
			avoid(Game.nenBit);
			avoid(Game.enemyBit);
			avoid(Game.PhongBit);
			//init effect sprites
			effectAttackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[26], kha.getVertexBufferObjectManager());
			effectHitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[27], kha.getVertexBufferObjectManager());
			// Digits sit at the origin, hidden, until a hit places them.
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for (int i = 0; i < hitNumber.length; i++ ) {
				hitNumber[i] = new AnimatedSprite(0f, 0f, (ITiledTextureRegion) Game.resource.control.region[14], kha.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			// Both hit effects follow the body, like the tied sprites.
			fspw.registerPhysicsConnector(new PhysicsConnector(effectAttackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(effectHitSprite, body, true, false));
		} else {
			isAlive = false;
		}
	}
	@Override
	public float getX() {
		// Reads the visible sprite, which the connector keeps on the body; getY() works the same
		// way.
		return mainSprite.getX();
	}

	@Override
	public float getY() {
		return mainSprite.getY();
	}

	/**
	 * Same AI as Ho: face the player within view, try the skills from the longest recharge down,
	 * attack inside attackView, otherwise walk toward the player; patrol when the player is away.
	 */
	@Override
	public void act() {
		// Only the horizontal gap counts. While Phong is hidden, BaThien patrols even if Phong is
		// close.
		if (Math.abs(mainSprite.getX() - game.phong.getX()) <= view && !game.phong.isHided) {
			//face direction
			if (mainSprite.getX() >= game.phong.getX() && !mainSprite.isFlippedHorizontal()) {
				direction = LEFT_DIRECTION;
				mainSprite.setFlippedHorizontal(true);
			} else if (mainSprite.getX() < game.phong.getX() && mainSprite.isFlippedHorizontal()){
				direction = RIGHT_DIRECTION;
				mainSprite.setFlippedHorizontal(false);
			}
			//can attack?
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill3View && skill3Mana >= skill3ManaPoint && !skill3Effect2Sprite.isVisible()) {
				if (execute(StateInput.RELEASESKILL3)) {
					skill3Mana = 0;
				}
			}
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill2View && skill2Mana >= skill2ManaPoint && !skill2EffectSprite.isVisible()) {
				if (execute(StateInput.RELEASESKILL2)) {
					skill2Mana = 0;
				}
			}
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill1View && skill1Mana >= skill1ManaPoint) {
				if (execute(StateInput.RELEASESKILL1)) {
					skill1Mana = 0;
				}
			}
			// Inside 80 px with the attack not yet ready, no input is sent this tick.
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= attackView) {
				if (attackMana >= attackManaPoint) {
					if (execute(StateInput.ATTACK)) {
						attackMana = 0;
					}
				}
			} else {
				// At an equal x, BaThien walks right.
				if (mainSprite.getX() > game.phong.getX()) {
					execute(StateInput.MOVELEFT);
				} else {
					execute(StateInput.MOVERIGHT);
				}
			}
		} else {
			//change direction
			if (direction == RIGHT_DIRECTION && mainSprite.getX() - currentX > area) {
				currentX = mainSprite.getX();
				direction = LEFT_DIRECTION;
				execute(StateInput.MOVELEFT);
			} else if (direction == LEFT_DIRECTION && currentX - mainSprite.getX() > area) {
				currentX = mainSprite.getX();
				direction = RIGHT_DIRECTION;
				execute(StateInput.MOVERIGHT);
			} 
			else {
				execute(direction == LEFT_DIRECTION ? StateInput.MOVELEFT : StateInput.MOVERIGHT);			
			}
		}
		// Refill runs after the actions, so a counter zeroed this tick already holds 15, 6, 4 or 3
		// when the tick ends. Values can pass 100, up to 114 for the attack.
		if (attackMana < attackManaPoint) attackMana += 15;
		if (skill1Mana < skill1ManaPoint) skill1Mana += 6;
		if (skill2Mana < skill2ManaPoint) skill2Mana += 4;
		if (skill3Mana < skill3ManaPoint) skill3Mana += 3;
	}
	/**
	 * The returned sprite changes with every state swap.
	 */
	@Override
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}
	@Override
	public void createSignalList() {
		// A single row of four do-nothing signals.
		signalList.add(new Signal[] {Signal.DONOTHING, Signal.DONOTHING,Signal.DONOTHING, Signal.DONOTHING});
	}
	@Override
	public void createFeasibleSignal() {
		insertFeasibleSignal(Signal.STANDABLE);
	}
	/**
	 * Runs only when not already attacking, so repeated ATTACK inputs don't restart the swing.
	 */
	@Override
	public void attack() {
		// STOP zeroes the x speed first. The swing's listener does not call act(), so the AI
		// pauses until STAND at the end brings back the stand sprite and its act listener.
		if (mainSprite != attackSprite) {
			execute(StateInput.STOP);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = attackSprite;
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.setVisible(true);
			mainSprite.animate(AttackDuration, false, new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// The hit is judged once, at the end of the swing, by sprite overlap.
					if (game.phong.getMainSprite().collidesWith(mainSprite)) {
						game.phong.receiveDamage(attackDamage);
					}
					execute(StateInput.STAND);
				}
			});
		}
	}

	/**
	 * Ignored while the attack animation runs. The walk animation's frame listener ticks act().
	 */
	@Override
	public void moveLeft() {
		// Moves are dropped while the swing plays, which keeps the swing from being cut short by a
		// walk input.
		if (!attackSprite.isAnimationRunning()) {
			if (mainSprite != moveSprite) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				// At 120 ms per frame, act() runs about 8 times a second while walking.
				mainSprite.animate(120, true, actListener);
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// Only x is set; the current y speed is kept so falling is not disturbed.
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
				mainSprite.animate(120, true, actListener);
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			body.setLinearVelocity(velocity, body.getLinearVelocity().y);
		}
	}

	/**
	 * Ticks the AI once per walk or stand frame while alive and enemies may act.
	 */
	private AnimatedSprite.IAnimationListener actListener = new AnimatedSprite.IAnimationListener() {
		
		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
				int pInitialLoopCount) {}
		
		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
				int pRemainingLoopCount, int pInitialLoopCount) {}
		
		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
				int pOldFrameIndex, int pNewFrameIndex) {
			if (isAlive && game.enemyAct) {
				act();
			}
		}
		
		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
	};

	/**
	 * Switches to the idle sprite unless an attack is playing or a skill owns the sprite. If idle
	 * is already shown but stopped, it is restarted.
	 */
	@Override
	public void stand() {
		// Swaps if the stand sprite isn't shown and no swing is playing, or if it is shown but
		// stopped. Otherwise only the facing and x speed below are changed.
		if (((mainSprite != standSprite) && !attackSprite.isAnimationRunning()) || ((mainSprite == standSprite) && !standSprite.isAnimationRunning())) {
			// While a skill owns the sprite, the swap is skipped; skill listeners set STANDING
			// before they call stand().
			if (state != State.RELEASINGSKILL) {
				state = State.STANDING;
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = standSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true, actListener);
			}
		}
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		// Runs even when the swap was skipped, so every STAND input halts horizontal motion.
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	@Override
	public void stop() {
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	/**
	 * As Ho, but defeat leaves it standing, not alive, and runs conversation (1,3).
	 */
	@Override
	public void receiveDamage(int damage) {
		// Damage is applied only while the attack effect is hidden. Hits that arrive during its 50
		// ms-per-frame play show the hit effect but leave health unchanged.
		if (isAlive && canReceive) {
			if (!effectAttackSprite.isVisible()) {
				effectAttackSprite.setVisible(true);
				effectAttackSprite.animate(50, false, new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						effectAttackSprite.setVisible(false);
					}
				});
				// nextInt(damage / 2) returns 0 to damage/2 - 1, so 100 becomes 51 to 100. nextInt
				// needs a positive bound, so damage must be at least 2.
				damage = damage - random.nextInt(damage / 2);
				health -= damage;
				// Each digit is placed right after the one before it, starting at the sprite's x,
				// and gets its tile from checkForTiled. Clearing modifiers first stops an earlier
				// rise from carrying on.
				for (byte i = 0; i < hitNumber.length; i++) {
					hitNumber[i].setVisible(false);
					hitNumber[i].clearEntityModifiers();
					hitNumber[i].setPosition(i == 0 ? mainSprite.getX() : hitNumber[i - 1].getX() + hitNumber[i - 1 ].getWidth(), mainSprite.getY());
					hitNumber[i].setCurrentTileIndex(checkForTiled(i, damage));
					hitNumber[i].setVisible(true);
					final byte hitIndex = i;
					SequenceEntityModifier sem = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							hitNumber[hitIndex].setVisible(false);	
						}
					}, new MoveYModifier(0.5f, hitNumber[i].getY(), hitNumber[i].getY() - hitNumber[i].getHeight() * 3));
					hitNumber[i].registerEntityModifier(sem);
				}
				// Hides the leading digit sprites whose tile is 1 and stops at the first one with
				// another tile.
				for (byte i = 0; i < hitNumber.length; i++) {
					if (hitNumber[i].getCurrentTileIndex() == 1) {
						hitNumber[i].setVisible(false);
					} else 
						break;
				}
				// The flags stop later input, AI and damage. The stand animation is started with
				// no act listener, so act() no longer ticks.
				if (health <= 0) {
					stop();
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;
					state = State.STANDING;
					mainSprite.setVisible(false);
					mainSprite.stopAnimation();
					mainSprite = standSprite;
					mainSprite.setVisible(true);
					mainSprite.animate(100, true);
					game.conversation.run((byte)1, (byte)3);
				}
			}
			// hit 
			if (!effectHitSprite.isVisible()) {
				effectHitSprite.setVisible(true);
				effectHitSprite.animate(50, false, new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						effectHitSprite.setVisible(false);
					}
				});
			}
		}
	}
	/**
	 * Types 1 to 3 pick a skill. Anything else falls back to standing and reports not released.
	 */
	@Override
	public boolean skill(int type) {
		// Returns true only when the chosen skill ran; the caller in act() zeroes that skill's
		// counter on true.
		boolean released = false;
		switch (type) {
		case 1:
			released = releaseSkill1();
			break;
		case 2:
			released = releaseSkill2();
			break;
		case 3:
			released = releaseSkill3();
			break;
		default:
			stand();
			state = State.STANDING;
			break;
		}
		return released;
	}
	/**
	 * Skill 1: a dash along direction for the six skill frames; one hit if it reaches the player.
	 */
	private boolean releaseSkill1() {
		boolean released = false;
		// canExecute is cleared on defeat, so from then on each skill falls back to standing.
		if (canExecute) {
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// The dash runs at four times the walk speed (8 m/s), in the facing direction.
			body.setLinearVelocity(direction == LEFT_DIRECTION ? -velocity * 4 : velocity * 4, body.getLinearVelocity().y);
			mainSprite.animate(100, false, new AnimatedSprite.IAnimationListener() {
				// Each dash has its own listener and flag, so a dash hurts Phong at most once.
				boolean hit = false;
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
					if (!hit && mainSprite.collidesWith(game.phong.getMainSprite())) {
						hit = true;
						game.phong.receiveDamage(attackDamage);
					}
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// State is set before stand() because stand() won't swap sprites while the
					// state is RELEASINGSKILL.
					stop();
					state = State.STANDING;
					stand();
				}
			});
			released = true;
		} else {
			stand();
			state = State.STANDING;
		}
		return released;
	}
	/**
	 * Skill 2 is the direct fire.
	 */
	private boolean releaseSkill2() {
		boolean released = false;
		if (canExecute) {
			// Unlike the other skills, this path doesn't check whether the shot is already out;
			// act() does that before it asks.
			releaseDirectFire();
			released = true;
		} else {
			stand();
			state = State.STANDING;
		}
		return released;
	}
	/**
	 * The skill-2 pose, then a shot (SKILL2EFFECT) flies along direction, 20 px per 50 ms frame,
	 * for up to view px. It hurts Phong once on contact and vanishes. Game's conversation (1,3)
	 * calls this after turning BaThien towards Phong, so it runs whether or not BaThien may act.
	 * The state stays RELEASINGSKILL until the pose ends, so stand() does not cut the pose short.
	 */
	public void releaseDirectFire() {
		// Set before anything else so that stand() calls made while the pose plays leave the skill
		// sprite in place.
		state = State.RELEASINGSKILL;
		stop();
		mainSprite.setVisible(false);
		mainSprite.stopAnimation();
		mainSprite = skill2Sprite;
		mainSprite.setVisible(true);
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		// One pass at 100 ms per frame; the shot leaves only when the pose ends.
		mainSprite.animate(100, false, new AnimatedSprite.IAnimationListener() {
			
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {}
			
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
					int pRemainingLoopCount, int pInitialLoopCount) {}
			
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
					int pOldFrameIndex, int pNewFrameIndex) {}
			
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// The shot leaves from the front edge, at mid height.
				skill2EffectSprite.setPosition(direction == LEFT_DIRECTION ? mainSprite.getX() - skill2EffectSprite.getWidth() : mainSprite.getX() + mainSprite.getWidth(),
						mainSprite.getY() + (mainSprite.getHeight() - skill2EffectSprite.getHeight()) / 2);
				skill2EffectSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
				skill2EffectSprite.setVisible(true);
				skill2EffectSprite.animate(50, true, new AnimatedSprite.IAnimationListener() {
					// Counts frames moved. At 20 px per 50 ms frame, the shot hides after 24
					// frames (480 px, about 1.2 s) unless it hits first.
					int i = 0;
					// Direction is fixed when the shot leaves.
					float vx = (direction == LEFT_DIRECTION) ? -20 : 20;
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {
						i++;
						// Moves by frame, not by elapsed time, so a slow frame rate slows the
						// shot.
						skill2EffectSprite.setPosition(skill2EffectSprite.getX() + vx, skill2EffectSprite.getY());
						if (skill2EffectSprite.collidesWith(game.phong.getMainSprite())) {
							game.phong.receiveDamage(attackDamage);
							skill2EffectSprite.setVisible(false);
							skill2EffectSprite.stopAnimation();
						} else if (i * 20 >= view) {
							skill2EffectSprite.setVisible(false);
							skill2EffectSprite.stopAnimation();
						}
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
				});
				// The shot keeps flying on its own listener after BaThien returns to standing.
				state = State.STANDING;
				stand();
			}
		});
	}
	/**
	 * Skill 3: the boss holds its pose with its aura (SKILL3EFFECT1) while a pillar (SKILL3EFFECT2)
	 * rises where the player stood; the pillar hurts once if the player is still in it.
	 */
	private boolean releaseSkill3() {
		boolean released = false;
		if (canExecute) {
			// Halts the body so the pose is held in place.
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill3Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			skill3Effect1Sprite.setVisible(true);
			// Loops until the pose ends; it follows the body through its connector.
			skill3Effect1Sprite.animate(100);
			// The pillar stands on the player's feet line.
			skill3Effect2Sprite.setPosition(game.phong.getX(), game.phong.getY() + game.phong.getMainSprite().getHeight() - skill3Effect2Sprite.getHeight());
			// Frames 0 and 1 play once, for 500 ms and 1000 ms, so the pose lasts 1.5 s.
			mainSprite.animate(new long[]{500, 1000}, 0, 1, false, new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					// The pillar starts as soon as the pose starts and plays once at 100 ms per
					// frame.
					skill3Effect2Sprite.setVisible(true);
					skill3Effect2Sprite.animate(100, false, new AnimatedSprite.IAnimationListener() {
						// The flag limits the pillar to one hit per cast.
						boolean hit = false;
						
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {}
						
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}
						
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {
							if (!hit && skill3Effect2Sprite.collidesWith(game.phong.getMainSprite())) {
								hit = true;
								game.phong.receiveDamage(attackDamage);
							}
						}
						
						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
							skill3Effect2Sprite.setVisible(false);
						}
					});
				}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// Stops the looping aura, then sets STANDING before stand() so the stand
					// sprite and its act listener come back.
					skill3Effect1Sprite.setVisible(false);
					skill3Effect1Sprite.stopAnimation();
					state = State.STANDING;
					stand();
				}
			});
			released = true;
		} else {
			stand();
			state = State.STANDING;
		}
		return released;
	}
}
