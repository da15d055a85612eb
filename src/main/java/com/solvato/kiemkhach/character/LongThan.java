/*
 * An enemy drawn as a vertical column: an animated head at the bottom (head2Sprite, which is also
 * mainSprite), a still head above it, and a stack of body sprites rising about one camera height,
 * all moved together by resetPos. Its AI is driven by the standing animation: each loop of stand()
 * calls act(), which faces and chases the player when in range, patrols otherwise, starts the
 * attack or a skill once its mana counter is full, and refills the counters. The attack and both
 * skills replace the standing animation with chains of animation listeners that plunge the column
 * down, deal contact damage at each step, then raise it back, restore canExecute and call stand()
 * to resume the AI. receiveDamage plays hit effects and floating damage digits, and at zero health
 * fades the column out and calls game.destroyDoor.
 */
package com.solvato.kiemkhach.character;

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
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class LongThan extends Character {
	public static String name = "longthan";
	public static String value = "1";
	/**
	 * Damage passed to the player's receiveDamage on every contact check of the attack and both
	 * skills, so a lasting overlap is hit once per animation loop or frame.
	 */
	public static int attackDamage = 600;
	/**
	 * Starting value copied into health by the constructor.
	 */
	public static int LongThanHealth = 100000;
	
	//SKILL INFORMATION
	private static int attackManaPoint = 100;
	private static int skill1ManaPoint = 400;
	private static int skill2ManaPoint = 400;
		
	/**
	 * Start at 0, so with +3 per act() call skill1 first becomes usable after 134 calls (133 calls
	 * give only 399), and skill2 after 80 calls at +5.
	 */
	private int skill1Mana;
	private int skill2Mana;
		
	/**
	 * Horizontal pixel distances measured from mainSprite to the player: view starts the chase,
	 * attackView and skill1View need near overlap, skill2View allows the beam from further away,
	 * and area is how far the patrol goes before turning.
	 */
	private int view = 480;
	private int attackView = 5;
	private int area = 200;
	private int skill1View = 5;
	private int skill2View = 300;
	
	/**
	 * Body pieces stacked upward above head1Sprite by resetPos; their count fills roughly the
	 * camera height.
	 */
	private Sprite[] bodySprite;
	private Sprite head1Sprite;
	private AnimatedSprite head2Sprite;
	private AnimatedSprite[] skill1Sprite;
	private AnimatedSprite skill2Sprite;
	private AnimatedSprite effectAttackSprite;
	private AnimatedSprite effectHitSprite;
	/**
	 * One sprite per displayed digit of the damage number; TOTALNUMBER is inherited.
	 */
	private AnimatedSprite[] hitNumber;

	public LongThan(Game gameObject, TMXTiledMap map, String objectName,
			String objectValue, Scene scene,
			KiemKhachActivity activityObject, PhysicsWorld physicsWorldObject) {
		super(gameObject, map, objectName, objectValue);
		// When the superclass found no map object, nothing is built and the character is marked
		// dead.
		if(obj != null){
			isAlive = true;
			action = true;
			state = State.STANDING;
			health = LongThanHealth;
			velocity = 2f;
			currentX = obj.getX();
			type =  Character.ENEMY;
			// Integer cast truncates: a camera height of 480 and a piece 64 high give 7 pieces
			// (7.5 rounded down).
			bodySprite = new Sprite[(int)(KiemKhachActivity.CAMERA_HEIGHT/Game.resource.characterResource.
					region[42].getHeight())];
			for(int i = 0; i < bodySprite.length; i++){
				bodySprite[i] = new Sprite(obj.getX(), obj.getY(),Game.resource.characterResource.
						region[42], activityObject.getVertexBufferObjectManager());
				bodySprite[i].setVisible(true);
				scene.attachChild(bodySprite[i]);
			}
			
			head1Sprite = new Sprite(obj.getX(), obj.getY(),Game.resource.characterResource.
					region[43], activityObject.getVertexBufferObjectManager());
			head2Sprite = new AnimatedSprite(obj.getX(), obj.getY(),(ITiledTextureRegion)Game.resource.characterResource.
					region[44], activityObject.getVertexBufferObjectManager());
			skill1Sprite = new AnimatedSprite[3];
			head1Sprite.setVisible(true);
			head2Sprite.setVisible(true);
			scene.attachChild(head1Sprite);
			scene.attachChild(head2Sprite);
			
			for(int i = 0; i < skill1Sprite.length; i++){
				skill1Sprite[i] = new AnimatedSprite(obj.getX(), obj.getY(),(ITiledTextureRegion)Game.resource.characterResource.
						region[45], activityObject.getVertexBufferObjectManager());
				skill1Sprite[i].setVisible(false);
				scene.attachChild(skill1Sprite[i]);
			}
			
			skill2Sprite = new AnimatedSprite(obj.getX(), obj.getY(),(ITiledTextureRegion)Game.resource.characterResource.
					region[46], activityObject.getVertexBufferObjectManager());
			skill2Sprite.setVisible(false);
			scene.attachChild(skill2Sprite);
			
			// The animated head is the anchor for every position, for getX/getY and for all the
			// animations that drive the AI.
			mainSprite = head2Sprite;
			
			// Stacks the column so it hangs above the map object's point.
			resetPos(obj.getX(), obj.getY());
			
			// Each call pairs a State with the StateInput values passed after it; ATTACKING omits
			// the move inputs.
			setPermission(State.STANDING,StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT,
					StateInput.STOP,StateInput.ATTACK,StateInput.RELEASESKILL1, StateInput.RELEASESKILL2);
			setPermission(State.MOVING,StateInput.MOVELEFT, StateInput.MOVERIGHT,
					StateInput.STOP,StateInput.STAND,StateInput.ATTACK, StateInput.RELEASESKILL1, 
					StateInput.RELEASESKILL2);
			setPermission(State.ATTACKING,StateInput.ATTACK,StateInput.STAND, StateInput.STOP,
					StateInput.RELEASESKILL1, StateInput.RELEASESKILL2);
			createSignalList();
			// elementAt(0) relies on the single all-DONOTHING entry that createSignalList has just
			// added.
			currentSignal = signalList.elementAt(0);
			createFeasibleSignal();
			//set effect attack
			effectAttackSprite = new AnimatedSprite(obj.getX(),obj.getY(),(ITiledTextureRegion)Game.resource.characterResource.region[26],
					activityObject.getVertexBufferObjectManager());
			//set effect when this object get hit
			effectHitSprite = new AnimatedSprite(obj.getX(),obj.getY(),(ITiledTextureRegion)Game.resource.characterResource.region[27],
					activityObject.getVertexBufferObjectManager());
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			for(int i = 0; i < TOTALNUMBER; i++){
				hitNumber[i] = new AnimatedSprite(0f,0f,(ITiledTextureRegion)Game.resource.control.region[14],
						activityObject.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			//always call execute with STAND as INPUT COMMAND to start
			execute(StateInput.STAND);
		}else isAlive = false;
	}
	/**
	 * Places head2 at (x, y), then each higher piece just above the one below it, overlapping by 1
	 * pixel so no gap shows; every movement of the column goes through here.
	 */
	private void resetPos(float x, float y){
		head2Sprite.setPosition(x, y);
		head1Sprite.setPosition(x, (head2Sprite.getY() - head1Sprite.getHeight() + 1f));
		// Index 0 sits on head1; every later piece sits on the previous body piece, so the stack
		// must be built bottom to top in this order.
		for(byte i = 0; i < bodySprite.length; i++){
			bodySprite[i].setPosition(x,(i == 0?(head1Sprite.getY()-bodySprite[i].getHeight() + 1f):(bodySprite[i-1].getY()
					- bodySprite[i].getHeight() + 1f)));
		}
	}
	/**
	 * Position is reported from the bottom head, which is where contact damage and targeting are
	 * measured.
	 */
	@Override
	public float getX() {
		return head2Sprite.getX();
	}

	@Override
	public float getY() {
		return head2Sprite.getY();
	}

	@Override
	public void act() {
		// Runs once per standing-animation loop. Inside view, it faces the player and tries
		// skill1, then skill2, then the attack, each only when in range and its mana is full; the
		// mana is reset only when execute reports success.
		if(Math.abs(mainSprite.getX() - game.phong.getX()) <= view && !game.phong.isHided){//get close to player
			if(mainSprite.getX() >= game.phong.getX() && !mainSprite.isFlippedHorizontal()){//change direction
				direction = LEFT_DIRECTION;
				mainSprite.setFlippedHorizontal(true);
			}else if(mainSprite.getX() < game.phong.getX() && mainSprite.isFlippedHorizontal()){
				direction = RIGHT_DIRECTION;
				mainSprite.setFlippedHorizontal(false);
			}
			//skill1
			if(Math.abs(mainSprite.getX() - game.phong.getX()) <= skill1View && skill1Mana >= skill1ManaPoint){
				if(execute(StateInput.RELEASESKILL1)){
					skill1Mana = 0;
				}
			}
			//skill2
			if(Math.abs(mainSprite.getX() - game.phong.getX()) <= skill2View && skill2Mana >= skill2ManaPoint){
				if(execute(StateInput.RELEASESKILL2)){
					skill2Mana = 0;
				}
			}
			// Outside attackView the column keeps walking toward the player, even right after a
			// skill was started.
			if(Math.abs(mainSprite.getX() - game.phong.getX()) <= attackView){//close enough to attack
				if(attackMana >= attackManaPoint){//attack
					if(execute(StateInput.ATTACK)){
						attackMana = 0;
					}
				}
			}else{//move to get close to player
				if(mainSprite.getX() > game.phong.getX()){
					execute(StateInput.MOVELEFT);
				}else{
					execute(StateInput.MOVERIGHT);
				}
			}
		}else{//far from player, moving
			// Patrol: currentX marks where the current leg began. Moving right from x 1000, the
			// column turns once x passes 1200 and that x becomes the new start; at velocity 2 a
			// leg takes just over 100 calls.
			if(direction == RIGHT_DIRECTION && mainSprite.getX() - currentX > area){
				currentX = mainSprite.getX();
				execute(StateInput.MOVELEFT);
			}else if(direction == LEFT_DIRECTION && currentX - mainSprite.getX() > area){
				currentX = mainSprite.getX();
				execute(StateInput.MOVERIGHT);
			}else{
				execute((direction == LEFT_DIRECTION)?StateInput.MOVELEFT:StateInput.MOVERIGHT);
			}
		}
		
		//update value
		//mana
		if(attackMana < attackManaPoint){
			attackMana += 10;	
		}
		if(skill1Mana < skill1ManaPoint){
			skill1Mana += 3;
		}
		if(skill2Mana < skill2ManaPoint){
			skill2Mana += 5;
		}
	}
	

	@Override
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}

	@Override
	public void createSignalList() {
		signalList.add(new Signal[]{Signal.DONOTHING,Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING});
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
		// canExecute stays false until the rise ends, so act() cannot start another attack or
		// skill meanwhile; stand() is the only way the AI loop resumes.
		if(canExecute){
			setExecute(false);
			mainSprite.stopAnimation();
			mainSprite.animate(new long[]{50,0},true, new IAnimationListener(){
				// Start height captured when the listener is created, used as the target of both
				// the drop and the return.
				float currentPosY = mainSprite.getY();
				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite arg0, int arg1, int arg2) {}
				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite arg0, int arg1, int arg2) {
					// Y grows downward, so adding 6 moves the whole column down.
					resetPos(mainSprite.getX(), mainSprite.getY()+6);
					if(game.phong.getMainSprite().collidesWith(mainSprite)){
						game.phong.receiveDamage(attackDamage);
					}
					if(mainSprite.getY() - currentPosY >= 180f){
						mainSprite.stopAnimation();
						mainSprite.animate(new long[]{50,0},true,new IAnimationListener(){
							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {}
							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite arg0, int arg1, int arg2) {
								resetPos(mainSprite.getX(), mainSprite.getY()-4);
								if(mainSprite.getY() - currentPosY <= 0){
									// Snapping removes any overshoot past the start height left by
									// the 4 px steps.
									resetPos(mainSprite.getX(), currentPosY);
									mainSprite.stopAnimation();
									canExecute = true;
									// The animation was just stopped, so stand() passes its
									// isAnimationRunning check and restarts the loop that calls
									// act().
									stand();
								}
							}
							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {}
							@Override
							public void onAnimationStarted(AnimatedSprite arg0,
									int arg1) {}
						});
					}
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {}
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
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
		// velocity 2 means each act() call moves the column 2 px.
		resetPos(mainSprite.getX()-velocity, mainSprite.getY());
	}

	@Override
	public void moveRight() {
		resetPos(mainSprite.getX()+velocity, mainSprite.getY());
	}

	@Override
	public void stand() {
		// Does nothing while mainSprite is animating, so a running attack, skill or death
		// animation is not replaced by the standing loop.
		if(!mainSprite.isAnimationRunning()){
			state = State.STANDING;
			mainSprite.setVisible(true);
			// Frames of 50 ms and 0 ms make each loop about 50 ms, which is the rate at which
			// act() runs.
			mainSprite.animate(new long[]{50,0},true,new IAnimationListener(){
				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0,
						int arg1, int arg2) {}
				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
						int arg2) {
					// enemyAct on the game object can pause all AI without stopping this
					// animation.
					if(isAlive && game.enemyAct){
						act();
					}
				}
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {}
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
			});
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public void downJump() {
	}

	@Override
	public void receiveDamage(int damageValue) {
		//show hit damage number
		if(isAlive && canReceive){
			// Damage is applied only when the previous attack effect has finished, so hits landing
			// during that effect animation are ignored.
			if(!effectAttackSprite.isVisible()){
				effectAttackSprite.setPosition(mainSprite.getX(), mainSprite.getY());
				effectAttackSprite.setVisible(true);
				effectAttackSprite.animate(50, false, new IAnimationListener(){
					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite arg0, int arg1, int arg2) {}
					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite arg0, int arg1, int arg2) {}
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectAttackSprite.setVisible(false);
					}
					@Override
					public void onAnimationStarted(AnimatedSprite arg0,
							int arg1) {}
				});
				
				// The random cut is below half: with 600, nextInt(300) yields 0 to 299 and
				// hitDamage ranges 301 to 600. nextInt needs a positive bound, so a damageValue
				// below 2 makes it throw.
				int hitDamage = damageValue - random.nextInt(damageValue/2);
				health -= hitDamage;
				for(byte i = 0; i < TOTALNUMBER; i++){
					hitNumber[i].setVisible(false);
					hitNumber[i].clearEntityModifiers();
					// Digits are laid out left to right from the head, each after the previous
					// one's width; checkForTiled picks the tile for digit i.
					hitNumber[i].setPosition((i==0?mainSprite.getX():hitNumber[i-1].getX()+hitNumber[i-1].getWidth()),mainSprite.getY());
					hitNumber[i].setCurrentTileIndex(checkForTiled(i,hitDamage));
					hitNumber[i].setVisible(true);
					final byte index = i;
					SequenceEntityModifier sem = new SequenceEntityModifier(new IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> arg0,
								IEntity arg1) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> arg0,
								IEntity arg1) {
							hitNumber[index].setVisible(false);
						}
					},new MoveYModifier(0.5f,hitNumber[i].getY(),hitNumber[i].getY()-(hitNumber[i].getHeight()*3)));
					hitNumber[i].registerEntityModifier(sem);
				}
				
				
				// Leading digit sprites showing tile 1 are hidden until the first other tile is
				// met.
				for(byte i = 0; i < TOTALNUMBER; i++){
					if(hitNumber[i].getCurrentTileIndex() == 1){
						hitNumber[i].setVisible(false);
					}else break;
				}		
				
				// All flags are cleared at once so no further damage, AI or action runs while the
				// column fades.
				if(health <= 0){
					skill2Sprite.setVisible(false);
					skill2Sprite.stopAnimation();
					for(byte i = 0; i < skill1Sprite.length; i++){
						skill1Sprite[i].setVisible(false);
						skill1Sprite[i].stopAnimation();
					}
					isAlive = false;
					action = false;
					canExecute = false;
					canReceive = false;
					//fade out, then open the door
					mainSprite.animate(25,true, new IAnimationListener(){
						int i = 0;
						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite arg0, int arg1, int arg2) {
							// Only head2's alpha is checked; the other pieces were lowered by the
							// same steps.
							if(mainSprite.getAlpha() <= 0){
								isAlive = false;
								action = false;
								canExecute = false;
								canReceive = false;
								mainSprite.stopAnimation();
								mainSprite.setVisible(false);
								head1Sprite.setVisible(false);
								for(i=0;i < bodySprite.length;i++ ){
									bodySprite[i].setVisible(false);
								}
								// Runs once, since the animation has just been stopped and no more
								// frame changes follow.
								game.destroyDoor((byte)1);
							}else{
								mainSprite.setAlpha(mainSprite.getAlpha()-0.1f);
								head1Sprite.setAlpha(head1Sprite.getAlpha()-0.1f);
								for(i=0;i < bodySprite.length;i++ ){
									bodySprite[i].setAlpha(bodySprite[i].getAlpha()-0.1f);
								}
							}
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite arg0, int arg1, int arg2) {
						}

						@Override
						public void onAnimationFinished(AnimatedSprite arg0) {}
						@Override
						public void onAnimationStarted(AnimatedSprite arg0,
								int arg1) {}
					});
				}
			}
			// The hit effect has its own visibility check, so it can play even when the damage
			// block above was skipped.
			if(!effectHitSprite.isVisible()){
				effectHitSprite.setPosition(mainSprite.getX(), mainSprite.getY());
				effectHitSprite.setVisible(true);
				effectHitSprite.animate(50, false, new IAnimationListener(){
					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite arg0, int arg1, int arg2) {}
					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite arg0, int arg1, int arg2) {}
					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						effectHitSprite.setVisible(false);
					}
					@Override
					public void onAnimationStarted(AnimatedSprite arg0,
							int arg1) {}
				});
			}
		}
	}

	@Override
	public boolean skill(int typeSkill) {
		boolean released;
		switch(typeSkill){
		case 1: released = releaseSkill1();break;
		case 2: released = releaseSkill2();break;
		case 3: released = releaseSkill3();break;
		default: stand();state = State.STANDING;released = false;break;
		}
		return released;
	}
	private boolean releaseSkill3(){
		return false;
	}
	/**
	 * Beam skill: the column drops 6 px per loop until 30 px (5 loops), then a beam grows down
	 * from the head to screen height, narrows to nothing, and the column rises 4 px per loop back
	 * to its start. Returns false and only stands when another action is still running.
	 */
	private boolean releaseSkill2(){
		boolean released = true;
		if(canExecute){
			canExecute = false;
			mainSprite.stopAnimation();
			mainSprite.animate(new long[]{50,0},true, new IAnimationListener(){
				float currentPosY = mainSprite.getY();
				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite arg0, int arg1, int arg2) {}
				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite arg0, int arg1, int arg2) {
					resetPos(mainSprite.getX(), mainSprite.getY()+6);
					if(game.phong.getMainSprite().collidesWith(mainSprite)){
						game.phong.receiveDamage(attackDamage);
					}
					if(mainSprite.getY() - currentPosY >= 30f){
						// Stops the head on tile 1 while the beam plays.
						mainSprite.stopAnimation(1);
						skill2Sprite.setPosition(mainSprite.getX()+mainSprite.getWidth()/2-skill2Sprite.getWidth()/2,
								mainSprite.getY()+mainSprite.getHeight()*2/3);
						// Scaling from the top middle makes the beam grow downward only;
						// setScale(1) undoes the stretched height and zero width left from the
						// previous cast.
						skill2Sprite.setScaleCenter(skill2Sprite.getWidth()/2, 0);
						skill2Sprite.setScale(1);
						skill2Sprite.setVisible(true);
						skill2Sprite.animate(50,true,new IAnimationListener(){
							// Scale at which the beam is as tall as the camera; a ratio of 12 is
							// passed after 8 steps of 1.5 (1, 2.5 and so on up to 13).
							float ratio = KiemKhachActivity.CAMERA_HEIGHT/skill2Sprite.getHeight();
							@Override
							public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1, int arg2) {
								if(skill2Sprite.getScaleY() >= ratio){
									skill2Sprite.stopAnimation();
									skill2Sprite.animate(50,true,new IAnimationListener(){
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite arg0, int arg1, int arg2) {
											// Width shrinks by 0.2 per frame, so from 1 it reaches
											// zero in about five frames; then the beam hides and
											// the head starts rising.
											if(skill2Sprite.getScaleX() <= 0){
												skill2Sprite.setVisible(false);
												skill2Sprite.stopAnimation();
												mainSprite.animate(new long[]{50,0},true,new IAnimationListener(){
													@Override
													public void onAnimationFrameChanged(
															AnimatedSprite arg0, int arg1, int arg2) {}
													@Override
													public void onAnimationLoopFinished(
															AnimatedSprite arg0, int arg1, int arg2) {
														resetPos(mainSprite.getX(), mainSprite.getY()-4);
														// From a 30 px drop, eight 4 px steps take the
														// offset below zero, then it snaps back to the
														// start.
														if(mainSprite.getY() - currentPosY <= 0){
															resetPos(mainSprite.getX(), currentPosY);
															mainSprite.stopAnimation();
															canExecute = true;
															stand();
														}
													}
													@Override
													public void onAnimationFinished(AnimatedSprite arg0) {}
													@Override
													public void onAnimationStarted(AnimatedSprite arg0,
															int arg1) {}
												});
											}else{
												skill2Sprite.setScaleX(skill2Sprite.getScaleX() - 0.2f);
											}
											// Contact is checked on every beam frame in both the
											// growing and narrowing phases.
											if(skill2Sprite.collidesWith(game.phong.getMainSprite())){
												game.phong.receiveDamage(attackDamage);
											}
										}

										@Override public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
										@Override public void onAnimationFinished(AnimatedSprite arg0) {}
										@Override public void onAnimationStarted(AnimatedSprite arg0,int arg1) {}
									});
								}else{
									skill2Sprite.setScaleY(skill2Sprite.getScaleY() + 1.5f);
								}
								if(skill2Sprite.collidesWith(game.phong.getMainSprite())){
									game.phong.receiveDamage(attackDamage);
								}
							}
							@Override
							public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {}
							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {}
							@Override
							public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
						});
					}
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {}
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
			});
		}else{
			stand();
			released = false;
		}
		return released;
	}
	/**
	 * Projectile skill: the column drops 6 px per loop until 90 px (15 loops), then three
	 * projectiles are fired in volleys from the head's middle, and the column rises back. Returns
	 * false and only stands when another action is still running.
	 */
	private boolean releaseSkill1(){
		boolean released = true;
		if(canExecute){
			canExecute = false;
			mainSprite.stopAnimation();
			mainSprite.animate(new long[]{50,0},true, new IAnimationListener(){
				float currentPosY = mainSprite.getY();
				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite arg0, int arg1, int arg2) {}
				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite arg0, int arg1, int arg2) {
					resetPos(mainSprite.getX(), mainSprite.getY()+6);
					if(game.phong.getMainSprite().collidesWith(mainSprite)){
						game.phong.receiveDamage(attackDamage);
					}
					if(mainSprite.getY() - currentPosY >= 90f){
						for(int i = 0; i < skill1Sprite.length; i++){
							skill1Sprite[i].setPosition(mainSprite.getX()+mainSprite.getWidth()/2-skill1Sprite[i].getWidth()/2,
									mainSprite.getY()+mainSprite.getHeight()/2);
						}
						mainSprite.stopAnimation();
						// Frames of 0 ms and 1200 ms make each loop about 1.2 s, the time between
						// volleys.
						mainSprite.animate(new long[]{0,1200},true,new IAnimationListener(){
							// Counts finished loops; turns 0 to 4 relaunch the projectiles, and at
							// 5 the rise begins.
							int turn = 0;
							@Override
							public void onAnimationFrameChanged(AnimatedSprite arg0,
									int arg1, int arg2) {}
							@Override
							public void onAnimationLoopFinished(AnimatedSprite arg0,int arg1, int arg2) {
								if(turn == 5){
									mainSprite.stopAnimation();
									mainSprite.animate(new long[]{50,0},true,new IAnimationListener(){
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite arg0, int arg1, int arg2) {}
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite arg0, int arg1, int arg2) {
											// From a 90 px drop the rise takes 23 steps of 4 px
											// before the offset reaches zero and snaps back.
											resetPos(mainSprite.getX(), mainSprite.getY()-4);
											if(mainSprite.getY() - currentPosY <= 0){
												resetPos(mainSprite.getX(), currentPosY);
												mainSprite.stopAnimation();
												canExecute = true;
												stand();
												// Projectiles stay visible and moving through the
												// rise and are cleared only once the head is home.
												for(int i = 0; i < skill1Sprite.length; i++){
													skill1Sprite[i].setVisible(false);
													skill1Sprite[i].stopAnimation();
												}
											}
										}
										@Override
										public void onAnimationFinished(AnimatedSprite arg0) {}
										@Override
										public void onAnimationStarted(AnimatedSprite arg0,
												int arg1) {}
									});
								}else{
									// Each volley resets all three projectiles to the head's
									// middle before they move again.
									for(int i = 0; i < skill1Sprite.length; i++){
										skill1Sprite[i].stopAnimation();
										skill1Sprite[i].setPosition(mainSprite.getX()+mainSprite.getWidth()/2-skill1Sprite[i].getWidth()/2,
												mainSprite.getY()+mainSprite.getHeight()/2);
										final int index = i;
										skill1Sprite[i].animate(50,true,new IAnimationListener(){
											@Override
											public void onAnimationFrameChanged(AnimatedSprite arg0,
													int arg1, int arg2) {
												// Per frame, index 0 moves 8 px down and left, 1
												// straight down, 2 down and right, checking player
												// contact after each step.
												if(index == 0){
													skill1Sprite[index].setPosition(skill1Sprite[index].getX()-8, skill1Sprite[index].getY()+8);
												}else if(index == 1){
													skill1Sprite[index].setPosition(skill1Sprite[index].getX(), skill1Sprite[index].getY()+8);
												}else if(index == 2){
													skill1Sprite[index].setPosition(skill1Sprite[index].getX()+8, skill1Sprite[index].getY()+8);
												}
												if(game.phong.getMainSprite().collidesWith(skill1Sprite[index])){
													game.phong.receiveDamage(attackDamage);
												}
											}
											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite arg0, int arg1, int arg2) {}
											@Override
											public void onAnimationFinished(AnimatedSprite arg0) {}
											@Override
											public void onAnimationStarted(AnimatedSprite arg0,
													int arg1) {}
										});
									}
								}
								turn++;
							}
							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {}
							@Override
							public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
								for(int i = 0; i < skill1Sprite.length; i++){
									skill1Sprite[i].setVisible(true);
									skill1Sprite[i].animate(50,true);
								}
							}
						});
					}
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {}
				@Override
				public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
			});
		}else{
			stand();
			released = false;
		}
		return released;
	}
}
