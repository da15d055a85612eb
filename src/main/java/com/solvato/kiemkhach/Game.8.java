package com.solvato.kiemkhach;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class Game implements IScenePattern
{
public KiemKhachActivity kha;

/**
 * These are distinct single bits so they can be combined in category and mask filters. They are
 * read when fixtures are built, so a change only affects bodies created afterwards.
 */
public static short PhongBit = 2, nenBit = 4, enemyBit = 8;

private PhysicsWorld world;

public Phong phong;
public HUD hud;
private AnimatedSprite coinCollection[];
private int totalCoin = 0;
private TiledSprite control;
public MyDialog infoDialog;
public Conversation conversation;
private boolean hasCollectedCoin = false;

public static Resource resource = new Resource(
		(byte) 1, 
		(byte) 6, 
		(byte) 5, 
		(byte) 0, 
		(byte) 2,
		(byte) 3, 
		(byte) 7);

class Item
{
protected AnimatedSprite bgFigure;
public Item(float x, float y, ITextureRegion whiteEffRegion, Scene pScene)
{
	// The item glow is centred over the item's region. A 40-wide item with a 60-wide glow puts the
	// glow at x - 10.
	bgFigure = new AnimatedSprite(
			x + (whiteEffRegion.getWidth() - resource.item.region[0].getWidth())/2, 
			y + (whiteEffRegion.getHeight() - resource.item.region[0].getHeight())/2, 
			(ITiledTextureRegion) resource.item.region[0], 
			kha.getVertexBufferObjectManager());
	pScene.attachChild(bgFigure);
	bgFigure.animate(100);
}
public void finish()
{
	bgFigure.setVisible(false);
	bgFigure.setIgnoreUpdate(true);
}
}

final class Pearl extends Item
{
private AnimatedSprite figure;
public static final byte REDPEARL = 0, GREENPEARL = 1, VIOLETPEARL = 2, YELLOWPEARL = 3, BLUEPEARL = 4;
private byte type;
public Pearl(float x, float y, final ITiledTextureRegion m_itemPearl, Scene scene, final byte type)
{
	super(x, y, m_itemPearl, scene);
	this.type = type;
	figure = new AnimatedSprite(x, y, m_itemPearl,
			kha.getVertexBufferObjectManager())
	{
		@Override
		protected void onManagedUpdate(float pSecondsElapsed) 
		{
			super.onManagedUpdate(pSecondsElapsed);
			if (this.collidesWith(phong.getMainSprite()))
			{
				// When inactive, the item stays in place and collidable, so it can still be picked
				// up later.
				if (kha.isActive())
				{
					// finish() hides the glow and adds to the saved counter before the item itself
					// is hidden.
					Pearl.this.finish();
					Game.resource.myMusic.playSound(resource.myMusic.coin);
					this.setVisible(false);
					this.setIgnoreUpdate(true);
				}
				else 
					infoDialog.show("Kích hoạt game để sử \ndụng vật phẩm", 2.0f);
			}
		}
	};
	scene.attachChild(figure);
}
@Override
public void finish()
{
	super.finish();
	// Each pearl type adds 1 to its own saved slot; slots 7..11 are not in type order. An unknown
	// type only hides the glow.
	switch (type)
	{
	case REDPEARL: 
		SavedGame.getInstance(kha).saveInt((byte) 7, SavedGame.getInstance(kha).getInt((byte) 7) + 1); 
		infoDialog.show("Mysterious red pearl achieved", 2.0f);
		break;
	case GREENPEARL: 
		SavedGame.getInstance(kha).saveInt((byte) 8, SavedGame.getInstance(kha).getInt((byte) 8) + 1); 
		infoDialog.show("Mysterious green pearl achieved", 2.0f);
		break;
	case VIOLETPEARL: 
		SavedGame.getInstance(kha).saveInt((byte) 11, SavedGame.getInstance(kha).getInt((byte) 11) + 1); 
		infoDialog.show("Mysterious violet pearl achieved", 2.0f);
		break;
	case YELLOWPEARL: 
		SavedGame.getInstance(kha).saveInt((byte) 9, SavedGame.getInstance(kha).getInt((byte) 9) + 1); 
		infoDialog.show("Mysterious yellow pearl achieved", 2.0f);
		break;
	case BLUEPEARL: 
		SavedGame.getInstance(kha).saveInt((byte) 10, SavedGame.getInstance(kha).getInt((byte) 10) + 1); 
		infoDialog.show("Mysterious blue pearl achieved", 2.0f);
		break;
	}
}
}

final class Coin 		
{
private AnimatedSprite figure;
private AnimatedSprite bgFigure;
public Coin(float x, float y, Scene scene)
{
	figure = new AnimatedSprite(
			x, y, 
			(ITiledTextureRegion) resource.item.region[6], 	
			kha.getVertexBufferObjectManager());
	bgFigure = new AnimatedSprite(
					figure.getX() + figure.getWidth()/2 - resource.item.region[7].getWidth()/2, 
					figure.getY() + figure.getHeight()/2 - resource.item.region[7].getHeight()/2, 
					(ITiledTextureRegion) resource.item.region[7], 
					kha.getVertexBufferObjectManager());
	bgFigure.setVisible(false);
	scene.attachChild(figure);
	scene.attachChild(bgFigure);
}
public void act()
{
	figure.animate(100, true, new AnimatedSprite.IAnimationListener() 
	{
		@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
		@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
		@Override public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
		
		@Override 
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
		{
			// Pickup is tested only when the animation frame changes (every 100 ms), not on every
			// update.
			if (figure.collidesWith(phong.getMainSprite()))
			{
				// The hint appears only for the first coin collected during this Game.
				if (!hasCollectedCoin) 
				{
					hasCollectedCoin = true;
					infoDialog.show("Collect enough 50 gold \nto exchange soul", 1.5f);
				}
				resource.myMusic.playSound(resource.myMusic.coin);
				figure.setVisible(false);
				// Stopping the animation also stops this listener, so the coin is counted at most
				// once.
				figure.stopAnimation();
				figure.setIgnoreUpdate(true);
				totalCoin++;
				// The count is clamped at 99, so further pickups still play the sound but no
				// longer raise the total.
				totalCoin = totalCoin <= 99 ? totalCoin : 99;
				for (int i = 0; i < coinCollection.length; i++)
					coinCollection[i].setCurrentTileIndex(i == 0 ? 0 : checkForTiled(i, 3, totalCoin));
				bgFigure.setVisible(true);
				bgFigure.animate(150, false, new AnimatedSprite.IAnimationListener() 
				{
					@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
					@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
					@Override public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
					
					@Override 
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) 
					{
						bgFigure.setVisible(false);
						bgFigure.setIgnoreUpdate(true);
					}
				});
			}
		}
	});
}

}

