/*
 * Base character that claims one object from the TMX map group named after it and turns
 * StateInputs into actions through a per-state permission table. The static ID list counts how
 * many objects each name has claimed, so successive constructions step through a group's objects
 * in order, and resetID starts the counts over. execute looks up the inputs allowed in the current
 * State, may switch State by priority, then calls the matching action method; every action method
 * does nothing in this class. The avoid and bit methods edit a fixture's collision mask.
 */
package com.solvato.kiemkhach.character;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.solvato.kiemkhach.Game;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.util.debug.Debug;

public class Character {
	/**
	 * Number of decimal digits that checkForTiled reads from an attack value.
	 */
	protected static final int TOTALNUMBER = 4;
	public static byte LEFT_DIRECTION = 0, RIGHT_DIRECTION = 1, PHONG, ENEMY;
	/**
	 * Shared by all instances until resetID replaces it; the constructor explains its entries.
	 */
	private static Vector<Object> ID;
	public static Random random;
	static{
		try{
			ID = new Vector<Object>();
		}catch(Exception e){
			Debug.e("ERROR IN GENERATING CHARACTER ID");
		}
		try{
			random = new Random();
		}catch(Exception e){
			Debug.e("ERROR IN GENERATE RANDOM");
		}
		PHONG = 1;ENEMY = 2;
	}
	
	public byte direction = RIGHT_DIRECTION;
	protected boolean isAlive = false, action = false, canExecute = false, canReceive = true;
	protected int  health,attackMana;
	protected float velocity, jumpF, fallF, currentX;
	protected String myName = null, myValue = null;
	protected Body body = null;
	protected Game game;
	protected State state;
	protected AnimatedSprite mainSprite; 
	
	/**
	 * Each element is a two-item Vector: a State and a Vector of the StateInputs allowed in it.
	 */
	protected Vector<Object> permissionList = null;
	private Vector<?> permittedInputs;
	protected Vector<Signal[]> signalList = null;
	/**
	 * The Signals receiveSignal acts on, filled by insertFeasibleSignal, which allows duplicates.
	 */
	protected Vector<Signal> feasibleSignal = null;
	/**
	 * The post methods read indices 0 to 3 as up, right, down and left, so this needs four entries
	 * before any post call.
	 */
	protected Signal[] currentSignal = null;
	
	protected TMXObject obj = null;
	protected byte type = 0;
	
