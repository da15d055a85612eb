package com.solvato.kiemkhach;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;
import com.solvato.kiemkhach.command.StateInput;

import java.util.ArrayList;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

import android.opengl.GLES20;

/**
 * Game scene. createControl builds its whole HUD from the "game" and "option" object groups of
 * controlMap. Every position and size is in control-map units multiplied by RATIOX/RATIOY.
 */
public class Game implements IScenePattern{
	public KiemKhachActivity kha;
	
	public static Resource resource = new Resource((byte)1,(byte)6,(byte)5, (byte)0,(byte)2,(byte)3, (byte)7);
	public HUD hud;
	
	//menu
	private TMXTiledMap controlMap;
	//in a scene can only have one HUD, so all on screen control and touch listener will be put in one function!!
	private void createControl(Scene scene){
		//calculate ratio cho moi su dung hud
		KiemKhachActivity.RATIOX = KiemKhachActivity.CAMERA_WIDTH/controlMap.getTMXLayers().get(0).getWidth();
		// The ratios map control-map units to camera units. For example, an 800-wide camera over a
		// 400-wide first layer gives RATIOX = 2, so an object at x = 30 lands at x = 60.
		// Everything below depends on these being set first.
		KiemKhachActivity.RATIOY = KiemKhachActivity.CAMERA_HEIGHT/controlMap.getTMXLayers().get(0).getHeight();
		snow = new Snow();
		ArrayList<TMXObject> objects;
		TMXObjectGroup tog;
		for(int i = 0; i < controlMap.getTMXObjectGroups().size(); i++){
			tog = controlMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("game")){
				objects = tog.getTMXObjects();
				for(int j = 0; j < objects.size(); j++){
					TMXObject obj = objects.get(j);
					if(obj.getTMXObjectProperties().containsTMXProperty("move", "1")){
						control = new TiledSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[13], 
								kha.getVertexBufferObjectManager());
						control.setWidth(control.getWidth()*KiemKhachActivity.RATIOX);
						control.setHeight(control.getHeight()*KiemKhachActivity.RATIOY);
						hud.attachChild(control);
						// The digital control sits at the same spot as the visible `control`
						// sprite. Its own base and knob are hidden further down, so the sprite is
						// what the player sees and the control supplies the input.
						mDigitalOnScreenControl = new DigitalOnScreenControl(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY,
								KiemKhachActivity.camera, 
								resource.control.region[13],
								resource.control.region[13],
								0.1f,
								kha.getVertexBufferObjectManager(), new BaseOnScreenControl.IOnScreenControlListener() {
									
									@Override
									public void onControlChange(BaseOnScreenControl pBaseOnScreenControl,
											float pValueX, float pValueY) {
										// Y is tested before X, so a diagonal with pValueY at ±1
										// counts as kneel or jump and the horizontal part is
										// ignored. `control` shows tile 1 while pressed and tile 0
										// when released.
										if(pValueY == 1)
										{
											control.setCurrentTileIndex(1);
											// Kneeling is the only branch that sets `down`. While
											// it is true, the attack button sends DOWNJUMP instead
											// of the attack inputs.
											phong.execute(StateInput.KNEEL);
											down = true;
										}
										else
										if(pValueY == -1)
										{
											control.setCurrentTileIndex(1);
											// Each direction sends its action and then the
											// matching REVERSE input, in this order, on every
											// change of the control.
											phong.execute(StateInput.JUMP);
											phong.execute(StateInput.REVERSEJUMP);
											down = false;
										}
										else
										if(pValueX == -1)
										{
											control.setCurrentTileIndex(1);
											phong.execute(StateInput.MOVELEFT);
											phong.execute(StateInput.REVERSEMOVELEFT);
											down = false;
										}
										else
										if(pValueX == 1)
										{
											control.setCurrentTileIndex(1);
											phong.execute(StateInput.MOVERIGHT);
											phong.execute(StateInput.REVERSEMOVERIGHT);
											down = false;
										}
										else//mean no touch is happened
										{
											control.setCurrentTileIndex(0);
											// On release, the state is forced to STANDING only
											// from JUMPING or KNEELING. The vertical velocity must
											// be exactly 0 and the sprite must not be on tile 0.
											// STAND and STOP are sent in every case.
											if((phong.getState() == State.JUMPING ||
													phong.getState() == State.KNEELING) 
													&& phong.getBody().getLinearVelocity().y == 0
													&& phong.getMainSprite().getCurrentTileIndex() != 0)
											{
												phong.setState(State.STANDING);
											}
											phong.execute(StateInput.STAND);
											phong.execute(StateInput.STOP);
											down = false;
										}
									}
								});
						// The base is doubled in size around its bottom-left corner. It is then
						// moved left by a third of its width and down by two fifths of its height.
						// Finally base and knob get alpha 0, so only their touch region remains in
						// use.
						mDigitalOnScreenControl.getControlBase().setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
						mDigitalOnScreenControl.getControlBase().setScaleCenter(0, mDigitalOnScreenControl.getControlBase().getHeight());
						mDigitalOnScreenControl.getControlBase().setScaleX(2);
						mDigitalOnScreenControl.getControlBase().setScaleY(2);
						mDigitalOnScreenControl.getControlBase().setPosition((mDigitalOnScreenControl.getControlBase().getX()- mDigitalOnScreenControl.getControlBase().getWidth()/3),
								(mDigitalOnScreenControl.getControlBase().getY()+mDigitalOnScreenControl.getControlBase().getHeight()*2/5));
						mDigitalOnScreenControl.getControlBase().setAlpha(0);
						mDigitalOnScreenControl.getControlKnob().setAlpha(0);
						// Re-centres the knob on the moved and scaled base.
						mDigitalOnScreenControl.refreshControlKnobPosition();
						// A HUD holds a single child scene, so only one on-screen control can
						// exist.
						hud.setChildScene(mDigitalOnScreenControl);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("attack", "1")){
						attack = new ButtonSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[0], 
					               kha.getVertexBufferObjectManager());
						attack.setOnClickListener(new ButtonSprite.OnClickListener() {
			            	
							@Override
							public void onClick(ButtonSprite pButtonSprite,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								// `down` is left over from the last control change. A kneel
								// followed by an attack tap turns into DOWNJUMP.
								if(down)
									phong.execute(StateInput.DOWNJUMP);
								else
								{
									phong.execute(StateInput.ATTACK);
									phong.execute(StateInput.JUMPATTACK);
									phong.execute(StateInput.REVERSEATTACK);
								}
							}
			            });
			     
			            attack.setWidth(attack.getWidth()*KiemKhachActivity.RATIOX);
			            attack.setHeight(attack.getHeight()*KiemKhachActivity.RATIOY);
			            hud.attachChild(attack);
			            hud.registerTouchArea(attack);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("menu", "1")){
						topLeftMenu = new Sprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								resource.control.region[12].getWidth()*KiemKhachActivity.RATIOX,
								resource.control.region[12].getHeight()*KiemKhachActivity.RATIOY,
								resource.control.region[12],
								kha.getVertexBufferObjectManager());
						hud.attachChild(topLeftMenu);
						
						phongLevel = SavedGame.getInstance(kha).getInt((byte)17);
						
						levelText = new AnimatedSprite[2];
						for(int k = 0;k < levelText.length; k++){
							levelText[k] = new AnimatedSprite(0,
									0,
									(ITiledTextureRegion)resource.control.region[16],
									kha.getVertexBufferObjectManager());
							levelText[k].setWidth(levelText[k].getWidth()*KiemKhachActivity.RATIOX);
							levelText[k].setHeight(levelText[k].getHeight()*KiemKhachActivity.RATIOY);
							levelText[k].setPosition(
									k == 0? topLeftMenu.getX()+38*KiemKhachActivity.RATIOX:levelText[k-1].getX()+levelText[k-1].getWidth(),
									topLeftMenu.getY()+5*KiemKhachActivity.RATIOY);
							levelText[k].setCurrentTileIndex(checkForTiled(k,levelText.length,phongLevel));
							hud.attachChild(levelText[k]);
						}
						
						// Hides leading level entries whose tile is 1 and stops at the first entry
						// with any other tile. Later tile-1 entries stay visible.
						for(byte m = 0; m < levelText.length; m++)
							if(levelText[m].getCurrentTileIndex() != 1)
								break;
							else
								levelText[m].setVisible(false);
						
						totalCoin = SavedGame.getInstance(kha).getInt((byte)6);
						
						coinCollection = new AnimatedSprite[3];
						for(int k = 0; k < coinCollection.length; k++){
							coinCollection[k] = new AnimatedSprite(0, 0, (ITiledTextureRegion)resource.control.region[14], kha.getVertexBufferObjectManager());
							coinCollection[k].setWidth(coinCollection[k].getWidth()*KiemKhachActivity.RATIOX);
							coinCollection[k].setHeight(coinCollection[k].getHeight()*KiemKhachActivity.RATIOY);
							coinCollection[k].setPosition(	k == 0?
															topLeftMenu.getX() + 47*KiemKhachActivity.RATIOX:
															coinCollection[k - 1].getX() + coinCollection[k - 1].getWidth(),
															topLeftMenu.getY() + 46*KiemKhachActivity.RATIOY);
							// The first coin slot is always tile 0. Only the slots after it
							// reflect totalCoin.
							coinCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, coinCollection.length, totalCoin));
							hud.attachChild(coinCollection[k]);
						}
						
						// Full bar length is 80 control-map units. With RATIOX = 1.5 it is 120.
						maxWidthBar = KiemKhachActivity.RATIOX * 80;
						
						healthBar = new AnimatedSprite(topLeftMenu.getX() + 64*KiemKhachActivity.RATIOX,
								topLeftMenu.getY() + 6*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[11],
								kha.getVertexBufferObjectManager());
						healthBar.setWidth(maxWidthBar);
						healthBar.setHeight(6*KiemKhachActivity.RATIOY);
						healthBar.setCurrentTileIndex(0);
						hud.attachChild(healthBar);
						
						manaBar = new AnimatedSprite(topLeftMenu.getX() + 64*KiemKhachActivity.RATIOX,
								topLeftMenu.getY() + 18*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[11],
								kha.getVertexBufferObjectManager());
						manaBar.setWidth(maxWidthBar);
						manaBar.setHeight(6*KiemKhachActivity.RATIOY);
						manaBar.setCurrentTileIndex(1);
						hud.attachChild(manaBar);
						
						experimentBar = new AnimatedSprite(topLeftMenu.getX() + 64*KiemKhachActivity.RATIOX,
								topLeftMenu.getY() + 30*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[11],
								kha.getVertexBufferObjectManager());
						int ex = SavedGame.getInstance(kha).getInt((byte)1);
						int maxex = SavedGame.getInstance(kha).getInt((byte)16);
						// The experience bar scales with the ratio of saved value 1 to saved value
						// 16. For example, 30 of 120 with maxWidthBar 120 gives 30. The product is
						// a float, so a 0 denominator yields Infinity or NaN rather than an
						// exception.
						experimentBar.setWidth((ex*maxWidthBar)/maxex);
						experimentBar.setHeight(6*KiemKhachActivity.RATIOY);
						experimentBar.setCurrentTileIndex(2);
						hud.attachChild(experimentBar);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("soulBar", "1")){
						soulBar = new Sprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								resource.control.region[25].getWidth()*KiemKhachActivity.RATIOX,
								resource.control.region[25].getHeight()*KiemKhachActivity.RATIOY,
								resource.control.region[25],
									kha.getVertexBufferObjectManager());
						hud.attachChild(soulBar);
						
						// Drawn at the same position as soulBar and attached after it, so it
						// appears on top.
						totalSoulSprite = new Sprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								resource.control.region[30].getWidth()*KiemKhachActivity.RATIOX,
								resource.control.region[30].getHeight()*KiemKhachActivity.RATIOY,
								resource.control.region[30],
									kha.getVertexBufferObjectManager());
						hud.attachChild(totalSoulSprite);
						
						totalsoul = SavedGame.getInstance(kha).getInt((byte)0);
						totalSoulCollected = SavedGame.getInstance(kha).getInt((byte)18);

						soulCollection = new AnimatedSprite[3];
						for(int k = 0; k < soulCollection.length; k++){
							soulCollection[k] = new AnimatedSprite(0, 0, (ITiledTextureRegion)resource.control.region[14], kha.getVertexBufferObjectManager());
							soulCollection[k].setWidth(soulCollection[k].getWidth()*KiemKhachActivity.RATIOX);
							soulCollection[k].setHeight(soulCollection[k].getHeight()*KiemKhachActivity.RATIOY);
							soulCollection[k].setPosition(	k == 0?
															soulBar.getX() - 17*KiemKhachActivity.RATIOX:
															soulCollection[k - 1].getX() + soulCollection[k - 1].getWidth(),
															soulBar.getY() + 25*KiemKhachActivity.RATIOY);
							soulCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, soulCollection.length, totalSoulCollected));
							hud.attachChild(soulCollection[k]);
						}
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("skill1", "1")){
						skill1 = new ButtonSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[21], 
					               kha.getVertexBufferObjectManager());
						skill1.setOnClickListener(new ButtonSprite.OnClickListener() {
			            	
							@Override
							public void onClick(ButtonSprite pButtonSprite,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								// execute is only tried while canClickSkill1 is true. The flag is
								// cleared only when execute reports true. A 0.5 s DelayModifier on
								// skill1ForeGround then acts as the cooldown timer that sets it
								// back.
								if(canClickSkill1 && phong.execute(StateInput.RELEASESKILL1)){
									canClickSkill1 = false;
									skill1ForeGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
										
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
												
										}
										
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											canClickSkill1 = true;
										}
									},
									new DelayModifier(0.5f)));
								}
							}
			            });
			     
			            skill1.setWidth(skill1.getWidth()*KiemKhachActivity.RATIOX);
			            skill1.setHeight(skill1.getHeight()*KiemKhachActivity.RATIOY);
			            hud.attachChild(skill1);
			            hud.registerTouchArea(skill1);
			            
			            // Grey, 60 % opaque 27×27 overlay placed inside the skill button. It
			            // starts hidden.
			            skill1ForeGround = new Rectangle(	skill1.getX()+10*KiemKhachActivity.RATIOX,
			            		skill1.getY()+5.5f*KiemKhachActivity.RATIOY,
			            		27*KiemKhachActivity.RATIOX,
			            		27*KiemKhachActivity.RATIOY,
			            		kha.getVertexBufferObjectManager());
			            skill1ForeGround.setColor(new Color(0.5f, 0.5f, 0.5f));
			            skill1ForeGround.setAlpha(0.6f);
			            skill1ForeGround.setVisible(false);
			            hud.attachChild(skill1ForeGround);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("skill2", "1")){
						skill2 = new ButtonSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[22], 
					               kha.getVertexBufferObjectManager());
						skill2.setOnClickListener(new ButtonSprite.OnClickListener() {
			            	
							@Override
							public void onClick(ButtonSprite pButtonSprite,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								phong.execute(StateInput.RELEASESKILL2);
							}
			            });
			     
			            skill2.setWidth(skill2.getWidth()*KiemKhachActivity.RATIOX);
			            skill2.setHeight(skill2.getHeight()*KiemKhachActivity.RATIOY);
			            hud.attachChild(skill2);
			            hud.registerTouchArea(skill2);
			            
			            skill2ForeGround = new Rectangle(	skill2.getX()+10*KiemKhachActivity.RATIOX,
			            									skill2.getY()+5.5f*KiemKhachActivity.RATIOY,
			            									27*KiemKhachActivity.RATIOX,
			            									27*KiemKhachActivity.RATIOY,
			            									kha.getVertexBufferObjectManager());
			            skill2ForeGround.setColor(new Color(0.5f, 0.5f, 0.5f));
			            skill2ForeGround.setAlpha(0.6f);
			            skill2ForeGround.setVisible(false);
			            hud.attachChild(skill2ForeGround);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("skill3", "1")){
						skill3 = new ButtonSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								(ITiledTextureRegion)resource.control.region[23], 
					               kha.getVertexBufferObjectManager());
						skill3.setOnClickListener(new ButtonSprite.OnClickListener() {
			            	
							@Override
							public void onClick(ButtonSprite pButtonSprite,
									float pTouchAreaLocalX, float pTouchAreaLocalY) {
								phong.execute(StateInput.RELEASESKILL3);
							}
			            });
			     
			            skill3.setWidth(skill3.getWidth()*KiemKhachActivity.RATIOX);
			            skill3.setHeight(skill3.getHeight()*KiemKhachActivity.RATIOY);
			            hud.attachChild(skill3);
			            hud.registerTouchArea(skill3);
			            
			            skill3ForeGround = new Rectangle(	skill3.getX()+10*KiemKhachActivity.RATIOX,
    									skill3.getY()+5.5f*KiemKhachActivity.RATIOY,
    									27*KiemKhachActivity.RATIOX,
    									27*KiemKhachActivity.RATIOY,
    									kha.getVertexBufferObjectManager());
			            skill3ForeGround.setColor(new Color(0.5f, 0.5f, 0.5f));
			            skill3ForeGround.setAlpha(0.6f);
			            skill3ForeGround.setVisible(false);
			            hud.attachChild(skill3ForeGround);
					}
					else if(obj.getTMXObjectProperties().containsTMXProperty("dialog", "1")){
						// Unlike the other HUD items, the dialogs get the object position without
						// the ratio applied.
						infoDialog = new MyDialog(obj.getX(),
								obj.getY(),
								resource.control.region[28]);
						hud.attachChild(infoDialog.getFigure());
						
						bigInfoDialog = new MyDialog(obj.getX(),
								obj.getY(),
								resource.control.region[27]);
						hud.attachChild(bigInfoDialog.getFigure());
					}
				}
			}
		}
		
		// The top rectangle covers the screen and the band above it, from -H to +H. The bottom one
		// starts just below the screen. Only the top one is animated here: it slides up by one
		// screen height over 1 s and uncovers the view.
		topBlackForeGround = new Rectangle(0, - KiemKhachActivity.CAMERA_HEIGHT, KiemKhachActivity.CAMERA_WIDTH, 
				KiemKhachActivity.CAMERA_HEIGHT*2, 
				kha.getVertexBufferObjectManager());
		bottomBlackForeGround = new Rectangle(0, KiemKhachActivity.CAMERA_HEIGHT, KiemKhachActivity.CAMERA_WIDTH, 
				KiemKhachActivity.CAMERA_HEIGHT*2, 
				kha.getVertexBufferObjectManager());
		topBlackForeGround.setColor(Color.BLACK);
		bottomBlackForeGround.setColor(Color.BLACK);
		hud.attachChild(topBlackForeGround);
		hud.attachChild(bottomBlackForeGround);
		
		topBlackForeGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
		},
		new MoveYModifier(1f, topBlackForeGround.getY(), topBlackForeGround.getY() - KiemKhachActivity.CAMERA_HEIGHT)));
		
		// This second pass runs after the black rectangles are attached, so the menu buttons and
		// texts attached later draw above them.
		for(int i = 0; i < controlMap.getTMXObjectGroups().size(); i++){
			tog = controlMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("option")){
				objects = tog.getTMXObjects();
				for(int j = 0; j < objects.size(); j++){
					TMXObject obj = objects.get(j);
					if(obj.getTMXObjectProperties().containsTMXProperty("returnMenu", "1")){
						// Fixed slots: 0 Items, 1 Mini Map, 3 Change Gold, 4 Quit Game. Nothing
						// here fills slot 2, so it stays null and the attach loop skips it.
						menuButton[4] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								// Buttons stay registered as touch areas while hidden, so each
								// handler checks isVisible itself. Returning true consumes the
								// touch even when nothing happens.
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible() &&
										!this.isAnimationRunning()){
									// The scene switch runs on the update thread, not inside the
									// touch callback. It unloads this game's resources before
									// loading the waiting scene and the Menu.
									kha.getEngine().runOnUpdateThread(new Runnable() {
										
										@Override
										public void run() {
											Menu m;
											WaitLoading wl;
											Scene s;
											
											onUnloadResoures(kha);
											
											wl = new WaitLoading();
											wl.onLoadResources(kha);
											
											m = new Menu();
											s = wl.onLoadScene(kha);
											
											SceneSwitcher.switchScene(kha, m, s, 
													wl,
													true);
										}
									});
								}
								return true;
							}
						};
						menuText[4] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Quit Game",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("ability", "1")){
						menuButton[0] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible()){
									ability.open((byte) 2);
								}
								return true;
							}
						};
						menuText[0] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Items",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("support", "1")){
						menuButton[3] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible() &&
										!this.isAnimationRunning()){
									// Costs 50 coins. The coin digits are refreshed before the
									// soul digits.
									if(totalCoin >= 50){
										if(kha.isActive()){
											totalCoin -= 50;
											totalCoin = totalCoin <= 0?0:totalCoin;
											for(int k = 0; k < coinCollection.length; k++)
												coinCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, 3, totalCoin));
											
											// nextInt(8) gives 0–7. Because 0 is turned into 1,
											// the bonus is 1–7 and 1 comes up twice as often as
											// the other values.
											int bonus = com.solvato.kiemkhach.character.Character.random.nextInt(8);
											bonus = bonus == 0?1:bonus;
											totalSoulCollected += bonus;
											for(int k = 0; k < soulCollection.length; k++)
												soulCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, soulCollection.length, totalSoulCollected));

											infoDialog.show("Achieve"+bonus+" Soul", 1.5f);
										}else
											infoDialog.show("Kích hoạt game để đổi \nvàng lấy linh hồn", 1.5f);
									}
									else
										infoDialog.show("Not enough soul", 1.5f);
								}
								return true;
							}
						};
						menuText[3] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Change Gold",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("minimap", "1")){
						menuButton[1] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible()){
									miniMap.open();
								}
								return true;
							}
						};
						menuText[1] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Mini Map",
								100,
								kha.getVertexBufferObjectManager());
					}
				}
			}
		}
		
		// Every menu button is resized, attached, hidden and registered. Its text, if present, is
		// scaled around the top-left corner, centred on the button and hidden as well.
		for(int i = 0; i < menuButton.length; i++){
			if(menuButton[i] != null){
				menuButton[i].setWidth(menuButton[i].getWidth()*KiemKhachActivity.RATIOX);
				menuButton[i].setHeight(menuButton[i].getHeight()*KiemKhachActivity.RATIOY);
				hud.attachChild(menuButton[i]);
				menuButton[i].setVisible(false);
				hud.registerTouchArea(menuButton[i]);
				if(menuText[i] != null){
					menuText[i].setScaleCenter(0, 0);
					menuText[i].setScaleX(KiemKhachActivity.RATIOX);
					menuText[i].setScaleY(KiemKhachActivity.RATIOY);
					menuText[i].setVisible(false);
					menuText[i].setPosition(menuButton[i].getX()-(menuText[i].getWidth()-menuButton[i].getWidthScaled())/2,
							menuButton[i].getY()-(menuText[i].getHeight()-menuButton[i].getHeightScaled())/2);
					menuText[i].setColor(new Color(0.21568628f, 0, 0));
					hud.attachChild(menuText[i]);
				}
			}
		}
	}
	
	//class manager
	public Phong phong;
	public Ability ability;
	public MiniMap miniMap;
	
	//sprite
	private Sprite totalSoulSprite;
	public Sprite topLeftMenu;
	public Sprite soulBar;
	public int totalsoul;
	public AnimatedSprite[] levelText;
	public int phongLevel = 1;
	public AnimatedSprite healthBar, manaBar, experimentBar;
	/**
	 * Indexed by the fixed slots set in createControl. menuText uses the same indices.
	 */
	public AnimatedSprite[] menuButton = new AnimatedSprite[5];
	private AnimatedSprite[] coinCollection;
	private AnimatedSprite[] soulCollection;
	public Text[] menuText = new Text[5];
	public Rectangle topBlackForeGround;
	public Rectangle bottomBlackForeGround;
	private Rectangle skill1ForeGround, skill2ForeGround, skill3ForeGround;
	public MyDialog infoDialog;
	public MyDialog bigInfoDialog;
	
	//other control
	public float maxWidthBar;
	private DigitalOnScreenControl mDigitalOnScreenControl;
	/**
	 * Set only by the kneel direction and cleared by every other control change. The attack button
	 * reads it.
	 */
	public boolean down;
	private TiledSprite control;
	private ButtonSprite skill1, skill2, skill3;
	private ButtonSprite attack;
	/**
	 * Cleared when skill 1 fires and set again 0.5 s later by the modifier on skill1ForeGround.
	 */
	private boolean canClickSkill1 = true;
	private int totalCoin = 0;
	public int totalSoulCollected = 0;
	public Snow snow;
}
