/*
 * Runs one enemy placed from a map object: a set of stand, move, attack and skill sprites shares
 * one polygon physics body, and only the sprite held in mainSprite is shown and animated at a
 * time. The listeners on the stand and move animations call act() on every frame change, so the
 * enemy thinks once per animation frame while isAlive and game.enemyAct are both true. act()
 * chases game.phong inside its view range, tries skill 3, 2 and 1 and then the melee attack as
 * their recharge counters fill, and otherwise patrols back and forth. Each skill turns off
 * setExecute and damage intake until its own animation chain ends. Damage that takes health to
 * zero fades the sprite and calls game.finishGame().
 */
package com.solvato.kiemkhach.character;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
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

public class Ho extends Character{
	//static data
	public static String name = "trieuho";
	/**
	 * Class-wide defaults; the constructor passes its own n and v to the superclass rather than
	 * these.
	 */
	public static String value = "1";
	/**
	 * Damage passed to game.phong.receiveDamage by the melee swing and by every skill hit; it is
	 * public and static, so a change applies to every instance.
	 */
	public static int attackDamage = 600;
	public static int HoHealth = 50000;
	/**
	 * Recharge thresholds. act() adds 15, 6, 4 and 3 per call to the attack, skill1, skill2 and
	 * skill3 counters until each reaches 100, so counting from zero the attack is ready after 7
	 * calls, skill1 after 17, skill2 after 25 and skill3 after 34.
	 */
	private static int attackManaPoint = 100;
	private static int skill1ManaPoint = 100;
	private static int skill2ManaPoint = 100;
	private static int skill3ManaPoint = 100;
	//dynamic data
	private int skill1Mana;
	/**
	 * Skill counters start at the int default of zero, so no skill can fire on the first calls to
	 * act().
	 */
	private int skill2Mana;
	private int skill3Mana;
	// view
	private int view = 480;
	/**
	 * Horizontal pixel ranges, compared with the absolute x distance between mainSprite and
	 * game.phong: view is the chase range, area is the patrol swing away from currentX, and the
	 * others are the reach of each action.
	 */
	private int attackView = 80;
	private int area = 200;
	private int skill1View = 200;
	private int skill2View = 300;
	private int skill3View = 100;
	// attack duration
	private long[] AttackDuration = {200, 100, 100, 100};
	//sprite
	private AnimatedSprite standSprite;
	/**
	 * All these sprites are tied to body in the constructor, so swapping mainSprite keeps the
	 * enemy in place; a swap must hide and stop the old sprite first so that only one shows.
	 */
	private AnimatedSprite moveSprite; 
	private AnimatedSprite attackSprite;
	private AnimatedSprite skill1Sprite;
	private AnimatedSprite skill2Sprite;
	private AnimatedSprite skill3Sprite;
	// skill effect sprite
	private AnimatedSprite skill1EffectSprite;
	/**
	 * skill1EffectSprite gets no physics connector and is moved by hand in releaseSkill1, while
	 * skill2EffectSprite and skill3Effect1Sprite follow body.
	 */
	private AnimatedSprite skill2EffectSprite;
	private AnimatedSprite skill3Effect1Sprite;
	private AnimatedSprite[] skill3Effect2Sprite;
	//skill3 effect body
	private Body[] skill3EffectBody;
	/**
	 * Size of the falling-piece pool for skill 3; releaseSkill3 lays the pieces out in
	 * TOTALSKILL3EFFECTBODY / 3 = 6 columns.
	 */
	private int TOTALSKILL3EFFECTBODY = 18;
	
	// effect sprite
	//-- attacked
	private AnimatedSprite effectAttackSprite;
	/**
	 * Effects shown when hit, plus one sprite per damage digit, TOTALNUMBER of them, repositioned
	 * on each hit.
	 */
	private AnimatedSprite effectHitSprite;
	private AnimatedSprite[] hitNumber;

