package com.solvato.kiemkhach;
import com.solvato.kiemkhach.character.Phong;

import java.util.ArrayList;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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

public class Game implements IScenePattern{
	public static Resource resource = new Resource((byte) 1,
			(byte) 6,
			(byte) 5,
			(byte) 0,
			(byte) 2,
			(byte) 3,
			(byte) 7);
	
	/**
	 * Builds the ability HUD from the control map: two power icons with labels, and four upgrade
	 * rows (attack, skill, magic point, health). Each row has a frame, a fill bar, a level label
	 * and a tappable pen.
	 */
	public final class Ability {
		public HUD myAbility;
		public TiledSprite power[] = new TiledSprite[2];
		public Text powerText[] = new Text[2];
		public Sprite powerTextBg[] = new Sprite[2];
		public Text info[] = new Text[4];
		public Text infoLevel[] = new Text[4];
		public Sprite infoSprite[] = new Sprite[4];
		public Rectangle infoForeGround[] = new Rectangle[4];
		public Sprite infoPen[] = new Sprite[4];
		public MyDialog abilityDialog;
		/**
		 * Current level of each upgrade row, in the same order as info.
		 */
		public final int[] levelNumber = new int[4];
		
		private void initPower(){
			// "game" is matched ignoring case, "ability-power" exactly.
			for(int i=0; i<controlMap.getTMXObjectGroups().size(); i++){
				TMXObjectGroup tog = controlMap.getTMXObjectGroups().get(i);
				ArrayList<TMXObject> tmxObjects;
				if(tog.getName().equalsIgnoreCase("game")){
					tmxObjects = tog.getTMXObjects();
					for(int j=0; j<tmxObjects.size(); j++){
						final TMXObject obj = tmxObjects.get(j);
						if(obj.getTMXObjectProperties().containsTMXProperty("dialog", "1")){
							// The dialog comes from the object carrying property dialog = 1. Its
							// map position is used without the RATIOX/RATIOY scaling the icons
							// get.
							abilityDialog = new MyDialog(obj.getX(), obj.getY(), resource.control.region[28]);
						}
					}
				}else if(tog.getName().equals("ability-power")){
					tmxObjects = tog.getTMXObjects();
					for(int j=0; j<tmxObjects.size(); j++){
						final TMXObject obj = tmxObjects.get(j);
						if(obj.getName().equals("sword")){
							power[0] = new TiledSprite(obj.getX() * KiemKhachActivity.RATIOX, obj.getY() * KiemKhachActivity.RATIOY,
									(ITiledTextureRegion)resource.control.region[26], kha.getVertexBufferObjectManager());
							power[0].setCurrentTileIndex(0);
							powerText[0] = new Text(0, 0,
									resource.myFont.font, "Wind chasing sword",100, kha.getVertexBufferObjectManager());
							powerTextBg[0] = new Sprite(0, 0, resource.control.region[2], kha.getVertexBufferObjectManager());
						}else if(obj.getName().equals("guard")){
							power[1] = new TiledSprite(obj.getX() * KiemKhachActivity.RATIOX, obj.getY() * KiemKhachActivity.RATIOY,
									(ITiledTextureRegion)resource.control.region[26], kha.getVertexBufferObjectManager());
							power[1].setCurrentTileIndex(1);
							powerText[1] = new Text(0, 0,
									resource.myFont.font, "Shield",100, kha.getVertexBufferObjectManager());
							powerTextBg[1] = new Sprite(0, 0, resource.control.region[2], kha.getVertexBufferObjectManager());
						}	
					}
				}
			}
			// Each later step needs the one before it: no icon means no label handling, and no
			// label means no background.
			for(int i=0; i<power.length; i++){
				if(power[i] == null) continue;
				power[i].setWidth(power[i].getWidth() * KiemKhachActivity.RATIOX);
				power[i].setHeight(power[i].getHeight() * KiemKhachActivity.RATIOY);
				power[i].setVisible(false);
				myAbility.attachChild(power[i]);
				if(powerText[i] == null) continue;
				// The label is placed one and a half icon widths to the right of the icon. This
				// uses the icon width already scaled above.
				powerText[i].setPosition(power[i].getX() + power[i].getWidth() * 1.5f , power[i].getY());
				// A scale center of 0,0 makes the label grow right and down from its position,
				// which the centering below relies on.
				powerText[i].setScaleCenter(0, 0);
				powerText[i].setScaleX(KiemKhachActivity.RATIOX);
				powerText[i].setScaleY(KiemKhachActivity.RATIOY);
				powerText[i].setVisible(false);
				powerText[i].setColor(new Color(0, 0, 0));
				if(powerTextBg[i] == null) continue;
				powerTextBg[i].setWidth(powerTextBg[i].getWidth() * KiemKhachActivity.RATIOX);
				powerTextBg[i].setHeight(powerTextBg[i].getHeight() * KiemKhachActivity.RATIOY);
				// Centers the background on the label using the label's scaled size. For example,
				// a 200-wide background behind a 120-wide scaled label starts 40 to the left of
				// it.
				powerTextBg[i].setPosition(powerText[i].getX() - (powerTextBg[i].getWidth() - powerText[i].getWidthScaled())/2f,
						powerText[i].getY() - (powerTextBg[i].getHeight() - powerText[i].getHeightScaled())/2f);
				powerTextBg[i].setVisible(false);
				myAbility.attachChild(powerTextBg[i]);
				myAbility.attachChild(powerText[i]);
			}
			
			// Each tap on a pen spends soul and fills the bar; a full bar raises the level.
			info[0] = new Text(0,0, resource.myFont.font, "Attack", 100, kha.getVertexBufferObjectManager());
			infoLevel[0] = new Text(0,0, resource.myFont.font, "Lv" + levelNumber[0], 100, kha.getVertexBufferObjectManager());
			infoSprite[0] = new Sprite(0,0, resource.control.region[3], kha.getVertexBufferObjectManager());
			infoPen[0] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(isVisible() && totalSoulCollected > 0){
						soulUsed ++;
						// Soul is charged in bulk: one decreaseSoulCollected call per 30 taps on
						// any pen, since soulUsed is shared by all four. Only totalSoulCollected >
						// 0 is checked, not whether 30 taps' worth remains.
						if(soulUsed >= 30){
							soulUsed = 0;
							decreaseSoulCollected();
						}
						
						// Grows the bar by 2 units of unscaled width per tap. When the next step
						// would reach the full width, the scale drops back to 0 instead. With
						// RATIOX = 1 the width is 127: taps fill it to 2, 4, ... 126, and the 64th
						// tap (126 + 2 = 128) wraps it to 0.
						infoForeGround[0].setScaleX(infoForeGround[0].getWidthScaled() + 2f< infoForeGround[0].getWidth() ? (infoForeGround[0].getWidthScaled() + 2f)/infoForeGround[0].getWidth()
								: 0);
						// A width of exactly 0 after the step above means the bar just wrapped, so
						// this runs once per full bar. The bar starts at 0 but is never tested
						// before its first step, so the first tap cannot level up.
						if(infoForeGround[0].getWidthScaled() == 0){
							levelNumber[0] += 1;
							phong.increaseDamage(50);
							infoLevel[0].setText("lv" + levelNumber[0]);
						}
						// Alpha tracks the fill fraction, so the bar fades in as it fills and
						// vanishes on the wrap to 0.
						infoForeGround[0].setAlpha(infoForeGround[0].getWidthScaled()/infoForeGround[0].getWidth());
					}else{
						abilityDialog.show("Not enough soul",1f);
					}
					// The flag stops a new shake from stacking while one is still running. It is
					// cleared only by the listener when the sequence finishes. The shake also
					// plays when the tap is refused for lack of soul.
					if(!animation){
						animation = true;
						// The path is built from the pen's position at tap time and ends where it
						// started. Repeated shakes therefore do not drift the pen.
						infoPen[0].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								animation = false;
								
							}
						},new PathModifier(0.4f, new PathModifier.Path(new float[]{infoPen[0].getX(), infoPen[0].getX()+5, infoPen[0].getX() + 10, infoPen[0].getX()+5, infoPen[0].getX()}
						, new float[]{infoPen[0].getY(), infoPen[0].getY(), infoPen[0].getY()+5, infoPen[0].getY()+10, infoPen[0].getY()}))));
					}
					// The touch is always consumed, even when it is refused, so it does not reach
					// areas behind the pen.
					return true;
				}
			};
			
			info[1] = new Text(0,0, resource.myFont.font,"Skill", 100, kha.getVertexBufferObjectManager());
			infoLevel[1] = new Text(0,0, resource.myFont.font, "Lv" + levelNumber[1], 100, kha.getVertexBufferObjectManager());
			infoSprite[1] = new Sprite(0,0, resource.control.region[3], kha.getVertexBufferObjectManager());
			// Same tap and bar rules as the attack pen; each full bar adds skill damage.
			infoPen[1] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(isVisible() && totalSoulCollected > 0){
						soulUsed ++;
						if(soulUsed >= 30){
							soulUsed = 0;
							decreaseSoulCollected();
						}
						infoForeGround[1].setScaleX(infoForeGround[1].getWidthScaled() + 2f< infoForeGround[1].getWidth() ? (infoForeGround[1].getWidthScaled() + 2f)/infoForeGround[1].getWidth()
								: 0);
						if(infoForeGround[1].getWidthScaled() == 0){
							levelNumber[1] += 1;
							phong.increaseSkillDamage(50);
							infoLevel[1].setText("lv" + levelNumber[1]);
						}
						infoForeGround[1].setAlpha(infoForeGround[1].getWidthScaled()/infoForeGround[1].getWidth());
					}else{
						abilityDialog.show("Not enough soul",1f);
					}
					if(!animation){
						animation = true;
						infoPen[1].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								animation = false;
								
							}
						},new PathModifier(0.4f, new PathModifier.Path(new float[]{infoPen[1].getX(), infoPen[1].getX()+5, infoPen[1].getX() + 10, infoPen[1].getX()+5, infoPen[1].getX()}
						, new float[]{infoPen[1].getY(), infoPen[1].getY(), infoPen[1].getY()+5, infoPen[1].getY()+10, infoPen[1].getY()}))));
					}
					return true;
				}
			};
			
			info[2] = new Text(0,0, resource.myFont.font,"Magic Point", 100, kha.getVertexBufferObjectManager());
			infoLevel[2] = new Text(0,0, resource.myFont.font, "lv" + levelNumber[2], 100, kha.getVertexBufferObjectManager());
			infoSprite[2] = new Sprite(0,0, resource.control.region[3], kha.getVertexBufferObjectManager());
			// Same tap and bar rules as the attack pen; each full bar adds mana.
			infoPen[2] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(isVisible() && totalSoulCollected > 0){
						soulUsed ++;
						if(soulUsed >= 30){
							soulUsed = 0;
							decreaseSoulCollected();
						}
						infoForeGround[2].setScaleX(infoForeGround[2].getWidthScaled() + 2f< infoForeGround[2].getWidth() ? (infoForeGround[2].getWidthScaled() + 2f)/infoForeGround[2].getWidth()
								: 0);
						if(infoForeGround[2].getWidthScaled() == 0){
							levelNumber[2] += 1;
							phong.increaseMana(100);
							infoLevel[2].setText("lv" + levelNumber[2]);
						}
						infoForeGround[2].setAlpha(infoForeGround[2].getWidthScaled()/infoForeGround[2].getWidth());
					}else{
						abilityDialog.show("Not enough soul",1f);
					}
					if(!animation){
						animation = true;
						infoPen[2].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								animation = false;
								
							}
						},new PathModifier(0.4f, new PathModifier.Path(new float[]{infoPen[2].getX(), infoPen[2].getX()+5, infoPen[2].getX() + 10, infoPen[2].getX()+5, infoPen[2].getX()}
						, new float[]{infoPen[2].getY(), infoPen[2].getY(), infoPen[2].getY()+5, infoPen[2].getY()+10, infoPen[2].getY()}))));
					}
					return true;
				}
			};
			
			info[3] = new Text(0,0, resource.myFont.font,"Health", 100, kha.getVertexBufferObjectManager());
			infoLevel[3] = new Text(0,0, resource.myFont.font, "lv" + levelNumber[3], 100, kha.getVertexBufferObjectManager());
			infoSprite[3] = new Sprite(0,0, resource.control.region[3], kha.getVertexBufferObjectManager());
			// Same tap and bar rules as the attack pen; each full bar adds health.
			infoPen[3] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(isVisible() && totalSoulCollected > 0){
						soulUsed ++;
						if(soulUsed >= 30){
							soulUsed = 0;
							decreaseSoulCollected();
						}
						infoForeGround[3].setScaleX(infoForeGround[3].getWidthScaled() + 2f< infoForeGround[3].getWidth() ? (infoForeGround[3].getWidthScaled() + 2f)/infoForeGround[3].getWidth()
								: 0);
						if(infoForeGround[3].getWidthScaled() == 0){
							levelNumber[3] += 1;
							phong.increaseHealth(200);
							infoLevel[3].setText("lv" + levelNumber[3]);
						}
						infoForeGround[3].setAlpha(infoForeGround[3].getWidthScaled()/infoForeGround[3].getWidth());
					}else{
						abilityDialog.show("Not enough soul",1f);
					}
					if(!animation){
						animation = true;
						infoPen[3].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								animation = false;
								
							}
						},new PathModifier(0.4f, new PathModifier.Path(new float[]{infoPen[3].getX(), infoPen[3].getX()+5, infoPen[3].getX() + 10, infoPen[3].getX()+5, infoPen[3].getX()}
						, new float[]{infoPen[3].getY(), infoPen[3].getY(), infoPen[3].getY()+5, infoPen[3].getY()+10, infoPen[3].getY()}))));
					}
					return true;
				}
			};
			
			// The bars must exist before the layout loop below positions them and before any pen
			// is tapped, since the touch handlers read them.
			for(int t=0; t<infoForeGround.length; t++){
					infoForeGround[t] = new Rectangle(0, 0, 127 * KiemKhachActivity.RATIOX, 3 * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
			}
			
			
			// The sprites are scaled before the positions below read their widths and heights.
			for(Sprite sprite : infoSprite){
				if(sprite == null) continue;
				sprite.setWidth(sprite.getWidth()*KiemKhachActivity.RATIOX);
				sprite.setHeight(sprite.getHeight()*KiemKhachActivity.RATIOY);
			}
			// Rows 0–2 are stacked under the sword label and row 3 under the guard label. If a
			// label's object was absent from the map, its rows stay at 0,0.
			if(powerTextBg[0] != null){
				info[0].setPosition(powerText[0].getX(), powerText[0].getY() + powerText[0].getHeight());
				infoLevel[0].setPosition(powerText[0].getX() + infoSprite[0].getWidth(), powerText[0].getY() + powerText[0].getHeight());
				info[1].setPosition(powerText[0].getX(), info[0].getY() + info[0].getHeight() + infoSprite[0].getHeight());
				infoLevel[1].setPosition(powerText[0].getX() + infoSprite[1].getWidth(), info[0].getY() + info[0].getHeight() + infoSprite[0].getHeight());
				info[2].setPosition(powerText[0].getX(), info[1].getY() + info[1].getHeight() + infoSprite[1].getHeight());
				infoLevel[2].setPosition(powerText[0].getX() + infoSprite[2].getWidth(), info[1].getY() + info[1].getHeight() + infoSprite[1].getHeight());
			}
			if(powerTextBg[1] != null){
				info[3].setPosition(powerText[1].getX(), powerText[1].getY() + powerText[1].getHeight());
				infoLevel[3].setPosition(powerText[1].getX() + infoSprite[3].getWidth(), powerText[1].getY() + powerText[1].getHeight());
			}
			
			for(int i=0; i<info.length; i++){
				if(info[i] == null || infoSprite[i] == null) continue;
				infoSprite[i].setPosition(info[i].getX(), info[i].getY() + info[i].getHeight());
				infoSprite[i].setVisible(false);
				myAbility.attachChild(infoSprite[i]);
				myAbility.registerTouchArea(infoSprite[i]);
				// Insets the bar 5 scaled units into its frame sprite.
				infoForeGround[i].setPosition(infoSprite[i].getX() + 5*KiemKhachActivity.RATIOX, infoSprite[i].getY() + 5*KiemKhachActivity.RATIOY);
				infoForeGround[i].setColor(new Color(0, 0.14901961f, 1));
				infoForeGround[i].setVisible(false);
				infoForeGround[i].setScaleCenter(0, 0);
				// Every bar starts empty.
				infoForeGround[i].setScaleX(0);
				myAbility.attachChild(infoForeGround[i]);
				// The pen sits past the frame and the level label, raised by half its own height.
				infoPen[i].setPosition(infoSprite[i].getX() + infoSprite[i].getWidth() + infoLevel[i].getWidth(), infoSprite[i].getY() - infoPen[i].getHeight()/2f);
				myAbility.attachChild(infoPen[i]);
				myAbility.registerTouchArea(infoPen[i]);
			}
			for(Text t : info){
				if(t == null) continue;
				t.setScaleCenter(0, 0);
				t.setScaleX(KiemKhachActivity.RATIOX);
				t.setScaleY(KiemKhachActivity.RATIOY);
				t.setColor(new Color(192/255f, 192/255f, 192/255f));
				t.setVisible(false);
				myAbility.attachChild(t);
			}
			for(Text t : infoLevel){
				if(t == null) continue;
				t.setScaleCenter(0, 0);
				t.setScaleX(KiemKhachActivity.RATIOX);
				t.setScaleY(KiemKhachActivity.RATIOY);
				t.setColor(new Color(192/255f, 192/255f, 192/255f));
				t.setVisible(false);
				myAbility.attachChild(t);
			}
			
		}

	}
	
	public KiemKhachActivity kha;
	private TiledSprite control;
	private TMXTiledMap controlMap;
	public Phong phong;
	/**
	 * Taps spent since the last soul was charged; shared by all pens and reset at 30.
	 */
	public int soulUsed = 0;
	/**
	 * Pens refuse taps while this is 0 or less.
	 */
	public int totalSoulCollected = 0;

	
}
