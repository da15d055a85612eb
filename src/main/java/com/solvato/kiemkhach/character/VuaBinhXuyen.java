/*
 * Drives one boss-style enemy that patrols a map segment, chases the player character `game.phong`
 * once it is within range, and hits it with a timed melee attack or a projectile skill. The
 * constructor builds every animation as a hidden sprite in the scene, ties most of them to one
 * Box2D body, and shows only `mainSprite`; each state change hides the current sprite and swaps in
 * another. AI decisions in `act` run from the frame-change listeners of the walking and standing
 * animations, so the AI pauses while the attack or skill animations play. Damage taken is shown as
 * floating digit sprites, and reaching zero health freezes the enemy and starts a conversation.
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

public class VuaBinhXuyen extends Character
{
	public static String name = "vuabinhxuyen";
	public static String value = "1";
	/**
	 * Damage passed to `game.phong.receiveDamage` both by the melee hit and by each overlapping
	 * frame of the skill projectile.
	 */
	public static int attackDamage = 200;
	public static int VuaBinhXuyenHealth = 5000;
	
	/**
	 * Mana thresholds: an attack or skill is only tried once its counter has reached this value,
	 * and `act` refills the counters toward it.
	 */
	private static int attackManaPoint = 100;
	private static int skill1ManaPoint = 100;
	
	/**
	 * Skill mana counter, reset to zero only when the skill actually starts.
	 */
	private int skill1Mana;
	
	
	
	//enemy feature
	private int view = 480;
	/**
	 * Ranges in scene pixels, each compared with the horizontal distance to the player: chase
	 * range (`view`), melee range, skill range, and the patrol half-width around `currentX`.
	 */
	private int attackView = 80;
	private int area = 200;
	private int skill1View = 200;
				
	/**
	 * Per-frame durations for the attack animation, 400 ms in total; `animate` needs one entry per
	 * frame of the attack region.
	 */
	private long[] AttackDuration = { 200, 100, 100 };

	private AnimatedSprite standSprite;
	private AnimatedSprite moveSprite;
	private AnimatedSprite attackSprite;
	private AnimatedSprite defendSprite;
	private AnimatedSprite skill1Sprite;
	private AnimatedSprite skill1Effect1Sprite;
	private AnimatedSprite skill1Effect2Sprite;
	private AnimatedSprite effectAttackSprite;
	private AnimatedSprite effectHitSprite;
	
	/**
	 * One sprite per displayed digit of a damage number, reused on every hit.
	 */
	private AnimatedSprite[] hitNumber;
	
	public VuaBinhXuyen(Game g, TMXTiledMap ttm, String n, String v,
			Scene scene, KiemKhachActivity kha, PhysicsWorld fspw)
	{
		super(g, ttm, n, v);
		// A null `obj` means no matching map object was found, so the enemy is created dead and
		// builds no sprites or body.
		if (obj != null)
		{
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = VuaBinhXuyenHealth;
			velocity = 2;
			currentX = obj.getX();
			type = ENEMY;
			
			standSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[104], kha
							.getVertexBufferObjectManager());
			
			moveSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[100], kha
							.getVertexBufferObjectManager());
			
			attackSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[98], kha
							.getVertexBufferObjectManager());
			
			defendSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[99], kha
							.getVertexBufferObjectManager());
			
			skill1Sprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[101], kha
							.getVertexBufferObjectManager());
			
			skill1Effect1Sprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[102], kha
							.getVertexBufferObjectManager());
			
			skill1Effect2Sprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[103], kha
							.getVertexBufferObjectManager());
			
			standSprite.setVisible(false);
			moveSprite.setVisible(false);
			attackSprite.setVisible(false);
			defendSprite.setVisible(false);
			skill1Sprite.setVisible(false);
			skill1Effect1Sprite.setVisible(false);
			skill1Effect2Sprite.setVisible(false);

			scene.attachChild(standSprite);
			scene.attachChild(moveSprite);
			scene.attachChild(attackSprite);
			scene.attachChild(defendSprite);
			scene.attachChild(skill1Sprite);
			scene.attachChild(skill1Effect1Sprite);
			scene.attachChild(skill1Effect2Sprite);
			
			// GET RECT FOR BODY
			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(100, true);
			
			// Half-extents of the standing sprite in physics units, with pixels divided by 32;
			// e.g. a 96×128 sprite gives `hw` = 1.5 and `hh` = 2.
			float hw, hh;
			hw = mainSprite.getWidthScaled() * 0.5f
					/ 32.0f;
			hh = mainSprite.getHeightScaled() * 0.5f
					/ 32.0f;
			
			// Zero density, elasticity and friction; only the category bits mark this fixture as
			// an enemy.
			FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
			fd.filter.categoryBits = Game.enemyBit;

			// The box spans the full width but only from `-hh/3` to `hh`, i.e. two thirds of the
			// sprite's height; with `hh` = 2 that is from -0.67 to 2.
			body = PhysicsFactory
					.createPolygonBody(
							fspw,
							mainSprite,
							new Vector2[] { new Vector2(-hw, hh),
									new Vector2(-hw, -hh / 3),
									new Vector2(hw, -hh / 3),
									new Vector2(hw, hh), },
							BodyDef.BodyType.DynamicBody, fd);
			// Connectors copy the body's position but not its rotation, so every connected sprite
			// stays upright and in the same place; swapping `mainSprite` therefore never moves the
			// enemy. The two skill effect sprites are not connected and are placed by hand.
			fspw.registerPhysicsConnector(new PhysicsConnector(standSprite,
					body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(moveSprite,
					body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(attackSprite,
					body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(defendSprite,
					body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(skill1Sprite,
					body, true, false));
			
			
			body.setUserData(new UserData(this).setCategory(Game.enemyBit));
			// Lists the inputs `execute` accepts in each state; MOVING additionally lists nothing
			// that STANDING lacks, and ATTACKING excludes movement inputs.
			setPermission(
					State.STANDING,
					StateInput.STAND,
					StateInput.MOVELEFT,
					StateInput.MOVERIGHT,
					StateInput.STOP,
					StateInput.ATTACK,
					StateInput.RELEASESKILL1
					);
			
			setPermission(
					State.MOVING,
					StateInput.MOVELEFT,
					StateInput.MOVERIGHT,
					StateInput.STOP,
					StateInput.STAND,
					StateInput.ATTACK,
					StateInput.RELEASESKILL1
					);
			
			setPermission(
					State.ATTACKING,
					StateInput.ATTACK,
					StateInput.STAND,
					StateInput.STOP,
					StateInput.RELEASESKILL1
					);
						
			// The signal list must exist before element 0 is taken as the current signal.
			createSignalList();
			currentSignal = signalList.elementAt(0);
			createFeasibleSignal();
			avoid(Game.nenBit);
			avoid(Game.enemyBit);
			avoid(Game.PhongBit);
			
			effectAttackSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[26], kha
							.getVertexBufferObjectManager());
			
			effectHitSprite = new AnimatedSprite(obj.getX(), obj.getY(),
					(ITiledTextureRegion) Game.resource.characterResource.region[27], kha
							.getVertexBufferObjectManager());
			
			// Digit sprites start hidden at the origin and are positioned on each hit.
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for(int i=0;i<TOTALNUMBER;i++)
			{
				hitNumber[i] = new AnimatedSprite(0,0,(ITiledTextureRegion) Game.resource.control.region[14],kha.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			// Hit effects follow the body like the main sprites, so they appear over the enemy
			// wherever it is.
			fspw.registerPhysicsConnector(new PhysicsConnector(effectAttackSprite,
					body, true, false));
			fspw.registerPhysicsConnector(new PhysicsConnector(effectHitSprite,
					body, true, false));
			
			// Starts walking at once, which also starts the move animation whose frame callbacks
			// drive `act`.
			execute(StateInput.MOVELEFT);
			
		} else
		{
			// Dead enemies skip all setup, so `mainSprite` and `body` stay null for them.
			isAlive = false;
		}

	}

	/**
	 * All body-connected sprites share one position, so the current `mainSprite` is
	 * representative.
	 */
	@Override
	public float getX()
	{
		return mainSprite.getX();
	}

	@Override
	public float getY()
	{
		return mainSprite.getY();
	}
	
	/**
	 * One AI tick, called about every 120 ms from the move and stand animation frames while
	 * `isAlive` and `game.enemyAct` hold. Within `view` of a visible player it faces and engages;
	 * otherwise it patrols. Both mana counters refill at the end of every tick.
	 */
	@Override
	public void act()
	{
		// The facing is only changed when it disagrees with the player's side, so the sprite is
		// not re-flipped every tick.
		if (Math.abs(mainSprite.getX() - game.phong.getX()) <= view && !game.phong.isHided)
		{
			if (mainSprite.getX() >= game.phong.getX()
					&& !mainSprite.isFlippedHorizontal())
			{
				direction = LEFT_DIRECTION;
				mainSprite.setFlippedHorizontal(true);
			} else if (mainSprite.getX() < game.phong.getX()
					&& mainSprite.isFlippedHorizontal())
			{
				direction = RIGHT_DIRECTION;
				mainSprite.setFlippedHorizontal(false);
			}
				
			// The skill is tried before the melee check, so at close range both may be attempted
			// in the same tick; mana is only spent when `execute` reports success.
			if(Math.abs(mainSprite.getX() - game.phong.getX()) <= skill1View)									
				if(skill1Mana >= skill1ManaPoint)
					if(execute(StateInput.RELEASESKILL1))
					{
						skill1Mana = 0;
					}
			
			// Inside melee range the enemy waits for attack mana rather than walking, so it stands
			// its ground between strikes.
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= attackView)
			{
				if(attackMana >= attackManaPoint)
					if(execute(StateInput.ATTACK))
					{
						attackMana = 0;
					}
			} else
			{
				if (mainSprite.getX() > game.phong.getX())
				{
					execute(StateInput.MOVELEFT);
				} else
				{
					execute(StateInput.MOVERIGHT);
				}
			}
		} else if(direction == Character.RIGHT_DIRECTION && mainSprite.getX() - currentX > area)
		{
			// Patrol turnaround: e.g. with `currentX` = 500 walking right, reaching x = 701
			// exceeds `area` (200), so 701 becomes the new anchor and the enemy turns left.
			currentX = mainSprite.getX();
			direction = LEFT_DIRECTION;
			execute(StateInput.MOVELEFT);
		}else if(direction == Character.LEFT_DIRECTION && currentX - mainSprite.getX() > area)
		{
			currentX = mainSprite.getX();
			direction = RIGHT_DIRECTION;
			execute(StateInput.MOVERIGHT);
		}else
		{
			// Within the patrol span, keep walking in the current direction.
			execute(
					direction == Character.LEFT_DIRECTION ? StateInput.MOVELEFT
							: StateInput.MOVERIGHT);
		}
		
		// From zero, attack mana reaches 100 after 5 ticks (about 0.6 s at 120 ms per frame) and
		// skill mana after 20 ticks (about 2.4 s).
		if(attackMana < attackManaPoint)
			attackMana += 20;
		
		if(skill1Mana < skill1ManaPoint)
			skill1Mana += 5;		
	}

	@Override
	public AnimatedSprite getMainSprite()
	{
		return mainSprite;
	}

	@Override
	public void createSignalList()
	{
		// A single row of four do-nothing signals; the constructor uses this row as
		// `currentSignal`.
		signalList.add(new Signal[] {
				Signal.DONOTHING,
				Signal.DONOTHING,
				Signal.DONOTHING,
				Signal.DONOTHING
		});
		
	}

	@Override
	public void createFeasibleSignal()
	{
		insertFeasibleSignal(Signal.STANDABLE);		
	}

	@Override
	public void dead()
	{
		
	}

	@Override
	public void attack()
	{
		// Re-entry is ignored while the attack sprite is shown, so a running strike is not
		// restarted.
		if (mainSprite != attackSprite)
		{
			execute(StateInput.STOP);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();

			mainSprite = attackSprite;

			mainSprite
					.setFlippedHorizontal(direction == Character.LEFT_DIRECTION);
			mainSprite.setVisible(true);
			// Plays once with the three durations; damage is decided only at the end, when the
			// player's sprite must still overlap the attack sprite for the 200 points to land.
			mainSprite.animate(AttackDuration, false,
					new AnimatedSprite.IAnimationListener()
					{

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount)
						{
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount,
								int pInitialLoopCount)
						{
						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex)
						{
						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite)
						{
							// After the strike, the enemy returns to standing, which resumes `act`
							// through the stand animation.
							if (game.phong.getMainSprite().collidesWith(mainSprite))				
								game.phong.receiveDamage(attackDamage);
							
							execute(StateInput.STAND);
						}
					});
		}
	}

	@Override
	public void jumpAttack()
	{
		
	}

	@Override
	public void jump()
	{
		
	}

	@Override
	public void kneel()
	{
	
	}

	@Override
	public void moveLeft()
	{
		// Movement is ignored while the attack animation runs, so a strike cannot slide.
		if (!attackSprite.isAnimationRunning())
		{
			if (mainSprite != moveSprite)
			{

				mainSprite.setVisible(false);
				mainSprite.stopAnimation();

				mainSprite = moveSprite;

				mainSprite.setVisible(true);
				mainSprite.animate(120, true,
						new AnimatedSprite.IAnimationListener()
						{

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount)
							{
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount,
									int pInitialLoopCount)
							{
							
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex)
							{
								if (isAlive && game.enemyAct)
									act();
							}

							@Override
							public void onAnimationFinished(
									AnimatedSprite pAnimatedSprite)
							{
							
							}
						});
			}
			// Facing follows the `direction` field set by `act`, not the method called; only the
			// horizontal velocity is replaced, so falling is kept.
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			body.setLinearVelocity(-velocity, body.getLinearVelocity().y);
		}
	}

	@Override
	public void moveRight()
	{
		if (!attackSprite.isAnimationRunning())
		{
			if (mainSprite != moveSprite)
			{
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();

				mainSprite = moveSprite;

				mainSprite.setVisible(true);
				mainSprite.animate(120, true,
						new AnimatedSprite.IAnimationListener()
						{

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount)
							{
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount,
									int pInitialLoopCount)
							{
								
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex)
							{
								if (isAlive && game.enemyAct)
									act();
							}

							@Override
							public void onAnimationFinished(
									AnimatedSprite pAnimatedSprite)
							{
								
							}
						});
			}
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			body.setLinearVelocity(velocity, body.getLinearVelocity().y);
		}
		
	}

	@Override
	public void stand()
	{
		// The sprite swap is skipped if already standing or mid-attack, but the horizontal
		// velocity is still zeroed below in both cases.
		if (mainSprite == standSprite || attackSprite.isAnimationRunning())
		{
			// DO NOTHING
		} else
		{
			state = State.STANDING;
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();

			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(120, true,
					new AnimatedSprite.IAnimationListener()
					{

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount)
						{

						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount,
								int pInitialLoopCount) 
						{

						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex)
						{
							if (isAlive && game.enemyAct)
								act();
						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite)
						{

						}
					});
		}
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}

	@Override
	public void stop()
	{
		// Zeroes only horizontal speed and leaves the sprite and state untouched.
		body.setLinearVelocity(0, body.getLinearVelocity().y);
	}

	@Override
	public void downJump()
	{
		// KHONG CO CHUC NANG NAY
	}

	@Override
	public void receiveDamage(int damage)
	{
		// Hits are ignored after death and while the skill runs, since `releaseSkill1` clears
		// `canReceive`.
		if(isAlive && canReceive)
		{
			// Damage is applied only when the attack effect is not already playing, so further
			// hits during its 50 ms frames are dropped.
			if(!effectAttackSprite.isVisible())
			{
				effectAttackSprite.setVisible(true);
				effectAttackSprite.animate(50, false, new AnimatedSprite.IAnimationListener()
				{
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount)
					{
						
					}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount)
					{
						
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex)
					{
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
					{
						effectAttackSprite.setVisible(false);
					}
				});
				
				// `damage/2` must be positive, so `damage` must be at least 2. Example: `damage` =
				// 100 gives `nextInt(50)` in 0..49 and a hit of 51..100.
				final int hitDamage = damage - random.nextInt(damage/2);
				health -= hitDamage;
				
				// Each digit is reset, placed right after the previous one starting at the enemy's
				// x, given its tile from `checkForTiled`, and floated up by three digit heights
				// over 0.5 s before hiding itself.
				for(byte i=0;i<TOTALNUMBER;i++)
				{
					hitNumber[i].setVisible(false);
					// Clearing old modifiers stops a previous float, so a fast second hit restarts
					// the digits from the enemy's position.
					hitNumber[i].clearEntityModifiers();
					hitNumber[i].setPosition(
							i == 0 ? mainSprite.getX() : hitNumber[i-1].getX() + hitNumber[i-1].getWidth(),
							mainSprite.getY());
					
					hitNumber[i].setCurrentTileIndex(checkForTiled(i, hitDamage));
					hitNumber[i].setVisible(true);

					final byte hitIndex = i;
					SequenceEntityModifier sem = new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener()
							{
								
								@Override
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1)
								{
									
								}
								
								@Override
								public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1)
								{
									hitNumber[hitIndex].setVisible(false);
									
								}
							}, 
							new MoveYModifier(0.5f, hitNumber[i].getY(), hitNumber[i].getY() - hitNumber[i].getHeight() * 3));
					hitNumber[i].registerEntityModifier(sem);
				}
				
				// hide leading zero digits
				for(byte i=0;i<TOTALNUMBER;i++)
				{
					if (hitNumber[i].getCurrentTileIndex() == 1)
						hitNumber[i].setVisible(false);
					else
						break;
				}
				
		
				// On death both skill effects are stopped, all action and damage flags are
				// cleared, and the standing loop is shown without a frame listener, so `act` no
				// longer runs.
				if(health <= 0)
				{
					skill1Effect1Sprite.setVisible(false);
					skill1Effect1Sprite.stopAnimation();
					skill1Effect2Sprite.setVisible(false);
					skill1Effect2Sprite.stopAnimation();
					stop();
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;
					mainSprite.setVisible(false);
					mainSprite.stopAnimation();
					mainSprite = standSprite;
					mainSprite.setVisible(true);
					mainSprite.animate(100, true);
					game.conversation.run((byte)2, (byte)2);
				}
			}				
			
			// The hit effect plays independently of the damage block and is likewise not restarted
			// while visible.
			if(!effectHitSprite.isVisible())
			{
				effectHitSprite.setVisible(true);
				effectHitSprite.animate(50, false, new AnimatedSprite.IAnimationListener()
				{
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount)
					{
						
					}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount)
					{
						
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex)
					{
						
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
					{
						effectHitSprite.setVisible(false);
					}
				});
			}		
		}
	}

	@Override
	public boolean skill(int type)
	{
		boolean released;
		
		// Only skill 1 can start; 2 and 3 always fail, and any other number makes the enemy stand.
		switch(type)
		{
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
				released = false;
				stand();
				state = State.STANDING;
			break;
		}
		
		return released;
	}

	private boolean releaseSkill3()
	{
		return false;
		
	}

	private boolean releaseSkill2()
	{
		return false;
	}

	private boolean releaseSkill1()
	{
		// The skill starts only when execution is allowed and neither effect of a previous cast is
		// still showing.
		if(isCanExecute() && !skill1Effect1Sprite.isVisible() &&
				!skill1Effect2Sprite.isVisible())
		{
			// Blocks further inputs and incoming damage until the projectile finishes at frame 50
			// below.
			setExecute(false);
			canReceive = false;
			stop();
			
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// The cast animation plays once at 200 ms per frame; when it ends the enemy holds the
			// defend loop, which has no listener, so `act` stays paused.
			mainSprite.animate(200, false, new AnimatedSprite.IAnimationListener()
			{
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount)
				{
					
				}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount)
				{
					
				}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex)
				{
					
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
				{	
					mainSprite.setVisible(false);
					mainSprite.stopAnimation();
					
					mainSprite = defendSprite;
					mainSprite.setVisible(true);
					mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
					mainSprite.animate(100, true);
					
					// The first effect is placed near the bottom edge, in the front half of the
					// sprite for the current direction.
					skill1Effect1Sprite.setPosition(mainSprite.getX() + (direction == LEFT_DIRECTION ? 0 : mainSprite.getWidth() / 2), 
							mainSprite.getY()  + mainSprite.getHeight() - skill1Effect1Sprite.getHeight() / 2);
					skill1Effect1Sprite.setVisible(true);
					skill1Effect1Sprite.animate(100, true, new AnimatedSprite.IAnimationListener()
					{
						// Frame counter for the first effect: a sound plays at frames 0, 4, 8, 12
						// and 16, the projectile launches at 10 (about 1 s in at 100 ms per
						// frame), and the effect hides at 20.
						int i=0;
						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount)
						{
							
						}
						
						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount)
						{
							
						}
						
						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex)
						{
							if(i % 4 == 0)
								Game.resource.myMusic.playSound(Game.resource.myMusic.trieuMocSkill);
							
							i++;							
							
							if(i == 20)
							{
								skill1Effect1Sprite.setVisible(false);
								skill1Effect1Sprite.stopAnimation();
							}
								
							else if(i == 10)
							{
								// The projectile starts vertically centred on the enemy, on the
								// same side as the first effect.
								skill1Effect2Sprite.setPosition(mainSprite.getX() + (direction == LEFT_DIRECTION ? 0 : mainSprite.getWidth() / 2), 
										mainSprite.getY()  + mainSprite.getHeight() / 2 - skill1Effect2Sprite.getHeight() / 2);
								skill1Effect2Sprite.setVisible(true);
								skill1Effect2Sprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
								Game.resource.myMusic.playSound(Game.resource.myMusic.trieuMocAttack);
								skill1Effect2Sprite.animate(50, true, new AnimatedSprite.IAnimationListener()
								{
									int j = 0;
									// Vertical anchor taken when the listener is created, right
									// after the position was set, so the jitter below stays within
									// 2 px of it.
									float currentPosY = skill1Effect2Sprite.getY();
									
									@Override
									public void onAnimationStarted(
											AnimatedSprite pAnimatedSprite,
											int pInitialLoopCount)
									{
										
									}
									
									@Override
									public void onAnimationLoopFinished(
											AnimatedSprite pAnimatedSprite,
											int pRemainingLoopCount, int pInitialLoopCount)
									{
										
									}
									
									@Override
									public void onAnimationFrameChanged(
											AnimatedSprite pAnimatedSprite,
											int pOldFrameIndex, int pNewFrameIndex)
									{
				
										j++;
										// Frames 1 to 19 shake the projectile in place; from frame
										// 20 on it flies 12 px per 50 ms frame in the facing
										// direction.
										if(j<20)
										{
											if( j % 2 == 0)
											{
												skill1Effect2Sprite.setPosition(skill1Effect2Sprite.getX(),
														currentPosY - 2 );
											}
											
											else
											{
												skill1Effect2Sprite.setPosition(skill1Effect2Sprite.getX(),
														currentPosY + 2 );
											}
										}
										
										else
										{
											// Frames 20 to 50 give 31 steps, so the projectile
											// travels 372 px in all.
											skill1Effect2Sprite.setPosition(
													skill1Effect2Sprite.getX() + (direction == LEFT_DIRECTION ? -12 : 12),
													currentPosY);
										}
										
										// At frame 50 the enemy becomes controllable and
										// damageable again, and standing restarts the `act` ticks.
										if(j >= 50)
										{
											skill1Effect2Sprite.setVisible(false);
											skill1Effect2Sprite.stopAnimation();
											setExecute(true);
											canReceive = true;
											stand();
											state = State.STANDING;
										}
										else
										{
											// Every overlapping frame deals the full damage again,
											// so a player in the projectile's path can be hit on
											// several consecutive frames.
											if(skill1Effect2Sprite.collidesWith(game.phong.getMainSprite()))
											{
												game.phong.receiveDamage(attackDamage);
											}
										}
										
										
									}
									
									@Override
									public void onAnimationFinished(
											AnimatedSprite pAnimatedSprite)
									{
										
									}
								});
							}
							
						}
						
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite)
						{
							
							
						}
					});
				}
			});
			return true;
		}
		else
		{
			// A refused cast leaves the enemy standing; `act` keeps the mana because this returns
			// false.
			stand();
			state = State.STANDING;
			return false;
		}
	}
}