	/**
	 * Builds sprites and body only when the superclass found the map object obj; otherwise the
	 * instance is only marked dead and every sprite and body field stays null.
	 */
	public Ho(Game g, TMXTiledMap ttm, String n, String v, Scene scene,
			KiemKhachActivity kha, PhysicsWorld fspw) {
		super(g, ttm, n, v);
		if (obj != null) {
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = HoHealth;
			//utilities
			velocity = 2;
			// Anchor for patrolling; act() turns around once the sprite has moved more than area
			// pixels from it.
			currentX = obj.getX();
			type = ENEMY;
			//init sprite & body
			standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[87], kha.getVertexBufferObjectManager());
			moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[79], kha.getVertexBufferObjectManager());
			attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[78], kha.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[80], kha.getVertexBufferObjectManager());
			skill2Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[82], kha.getVertexBufferObjectManager());
			skill3Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[84], kha.getVertexBufferObjectManager());
			skill1EffectSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[81], kha.getVertexBufferObjectManager());
			skill2EffectSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[83], kha.getVertexBufferObjectManager());
			skill3Effect1Sprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[85], kha.getVertexBufferObjectManager());
			skill3Effect2Sprite = new AnimatedSprite[TOTALSKILL3EFFECTBODY];
			skill3EffectBody = new Body[TOTALSKILL3EFFECTBODY];
			// Fixture for the skill 3 pieces. XOR on the default all-ones Box2D mask clears the
			// PhongBit and enemyBit bits, so the pieces pass through game.phong and enemies, and
			// hits are found by sprite overlap instead.
			FixtureDef effect3FD = PhysicsFactory.createFixtureDef(0.0f, 0.0f, 0.0f);
			effect3FD.filter.categoryBits = Game.enemyBit;
			effect3FD.filter.maskBits ^= Game.PhongBit;
			effect3FD.filter.maskBits ^= Game.enemyBit;
			for (int i = 0; i < TOTALSKILL3EFFECTBODY; i++) {
				// Each piece gets its own dynamic box body with do-nothing signals, and a
				// connector that copies position only. It stays hidden and inactive until
				// releaseSkill3 arms it.
				skill3Effect2Sprite[i] = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[86], kha.getVertexBufferObjectManager());
				skill3EffectBody[i] = PhysicsFactory.createBoxBody(fspw, skill3Effect2Sprite[i], BodyDef.BodyType.DynamicBody, effect3FD);
				skill3EffectBody[i].setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
				fspw.registerPhysicsConnector(new PhysicsConnector(skill3Effect2Sprite[i], skill3EffectBody[i], true, false));
				skill3Effect2Sprite[i].setVisible(false);
				skill3EffectBody[i].setActive(false);
				scene.attachChild(skill3Effect2Sprite[i]);
			}
			// Every state sprite starts hidden; the constructor shows only standSprite below.
			standSprite.setVisible(false);
			moveSprite.setVisible(false);
			attackSprite.setVisible(false);
			skill1Sprite.setVisible(false);
			skill2Sprite.setVisible(false);
			skill3Sprite.setVisible(false);
			skill1EffectSprite.setVisible(false);
			skill2EffectSprite.setVisible(false);
			skill3Effect1Sprite.setVisible(false);
			scene.attachChild(standSprite);
			scene.attachChild(moveSprite);
			scene.attachChild(attackSprite);
			scene.attachChild(skill1Sprite);
			scene.attachChild(skill2Sprite);
			scene.attachChild(skill3Sprite);
			scene.attachChild(skill1EffectSprite);
			scene.attachChild(skill2EffectSprite);
			scene.attachChild(skill3Effect1Sprite);
			//add main sprite
			mainSprite = standSprite;
			// This first stand animation has no listener, so act() is not called from it.
			mainSprite.setVisible(true);
			mainSprite.animate(100, true);
			// Converts pixels to physics meters at 32 pixels per meter; a 96-pixel-tall sprite
			// gives halfHeight 1.5.
			float halfWidth = 0.5f * mainSprite.getWidthScaled() / 32.0f;
			float halfHeight = 0.5f * mainSprite.getHeightScaled() / 32.0f;
			FixtureDef fd = PhysicsFactory.createFixtureDef(0.0f, 0.0f, 0.0f);
			// The polygon spans y from -halfHeight/3 to +halfHeight, the lower two thirds of the
			// sprite: for a 96-pixel sprite that is -0.5 to 1.5 meters, 64 of the 96 pixels.
			fd.filter.categoryBits = Game.enemyBit;
			//create body
			body = PhysicsFactory.createPolygonBody(fspw, mainSprite, new Vector2[] {
					new Vector2(-halfWidth, +halfHeight),
					new Vector2(-halfWidth, -halfHeight / 3),
					new Vector2(+halfWidth, -halfHeight / 3),
					new Vector2(+halfWidth, +halfHeight) }, BodyDef.BodyType.DynamicBody, fd);
			//register physic connect
			fspw.registerPhysicsConnector(new PhysicsConnector(standSprite, body, true, false));
			// Connectors copy body position but not rotation into each sprite, so every sprite
			// stands at the same spot whichever one is shown.
			fspw.registerPhysicsConnector(new PhysicsConnector(moveSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(attackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill1Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill2Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill3Sprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill2EffectSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill3Effect1Sprite, body, true, false));
			//body setting
			body.setUserData(new UserData(this).setCategory(Game.enemyBit));
			// initialize feasible signal for each state
			setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);  
			// Table of the state inputs execute() may accept in each state; ATTACKING lists no
			// move inputs.
			setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);
			setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.RELEASESKILL1, StateInput.RELEASESKILL2, StateInput.RELEASESKILL3);
			// createSignalList must run first, since it fills signalList and elementAt(0) would
			// fail on an empty list.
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
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for (int i = 0; i < hitNumber.length; i++ ) {
				// Digit sprites start at the origin; receiveDamage places them beside mainSprite
				// on each hit.
				hitNumber[i] = new AnimatedSprite(0f, 0f, (ITiledTextureRegion) Game.resource.control.region[14], kha.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			fspw.registerPhysicsConnector(new PhysicsConnector(effectAttackSprite, body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(effectHitSprite, body, true, false));
			//run
			execute(StateInput.MOVELEFT);
		} else {
			// No map object was found, so nothing is built and the enemy counts as dead from the
			// start.
			isAlive = false;
		}
	}
	/**
	 * Position is read from whichever sprite is current; all of them follow the same body, so the
	 * result does not depend on the sprite.
	 */
	@Override
	public float getX() {
		return mainSprite.getX();
	}

	@Override
	public float getY() {
		return mainSprite.getY();
	}

	/**
	 * Called once per frame change of the stand or move animation. It faces the target, fires the
	 * first charged action in range, or else moves, and then recharges the counters.
	 */
	@Override
	public void act() {
		// Chase only while game.phong is within 480 pixels and not hidden; otherwise the enemy
		// patrols.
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
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill3View && skill3Mana >= skill3ManaPoint && !skill3Effect1Sprite.isVisible()) {
				if (execute(StateInput.RELEASESKILL3)) {
					skill3Mana = 0;
				}
			}
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill2View && skill2Mana >= skill2ManaPoint && !skill2EffectSprite.isVisible()) {
				if (execute(StateInput.RELEASESKILL2)) {
					skill2Mana = 0;
				}
			}
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= skill1View && skill1Mana >= skill1ManaPoint && !skill1EffectSprite.isVisible()) {
				if (execute(StateInput.RELEASESKILL1)) {
					skill1Mana = 0;
				}
			}
			// Inside melee reach the enemy does not move this call; it only swings when the
			// counter is full.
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
			//change direction
			if (direction == RIGHT_DIRECTION && mainSprite.getX() - currentX > area) {
				// Patrol turn: facing right with currentX at 1000, reaching x 1201 sets the anchor
				// to 1201 and turns left, and the next turn comes below 1001.
				currentX = mainSprite.getX();
				direction = LEFT_DIRECTION;
				execute(StateInput.MOVELEFT);
			} else if (direction == LEFT_DIRECTION && currentX - mainSprite.getX() > area) {
				currentX = mainSprite.getX();
				direction = RIGHT_DIRECTION;
				execute(StateInput.MOVERIGHT);
			} 
			else {
				// Within the patrol swing, keep walking in the current direction.
				execute(direction == LEFT_DIRECTION ? StateInput.MOVELEFT : StateInput.MOVERIGHT);			
			}
		}
		// Recharge runs on every call, in both the chase and the patrol branch.
		if (attackMana < attackManaPoint) attackMana += 15;
		if (skill1Mana < skill1ManaPoint) skill1Mana += 6;
		if (skill2Mana < skill2ManaPoint) skill2Mana += 4;
		if (skill3Mana < skill3ManaPoint) skill3Mana += 3;
	}
	@Override
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}
	@Override
	public void createSignalList() {
		// One do-nothing signal entry; the constructor starts on element 0 of this list.
		signalList.add(new Signal[] {Signal.DONOTHING, Signal.DONOTHING,Signal.DONOTHING, Signal.DONOTHING});
	}
	@Override
	public void createFeasibleSignal() {
		insertFeasibleSignal(Signal.STANDABLE);
	}
	/**
	 * Melee swing. It only starts when not already on attackSprite, so repeated ATTACK inputs do
	 * not restart the four-frame, 500 ms swing.
	 */
	@Override
	public void attack() {
		if (mainSprite != attackSprite) {
			// Halts sideways motion before the swing, so the enemy does not slide while attacking.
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
					// Damage is checked once, at the end of the swing, and lands only if
					// game.phong's sprite overlaps the attack sprite at that moment; STAND then
					// hands control back to the stand animation and its act() calls.
					if (game.phong.getMainSprite().collidesWith(mainSprite)) {
						game.phong.receiveDamage(attackDamage);
					}
					execute(StateInput.STAND);
				}
			});
		}
	}

	/**
	 * Ignored while the attack animation runs, so a move cannot cut a swing short.
	 */
	@Override
	public void moveLeft() {
		if (!attackSprite.isAnimationRunning()) {
			if (mainSprite != moveSprite) {
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				// The move animation loops at 120 ms a frame, and each frame change calls act();
				// this is the tick of the enemy while walking.
				mainSprite.animate(120, true, new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {
						
					}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {					
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {
						if (isAlive && game.enemyAct) {
							act();
						}
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
				});
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// Only x velocity is set; y is kept so that falling and skill jumps carry on.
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
				mainSprite.animate(120, true, new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {
						if (isAlive && game.enemyAct) {
							act();
						}		
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						
					}
				});
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			body.setLinearVelocity(velocity, body.getLinearVelocity().y);
		}
	}
	

	/**
	 * Switches to standSprite when leaving another sprite that is not mid-swing, or restarts it
	 * when it is already current but stopped. The switch is skipped in RELEASINGSKILL, which is
	 * why the skill callbacks set STANDING before calling this.
	 */
	@Override
	public void stand() {
		if (((mainSprite != standSprite) && !attackSprite.isAnimationRunning()) || ((mainSprite == standSprite) && !standSprite.isAnimationRunning())) {
			if (state != State.RELEASINGSKILL) {
				state = State.STANDING;
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = standSprite;
				mainSprite.setVisible(true);
				// The stand animation's frame listener calls act() every 120 ms, the same as the
				// move animation.
				mainSprite.animate(120, true, new AnimatedSprite.IAnimationListener() {
					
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
				});
			}
		}
		// Facing and zero x velocity are applied even when no switch happened.
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	@Override
	public void stop() {
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}
	@Override
	public void receiveDamage(int damage) {
		// Damage counts only while alive and while canReceive is true; the skills clear canReceive
		// for their duration.
		if (isAlive && canReceive) {
			// Health changes only when the attack effect is not already playing, so hits that
			// arrive during its playback are not subtracted.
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
				// Random.nextInt(damage / 2) returns 0 up to damage/2 - 1, so 600 becomes 301 to
				// 600; the bound must be positive, so damage must be at least 2.
				damage = damage - random.nextInt(damage / 2);
				health -= damage;
				// Each digit sits right after the previous one, takes its tile from checkForTiled,
				// floats up three of its heights in 0.5 s and then hides. Clearing modifiers first
				// lets a new hit restart the float.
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
				// Hides leading digit sprites whose tile index is 1, stopping at the first other
				// tile.
				for (byte i = 0; i < hitNumber.length; i++) {
					if (hitNumber[i].getCurrentTileIndex() == 1) {
						hitNumber[i].setVisible(false);
					} else 
						break;
				}
				// Death clears every action flag at once, so further hits and inputs are ignored
				// while the sprite fades.
				if (health <= 0) {
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;
					// Loops at 25 ms, taking 0.1 off alpha on each frame change; after about ten
					// changes alpha reaches zero, the body is turned off and game.finishGame()
					// runs.
					mainSprite.animate(25, true, new AnimatedSprite.IAnimationListener() {
						
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {}
						
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}
						
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {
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
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
					});
				}
			}
			// hit 
			if (!effectHitSprite.isVisible()) {
				// Runs apart from the damage block, so the hit flash can play even when no health
				// was taken.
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
	 * The parameter type hides the inherited type field, so inside this method it is the skill
	 * number. Values 1 to 3 start a skill, and any other value stands and returns false.
	 */
	@Override
	public boolean skill(int type) {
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
	 * Falling-blade skill: it stops the enemy, blocks inputs and damage, drops
	 * TOTALSKILL3EFFECTBODY pieces from above the camera view, and restores control after the 1.5
	 * s cast animation.
	 */
	private boolean releaseSkill3() {
		boolean released = false;
		if (isCanExecute()) {
			setExecute(false);
			canReceive = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill3Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// skill3Effect1Sprite
			skill3Effect1Sprite.setVisible(true);
			skill3Effect1Sprite.animate(100);
			// topX is the camera's left edge; topY is one piece height above its top edge, so the
			// pieces start out of view.
			float topX = KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2.0f;
			float topY = KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2.0f - skill3Effect2Sprite[0].getHeight();
			float[] posX = new float[TOTALSKILL3EFFECTBODY];
			float[] posY = new float[TOTALSKILL3EFFECTBODY];
			// Gap between the 6 columns so that they span the camera width; with an 800-pixel
			// camera and 40-pixel pieces it is (800 - 240) / 5 = 112.
			float blank = (KiemKhachActivity.CAMERA_WIDTH - skill3Effect2Sprite[0].getWidth() * (TOTALSKILL3EFFECTBODY / 3)) / (TOTALSKILL3EFFECTBODY / 3 - 1);
			float w = skill3Effect2Sprite[0].getWidth();
			float h = skill3Effect2Sprite[0].getHeight();
			for (int i = 0; i < TOTALSKILL3EFFECTBODY; i++) {
				// i % 6 picks the column, and i * 3 shifts the three pieces of a column apart;
				// column 0 holds i = 0, 6 and 12, shifted 0, 18 and 36 pixels.
				posX[i] = (i % 6) * (w + blank) + topX + i * 3;
				// Each piece starts a random 0 to 8 piece heights above topY, so the pieces land
				// at different times.
				posY[i] = topY - random.nextInt(6) * h - random.nextInt(4) * h;
			}
			for (int i = 0; i < TOTALSKILL3EFFECTBODY; i++) {
				// Pixel positions are divided by 32 to get physics meters.
				skill3EffectBody[i].setTransform(new Vector2(posX[i] / 32.0f, posY[i] / 32.0f), 0);
			}
			// Cast animation of frames 0 and 1 for 500 and 1000 ms, played once; the pieces are
			// armed when it starts and control returns when it finishes.
			mainSprite.animate(new long[]{500, 1000}, 0, 1, false, new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					for (int i = 0; i < TOTALSKILL3EFFECTBODY; i++) {
						skill3Effect2Sprite[i].setVisible(true);
						skill3EffectBody[i].setActive(true);
						// Each piece is woken with a 1 m/s downward start and falls under the
						// world's gravity.
						skill3EffectBody[i].setLinearVelocity(0, 1f);
						final int current = i;
						// Loops roughly every 50 ms as a per-piece check: a y velocity of exactly
						// zero means the piece has landed, and any other value means it is still
						// falling.
						skill3Effect2Sprite[i].animate(new long[]{50, 0}, 0, 1, true, new AnimatedSprite.IAnimationListener() {
							
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {}
							
							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount, int pInitialLoopCount) {
								if (skill3EffectBody[current].getLinearVelocity().y == 0) {
									skill3Effect2Sprite[current].stopAnimation();
									skill3EffectBody[current].setActive(false);
									// On landing the body is turned off and the full piece
									// animation plays once at 100 ms a frame, hurting game.phong
									// on any frame where the sprites overlap, then hides.
									skill3Effect2Sprite[current].animate(100, false, new AnimatedSprite.IAnimationListener() {
										
										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {}
										
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pRemainingLoopCount, int pInitialLoopCount) {}
										
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite pAnimatedSprite,
												int pOldFrameIndex, int pNewFrameIndex) {
											if (game.phong.getMainSprite().
												collidesWith(skill3Effect2Sprite[current])) 
												game.phong.receiveDamage(attackDamage);
										}
										
										@Override
										public void onAnimationFinished(
												AnimatedSprite pAnimatedSprite) {
											skill3Effect2Sprite[current].setVisible(false);
										}
									});
								} else {
									// While falling, a piece hurts game.phong on every check in
									// which their sprites overlap, so one piece can hit many
									// times.
									if (game.phong.getMainSprite().
										collidesWith(skill3Effect2Sprite[current])) 
										game.phong.receiveDamage(attackDamage);
								}
							}
							
							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {}
							
							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
						});
					}
				}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {
				
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// Pieces still falling carry on after control returns here; they hide
					// themselves when their own animations end.
					skill3Effect1Sprite.setVisible(false);
					skill3Effect1Sprite.stopAnimation();
					setExecute(true);
					canReceive = true;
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
	 * Leap-and-slam skill: the enemy jumps, moves to game.phong's x at the top of the jump, then
	 * falls, hurting on overlap until it lands.
	 */
	private boolean releaseSkill2() {
		boolean released = false;
		if(canExecute) {
			setExecute(false);
			canReceive = false;
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill2Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// jump up
			body.setLinearVelocity(0, -20);
			// Frame 0 loops every 100 ms as a check for the end of the climb; y velocity of zero
			// or more means the climb has stopped, since the jump set a negative y.
			mainSprite.animate(new long[]{100, 0}, 0, 1, true, new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {
					if (body.getLinearVelocity().y >= 0) {
						// Teleports the body to game.phong's x at the current height and pushes it
						// down at 5 m/s.
						body.setTransform(new Vector2(game.phong.getX() / 32.0f, mainSprite.getY() / 32.0f), 0);
						body.setLinearVelocity(0, 5);
						// create effect
						skill2EffectSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
						skill2EffectSprite.setCurrentTileIndex(0);
						skill2EffectSprite.setVisible(true);
						mainSprite.stopAnimation();
						// Frame 1 loops every 50 ms during the fall; an x velocity of exactly zero
						// in y marks the landing.
						mainSprite.animate(new long[]{0, 50}, 0, 1, true, new AnimatedSprite.IAnimationListener() {
							
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {}
							
							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount, int pInitialLoopCount) {
								// On landing the effect plays once and control returns; before
								// that, each loop hurts game.phong if the sprites overlap.
								if (body.getLinearVelocity().y == 0) {
									skill2EffectSprite.animate(100, false, new AnimatedSprite.IAnimationListener() {
										
										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {}
										
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pRemainingLoopCount, int pInitialLoopCount) {}
										
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite pAnimatedSprite,
												int pOldFrameIndex, int pNewFrameIndex) {}
										
										@Override
										public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
											skill2EffectSprite.setVisible(false);
										}
									});
									mainSprite.stopAnimation();
									setExecute(true);
									canReceive = true;
									state = State.STANDING;
									stand();
								} else {
									if (mainSprite.collidesWith(game.phong.getMainSprite())) {
										game.phong.receiveDamage(Ho.attackDamage);
									}
								}
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {}
							
							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
						});
					}
				}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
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
	 * Shockwave skill: a small hop, then an effect sprite slides 20 pixels per loop along the
	 * facing for up to 100 loops, hurting game.phong on overlap, while the enemy recovers for five
	 * loops.
	 */
	private boolean releaseSkill1() {
		boolean released = false;
		if(canExecute) {
			setExecute(false);
			canReceive = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// The effect's bottom is aligned with mainSprite's bottom, starting at the sprite's
			// left edge when facing left or at its middle when facing right.
			skill1EffectSprite.setPosition((direction == LEFT_DIRECTION ? 0 : mainSprite.getWidth() / 2) + mainSprite.getX()
					, mainSprite.getY() + mainSprite.getHeight() - skill1EffectSprite.getHeight());
			skill1EffectSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// jump up
			body.setLinearVelocity(0, -6);
			// Frame 0 loops every 100 ms until the hop stops rising; the effect's frames 0 and 1
			// play once from the start.
			mainSprite.animate(new long[]{100, 0}, 0, 1, true, new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					skill1EffectSprite.setVisible(true);
					skill1EffectSprite.animate(new long[]{150, 500}, 0, 1, false);
				}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {
					if (body.getLinearVelocity().y >= 0) {
						// Holds the effect on tile 2 and loops it with only the third frame given
						// a duration, so each loop lasts about 50 ms.
						skill1EffectSprite.stopAnimation(2);
						skill1EffectSprite.animate(new long[]{0, 0, 50}, true, new AnimatedSprite.IAnimationListener() {
							int i = 0;
							// Direction is read once when this listener is built, so the wave
							// keeps its heading even if the enemy turns.
							float vx = (direction == LEFT_DIRECTION) ? -20 : 20;
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {}
							
							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount, int pInitialLoopCount) {
								i ++;
								skill1EffectSprite.setPosition(skill1EffectSprite.getX() + vx, skill1EffectSprite.getY());
								// After 100 loops, about 2000 pixels and 5 s, the wave hides;
								// until then it hurts game.phong on every overlapping loop.
								if (i >= 100) {
									skill1EffectSprite.setVisible(false);
									skill1EffectSprite.stopAnimation();
								} else if (skill1EffectSprite.collidesWith(game.phong.getMainSprite())) {
									game.phong.receiveDamage(Ho.attackDamage);
								}
							}
							
							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {}
							
							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
						});
						stop();
						mainSprite.stopAnimation();
						// Recovery pose on frame 1, 100 ms a loop; on the fifth loop, about 500
						// ms, inputs and damage intake return, though the wave may still be
						// travelling.
						mainSprite.animate(new long[]{0, 100}, 0, 1, true, new AnimatedSprite.IAnimationListener() {
							int i = 0;
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {}
							
							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount, int pInitialLoopCount) {
								i++;								
								if (i == 5) {
									mainSprite.stopAnimation();
									setExecute(true);
									canReceive = true;
									state = State.STANDING;
									stand();
								}
							}
							
							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {}
							
							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
						});
					}
				}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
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
