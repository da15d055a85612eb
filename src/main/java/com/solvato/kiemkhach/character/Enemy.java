/*
 * Drives one enemy placed from the tiled map: it builds the enemy's sprites and Box2D body, runs a
 * small chase-and-attack routine, and handles taking damage, dying and respawning in place. The
 * constructor picks one of seven init methods by myName. Each init fixes the kind's stats,
 * attaches stand, move, attack and hit sprites that all follow a single body, and sends a first
 * StateInput through execute(). The looping stand and move animations started by stand(),
 * moveLeft() and moveRight() call act() on every frame change, and act() answers by sending STAND,
 * MOVELEFT, MOVERIGHT or ATTACK. Only the sprite held in mainSprite is visible. The Cung and Bom
 * kinds launch a separate projectile body, and its hits are found by sprite-overlap checks on each
 * of its animation frames.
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

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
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

/**
 * Enemy kind of Character: it fills the inherited fields (obj, myName, health, body, mainSprite,
 * direction, attackMana, state, isAlive and the permission flags) and implements the Character
 * actions that execute() dispatches to.
 */
public class Enemy extends Character{
	/**
	 * Kind names compared with myName in the constructor, attack(), receiveDamage() and act() to
	 * choose per-kind behaviour; the paired Value strings are not read by this class.
	 */
	public static String CoBapName = "cobap";
	public static String CoBapValue = "1";
	public static String GiapSatName = "giapsat";
	public static String GiapSatValue = "1";
	public static String CungName = "cung";
	public static String CungValue = "1";
	public static String LinhName = "linh";
	public static String LinhValue = "1";
	public static String NinjaName = "ninja";
	public static String NinjaValue = "1";
	public static String KhienName = "khien";
	public static String KhienValue = "1";
	public static String BomName = "bom";
	public static String BomValue = "1";
	
	
	/**
	 * Per-kind damage dealt to Phong by one attack, and starting health. The init methods copy
	 * them into attackDamage and health. They are public static and not final, so a change affects
	 * only enemies initialised after it.
	 */
	public static int CoBapDamageAttack = 100;
	public static int CoBapHealth = 100;
	public static int GiapSatDamageAttack = 200;
	public static int GiapSatHealth = 1000;
	public static int CungDamageAttack = 200;
	public static int CungHealth = 150;
	public static int LinhDamageAttack = 150;
	public static int LinhHealth = 150;
	public static int NinjaDamageAttack = 50;
	public static int NinjaHealth = 50;
	public static int KhienDamageAttack = 150;
	public static int KhienHealth = 1500;
	public static int BomDamageAttack = 200;
	public static int BomHealth = 200;
	
	/**
	 * Health the enemy had right after its init method ran, captured in the constructor and
	 * restored when the enemy respawns after death.
	 */
	private int fullHealth;
	
	/**
	 * Ranges in pixels, compared with the horizontal gap between this enemy's sprite x and Phong's
	 * x. Within View the enemy chases, and within AttackView it stops to attack. For Cung and Bom,
	 * AttackView times 1.5 also limits how far the projectile flies, e.g. 250 * 1.5 = 375 px for
	 * Cung.
	 */
	private static float KhienView = 300f;
	private static float KhienAttackView = 80f;
	private static float CoBapView = 300f;
	private static float CoBapAttackView = 100f;
	private static float GiapSatView = 100f;
	private static float GiapSatAttackView = 80f;
	private static float CungView = 300f;
	private static float CungAttackView = 250f;
	private static float LinhView = 200f;
	private static float LinhAttackView = 80f;
	private static float NinjaView = 600f;
	private static float NinjaAttackView = 50f;
	private static float BomView = 300f;
	private static float BomAttackView = 100f;
	
	/**
	 * Copies of the kind's View and AttackView values, read by act() and by the projectile range
	 * checks.
	 */
	private float view;
	private float attackView;
		
	/**
	 * Attack frame durations in milliseconds, one per frame of the attack sprite, played once.
	 * Totals: CoBap 800 ms, GiapSat and Cung 700, Linh 500, Ninja, Khien and Bom 400. Melee damage
	 * and projectile launch both happen only when this animation finishes.
	 */
	private static long[] CoBapAttackDuration = {100,100,150,150,100,100,100};
	private static long[] GiapSatAttackDuration = {300,100,100,100,100};
	private static long[] CungAttackDuration = {300,100,100,100,100};
	private static long[] LinhAttackDuration = {300,100,100};
	private static long[] NinjaAttackDuration = {200,200};
	private static long[] KhienAttackDuration = {200,200};
	private static long[] BomAttackDuration = {200,200};
	private long[] AttackDuration;
	
	
	/**
	 * Mana needed before act() may attack. act() adds 20 per tick while below the threshold.
	 * Starting from 0, Cung and Ninja (50) can attack after three increments (60), and CoBap (150)
	 * after eight (160).
	 */
	private static int CoBapAttackManaPoint = 150;
	private static int GiapSatAttackManaPoint = 100;
	private static int CungAttackManaPoint = 50;
	private static int LinhAttackManaPoint = 80;
	private static int NinjaAttackManaPoint = 50;
	private static int KhienAttackManaPoint = 80;
	private static int BomAttackManaPoint = 80;
		
	/**
	 * Kind threshold and damage copied from the statics above; attackDamage is what Phong receives
	 * from a melee hit, an arrow or a bomb.
	 */
	private int attackManaPoint;
	private int attackDamage;
	
	//Duoi bom bay
	private byte tenDirection;
	/**
	 * Copy of direction taken when an attack starts. It is read again when the projectile is
	 * launched after the attack animation, so the projectile's start position and its velocity
	 * agree even if direction changes in between.
	 */
	private byte boomDirection;
	
	
	/**
	 * Patrol distance in pixels: while Phong is out of view, act() turns the enemy once its x has
	 * moved more than this from currentX.
	 */
	private float area;
		