final class Portion extends Item
{
private Sprite figure;
public static final byte MAU = 0, MAUTO = 1, MANA = 2, MANATO = 3;
private byte type;
public Portion(float x, float y, final ITextureRegion region, Scene scene, final byte type)
{
	super(x, y, region, scene);
	this.type = type;
	figure = new Sprite(x, y, region, 
			kha.getVertexBufferObjectManager())
	{
		@Override
		protected void onManagedUpdate(float pSecondsElapsed) 
		{
			super.onManagedUpdate(pSecondsElapsed);
			if (this.collidesWith(phong.getMainSprite()))
			{
				if (kha.isActive())
				{
					Portion.this.finish();
					Game.resource.myMusic.playSound(resource.myMusic.coin);
					this.setVisible(false);
					this.setIgnoreUpdate(true);
				}
				else 
					infoDialog.show("Kích hoạt game để sử \ndụng vật phẩm", 2.0f);
			}
		}
	};
	scene.attachChild(figure);
}
@Override
public void finish()
{
	super.finish();
	// Each potion type adds 1 to saved slots 2..5. An unknown type only hides the glow.
	switch (type)
	{
	case MAU: 
		SavedGame.getInstance(kha).saveInt((byte) 2, SavedGame.getInstance(kha).getInt((byte) 2) + 1); 
		infoDialog.show("Small blood bottle achieved", 2.0f);
		break;
	case MAUTO: 
		SavedGame.getInstance(kha).saveInt((byte) 3, SavedGame.getInstance(kha).getInt((byte) 3) + 1); 
		infoDialog.show("Big blood bottle achieved", 2.0f);
		break;
	case MANA: 
		SavedGame.getInstance(kha).saveInt((byte) 4, SavedGame.getInstance(kha).getInt((byte) 4) + 1); 
		infoDialog.show("Small energy bottle \nachieved", 2.0f);
		break;
	case MANATO: 
		SavedGame.getInstance(kha).saveInt((byte) 5, SavedGame.getInstance(kha).getInt((byte) 5) + 1); 
		infoDialog.show("Big energy bottle \nachieved", 2.0f);
		break;
	}
}
}

class Lamp 
{
Sprite figure;
UpFire fire;

public Lamp(float x, float y, Scene scene)
{
	figure = new Sprite(x, y, resource.map[3].region[10], 
			kha.getVertexBufferObjectManager());
	fire = new UpFire(x,y);
	fire.setPos(figure.getX() + (figure.getWidth() - fire.figure.getWidth())/2, 
			figure.getY() - fire.figure.getHeight());	
	scene.attachChild(figure);
	fire.attachToScene(scene);
}
}