	/**
	 * The numbering in seen runs across every group whose name matches, ignoring case. For
	 * example, with a count of 1 and a group of three objects, the first is skipped, the second is
	 * taken and the count becomes 2. If every object is already claimed, obj, myName and myValue
	 * stay null and the count is unchanged.
	 */
	public Character(Game game, TMXTiledMap ttm, String characterName, String objectName){
		this.game = game;
		Vector<Object> entry = null;
		int i = 0;
		this.permissionList = new Vector<Object>();
		this.signalList = new Vector<Signal[]>();
		this.feasibleSignal = new Vector<Signal>();
		// each ID entry holds a character name and how many of its map objects are already taken
		while(i < ID.size()){
			entry = (Vector<Object>) ID.elementAt(i);
			if(entry.elementAt(0).equals(characterName)) break;
			entry = null;
			i++;
		}
		int seen; 
		if(entry == null){
			entry = new Vector<Object>();
			entry.add(characterName);
			entry.add(Integer.valueOf(0));
			ID.add(entry);
		}
		seen = 0;
		TMXObjectGroup tog;
		// pick the first map object of this character's group that is not taken yet
		for(i = 0; i < ttm.getTMXObjectGroups().size(); i++){
			tog = ttm.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase(characterName)){
				ArrayList<TMXObject>  	objs = tog.getTMXObjects();
				for(int j = 0; j < objs.size(); j++){
					obj = objs.get(j);
					seen++;
					if(seen <= (Integer)entry.elementAt(1)){
						obj = null;
						continue;
					}
					entry.setElementAt((Integer)entry.elementAt(1)+1, 1);
					break;
				}
			} else continue;
			if(obj != null){
				this.myName = characterName;
				this.myValue = objectName;
				break;
			}
		}
	}
	
	/**
	 * Drops every claim count, so the next Character of each name starts again at its group's
	 * first object.
	 */
	public static void resetID(){
		ID = new Vector<Object>();
	}
	
	/**
	 * Appends an entry without replacing one for the same state, and execute only uses the first
	 * match, so the new inputs would then be ignored.
	 */
	public void setPermission(State state, StateInput...inputs){
		Vector<Object> inputList = new Vector<Object>();
		for(StateInput i : inputs){
			inputList.add(i);
		}
		Vector<Object> entry = new Vector<Object>(); 
		entry.add(state);
		entry.add(inputList);
		this.permissionList.add(entry);
	}
	
	public void removePermission(State p){
		// Iterates over a copy so entries can be removed during the loop; every entry for p goes,
		// duplicates included.
		for(Object v : new Vector<Object>(this.permissionList)){
			if(((Vector<?>)v).elementAt(0).equals(p)) this.permissionList.removeElement(v);
		}
	}
	
	/**
	 * Only adds to an existing entry for s, so setPermission must come first; an input already
	 * listed is not added twice.
	 */
	public void addPermission(State s, StateInput i){
		Vector<Object> inputs;
		boolean listed;StateInput tsi;
		for(Object v : this.permissionList){
			if(((Vector<?>)v).elementAt(0).equals(s)){
				listed = false;
				inputs = (Vector<Object>) ((Vector<?>) v).elementAt(1);
				for(Object nextI : inputs){
					tsi = (StateInput) nextI;
					if(tsi.equals(i)){
						listed = true;
						break;
					}
				}
				if(!listed) inputs.add(i);
				break;
			}
		}
	}
	
	public int getHealth(){
		return this.health;
	}
	
	public State getState(){
		return this.state;
	}
	
	public void setState(State s){
		this.state = s;
	}
	
	public void setAction(boolean a){
		this.action = a;
	}
	
	public boolean isAction(){
		return this.action;
	}
	
	public void setAlive(boolean i){
		this.isAlive = i;
	}
	
	public boolean isAlive(){
		return this.isAlive;
	}
	
	public Body getBody(){
		return this.body;
	}
	
	public void setExecute(boolean value){
		this.canExecute = value;
	}
	
	public void setReceive(boolean value){
		this.canReceive = value;
	}
	
	public boolean isCanExecute(){
		return this.canExecute;
	}
	
	public byte getType(){
		return this.type;
	}
	
	/**
	 * Returns false when the state has no entry, data is not allowed in it, or canExecute is
	 * false.
	 */
	public synchronized boolean execute(final StateInput data){
		this.permittedInputs = null;
		for(Object v : this.permissionList){
			if(((Vector<?>)v).elementAt(0).equals(this.state)){
				this.permittedInputs = (Vector<?>) ((Vector<?>)v).elementAt(1);
				break;
			}
		}
		boolean result = true;
		if(this.permittedInputs != null && this.permittedInputs.contains(data) && this.canExecute){
			// For example, from ATTACKING (4) a permitted MOVELEFT (1) keeps the state ATTACKING,
			// yet moveLeft still runs and direction turns left. STOP and DOWNJUMP carry no state
			// and never change it.
			if(data.getPriority() >= this.state.getPriority()||data.isAlways()){
				if(data.getState() != null) this.state = data.getState();				
			}
			switch(data){
			case STAND:
				this.stand();
				break;
			case MOVELEFT:
				this.moveLeft();
				this.direction = LEFT_DIRECTION;
				break;
			case MOVERIGHT:
				this.moveRight();
				this.direction = RIGHT_DIRECTION;
				break;
			case REVERSEMOVELEFT:
				this.reverseMoveLeft();
				this.direction = LEFT_DIRECTION;
				break;
			case REVERSEMOVERIGHT:
				this.reverseMoveRight();
				this.direction = RIGHT_DIRECTION;
				break;
			case KNEEL:
				this.kneel();
				break;
			case JUMP:
				this.jump();
				break;
			case REVERSEJUMP:
				this.reverseJump();
				break;
			case ATTACK:
				this.attack();
				break;
			case JUMPATTACK:
				this.jumpAttack();
				break;
			case REVERSEATTACK:
				this.reverseAttack();
				break;
			// Skill inputs return skill's result directly, which is false in this class; every
			// other allowed input returns true.
			case RELEASESKILL1: return skill(1);
			case RELEASESKILL2: return skill(2);
			case RELEASESKILL3: return skill(3);
			case STOP:
				this.stop();
				break;
			case DOWNJUMP:
				this.downJump();
				break;
			default:
				break;
			}
		}else result = false;
		return result;
	}
	
	/**
	 * UserData forwards signals here; anything outside feasibleSignal, or arriving while not alive
	 * or with canReceive false, is dropped.
	 */
	protected void receiveSignal(Signal s){
		if(!this.feasibleSignal.contains(s)|| !this.isAlive||!this.canReceive) return;
		switch(s){
		case STANDABLE:
			this.stand();break;
		case DEAD:
			this.dead();break;
		default:break;
		}
	}
	
	public void act(){};
	
	public AnimatedSprite getMainSprite(){
		return null;
	}
	
	public void createSignalList(){}
	
	public void createFeasibleSignal(){}
	
	protected Signal postUp(){
		return this.currentSignal[0];
	}
	protected Signal postRight(){
		return this.currentSignal[1];
	}
	protected Signal postDown(){
		return this.currentSignal[2];
	}
	protected Signal postLeft(){
		return this.currentSignal[3];
	}

	protected void insertFeasibleSignal(Signal...signals){
		for(Signal s : signals) this.feasibleSignal.add(s);
	}
	
	public float getX(){return 0;}
	
	public float getY(){return 0;}
	
	public void dead(){};
	
	public void attack(){};
	
	public void jumpAttack(){};
	
	public void jump(){};
	
	public void kneel(){};
	
	public void moveLeft(){};
	
	public void moveRight(){};
	
	public void stand(){};
	
	public void receiveDamage(final int damage){};
	
	public boolean skill(final int i){
		return false;
	}
	
	public void reverseAttack(){};
	public void reverseJump(){};
	public void reverseMoveLeft(){};
	public void reverseMoveRight(){};
	public void stop(){};
	public void downJump(){};
	
	/**
	 * Only fixture 0 changes, and setFilterData writes the filter back so Box2D uses it. For
	 * example, mask 0x0007 with type 0x0002 becomes 0x0005, so that fixture stops colliding with
	 * category 0x0002.
	 */
	public void avoid(short type){
		Filter f = this.body.getFixtureList().get(0).getFilterData();
		// Clearing the bits can be repeated safely, as can notAvoid's OR.
		f.maskBits &= ~type;
		this.body.getFixtureList().get(0).setFilterData(f);
	}
	
	/**
	 * Sets the type bits again, undoing avoid: 0x0005 with type 0x0002 gives 0x0007.
	 */
	public void notAvoid(short type){
		Filter f = this.body.getFixtureList().get(0).getFilterData();
		f.maskBits |= type;
		this.body.getFixtureList().get(0).setFilterData(f);
	}
	
	/**
	 * Acts on the body passed in, whose first fixture then collides with no category.
	 */
	public void setNoBits(Body body){
		Filter f = body.getFixtureList().get(0).getFilterData();
		f.maskBits = 0;
		body.getFixtureList().get(0).setFilterData(f);
	}
	
	/**
	 * A mask of -1 sets all sixteen bits, so the first fixture accepts every category.
	 */
	public void setAllBits(Body body){
		Filter f = body.getFixtureList().get(0).getFilterData();
		f.maskBits = -1;
		body.getFixtureList().get(0).setFilterData(f);
	}
	
	// i-th decimal digit (counted from the left of a TOTALNUMBER-digit value) of attackDamage, plus one
	protected int checkForTiled(byte i, int attackDamage){
		// For example, i=1 and attackDamage=3725 give exponent=2 and divisor=100; 3725/100=37,
		// 37%10=7, and the result is 8.
		int exponent = Character.TOTALNUMBER-i-1;
		int divisor = 1;
		// A negative exponent, from i above TOTALNUMBER-1, leaves divisor 1, the same as the last
		// digit.
		while(exponent >0){
			divisor *= 10;
			exponent--;
		}
		return ((attackDamage/divisor)%10)+1;
	}
}