	/**
	 * All sprites sit at the same place because each follows the body through its own
	 * PhysicsConnector; switching actions only swaps which one is visible and animating.
	 */
	private AnimatedSprite moveSprite; 
	private AnimatedSprite hitSprite;
	private AnimatedSprite standSprite;
	private AnimatedSprite tenSprite;	//Sprite dung cho duoi cua Cung
	private AnimatedSprite boomSprite;	//Sprite dung cho Bom	
	private AnimatedSprite attackSprite;
	/**
	 * TOTALNUMBER digit sprites on the scene, laid out side by side to show the damage of the
	 * latest hit.
	 */
	private AnimatedSprite[] hitNumber;
	
	/**
	 * Four HUD sprites that fly from the dead enemy to the soul bar. soul2 holds the matching
	 * burst sprite for each slot, played when that slot's soul arrives.
	 */
	public AnimatedSprite[] soul;
	private AnimatedSprite[] soul2;
	
	/**
	 * Projectile bodies exist only for Cung (tenBody) and Bom (boomBody) and stay null otherwise.
	 * The code checks tenSprite or boomSprite for null before touching them.
	 */
	private Body tenBody; //Body dung cho duoi cua Cung
	private Body boomBody; //Body dung cho Bom
	
	/**
	 * While effectAttackSprite is visible, receiveDamage() ignores new damage, so its 50
	 * ms-per-frame animation acts as a short hit cooldown. effectBoomSprite is created only for
	 * Bom.
	 */
	private AnimatedSprite effectAttackSprite;
	private AnimatedSprite effectHitSprite;
	private AnimatedSprite effectBoomSprite;
	
	/**
	 * Built once by generateListener() and reused for every hit, so no new listener objects are
	 * created per hit.
	 */
	private IAnimationListener effectAttackListener;
	private IAnimationListener effectHitListener;
	private IAnimationListener hitListener;
		
	/**
	 * Builds nothing but a dead enemy when obj, set by the superclass constructor, is null. Order
	 * matters: the init method creates body and sets health, so fullHealth and the effect-sprite
	 * connectors must come after it.
	 */
	public Enemy(Game myGame, TMXTiledMap tiledMap, String name,
			String value, Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		super(myGame, tiledMap, name, value);
		// With no map object the whole setup is skipped and isAlive stays false, so the stand,
		// move and hit callbacks never call act() for this enemy.
		if (obj != null){
			isAlive = true;
			action = true;
			// currentX is the anchor that patrol distances in act() are measured from.
			currentX = obj.getX();
			type = Character.ENEMY;
			random = new Random();
			// A name matching none of the seven kinds calls no init method, so the sprites and the
			// body stay null.
			if (myName.equals(CoBapName))
				initCoBap(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(GiapSatName))
				initGiapSat(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(CungName))
				initCung(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(LinhName))
				initLinh(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(NinjaName))
				initNinja(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(KhienName))
				initKhien(scene, kiemKhachActivity, fsPhysicsWorld);
			else if (myName.equals(BomName))
				initBom(scene, kiemKhachActivity, fsPhysicsWorld);
			// Captured after init so that respawn restores the kind's health, e.g. 1500 for Khien.
			fullHealth = health;
			generateListener();
			
			avoid(Game.enemyBit);
			avoid(Game.PhongBit);
			
			// Soul sprites go on game.hud rather than the scene, so their positions are in screen
			// coordinates; receiveDamage() converts the enemy's scene position when it places
			// them.
			soul = new AnimatedSprite[4];
			soul2 = new AnimatedSprite[4];
			for (int i = 0; i < soul.length; i++){
				soul[i] = new AnimatedSprite(0f, 0f, (ITiledTextureRegion) Game.resource.characterResource.region[28], kiemKhachActivity.getVertexBufferObjectManager());
				soul[i].setVisible(false);
				game.hud.attachChild(soul[i]);
			}
			
			for (int i = 0; i < soul2.length; i ++){
				soul2[i] = new AnimatedSprite(0f, 0f, (ITiledTextureRegion) Game.resource.characterResource.region[29], kiemKhachActivity.getVertexBufferObjectManager());
				soul2[i].setVisible(false);
				game.hud.attachChild(soul2[i]);
			}
			
			// Effect sprites are built here rather than per kind because every kind shares the
			// same regions (26 and 27).
			effectAttackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[26], kiemKhachActivity.getVertexBufferObjectManager());	
			
			effectHitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[27], kiemKhachActivity.getVertexBufferObjectManager());
	
			// The digits go on the scene, not the HUD, so they rise from the enemy's position in
			// world space.
			hitNumber = new AnimatedSprite[TOTALNUMBER];
			