class HorizontalMovingBar 
{
float vX = 2;
AnimatedSprite figure;
Body body;
final float minX, maxX;
public HorizontalMovingBar(float x, float y, float width, float height, Scene scene)
{
	figure = new AnimatedSprite(x, y, 
			(ITiledTextureRegion) resource.item.region[2], kha.getVertexBufferObjectManager());		
	FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
	wallFixtureDef.filter.categoryBits = nenBit;
	// A kinematic body follows its set velocity and is not pushed by other bodies.
	body = PhysicsFactory.createBoxBody(world, figure, BodyDef.BodyType.KinematicBody, wallFixtureDef);
	// Tagged as ground with STANDABLE so characters can stand on the bar.
	body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
	world.registerPhysicsConnector(new PhysicsConnector(figure, body, true, false));
	scene.attachChild(figure);
	minX = x;
	// The bar's right edge stays inside the track. For example, x 200, width 300 and a bar 100
	// wide give maxX = 400.
	maxX = x + width - figure.getWidth(); 
}
public void stop()
{
	figure.stopAnimation();
	// Once the animation is stopped, the listener no longer resets the velocity, so the bar stays
	// still.
	body.setLinearVelocity(0.0f, 0.0f);
}
public void run()
{
	figure.animate(100, true, new AnimatedSprite.IAnimationListener() 
	{
		@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
		@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
		{
			// reverse direction at either end of the track
			if (figure.getX() <= minX) vX = 2;
			else if (figure.getX() >= maxX) vX = -2;
			// Reversal is checked only every 100 ms frame, so the bar can slightly overshoot minX
			// or maxX before turning.
			body.setLinearVelocity(vX,0.0f);
		}
		@Override public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
	});
}
}

final class Guide 
{
Sprite figure;
float vX, vY;
public Guide(float x, float y, Scene scene, String type)
{
figure = new Sprite(x, y, resource.item.region[15], kha.getVertexBufferObjectManager())
{
	int count = 0;
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) 
	{
		super.onManagedUpdate(pSecondsElapsed);
		// nudge back and forth every third update
		if (++count == 3)
		{
			count = 0;
			figure.setPosition(
					figure.getX() + vX,
					figure.getY() + vY);
			// Flipping the sign makes the arrow alternate between two spots 5 px apart. An
			// unrecognised type leaves both speeds at 0, so the arrow does not move.
			vX = -vX;
			vY = -vY;
		}
	}
};
if (type.equalsIgnoreCase("left")) 
	{figure.setFlippedHorizontal(true); vX = 5; vY = 0;}
else if (type.equalsIgnoreCase("right")) {vX = 5; vY = 0;}
else if (type.equalsIgnoreCase("up"))
{figure.setRotationCenter(0,0); figure.setRotation(-90); vY = 5; vX= 0;}
else if (type.equalsIgnoreCase("down"))
{figure.setRotationCenter(0,0); figure.setRotation(90); vY = 5; vX=0;}
scene.attachChild(figure);
}
}

final class ThayThuoc
{
AnimatedSprite figure;
public ThayThuoc(float x, float y, Scene scene)
{
	figure = new AnimatedSprite(x, y, (ITiledTextureRegion) resource.characterResource.region[77], kha.getVertexBufferObjectManager())
	{
		boolean flag = false;		
		@Override
		protected void onManagedUpdate(float pSecondsElapsed) 
		{
			super.onManagedUpdate(pSecondsElapsed);
			// The conversation starts once, on the first update after the healer is attached, and
			// Phong's sprite is mirrored at that point.
			if (!flag)
			{
				flag = true;
				conversation.run((byte) 3, (byte) 1);
				phong.getMainSprite().setFlippedHorizontal(true);
			}
		}
	};
	scene.attachChild(figure);
	figure.animate(100);
}
}

