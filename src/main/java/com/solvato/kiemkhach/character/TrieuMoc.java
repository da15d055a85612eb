/*
 * Runs a boss-type enemy that steers itself from its own animation callbacks. The constructor
 * builds several sprites that all follow one Box2D body, and only the one held in mainSprite is
 * visible at a time. Every frame of the looping move or stand animation calls act(), which either
 * chases game.phong or patrols back and forth. act() also refills per-move counters and fires a
 * melee swing or one of three skills once a counter is full. Each skill is a chain of nested
 * animation listeners: it clears canExecute at the start and restores it at the end, so only one
 * skill runs at a time. receiveDamage applies randomized damage, floats digit sprites upward, and
 * on death fades the sprite out and returns to the menu.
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

public class TrieuMoc extends Character{
	
	/**
	 * Static defaults only; the constructor's own name and value parameters shadow these, and
	 * those parameters are what reach the superclass.
	 */
	public static String name = "trieumoc";
	public static String value = "1";
	
	/**
	 * Damage passed to game.phong.receiveDamage by the melee swing and by every projectile or
	 * blast of the three skills.
	 */
	public static int attackDamage = 800;
	public static int TrieuMocHealth = 300000;
	
	/**
	 * Thresholds for the inherited attackMana and the three skill counters. act() adds 10, 5, 4
	 * and 3 per call, so a counter starting at 0 is ready after 10, 20, 75 and 67 calls; the last
	 * one overshoots to 201.
	 */
	private static int attackManaPoint = 100;
	private static int skill1ManaPoint = 100;
	private static int skill2ManaPoint = 300;
	private static int skill3ManaPoint = 200;
	
	/**
	 * Pool sizes. Each skill launches one pooled effect per animation step until the pool is used
	 * up, so these counts also set how long a skill lasts.
	 */
	private static int TOTALSKILL1EFFECT = 30;
	private static int TOTALSKILL2EFFECT = 100;
	private static int TOTALATTACKEFFECT = 4;
	
	/**
	 * Being int fields, they start at 0, so no skill is ready when the enemy spawns.
	 */
	private int skill1Mana;
	private int skill2Mana;
	private int skill3Mana;
	
	/**
	 * Horizontal pixel distances: view is how close phong must be to be chased, attackView is
	 * melee reach, and each skillNView is the reach at which that skill is tried. area is how far
	 * the patrol may stray from the currentX anchor before turning.
	 */
	private int view = 800;
	private int attackView = 30;
	private int area = 300;
	private int skill1View = 200;
	private int skill2View = 300;
	private int skill3View = 600;
	
	/**
	 * One duration in ms per frame of the melee animation: 200 for the first frame and 100 for
	 * each of the other six, so a full swing takes 800 ms.
	 */
	private long AttackDuration[] = {200,100,100,100,100,100,100};
	
	/**
	 * Each of these is its own scene child. Changing action hides the current mainSprite, stops
	 * its animation and shows another one.
	 */
	private AnimatedSprite standSprite;
	private AnimatedSprite moveSprite;
	private AnimatedSprite attackSprite;
	private AnimatedSprite skill1Sprite;
	private AnimatedSprite skill2Sprite;
	
	/**
	 * In each skill pair, an Effect1 sprite plays first at a spot, and the Effect2 sprite at the
	 * same index then plays there and checks for hits.
	 */
	private AnimatedSprite skill1Effect1[];
	private AnimatedSprite skill1Effect2[];
	private AnimatedSprite skill2Effect1[];
	private AnimatedSprite skill2Effect2[];
	private AnimatedSprite attackEffect[];
	
	/**
	 * Flashes shown when this enemy is struck, plus one sprite per digit position for the floating
	 * damage number.
	 */
	private AnimatedSprite effectAttackSprite;
	private AnimatedSprite effectHitSprite;
	private AnimatedSprite hitNumber[];
	
	/**
	 * Everything is built only when the superclass found a map object in obj. Otherwise the enemy
	 * is just marked dead, and no sprites or body are created.
	 */
	public TrieuMoc(Game game,TMXTiledMap tiledMap,String name,String value,Scene scene,KiemKhachActivity context,PhysicsWorld physicsWorld){
		super(game,tiledMap,name,value);
		if(obj!=null){
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = TrieuMocHealth;
			// Horizontal speed given to body.setLinearVelocity by moveLeft and moveRight.
			velocity = 2f;
			// currentX is the patrol anchor that act() measures area against.
			currentX = obj.getX();
			type = Character.ENEMY;
			//init character's sprite;
			standSprite = new AnimatedSprite(obj.getX(),obj.getY(),
					(ITiledTextureRegion)Game.resource.characterResource.region[95],context.getVertexBufferObjectManager());
			moveSprite = new AnimatedSprite(obj.getX(),obj.getY(),
					(ITiledTextureRegion)Game.resource.characterResource.region[92],context.getVertexBufferObjectManager());
			attackSprite = new AnimatedSprite(obj.getX(),obj.getY(),
					(ITiledTextureRegion)Game.resource.characterResource.region[88],context.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite(obj.getX(),obj.getY(),
					(ITiledTextureRegion)Game.resource.characterResource.region[93],context.getVertexBufferObjectManager());
			skill2Sprite = new AnimatedSprite(obj.getX(),obj.getY(),
					(ITiledTextureRegion)Game.resource.characterResource.region[94],context.getVertexBufferObjectManager());
			
			
			// All sprites start hidden; only mainSprite is switched visible below.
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
			
			skill1Effect1 = new AnimatedSprite[TOTALSKILL1EFFECT];
			skill1Effect2 = new AnimatedSprite[TOTALSKILL1EFFECT];
			for(int i=0;i<TOTALSKILL1EFFECT;i++){
				skill1Effect1[i] = new AnimatedSprite(obj.getX(),obj.getY(),
						(ITiledTextureRegion)Game.resource.characterResource.region[90],context.getVertexBufferObjectManager());
				skill1Effect2[i] = new AnimatedSprite(obj.getX(),obj.getY(),
						(ITiledTextureRegion)Game.resource.characterResource.region[91],context.getVertexBufferObjectManager());
				skill1Effect1[i].setVisible(false);
				skill1Effect2[i].setVisible(false);
				scene.attachChild(skill1Effect1[i]);
				scene.attachChild(skill1Effect2[i]);
			}
			skill2Effect1 = new AnimatedSprite[TOTALSKILL2EFFECT];
			skill2Effect2 = new AnimatedSprite[TOTALSKILL2EFFECT];
			for(int i=0;i<TOTALSKILL2EFFECT;i++){
				skill2Effect1[i] = new AnimatedSprite(obj.getX(),obj.getY(),
						(ITiledTextureRegion)Game.resource.characterResource.region[90],context.getVertexBufferObjectManager());
				skill2Effect2[i] = new AnimatedSprite(obj.getX(),obj.getY(),
						(ITiledTextureRegion)Game.resource.characterResource.region[91],context.getVertexBufferObjectManager());
				skill2Effect1[i].setVisible(false);
				skill2Effect2[i].setVisible(false);
				scene.attachChild(skill2Effect1[i]);
				scene.attachChild(skill2Effect2[i]);
			}
			attackEffect = new AnimatedSprite[TOTALATTACKEFFECT];
			for(int i=0;i<TOTALATTACKEFFECT;i++){
				attackEffect[i] = new AnimatedSprite(obj.getX(),obj.getY(),
						(ITiledTextureRegion)Game.resource.characterResource.region[89],context.getVertexBufferObjectManager());
				attackEffect[i].setVisible(false);
				scene.attachChild(attackEffect[i]);
			}
			
			// standSprite is shown first, and the physics body is sized from it.
			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(100,true);
			//init character's body
			float halfWidth = (mainSprite.getWidthScaled()*0.5f)/32f;
			float halfHeight = (mainSprite.getHeightScaled()*0.5f)/32f;
			// Density, elasticity and friction are all 0. The enemyBit category marks the body for
			// collision filtering.
			FixtureDef fd = PhysicsFactory.createFixtureDef(0,0,0);
			fd.filter.categoryBits = Game.enemyBit;
			body = PhysicsFactory.createPolygonBody(physicsWorld, mainSprite,new Vector2[]{
					new Vector2(-halfWidth,halfHeight),new Vector2(-halfWidth,-halfHeight/3),
					new Vector2(halfWidth,-halfHeight/3),new Vector2(halfWidth,halfHeight)}, BodyDef.BodyType.DynamicBody, fd);
			// These connectors copy the body's position but not its rotation to each sprite.
			// Hidden sprites therefore stay in place and show up in the right spot when swapped
			// in.
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(standSprite,body,true,false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(moveSprite,body,true,false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(attackSprite,body,true,false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(skill1Sprite,body,true,false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(skill2Sprite,body,true,false));
			
			// UserData lets collision code map the body back to this character.
			body.setUserData(new UserData(this).setCategory(Game.enemyBit));
			//permission
			setPermission(State.STANDING, StateInput.STAND,StateInput.MOVELEFT,StateInput.MOVERIGHT,StateInput.STOP,
					StateInput.ATTACK,StateInput.RELEASESKILL1,StateInput.RELEASESKILL2,StateInput.RELEASESKILL3);
			setPermission(State.MOVING, StateInput.MOVELEFT,StateInput.MOVERIGHT,StateInput.STOP,StateInput.STAND,
					StateInput.ATTACK,StateInput.RELEASESKILL1,StateInput.RELEASESKILL2,StateInput.RELEASESKILL3);
			setPermission(State.ATTACKING, StateInput.ATTACK,StateInput.STAND,StateInput.STOP
					,StateInput.RELEASESKILL1,StateInput.RELEASESKILL2,StateInput.RELEASESKILL3);
			
			//signal
			createSignalList();
			// The list created just above has a single four-slot entry of DONOTHING, which becomes
			// the current signal.
			currentSignal=signalList.elementAt(0);
			
			createFeasibleSignal();
			
			//init filter
			avoid(Game.nenBit);
			// The three bit categories, including this enemy's own enemyBit, are handed to the
			// superclass's avoid().
			avoid(Game.enemyBit);
			avoid(Game.PhongBit);
			//init hit effect sprites and damage numbers
			effectAttackSprite = new AnimatedSprite(obj.getX(),obj.getY(),(ITiledTextureRegion)game.resource.characterResource.region[26],context.getVertexBufferObjectManager());
			effectHitSprite = new AnimatedSprite(obj.getX(),obj.getY(),(ITiledTextureRegion)game.resource.characterResource.region[27],context.getVertexBufferObjectManager());
			// TOTALNUMBER is inherited; one tiled sprite per digit position, reused on every hit.
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for(int i=0;i<TOTALNUMBER;i++){
				hitNumber[i] = new AnimatedSprite(0,0,(ITiledTextureRegion)game.resource.control.region[14],context.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}	
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			
			// The hit flashes follow the body so they stay on the enemy as it moves.
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(effectAttackSprite,body,true,false));
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(effectHitSprite,body,true,false));
			//start patrolling to the left
			execute(StateInput.MOVELEFT);
		}
		else isAlive = false;
	}
	/**
	 * All body-bound sprites share one position, so the visible sprite's coordinates stand for the
	 * enemy.
	 */
	public float getX(){
		return mainSprite.getX();
	}
	public float getY(){
		return mainSprite.getY();
	}
	/**
	 * Runs once per frame of the move or stand animation while isAlive and game.enemyAct hold. The
	 * three skills are tried in the order 2, 1, 3, and a counter is reset only when execute
	 * reports success. For example, with phong 150 px away and skills 1 and 2 both full, skill 2
	 * starts and clears canExecute. releaseSkill1 then returns false, so skill1Mana stays full for
	 * a later call.
	 */
	public void act(){
		// Chasing happens only while phong is within 800 px horizontally and not hidden; otherwise
		// the patrol branches below apply.
		if(Math.abs(mainSprite.getX()-game.phong.getX())<=view&&(!game.phong.isHided)){
			// The sprite is flipped and direction updated only when the facing actually changes.
			if(mainSprite.getX()>=game.phong.getX()&&!mainSprite.isFlippedHorizontal()){
				direction = Character.LEFT_DIRECTION;
				mainSprite.setFlippedHorizontal(true);
			}
			else if(mainSprite.getX()<game.phong.getX()&&mainSprite.isFlippedHorizontal()){
				direction = Character.RIGHT_DIRECTION;
				mainSprite.setFlippedHorizontal(false);
			}
			
			if(Math.abs(mainSprite.getX()-game.phong.getX())<=skill2View&&skill2Mana>=skill2ManaPoint){
				if(execute(StateInput.RELEASESKILL2)) skill2Mana = 0;
			}
			
			if(Math.abs(mainSprite.getX()-game.phong.getX())<=skill1View&&skill1Mana>=skill1ManaPoint){
				if(execute(StateInput.RELEASESKILL1)) skill1Mana = 0;
			}
			
			if(Math.abs(mainSprite.getX()-game.phong.getX())<=skill3View&&skill3Mana>=skill3ManaPoint){
				if(execute(StateInput.RELEASESKILL3)) skill3Mana = 0;
			}
			
			// Within 30 px the enemy stays put and swings whenever attackMana is full. Farther
			// away, it walks toward phong.
			if(Math.abs(mainSprite.getX()-game.phong.getX())<=attackView){
				if(attackMana>=attackManaPoint){
					if(execute(StateInput.ATTACK)) attackMana = 0;
				}
			}
			else if(mainSprite.getX()>game.phong.getX()){
				execute(StateInput.MOVELEFT);
			}
			else execute(StateInput.MOVERIGHT);
		}
		else if(direction==Character.RIGHT_DIRECTION && mainSprite.getX()-currentX>area){
			currentX = mainSprite.getX();
			direction = LEFT_DIRECTION;
			execute(StateInput.MOVELEFT);
		}
		else if(direction==Character.LEFT_DIRECTION && currentX-mainSprite.getX()>area){
			currentX = mainSprite.getX();
			direction = RIGHT_DIRECTION;
			execute(StateInput.MOVERIGHT);
		}
		else execute((direction==Character.LEFT_DIRECTION)?StateInput.MOVELEFT:StateInput.MOVERIGHT);
		// Refill runs on every call, whether chasing or patrolling. At the 120 ms move and stand
		// frame time, attack is ready again after 10 calls, about 1.2 s. No refill happens during
		// a skill, since act() is driven only by those two animations.
		if(attackMana<attackManaPoint) attackMana+=10;
		if(skill1Mana<skill1ManaPoint) skill1Mana+=5;
		if(skill2Mana<skill2ManaPoint) skill2Mana+=4;
		if(skill3Mana<skill3ManaPoint) skill3Mana+=3;
	}
	public AnimatedSprite getMainSprite(){
		return mainSprite;
	}
	/**
	 * A single do-nothing signal entry.
	 */
	public void createSignalList(){
		signalList.add(new Signal[]{Signal.DONOTHING,Signal.DONOTHING,Signal.DONOTHING,Signal.DONOTHING});
	}
	public void createFeasibleSignal(){
		insertFeasibleSignal(Signal.STANDABLE);
	}
	/**
	 * Death is handled inside receiveDamage instead.
	 */
	public void dead(){
		
	}
	/**
	 * The mainSprite guard keeps a repeated ATTACK during a swing from restarting it. STOP first
	 * halts horizontal motion. The swing plays once; on its last frame, overlap with phong is
	 * checked a single time, so each swing deals damage at most once, and then the enemy returns
	 * to standing.
	 */
	public void attack(){
		if(mainSprite!=attackSprite){
			execute(StateInput.STOP);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = attackSprite;
			mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			mainSprite.setVisible(true);
			mainSprite.animate(AttackDuration,false,new AnimatedSprite.IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
						int arg2) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0,
						int arg1, int arg2) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
					if(game.phong.getMainSprite().collidesWith(mainSprite)){
						game.phong.receiveDamage(attackDamage);
					}
					execute(StateInput.STAND);
				}
			});
		}
	}
	/**
	 * This enemy has no jump, jump-attack or kneel behaviour.
	 */
	public void jumpAttack(){
		
	}
	public void jump(){}
	public void kneel(){	
	}
	/**
	 * Ignored while attackSprite is animating, which covers both the melee swing and skill 3, so
	 * movement cannot cut them short. When moveSprite is already showing, the swap is skipped.
	 * That matters because act() runs from this sprite's own frame callback and calls back in
	 * here, so re-entry only updates the flip and velocity.
	 */
	public void moveLeft(){
		if(!attackSprite.isAnimationRunning()){
			if(mainSprite!=moveSprite){
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true,new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
						if(isAlive&&game.enemyAct){
							act();
						}
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {}
				});
			}
			mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			// Only the x velocity is set; y is kept so falling continues.
			body.setLinearVelocity(-velocity,body.getLinearVelocity().y);
		}
	}
	/**
	 * Mirror of moveLeft with positive velocity; the same attack guard and re-entry reasoning
	 * apply.
	 */
	public void moveRight(){
		if(!attackSprite.isAnimationRunning()){
			if(mainSprite!=moveSprite){
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true,new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
						if(isAlive&&game.enemyAct)
							act();
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {}
				});
			}
			mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			body.setLinearVelocity(velocity,body.getLinearVelocity().y);
		}
	}
	/**
	 * Switches to standSprite when another sprite is showing and no attackSprite animation is
	 * running, or restarts standSprite if it is showing but stopped. While state is RELEASINGSKILL
	 * the sprite is left alone. This is why the skill chains set state to STANDING before calling
	 * stand().
	 */
	public void stand(){
		if(((mainSprite!=standSprite)&&!attackSprite.isAnimationRunning())||
				((mainSprite==standSprite)&&!standSprite.isAnimationRunning())){
			if(state!=State.RELEASINGSKILL){
				state = State.STANDING;
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = standSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(120, true,new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,
							int arg1, int arg2) {}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,
							int arg1, int arg2) {
						if(isAlive&&game.enemyAct)
							act();
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {}
				});
			}
		}
		// These two steps run whichever branch was taken, so stand() always halts horizontal
		// motion.
		mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
		body.setLinearVelocity(0,body.getLinearVelocity().y);
	}
	/**
	 * Halts only horizontal motion and leaves the current sprite and animation as they are.
	 */
	public void stop(){
		body.setLinearVelocity(0,body.getLinearVelocity().y);
	}
	public void downJump(){
		
	}
	/**
	 * Works only while alive and able to receive. The effectAttackSprite flash doubles as a lock:
	 * while its 50 ms frames play, further hits show the hit flash but deal no damage and show no
	 * digits.
	 */
	public void receiveDamage(int damage){
		if(isAlive&&canReceive){
			if(!effectAttackSprite.isVisible()){
				effectAttackSprite.setVisible(true);
				effectAttackSprite.animate(50, false,new AnimatedSprite.IAnimationListener() {			
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,
							int arg1, int arg2) {}
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,
							int arg1, int arg2) {}
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectAttackSprite.setVisible(false);
					}
				});
				// Taken damage is damage minus a random value in [0, damage/2), so 800 gives 401
				// to 800. nextInt needs a positive bound, so damage must be at least 2.
				int damageTaken = damage-random.nextInt(damage/2);
				health-=damageTaken;
				// Digits are laid out left to right from the enemy's x, each placed after the
				// previous one's width. Each gets a tile from checkForTiled and floats up three of
				// its own heights over 0.5 s, then hides. Clearing modifiers first cancels a float
				// still running from the previous hit.
				for(byte i=0;i<TOTALNUMBER;i++){
					hitNumber[i].setVisible(false);
					hitNumber[i].clearEntityModifiers();
					hitNumber[i].setPosition((i==0)?mainSprite.getX():hitNumber[i-1].getX()+hitNumber[i-1].getWidth(),mainSprite.getY());
					hitNumber[i].setCurrentTileIndex(checkForTiled(i,damageTaken));
					hitNumber[i].setVisible(true);
					final byte index = i;
					SequenceEntityModifier sem = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> arg0,
								IEntity arg1) {}

						@Override
						public void onModifierFinished(IModifier<IEntity> arg0,
								IEntity arg1) {
								hitNumber[index].setVisible(false);
						}
					},
					new MoveYModifier(0.5f,hitNumber[i].getY(),hitNumber[i].getY()-hitNumber[i].getHeight()*3));
					hitNumber[i].registerEntityModifier(sem);
				}
				// Hides leading positions showing tile 1, stopping at the first position with any
				// other tile.
				for(byte i=0;i<TOTALNUMBER;i++){
					if(hitNumber[i].getCurrentTileIndex()==1) hitNumber[i].setVisible(false);
					else break;
				}
				// On death, phong is frozen, the dialog is shown, and every flag that lets this
				// enemy act or be hit is cleared.
				if(health<=0){//IF DIE
					game.phong.setReceive(false);
					game.phong.setExecute(false);
					game.bigInfoDialog.show("Mission completed", 10);
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;
					
					// The current sprite's frames now run every 25 ms, each dropping alpha by 0.1.
					// After about ten frames, roughly a quarter second, the game returns to the
					// menu and the body is deactivated.
					mainSprite.animate(25,true,new AnimatedSprite.IAnimationListener() {
						
						@Override
						public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
						
						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
						
						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
							if(mainSprite.getAlpha()<=0){
								game.returnToMenu();
								isAlive = false;
								action = false;
								canExecute = false;
								canReceive = false;
								
								mainSprite.stopAnimation();
								mainSprite.setVisible(false);
								body.setActive(false);
								body.setAwake(false);
							}
							else mainSprite.setAlpha(mainSprite.getAlpha()-0.1f);
						}
						
						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {}
					});
				}
			}
			// Outside the damage lock, so a visual hit flash shows even for hits ignored above,
			// unless it is already playing.
			if(!effectHitSprite.isVisible()){
				effectHitSprite.setVisible(true);
				effectHitSprite.animate(50, false,new AnimatedSprite.IAnimationListener() {			
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,
							int arg1, int arg2) {}
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,
							int arg1, int arg2) {}
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectHitSprite.setVisible(false);
					}
				});
			}	
		}
	}
	/**
	 * Dispatches a skill number; any other value just stands and reports false.
	 */
	public boolean skill(int skillType){
		boolean released = false;
		switch(skillType){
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
			state = State.STANDING;
			stand();
			break;
		}
		return released;
	}
	/**
	 * Uses attackSprite frames, so movement calls stay blocked throughout. Frames 0 and 1 wind up
	 * for 400 ms each. Frames 2 to 4 then loop, and each loop end fires one of the four
	 * projectiles. The loop after the last shot plays frames 5 and 6 once, then restores
	 * canExecute and stands.
	 */
	private boolean releaseSkill3(){
		boolean result = true;
		if(canExecute){
			canExecute = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = attackSprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			for(int i=0;i<TOTALATTACKEFFECT;i++){
				attackEffect[i].setVisible(false);
				attackEffect[i].stopAnimation();
				// Projectiles start at the sprite's left edge when facing left, or at its
				// horizontal middle when facing right, and are centred vertically on it.
				attackEffect[i].setPosition(mainSprite.getX()+(direction==Character.LEFT_DIRECTION?0:mainSprite.getWidth()/2),mainSprite.getY()
						+mainSprite.getHeight()/2-attackEffect[i].getHeight()/2);
				attackEffect[i].setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			}
			mainSprite.animate(new long[]{400,400},0,1,false,new AnimatedSprite.IAnimationListener() {
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
				
				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
						int arg2) {}
				
				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1,
						int arg2) {}
				
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
					mainSprite.animate(new long[]{100,100,100},2,4,true,new AnimatedSprite.IAnimationListener() {
						int i = 0;
						// Direction and x are captured when the looping phase starts, so shots
						// keep their course and range even if direction changes later.
						byte fireDirection = direction;
						float currentPosX = mainSprite.getX();
						@Override
						public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
						
						@Override
						public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,int arg2) {
							// i counts shots fired. The equality branch runs once, because
							// stopping the animation ends further loop callbacks from this
							// listener.
							if(i<TOTALATTACKEFFECT){
								final int t=i;
								attackEffect[t].setVisible(true);
								game.resource.myMusic.playSound(Game.resource.myMusic.trieuMocAttack);
								attackEffect[t].animate(50, true, new AnimatedSprite.IAnimationListener() {
									
									@Override
									public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
									
									@Override
									public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {
										// A shot is retired once it is 500 px or more from where
										// the firing began.
										if(Math.abs(attackEffect[t].getX()-currentPosX)>=500){
											attackEffect[t].setVisible(false);
											attackEffect[t].stopAnimation();
										}
									}
									
									@Override
									public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
										// Each frame moves the shot 30 px and checks it against
										// phong, so a shot can deal damage on every frame it
										// overlaps.
										attackEffect[t].setPosition(attackEffect[t].getX()+(fireDirection==Character.LEFT_DIRECTION?-30:30),attackEffect[t].getY());
										if(game.phong.getMainSprite().collidesWith(attackEffect[t])){
											game.phong.receiveDamage(attackDamage);
										}
									}
									
									@Override
									public void onAnimationFinished(AnimatedSprite arg0) {}
								});
								i++;
							}
							else if(i==TOTALATTACKEFFECT){
								mainSprite.stopAnimation();
								mainSprite.animate(new long[]{100,100},5,6,false,new AnimatedSprite.IAnimationListener() {
									@Override
									public void onAnimationStarted(AnimatedSprite arg0,int arg1) {}
									@Override
									public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
									@Override
									public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {}
									@Override
									public void onAnimationFinished(AnimatedSprite arg0) {
										// canExecute is restored only after the recovery frames,
										// so no other skill can start mid-cast.
										canExecute = true;
										state = State.STANDING;
										stand();
									}
								});
							}
						}
						
						@Override
						public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1,int arg2) {}
						
						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {}
					});
				}
			});
		}
		else{
			state = State.STANDING;
			stand();
			result = false;
		}
		return result;
	}
	/**
	 * Plays skill2Sprite looped at 50 ms per frame. The loop-end callback only counts until count
	 * reaches 10, so the 11th loop end launches the body upward with y velocity -12. From then on,
	 * each loop end checks whether the rise has stopped.
	 */
	private boolean releaseSkill2(){
		boolean result = true;
		if(canExecute){
			canExecute = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill2Sprite;
			mainSprite.setVisible(true);
			mainSprite.animate(50,true,new AnimatedSprite.IAnimationListener() {
					int count = 0;
					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,
							int arg1, int arg2) {
						if(count==10){
							mainSprite.stopAnimation();
							body.setLinearVelocity(0, -12);
							mainSprite.animate(50,true,new AnimatedSprite.IAnimationListener() {
								
								@Override
								public void onAnimationStarted(AnimatedSprite arg0,
										int arg1) {}
								
								@Override
								public void onAnimationLoopFinished(AnimatedSprite arg0,
										int arg1, int arg2) {
									// Once vertical velocity is no longer negative, the body
									// becomes static, holding the enemy in the air while the
									// barrage plays.
									if(body.getLinearVelocity().y>=0){
										mainSprite.stopAnimation();
										body.setType(BodyDef.BodyType.StaticBody);
										body.setLinearVelocity(0, 0);
										float posX[] = new float[TOTALSKILL2EFFECT];
										float posY[] = new float[TOTALSKILL2EFFECT];
										for(int i=0;i<TOTALSKILL2EFFECT;i++){
											skill2Effect1[i].setVisible(false);
											skill2Effect1[i].stopAnimation();
											skill2Effect2[i].setVisible(false);
											skill2Effect2[i].stopAnimation();
											// Spots are random across three sprite widths and
											// heights centred on the sprite. A 100 px wide sprite
											// gives x from its left edge minus 100 to plus 199.
											posX[i] = mainSprite.getX()-mainSprite.getWidth()+random.nextInt((int)(mainSprite.getWidth()*3));
											posY[i] = mainSprite.getY()-mainSprite.getHeight()+random.nextInt((int)(mainSprite.getHeight()*3));
											skill2Effect1[i].setPosition(posX[i],posY[i]);
											skill2Effect2[i].setPosition(posX[i],posY[i]);
										}
										mainSprite.animate(50,true,new AnimatedSprite.IAnimationListener() {
											int i=0;
											@Override
											public void onAnimationStarted(
													AnimatedSprite arg0, int arg1) {}
											
											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite arg0, int arg1, int arg2) {}
											
											@Override
											public void onAnimationFrameChanged(
													AnimatedSprite arg0, int arg1, int arg2) {
												// One blast starts per frame, so 100 blasts take
												// about 5 s at 50 ms frames. The frame after the
												// last one restores a dynamic body so the enemy
												// falls, then re-enables skills and stands.
												if(i<TOTALSKILL2EFFECT){
													final int t = i;
													skill2Effect1[t].setVisible(true);
													game.resource.myMusic.playSound(Game.resource.myMusic.trieuMocSkill);
													skill2Effect1[t].animate(100,false,new AnimatedSprite.IAnimationListener() {
														
														@Override
														public void onAnimationStarted(
																AnimatedSprite arg0, int arg1) {}
														
														@Override
														public void onAnimationLoopFinished(
																	AnimatedSprite arg0, int arg1,
																	int arg2) {}
														
														@Override
														public void onAnimationFrameChanged(
																	AnimatedSprite arg0, int arg1,
																	int arg2) {}
														
														@Override
														public void onAnimationFinished(
																AnimatedSprite arg0) {
																skill2Effect1[t].setVisible(false);
																skill2Effect2[t].setVisible(true);
																game.resource.myMusic.playSound(Game.resource.myMusic.boom);
																skill2Effect2[t].animate(100,false,new AnimatedSprite.IAnimationListener() {
																	
																	@Override
																	public void onAnimationStarted(
																			AnimatedSprite arg0,
																			int arg1) {}
																	
																	@Override
																	public void onAnimationLoopFinished(
																			AnimatedSprite arg0,
																			int arg1, int arg2) {}
																	
																	@Override
																	public void onAnimationFrameChanged(
																			AnimatedSprite arg0,
																			int arg1, int arg2) {
																		// Damage is checked on every frame of the blast
																		// animation, so one blast can hit phong several
																		// times.
																		if(game.phong.getMainSprite().collidesWith(skill2Effect2[t])){
																			game.phong.receiveDamage(attackDamage);
																		}
																	}
																	
																	@Override
																	public void onAnimationFinished(
																			AnimatedSprite arg0) {
																		skill2Effect2[t].setVisible(false);
																	}
																});
														}
													});
													i++;
												}
												else if(i==TOTALSKILL2EFFECT){
													mainSprite.stopAnimation();
													canExecute = true;
													body.setType(BodyDef.BodyType.DynamicBody);
													state = State.STANDING;
													stand();
												}
											}
											
											@Override
											public void onAnimationFinished(
													AnimatedSprite arg0) {}
										});
									}
								}
								
								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite arg0, int arg1, int arg2) {}
								
								@Override
								public void onAnimationFinished(AnimatedSprite arg0) {}
							});
						}
						else count++;
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {}
					
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {}
			});
		}
		else{
			state = State.STANDING;
			stand();
			result = false;
		}
		return result;
	}
	/**
	 * Scatters 30 targets in a band three sprite widths wide on the facing side: from x-2w to x+w
	 * when facing left, or from x to x+3w when facing right, each within one sprite height below
	 * the top.
	 */
	private boolean releaseSkill1(){
		boolean result = true;
		if(canExecute){
			canExecute = false;
			stop();
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = skill1Sprite;
			mainSprite.setVisible(true);
			mainSprite.setFlippedHorizontal(direction==Character.LEFT_DIRECTION);
			float posX[] = new float[TOTALSKILL1EFFECT];
			float posY[] = new float[TOTALSKILL1EFFECT];
			for(int i=0;i<TOTALSKILL1EFFECT;i++){
				skill1Effect1[i].setVisible(false);
				skill1Effect1[i].stopAnimation();
				skill1Effect2[i].setVisible(false);
				skill1Effect2[i].stopAnimation();
				posX[i] = mainSprite.getX()+(direction==Character.LEFT_DIRECTION?-mainSprite.getWidth()*2:0)+random.nextInt((int)(mainSprite.getWidth()*3));
				posY[i] = mainSprite.getY()+random.nextInt((int)(mainSprite.getHeight()));
				skill1Effect1[i].setPosition(posX[i],posY[i]);
				skill1Effect2[i].setPosition(posX[i],posY[i]);
			}
			mainSprite.animate(100,true,new AnimatedSprite.IAnimationListener() {
				int i = 0;
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
						int arg2) {}
				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0,
						int arg1, int arg2) {
					// One target starts per 100 ms frame, about 3 s for all 30. canExecute returns
					// on the frame after the last launch, so blasts still playing can overlap a
					// new action.
					if(i<TOTALSKILL1EFFECT){
						final int t = i;
						skill1Effect1[t].setVisible(true);
						game.resource.myMusic.playSound(Game.resource.myMusic.trieuMocSkill);
						skill1Effect1[t].animate(100,false,new AnimatedSprite.IAnimationListener() {
							@Override
							public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
							@Override
							public void onAnimationLoopFinished(AnimatedSprite arg0,
									int arg1, int arg2) {}
							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {}
							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								skill1Effect1[t].setVisible(false);
								skill1Effect2[t].setVisible(true);
								game.resource.myMusic.playSound(Game.resource.myMusic.boom);
								skill1Effect2[t].animate(100,false,new AnimatedSprite.IAnimationListener() {
									
									@Override
									public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
									
									@Override
									public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {
									}
									
									@Override
									public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
										// Checked on every frame of the blast, so standing in it
										// can cost several hits.
										if(game.phong.getMainSprite().collidesWith(skill1Effect2[t])){
											game.phong.receiveDamage(attackDamage);
										}
									}
									
									@Override
									public void onAnimationFinished(AnimatedSprite arg0) {
										skill1Effect2[t].setVisible(false);
									}
								});
							}
						});
						i++;
					}
					else if(i==TOTALSKILL1EFFECT){
						mainSprite.stopAnimation();
						canExecute = true;
						state = State.STANDING;
						stand();
					}
				}
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {}
			});
		}
		else{
			// canExecute is false while another skill is running, so this returns false and act()
			// keeps skill1Mana full for a retry.
			state = State.STANDING;
			stand();
			result = false;
		}
		return result;
	}
}