			for (int i = 0; i < TOTALNUMBER; i++){
				hitNumber[i] = new AnimatedSprite(0f, 0f, (ITiledTextureRegion) Game.resource.control.region[14], kiemKhachActivity.getVertexBufferObjectManager());
				hitNumber[i].setVisible(false);
				scene.attachChild(hitNumber[i]);
			}
			
			
			effectAttackSprite.setVisible(false);
			effectHitSprite.setVisible(false);
		
			
			scene.attachChild(effectAttackSprite);
			scene.attachChild(effectHitSprite);
			
			
			// The effect sprites track the body's position but not its rotation (the true/false
			// arguments), so they move with the enemy.
			PhysicsConnector attackEffectPC = new PhysicsConnector(effectAttackSprite, body, true, false);
			fsPhysicsWorld.registerPhysicsConnector(attackEffectPC);
			PhysicsConnector hitEffectPC = new PhysicsConnector(effectHitSprite, body, true, false);
			fsPhysicsWorld.registerPhysicsConnector(hitEffectPC);	
		}else{
			isAlive = false;
		}
			
	}
	
	/**
	 * Sets up the Bom kind. Besides the usual four sprites and body, it creates a hidden bomb
	 * sprite with its own dynamic body and a hidden explosion sprite. Unlike the other kinds it
	 * starts with STAND instead of MOVELEFT.
	 */
	private void initBom(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = BomHealth;
		velocity = 2;
		area = 100;
		view = BomView;
		attackView = BomAttackView;
		AttackDuration = BomAttackDuration;
		attackManaPoint = BomAttackManaPoint;
		attackDamage = BomDamageAttack;
		
		
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[16], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[15], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[12], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[14], kiemKhachActivity.getVertexBufferObjectManager());
		effectBoomSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[13], kiemKhachActivity.getVertexBufferObjectManager());
		
		//Inital duoi cua bom
		boomSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[11], kiemKhachActivity.getVertexBufferObjectManager());
		
		// Density 0, elasticity 1 and friction 0, so the bomb body keeps its speed through
		// bounces.
		FixtureDef boomFD = PhysicsFactory.createFixtureDef(0, 1, 0);
		boomFD.filter.categoryBits = Game.enemyBit;
		// XOR toggles these category bits in the mask. Starting from the default mask with all
		// bits set, it clears them, so the bomb's fixture does not accept contacts with the enemy
		// and Phong categories. Applying the same XOR again would set them back.
		boomFD.filter.maskBits ^= Game.PhongBit;
		boomFD.filter.maskBits ^= Game.enemyBit;

		// Dynamic rather than kinematic, so world gravity bends the thrown bomb's path, unlike
		// Cung's arrow.
		boomBody = PhysicsFactory.createBoxBody(fsPhysicsWorld, boomSprite, BodyDef.BodyType.DynamicBody, boomFD);
		//Set UserData cho duoi cua Bom
		boomBody.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
		//Connect PhysicsConnector cho duoi cua Bom
		PhysicsConnector boomPC = new PhysicsConnector(boomSprite, boomBody, true, false);
		// Registered now so the sprite follows the body once it is activated; the body is made
		// inactive right after, which keeps it out of the simulation until attack() throws it.
		fsPhysicsWorld.registerPhysicsConnector(boomPC);
		//Tao xong, thi bien mat, se xuat hien khi duoc su dung
		boomBody.setActive(false);
		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		effectBoomSprite.setVisible(false);
		
		boomSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		scene.attachChild(effectBoomSprite);
		scene.attachChild(boomSprite);
		
		
		// The body below is sized from this sprite, so every kind's collision box matches its
		// standing frame.
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		// Density, elasticity and friction are all 0, so the enemy does not stick to the floor or
		// walls; horizontal speed comes only from setLinearVelocity.
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		// The four vertices form a box centred on the sprite, listed in the order top-left,
		// bottom-left, bottom-right, top-right.
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		// Links the body back to this enemy through UserData.
		body.setUserData(userData);
		
		// Each of the three states accepts the same five inputs.
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
	
		
		// createSignalList() must run first: Vector.elementAt(0) throws
		// ArrayIndexOutOfBoundsException on an empty list, and this class adds exactly one row.
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		// Bom's first input is STAND, so it waits in place instead of walking left like the other
		// kinds.
		execute(StateInput.STAND);
	}
	
	/**
	 * Sets up the Khien kind with the same sprite, body and permission layout as Bom but without a
	 * projectile; it has the highest health (1500) and starts by sending MOVELEFT.
	 */
	private void initKhien(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = KhienHealth;
		velocity = 2;
		area = 100;
		view = KhienView;
		attackView = KhienAttackView;
		AttackDuration = KhienAttackDuration;
		attackManaPoint = KhienAttackManaPoint;
		attackDamage = KhienDamageAttack;
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[38], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[37], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[35], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[36], kiemKhachActivity.getVertexBufferObjectManager());

		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		
		
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
	
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * Sets up the Ninja kind: widest view (600 px) but the shortest attack reach (50 px). Its hit
	 * sprite uses region 54, the same region as its standing sprite.
	 */
	private void initNinja(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = NinjaHealth;
		velocity = 2;
		area = 100;
		view = NinjaView;
		attackView = NinjaAttackView;
		AttackDuration = NinjaAttackDuration;
		attackManaPoint = NinjaAttackManaPoint;
		attackDamage = NinjaDamageAttack;
		
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[54], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[53], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[52], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[54], kiemKhachActivity.getVertexBufferObjectManager());

		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		
		
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
	
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * Sets up the Linh kind; its standing and moving sprites both use region 41, so walking plays
	 * the standing frames.
	 */
	private void initLinh(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = LinhHealth;
		velocity = 2;
		area = 100;
		view = LinhView;
		attackView = LinhAttackView;
		AttackDuration = LinhAttackDuration;
		attackManaPoint = LinhAttackManaPoint;
		attackDamage = LinhDamageAttack;
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[41], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[41], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[39], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[40], kiemKhachActivity.getVertexBufferObjectManager());

		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		
		
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
		
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * Sets up the Cung kind, which shoots an arrow: a kinematic body with its own sprite, created
	 * hidden and inactive.
	 */
	private void initCung(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = CungHealth;
		velocity = 2;
		area = 100;
		view = CungView;
		attackView = CungAttackView;
		AttackDuration = CungAttackDuration;
		attackManaPoint = CungAttackManaPoint;
		attackDamage = CungDamageAttack;
		
		
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[24], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[23], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[21], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[22], kiemKhachActivity.getVertexBufferObjectManager());

		//Inital duoi cua cua Cung
		tenSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[25], kiemKhachActivity.getVertexBufferObjectManager());
		
		// maskBits 0 means the arrow's fixture collides with nothing; its hits on Phong come only
		// from the sprite-overlap check in attack().
		FixtureDef tenFD = PhysicsFactory.createFixtureDef(0, 0, 0);
		tenFD.filter.categoryBits = Game.enemyBit;
		tenFD.filter.maskBits = 0;

		// Kinematic, so the arrow moves only by the velocity attack() gives it and gravity does
		// not act on it.
		tenBody = PhysicsFactory.createBoxBody(fsPhysicsWorld, tenSprite, BodyDef.BodyType.KinematicBody, tenFD);
		//Set UserData cho duoi cua Cung
		tenBody.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
		//Connect PhysicsConnector cho duoi cua Cung
		PhysicsConnector tenPC = new PhysicsConnector(tenSprite, tenBody, true, false);
		fsPhysicsWorld.registerPhysicsConnector(tenPC);
		//Tao xong, thi bien mat, se xuat hien khi duoc su dung
		tenBody.setActive(false);
		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		tenSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		scene.attachChild(tenSprite);
		
		
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
	
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * Sets up the GiapSat kind; its view of 100 px is barely above its 80 px attack reach, so it
	 * notices Phong only when Phong is almost in range.
	 */
	private void initGiapSat(Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = GiapSatHealth;
		velocity = 2;
		area = 100;
		view = GiapSatView;
		attackView = GiapSatAttackView;
		AttackDuration = GiapSatAttackDuration;
		attackManaPoint = GiapSatAttackManaPoint;
		attackDamage = GiapSatDamageAttack;
		
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[34], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[33], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[31], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[32], kiemKhachActivity.getVertexBufferObjectManager());

		
		
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		
		
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
	
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * Builds the three listeners reused across hits. The hit one returns the enemy to standing
	 * after the hit reaction, and the two effect ones hide their sprite when it finishes playing.
	 */
	private void generateListener(){
		hitListener = new IAnimationListener(){

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
					int pLoopCount, int pRemainingLoopCount) {
				
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
					int pOldFrameIndex, int pNewFrameIndex) {
				
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// stand() runs before act() so that act() sees the standing sprite and its state,
				// not the finished hit sprite. A dead enemy does neither.
				if (isAlive)
					stand();
				if (isAlive && game.enemyAct)
					act();
			}
			
			
		};
		
		effectAttackListener = new IAnimationListener(){

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
					int pLoopCount, int pRemainingLoopCount) {
				
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
					int pOldFrameIndex, int pNewFrameIndex) {
				
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// Hiding the sprite ends the cooldown that receiveDamage() checks with
				// isVisible().
				effectAttackSprite.setVisible(false);
			}
		};
		
		effectHitListener = new IAnimationListener(){

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
					int pLoopCount, int pRemainingLoopCount) {
				
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
					int pOldFrameIndex, int pNewFrameIndex) {
				
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// Hiding it lets the next receiveDamage() call restart the hit effect.
				effectHitSprite.setVisible(false);
			}
		};
	}
	
	
	/**
	 * Sets up the CoBap kind, the lowest-health melee kind (100), which needs the most mana (150)
	 * before each attack.
	 */
	private void initCoBap(final Scene scene, final KiemKhachActivity kiemKhachActivity, PhysicsWorld fsPhysicsWorld){
		state = State.STANDING;
		health = CoBapHealth;
		velocity = 2;
		area = 100;
		view = CoBapView;
		attackView = CoBapAttackView;
		AttackDuration = CoBapAttackDuration;
		attackManaPoint = CoBapAttackManaPoint;
		attackDamage = CoBapDamageAttack;
		
		//Inital animtatedSprite
		standSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[20], kiemKhachActivity.getVertexBufferObjectManager());
		moveSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[19], kiemKhachActivity.getVertexBufferObjectManager());
		attackSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[17], kiemKhachActivity.getVertexBufferObjectManager());
		hitSprite = new AnimatedSprite(obj.getX(), obj.getY(), (ITiledTextureRegion) Game.resource.characterResource.region[18], kiemKhachActivity.getVertexBufferObjectManager());
				
		//Attach his children animatesprite
		
		standSprite.setVisible(false);
		moveSprite.setVisible(false);
		attackSprite.setVisible(false);
		hitSprite.setVisible(false);
		
		scene.attachChild(standSprite);
		scene.attachChild(moveSprite);
		scene.attachChild(attackSprite);
		scene.attachChild(hitSprite);
		mainSprite = standSprite;
		mainSprite.setVisible(true);
		mainSprite.animate(120, true);

		//inital Physicsbody
		float halfWidth = mainSprite.getWidthScaled() * 0.5f / 32;
		float halfHeight = mainSprite.getHeightScaled() * 0.5f / 32;		
		FixtureDef fixtureDefinition = PhysicsFactory.createFixtureDef(0, 0, 0f);
		fixtureDefinition.filter.categoryBits = Game.enemyBit;
		body = PhysicsFactory.createPolygonBody(fsPhysicsWorld, mainSprite, new Vector2[] { new Vector2(
				-halfWidth, halfHeight), new Vector2(-halfWidth,
				-halfHeight), new Vector2(halfWidth, -halfHeight),
				new Vector2(halfWidth, halfHeight) }, BodyDef.BodyType.DynamicBody,
				fixtureDefinition);
		
		
		
		//connect each child
		PhysicsConnector stand = new PhysicsConnector(standSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(stand);
		
		PhysicsConnector move = new PhysicsConnector(moveSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);	
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(move);
		
		PhysicsConnector attack = new PhysicsConnector(attackSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(attack);
		
		PhysicsConnector hit = new PhysicsConnector(hitSprite, body, true, false){
			@Override
			public void onUpdate(float pSecondsElapsed) {
				super.onUpdate(pSecondsElapsed);
			}
		};
		fsPhysicsWorld.registerPhysicsConnector(hit);
		
		//set user data

		UserData userData = new UserData(this);
		body.setUserData(userData);
		
		setPermission(State.STANDING, StateInput.STAND, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.ATTACK);
		setPermission(State.MOVING, StateInput.MOVELEFT, StateInput.MOVERIGHT, StateInput.STOP, StateInput.STAND, StateInput.ATTACK);
		setPermission(State.ATTACKING, StateInput.ATTACK, StateInput.STAND, StateInput.STOP, StateInput.MOVELEFT, StateInput.MOVERIGHT);
		
		
		createSignalList();
		currentSignal = signalList.elementAt(0);
		createFeasibleSignal();
		
		execute(StateInput.MOVELEFT);
	}
	
	/**
	 * One row of four DONOTHING signals; the init methods read it back as currentSignal.
	 */
	@Override
	public void createSignalList() {
		signalList.add(new Signal[]{Signal.DONOTHING, Signal.DONOTHING , Signal.DONOTHING , Signal.DONOTHING});
	}
	
	/**
	 * The only feasible signal for an enemy is STANDABLE.
	 */
	@Override
	public void createFeasibleSignal() {
		insertFeasibleSignal(Signal.STANDABLE);
		
	}

	/**
	 * Starts an attack unless one is already showing. Melee kinds deal damage if Phong overlaps
	 * the attack sprite when the animation ends. Cung and Bom launch their projectile at that
	 * moment instead. Every kind then sends STAND.
	 */
	@Override
	public void attack() {
		if (mainSprite != attackSprite){
			// STOP is sent before the sprite swap so the enemy does not slide while attacking.
			execute(StateInput.STOP);
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = attackSprite;
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			mainSprite.setVisible(true);
			
			
			// The arrow is placed at the enemy's front edge. The x offset is 0 when facing left
			// and the sprite's width when facing right, converted to metres.
			if (myName.equals(CungName)){
				tenDirection = direction;
				tenSprite.setFlippedHorizontal(tenDirection == LEFT_DIRECTION);
				
				
				 // Example: facing right with sprite x 320, width 64, y 200, height 96 and an
				 // arrow 16 px tall gives a body position of (384/32, (200 + 48 - 16)/32) = (12,
				 // 7.25) m.
				 tenBody.setTransform(
					      new Vector2(
					         (mainSprite.getX() + (tenDirection == LEFT_DIRECTION?0: mainSprite.getWidth() ))/32
					,(mainSprite.getY() + mainSprite.getHeight()/2 - tenSprite.getHeight())/32
					),0
							);
							
			} else if (myName.equals(BomName)){
				//Gan gia tri cho bien direction
				boomDirection = direction;
				
				//Set Flip cho boomSprite truoc khi animate
				boomSprite.setFlippedHorizontal(boomDirection == LEFT_DIRECTION);
				
				//Set transform theo sprite chinh
				boomBody.setTransform(
				      new Vector2(
				         (mainSprite.getX() + (boomDirection == LEFT_DIRECTION? 0: mainSprite.getWidth() ))/32
				,(mainSprite.getY() + mainSprite.getHeight()/2 - boomSprite.getHeight())/32
				),0.0f
				);
				
			}
			
			// Plays the kind's frame durations once; the listener below runs at the end of the
			// whole swing, not per frame.
			mainSprite.animate(AttackDuration, false, new IAnimationListener(){

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					
				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopCount,
						int pRemainingLoopCount) {
					
				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
						int pNewFrameIndex) {
					
				}

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					// Melee damage is checked once, at the final frame, so Phong escapes by
					// leaving the sprite's bounds before the swing ends.
					if (!(myName.equals(CungName) || myName.equals(BomName))){
						if (game.phong.getMainSprite().collidesWith(mainSprite))
							game.phong.receiveDamage(attackDamage);
						//sound
						if (myName.equalsIgnoreCase(CoBapName))
							Game.resource.myMusic.playSound(Game.resource.myMusic.hammer);
						else if (myName.equalsIgnoreCase(NinjaName))
							Game.resource.myMusic.playSound(Game.resource.myMusic.ninja);
					} else if (myName.equals(CungName)){
						// The arrow body is activated only now, after the swing, so it cannot be
						// seen or collide during the draw.
						tenBody.setActive(true);
						tenSprite.setVisible(true);
						// beginX is the attacker's left edge, not the arrow's start. When facing
						// right the arrow starts one sprite width ahead, so it travels slightly
						// less than the 1.5 x attackView limit.
						final float beginX = mainSprite.getX();
						// 6 m/s at 32 px per metre is 192 px/s, about 9.6 px between the 50 ms
						// frame checks below.
						tenBody.setLinearVelocity( (tenDirection == LEFT_DIRECTION?-6:6) , 0 );
						tenSprite.animate(50,true,new IAnimationListener(){

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pLoopCount, int pRemainingLoopCount) {
								
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {
								// Range and hit are checked only on frame changes, every 50 ms, so
								// a fast overlap between two checks can be missed. The arrow does
								// not hurt Phong while game.down is set.
								if (Math.abs(tenSprite.getX() - beginX) > attackView*1.5f){
									tenSprite.setVisible(false);
									tenSprite.stopAnimation();
									tenBody.setActive(false);
								} else if (game.phong.getMainSprite().collidesWith(tenSprite) && !game.down){
									game.phong.receiveDamage(attackDamage);
									tenSprite.setVisible(false);
									tenSprite.stopAnimation();
									tenBody.setActive(false);
								}
							}

							@Override
							public void onAnimationFinished(
									AnimatedSprite pAnimatedSprite) {
								
							}});
								
					}else if (myName.equals(BomName)){
						//Neu la BOMNAME
						boomBody.setActive(true);
						boomSprite.setVisible(true);
				
						// Thrown forward at 4 m/s and with y velocity -5, which is upward on
						// AndEngine's downward-growing y axis, so gravity makes it arc.
						boomBody.setLinearVelocity(
								(boomDirection == LEFT_DIRECTION?-4:4),
								-5
									);

						// Range is measured from the attacker's x at launch: Bom's 100 px
						// attackView gives 150 px.
						final float beginX = mainSprite.getX();
						boomSprite.animate(50,true,new IAnimationListener(){

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pLoopCount, int pRemainingLoopCount) {
								
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {
								// Out of range: the bomb is retired and the explosion plays
								// centred on the bomb's last position.
								if (Math.abs(boomSprite.getX() - beginX) > attackView*1.5f){
									//Neu di qua attackView thi destroy
									boomSprite.setVisible(false);
									boomSprite.stopAnimation();
									boomBody.setActive(false);
									//Lam mo lua va position lua
									effectBoomSprite.setVisible(false);
									effectBoomSprite.stopAnimation();
									// Centres the explosion on the bomb by offsetting each axis by
									// half the size difference between the two sprites.
									effectBoomSprite.setPosition(
											boomSprite.getX() + boomSprite.getWidth()/2 - effectBoomSprite.getWidth()/2,
											boomSprite.getY() + boomSprite.getHeight()/2 - effectBoomSprite.getHeight()/2
											);
									effectBoomSprite.setVisible(true);
									//Play sound
									Game.resource.myMusic.playSound(Game.resource.myMusic.boom);
									// Plays once at 100 ms per frame and hides itself at the end.
									// Hiding and stopping it first restarts it cleanly if a
									// previous explosion is still playing.
									effectBoomSprite.animate(100,false,new IAnimationListener(){

										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {
											
										}

										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pLoopCount,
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
											effectBoomSprite.setVisible(false);
											
										}});
								} else if (game.phong.getMainSprite().collidesWith(boomSprite)) {
									// Unlike the arrow, the bomb hits Phong regardless of
									// game.down; the explosion is centred on Phong instead of the
									// bomb.
									game.phong.receiveDamage(attackDamage);
									//Neu trung Phong thi destroy
									boomSprite.setVisible(false);
									boomSprite.stopAnimation();
									boomBody.setActive(false);
									//Lam mo lua va position lua
									effectBoomSprite.setVisible(false);
									effectBoomSprite.stopAnimation();
									effectBoomSprite.setPosition(
											game.phong.getX() + game.phong.getMainSprite().getWidth()/2 - effectBoomSprite.getWidth()/2,
											game.phong.getY() + game.phong.getMainSprite().getHeight()/2 - effectBoomSprite.getHeight()/2
											);
									effectBoomSprite.setVisible(true);
									//Play sound
									Game.resource.myMusic.playSound(Game.resource.myMusic.boom);
									effectBoomSprite.animate(100,false,new IAnimationListener(){

										@Override
										public void onAnimationStarted(
												AnimatedSprite pAnimatedSprite,
												int pInitialLoopCount) {
											
										}

										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite pAnimatedSprite,
												int pLoopCount,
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
											effectBoomSprite.setVisible(false);
											
										}});
								}
								

							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								
							}});
					} 
					// Runs for every kind once the swing ends, while a projectile may still be
					// flying on its own listener.
					execute(StateInput.STAND);
				}});
			
		}
		
	}

	/**
	 * Enemies do not jump; jumpAttack and jump do nothing.
	 */
	@Override
	public void jumpAttack() {
		
	}

	@Override
	public void jump() {
		
	}

	/**
	 * Walks left unless the attack animation is running. The first call swaps in the looping move
	 * animation, whose frame callback calls act() every 200 ms as the enemy's decision tick while
	 * walking.
	 */
	@Override
	public void moveLeft() {
		// Testing attackSprite rather than mainSprite keeps a swing from being cut short by a move
		// request from act().
		if (!attackSprite.isAnimationRunning()){
			if (mainSprite != moveSprite){
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(200,true, new IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {
						
					}
					
					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite, int pLoopCount,
							int pRemainingLoopCount) {
						
					}
					
					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {
						// Dead enemies and a paused game.enemyAct stop the tick, though the
						// animation keeps playing.
						if (isAlive && game.enemyAct)
							act();
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						
					}
				});
			}
			// The flip follows the direction field, not the method called; act() sets direction
			// when it turns during patrol or to face Phong.
			mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
			// velocity 2 m/s is 64 px/s. The y velocity is kept so that falling continues.
			body.setLinearVelocity(-velocity, body.getLinearVelocity().y);
		}
	}

	/**
	 * Mirror of moveLeft(), pushing the body right at +velocity.
	 */
	@Override
	public void moveRight() {
		if (!attackSprite.isAnimationRunning()){
			if (mainSprite != moveSprite){
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = moveSprite;
				mainSprite.setVisible(true);
				mainSprite.animate(200,true, new IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {
						
					}
					
					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite, int pLoopCount,
							int pRemainingLoopCount) {
						
					}
					
					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {
						if (isAlive && game.enemyAct)
							act();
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
	 * Switches to the looping stand animation, whose frame callback calls act() every 120 ms. The
	 * swap happens only when not already standing and no swing is running, or when standing with
	 * the animation stopped, which is the state respawn leaves.
	 */
	@Override
	public void stand() {
		// Without the second condition a respawned enemy would keep a stopped stand sprite and
		// never tick act() again.
		if ((mainSprite != standSprite && !attackSprite.isAnimationRunning())||
				(mainSprite == standSprite && !mainSprite.isAnimationRunning())){
			state = State.STANDING;
			mainSprite.setVisible(false);
			mainSprite.stopAnimation();
			mainSprite = standSprite;
			mainSprite.setVisible(true);
			mainSprite.animate(120, true,  new IAnimationListener() {
				
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
						int pInitialLoopCount) {
					
				}
				
				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pLoopCount,
						int pRemainingLoopCount) {
					
				}
				
				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
						int pNewFrameIndex) {
					if (isAlive && game.enemyAct)
						act();
				}
				
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					
				}
			});
		}
		// Flip and zero x velocity are applied even when the animation is kept, so STAND always
		// halts horizontal motion.
		mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
		body.setLinearVelocity(0 , body.getLinearVelocity().y);
	}
	

	/**
	 * Halts horizontal motion only, keeping y velocity, and leaves the current animation running.
	 */
	@Override
	public void stop() {
		body.setLinearVelocity(0 , body.getLinearVelocity().y);
		
	}



	/**
	 * Enemies have no skills; the call always reports true and does nothing.
	 */
	@Override
	public boolean skill(int pos) {
		return true;

	}

	/**
	 * Applies a randomised hit, shows the damage digits and, at zero health, plays a 3000
	 * ms-per-frame invisible death, then respawns in place. Kill rewards and the flying souls are
	 * triggered right away. The hit effect below plays even when the cooldown blocks the damage.
	 */
	@Override
	public void receiveDamage(int dmg) {
		// A visible attack effect means the last hit is still within its cooldown, so this hit
		// deals no damage.
		if (!effectAttackSprite.isVisible()){
			
			// A hit does not interrupt a swing: while attacking, health drops but the attack
			// sprite keeps playing.
			if (mainSprite != attackSprite){
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = hitSprite;
				mainSprite.setVisible(true);
				mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
				mainSprite.animate(120, false, hitListener);
				
				
			}
			// Starting this effect also starts the cooldown, which ends when effectAttackListener
			// hides it.
			effectAttackSprite.setVisible(true);
			effectAttackSprite.animate(50, false, effectAttackListener);

			// The result falls between dmg - dmg/2 + 1 and dmg: 100 becomes 51..100. dmg must be
			// at least 2, because dmg/2 of 0 makes Random.nextInt throw IllegalArgumentException.
			dmg = dmg - random.nextInt(dmg/2);
			health -= dmg;
			byte i;
			// Each digit is reset, laid to the right of the previous one, given its tile from
			// checkForTiled(i, dmg), then floated upward.
			for (i = 0; i < TOTALNUMBER; i++){
				hitNumber[i].setVisible(false);
				hitNumber[i].clearEntityModifiers();
				// Clearing modifiers before repositioning makes a new hit restart the rise instead
				// of stacking with the old one.
				hitNumber[i].setPosition(
						(i==0?
								mainSprite.getX() :
								(hitNumber[i-1].getX() + hitNumber[i-1].getWidth()) ), mainSprite.getY() );
				
				hitNumber[i].setCurrentTileIndex(checkForTiled(i, dmg));
				hitNumber[i].setVisible(true);
				
				final byte hitIndex = i;
				// Each digit rises three times its own height over 0.5 s and hides itself at the
				// end; hitIndex is final so the listener can reach its slot.
				SequenceEntityModifier sem = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						hitNumber[hitIndex].setVisible(false);
							
					}},
						
					new MoveYModifier(0.5f, hitNumber[i].getY(), hitNumber[i].getY() - hitNumber[i].getHeight()*3));
			
				hitNumber[i].registerEntityModifier(sem);
			}
			
			//An cac chu so 0 o dau
			for (i = 0; i < TOTALNUMBER; i++){
				// Leading digits whose tile index is 1 are hidden until the first other tile, so
				// the number stays left-aligned in the first slots.
				if (hitNumber[i].getCurrentTileIndex() != 1)
					break;
				hitNumber[i].setVisible(false);
			}
			// Death: projectiles are retired, the hit sprite is shown fully transparent, and every
			// flag is cleared so that no callback acts and no input is executed or received.
			if (health <= 0){
				// tenSprite is non-null only for Cung and boomSprite only for Bom, so each kind
				// retires just its own projectile.
				if (tenSprite != null){
					tenSprite.stopAnimation();
					tenSprite.setVisible(false);
					tenBody.setActive(false);
				}
				if (boomSprite != null){
					boomSprite.stopAnimation();
					boomSprite.setVisible(false);
					boomBody.setActive(false);
				}
				mainSprite.setVisible(false);
				mainSprite.stopAnimation();
				mainSprite = hitSprite;
				mainSprite.setVisible(true);
								
				mainSprite.setFlippedHorizontal(direction == LEFT_DIRECTION);
				isAlive = false;action = false;
				canExecute = false;
				canReceive = false;
				
				// Alpha 0 hides the corpse while its animation still runs; the animation's length
				// alone sets the respawn delay.
				mainSprite.setAlpha(0);
				// At 3000 ms per frame played once, a hit sprite with n frames gives 3n seconds
				// before respawn.
				mainSprite.animate(3000,false, new IAnimationListener(){

					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
						
					}

					@Override
					public void onAnimationLoopFinished(	
							AnimatedSprite pAnimatedSprite, int pLoopCount,
							int pRemainingLoopCount) {
						
					}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
							int pNewFrameIndex) {
						
					}

					@Override
					public void onAnimationFinished(
							AnimatedSprite pAnimatedSprite) {
						// Respawn in place with full health. The hit sprite is hidden and made
						// opaque again for the next hit; mainSprite becomes standSprite with its
						// animation stopped, which is the case stand() restarts.
						mainSprite.setVisible(false);
						mainSprite.setAlpha(1.0f);
						mainSprite = standSprite;
						mainSprite.stopAnimation();
						isAlive = true;action = true;
						canExecute = true;
						canReceive = true;
						health = fullHealth;
						// Respawn reactivates Cung's arrow body here.
						if (tenSprite != null)
							tenBody.setActive(true);
						state = State.STANDING;
						stand();
						
					}});
			
				// The kill reward is 50 experience and one soul, granted at death, not at respawn.
				game.phong.increaseExperiment(50);
				game.increaseSoul();

				for (i =0; i < soul.length; i++){
					soul[i].setVisible(true);
					// Converts the enemy's scene centre to HUD coordinates: with centre x 900,
					// camera centre 700 and a width of 800, the soul starts at 900 - 700 + 400 =
					// 600.
					soul[i].setPosition(mainSprite.getX() + mainSprite.getWidth()/2 - KiemKhachActivity.camera.getCenterX() + KiemKhachActivity.CAMERA_WIDTH/2.0f,
							mainSprite.getY() + mainSprite.getHeight()/2 - KiemKhachActivity.camera.getCenterY() + KiemKhachActivity.CAMERA_HEIGHT/2.0f);
					// Velocities in pixels per 50 ms frame. x ends up between 5 and 16, always
					// rightward. y starts at 0..-9 and is pushed further up, ending between -4 and
					// -14, always upward.
					int vx = random.nextInt(10);
					int vy = random.nextInt(10)*-1;
					
					
					// Single-element final arrays let the anonymous listener zero the velocities,
					// which a captured local int could not allow.
					final int vxi[] = {vx + 5 + random.nextInt(3)};
					// For vy in 0..-3 the result is vy - 4 - (0..4), giving -4..-11; for vy in
					// -4..-9 it is vy - 1 - (0..4), giving -5..-14.
					final int vyi[] = {vy > -4? vy - 4 - random.nextInt(5) : vy - 1 - random.nextInt(5)};
					final int slot = i;
					soul[i].animate(50,true ,new IAnimationListener(){

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
							
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite, int pLoopCount,
								int pRemainingLoopCount) {
							
						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {
							// Each axis stops for good once it passes the soul bar's anchor point
							// (27 and 13 px scaled by the screen ratios); once zeroed it is never
							// reset.
							if (soul[slot].getX()>= game.soulBar.getX() + 27*KiemKhachActivity.RATIOX)
								vxi[0] = 0;
							if (soul[slot].getY() <= game.soulBar.getY() + 13*KiemKhachActivity.RATIOY)
								vyi[0] = 0;
							
								
							soul[slot].setPosition(soul[slot].getX() + vxi[0], soul[slot].getY() + vyi[0]);
							// When both axes have stopped, the soul is replaced by its burst
							// sprite centred on it, which plays once and hides itself.
							if (vyi[0] == 0 && vxi[0] == 0){
								soul[slot].setVisible(false);
								soul[slot].stopAnimation();
								
								soul2[slot].setPosition(soul[slot].getX() + soul[slot].getWidth()/2 - soul2[slot].getWidth()/2,
										soul[slot].getY() + soul[slot].getHeight()/2 - soul2[slot].getHeight()/2);
								soul2[slot].setVisible(true);
								soul2[slot].animate(100, false, new IAnimationListener(){

									@Override
									public void onAnimationStarted(
											AnimatedSprite pAnimatedSprite,
											int pInitialLoopCount) {
										
									}

									@Override
									public void onAnimationLoopFinished(
											AnimatedSprite pAnimatedSprite,
											int pLoopCount,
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
										soul2[slot].setVisible(false);
										
									}
									
								});
							}
						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							
						}});
				}
			}
		}
	
		// Separate from the cooldown above: the hit effect restarts whenever it is not already
		// showing, even for a hit that dealt no damage.
		if (!effectHitSprite.isVisible()){
			effectHitSprite.setVisible(true);
			effectHitSprite.animate(50, false, effectHitListener);
		}
		
	}

	/**
	 * Returns whichever of the action sprites is currently visible; Phong's attacks and the
	 * projectile checks compare bounds against it.
	 */
	@Override
	public AnimatedSprite getMainSprite() {
		return mainSprite;
	}
	
	/**
	 * Decision tick, called from animation frame callbacks. Within view and while Phong is not
	 * hidden, the enemy chases, stands, or faces Phong and attacks. Out of view it patrols within
	 * area of currentX. Each tick, mana grows by 20 while below the threshold.
	 */
	@Override
	public void act(){
		
		//If monster near phong
		//tiep can Phong && phong chua hide
		if (myName.equals(CoBapName) || myName.equals(GiapSatName) ||
				myName.equals(CungName) || myName.equals(LinhName) ||
					myName.equals(NinjaName)|| myName.equals(KhienName) || myName.equals(BomName)){
			// Distances use sprite x positions (left edges), so view and attackView are measured
			// edge to edge, not centre to centre.
			if (Math.abs(mainSprite.getX() - game.phong.getX()) <= view && !game.phong.isHided){
				if (Math.abs(mainSprite.getX() - game.phong.getX()) <= attackView){
					// More than 50 px of vertical gap, such as Phong on another ledge, makes the
					// enemy stand instead of attacking.
					if (Math.abs(mainSprite.getY() - game.phong.getY()) <= 50){
						// Ready to attack when the kind is melee, or Cung's arrow is hidden, or
						// Bom's bomb is hidden and its body inactive, so a ranged enemy has at
						// most one projectile out.
						if ((tenSprite != null && !tenSprite.isVisible()) || !(myName.equals(CungName) || myName.equals(BomName)) || (boomSprite != null && !boomSprite.isVisible() && !boomBody.isActive()) ){
							// Faces Phong, turning left when the x positions are equal; direction
							// and flip change only when the current flip disagrees.
							if (mainSprite.getX() >= game.phong.getX()){
								if (!mainSprite.isFlippedHorizontal()){
									direction = LEFT_DIRECTION;
									mainSprite.setFlippedHorizontal(true);
								}
							} else if (mainSprite.getX() < game.phong.getX()){
								if (mainSprite.isFlippedHorizontal()){
									direction = RIGHT_DIRECTION;
									mainSprite.setFlippedHorizontal(false);
								}
							}
							// Attacking resets mana to 0, so the next attack waits for the kind's
							// full threshold of ticks.
							if (attackMana >= attackManaPoint){
								execute(StateInput.ATTACK);
								attackMana = 0;
							}
						}
						
					} else {
						// Also reached when the projectile is still out or mana is short, and the
						// enemy then holds position.
						execute(StateInput.STAND);
					}
					
				} else {
					// Between attackView and view it walks toward Phong; execute() does not set
					// direction here, so the flip keeps its last facing.
					if (mainSprite.getX() > game.phong.getX())
						execute(StateInput.MOVELEFT);
					else
						execute(StateInput.MOVERIGHT);
				}
			} else {
				//Moi dat area se doi huong
				if (direction == RIGHT_DIRECTION && (mainSprite.getX() - currentX) > area ){
					// Patrol turn. Example: with currentX 500 walking right, the turn fires once x
					// exceeds 600, and that x becomes the new anchor.
					currentX = mainSprite.getX();
					direction = LEFT_DIRECTION;
					execute(StateInput.MOVELEFT);
				}else
					if (direction == LEFT_DIRECTION && (currentX - mainSprite.getX()) > area ){
						currentX = mainSprite.getX();
						direction = RIGHT_DIRECTION;
						execute(StateInput.MOVERIGHT);
					}else
						execute(StateInput.STAND);
			}
			// Growth stops at the first value at or above the threshold: for 50 it goes 0, 20, 40,
			// 60.
			if (attackMana < attackManaPoint)
				attackMana+=20;
		}
	}
	
	/**
	 * Position of the visible sprite's top-left corner; every action sprite shares it, so the
	 * value does not jump when actions switch.
	 */
	@Override
	public float getX(){
		return mainSprite.getX();
	}
	
	@Override
	public float getY(){
		return mainSprite.getY();
	}

	/**
	 * Enemies do not drop through platforms; the call does nothing.
	 */
	@Override
	public void downJump() {
	}

	/**
	 * Enemies do not kneel; the call does nothing.
	 */
	@Override
	public void kneel() {
		// Enemy k Kneel!!!
	}

	/**
	 * Does nothing here; receiveDamage() handles death and respawn itself.
	 */
	@Override
	public void dead() {
		
	}

	
}