final class Snow 
{
public AnimatedSprite figure[];
public float velocityX[], velocityY[];
public Snow()
{
figure = new AnimatedSprite[50];
velocityX = new float[50];
velocityY = new float[50];
for (int i = figure.length - 1; i >=  0 ; i--)
	{
		// Flakes start in a diagonal spread above the screen. For example, i = 10 starts at x = 80
		// - CAMERA_WIDTH/2 and y = 30 - 1.5*CAMERA_HEIGHT.
		figure[i] = new AnimatedSprite(
				i*8 - KiemKhachActivity.CAMERA_WIDTH/2.0f, 
				i*3 - KiemKhachActivity.CAMERA_HEIGHT*1.5f,
				(ITiledTextureRegion) resource.control.region[24], 
				kha.getVertexBufferObjectManager());
		// Flakes belong to the HUD, so they stay fixed to the screen and do not scroll with the
		// scene.
		hud.attachChild(figure[i]);
		{
			int vx = com.solvato.kiemkhach.character.Character.random.nextInt(6);
			int vy = com.solvato.kiemkhach.character.Character.random.nextInt(4);
			// vx is 0..5. A roll of 5 gives -5..-3 (leftward drift), anything else gives 0..6. So
			// velocityX ranges from -5 to 6.
			velocityX[i] =  vx > 4 ? vx - 10 + com.solvato.kiemkhach.character.Character.random.nextInt(3) : vx + com.solvato.kiemkhach.character.Character.random.nextInt(3);
			// vy is 0..3. A roll of 3 gives 0..2, anything else gives 1..5. So flakes never move
			// upward.
			velocityY[i] = vy >= 3 ? vy - 3 + com.solvato.kiemkhach.character.Character.random.nextInt(3) : vy + 1 + com.solvato.kiemkhach.character.Character.random.nextInt(3);
		}
	}
}
public void start()
{
	for (int i = figure.length - 1; i >= 0; i--)
	{
		final int t = i;
		// This undoes stop(), so start() can be called again after stop().
		figure[i].setIgnoreUpdate(false);
		figure[i].setVisible(true);
		figure[i].animate(50, true, new AnimatedSprite.IAnimationListener() 
		{
			@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
			@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
			@Override 
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
			{
				// flakes leaving the screen restart at the top
				if (figure[t].getX() > KiemKhachActivity.CAMERA_WIDTH || figure[t].getY() > KiemKhachActivity.CAMERA_HEIGHT)
				{
					// A recycled flake returns to its own starting column but at y = 0, not back
					// above the screen.
					figure[t].setPosition(t*8 - KiemKhachActivity.CAMERA_WIDTH/2.0f, 0);
				}
				else
				figure[t].setPosition(
						figure[t].getX() + velocityX[t], 
						figure[t].getY() + velocityY[t]);
			}
			@Override public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
		});
	}
}
public void stop()
{
	for (int i = figure.length - 1; i >= 0; i--)
	{
		figure[i].setVisible(false);
		figure[i].stopAnimation();
		figure[i].setIgnoreUpdate(true);
	}
}
}

final class TuyetNhi
{
AnimatedSprite moveSprite, standSprite;
AnimatedSprite mainSprite;
Body body;
private float velocity = 2.0f;
public TuyetNhi(float x, float y, Scene scene)
{
	moveSprite = new AnimatedSprite(x, y, (ITiledTextureRegion) resource.characterResource.region[96], kha.getVertexBufferObjectManager());
	standSprite = new AnimatedSprite(x, y, (ITiledTextureRegion) resource.characterResource.region[97], kha.getVertexBufferObjectManager());
	FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0,0);
	fd.filter.categoryBits = enemyBit;
	// toggle collisions with Phong, enemies and ground off the default mask
	fd.filter.maskBits ^= PhongBit;
	// The mask is changed with XOR, so each bit is cleared only because Box2D's default mask has
	// every bit set. Running these lines twice would turn the collisions back on.
	fd.filter.maskBits ^= enemyBit;
	fd.filter.maskBits ^= nenBit;
	// The body is sized from the standing sprite, and both sprites follow it. Only mainSprite is
	// ever shown.
	body = PhysicsFactory.createBoxBody(world, standSprite, BodyDef.BodyType.DynamicBody, fd);
	body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
	world.registerPhysicsConnector(new PhysicsConnector(standSprite, body, true, false));
	world.registerPhysicsConnector(new PhysicsConnector(moveSprite, body, true, false));
	mainSprite = standSprite;
	moveSprite.setVisible(false);
	// Both sprites start hidden, so the character stays invisible until setVisible(true) is
	// called.
	standSprite.setVisible(false);	
	scene.attachChild(moveSprite);
	scene.attachChild(standSprite);
	
}
public void setVisible(boolean bool)
{
mainSprite.setVisible(bool);
}
public void stop()
{
// The standing sprite copies the facing of the sprite it replaces.
standSprite.setFlippedHorizontal(mainSprite.isFlippedHorizontal());
mainSprite.setVisible(false);
mainSprite.stopAnimation();
mainSprite = standSprite;
mainSprite.setVisible(true);
mainSprite.animate(150);
// Only horizontal movement stops. Vertical speed is kept so a fall continues.
body.setLinearVelocity(0, body.getLinearVelocity().y);
}
public void moveLeft()
{
mainSprite.setVisible(false);
mainSprite.stopAnimation();
mainSprite = moveSprite;
mainSprite.setVisible(true);
mainSprite.animate(150);
mainSprite.setFlippedHorizontal(true);
body.setLinearVelocity(-velocity, body.getLinearVelocity().y);	
}
public void moveRight()
{
mainSprite.setVisible(false);
mainSprite.stopAnimation();
mainSprite = moveSprite;
mainSprite.setVisible(true);
mainSprite.animate(150);
mainSprite.setFlippedHorizontal(false);
body.setLinearVelocity(velocity, body.getLinearVelocity().y);
}
}
}
