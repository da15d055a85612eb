package com.solvato.kiemkhach;
import com.solvato.kiemkhach.character.Phong;

import java.util.ArrayList;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * Holds the ability screen. Its pearl handlers save each count change right away, so a used pearl
 * stays used after a restart.
 */
public class Game implements IScenePattern{

	public static  Resource resource=new Resource((byte) 1, (byte) 6, (byte) 5,
		(byte) 0,(byte) 2,(byte) 3,(byte) 7);
	private TMXTiledMap controlMap;
	public KiemKhachActivity kha;
	/**
	 * Inner, not static. Its field initializers read the outer kha before the constructor body
	 * runs, so kha must be set before an Ability is built.
	 */
	public final class Ability {

		public static final byte TOPBAR=0;
		public static final byte BOTTOMBAR=1;
		
		/**
		 * The index constants reuse values across groups (POWER and ATTACK are both 0, SMALLMANA
		 * and MANA are both 2). Each group indexes its own array, so they are not unique ids.
		 */
		public static final byte POWER=0,SKILL=1,ATTACK=0,GUARD=1;
		public static final byte PORTION=2;
		public static final byte PEARL=1;
		public static final byte SMALLHEALTH=0,SMALLMANA=2,HEALTH=3,MANA=2;
		public static final byte BIGHEALTH=1,BIGMANA=3;
		public static final byte REDPEARL=0,GREENPEARL=1,VIOLETPEARL=2,YELLOWPEARL=3,BLUEPEARL=4;

		public static final byte SWORD=0;
		
		public TiledSprite[] power=new TiledSprite[2];
		public Text[] powerText=new Text[2];
		public Sprite[]  powerTextBg=new Sprite[2];
		
		public TiledSprite[] bar;
		public Text[] info=new Text[4];
		public Text[] infoLevel=new Text[4];
		public Sprite[] infoSprite=new Sprite[4];
		public Rectangle[] infoForeGround=new Rectangle[4];
		public Sprite[] infoPen=new Sprite[4];
		
		public final int[] levelNumber=new int[4];
		// potion counts from the saved game
		private int h1=SavedGame.getInstance(kha).getInt((byte) 2);
		private int h2=SavedGame.getInstance(kha).getInt((byte) 3);
		private int m1=SavedGame.getInstance(kha).getInt((byte) 4);
		private int m2=SavedGame.getInstance(kha).getInt((byte) 5);
		public Sprite[] portion=new Sprite[4];
		public Text[] portionText=new Text[4];
		public Text[] portionNumber=new Text[4];
		
		public Sprite[] pearl=new Sprite[5];
		// pearl counts from the saved game
		private int pr=SavedGame.getInstance(kha).getInt((byte) 7);
		private int pg=SavedGame.getInstance(kha).getInt((byte) 8);
		private int pv=SavedGame.getInstance(kha).getInt((byte) 11);
		private int py=SavedGame.getInstance(kha).getInt((byte) 9);
		private int pb=SavedGame.getInstance(kha).getInt((byte) 10);
		public Text[] pearlText=new Text[5];
		public Text[] pearlNumber=new Text[5];
		public Rectangle line;
		public Text[] text=new Text[3];
		public Sprite shopBackGround;
		public Sprite textBackGround;		
		public MyDialog abilityDialog;
		public HUD myAbility;
		
		public Ability() {
			initComponents();
		}
		
		private void initComponents() {
			myAbility=new HUD();
			// Slot 20 drives damage, 19 skill damage, 21 mana and 22 health, through the matching
			// increase calls below.
			levelNumber[0]=SavedGame.getInstance(kha).getInt((byte) 20);
			levelNumber[1]=SavedGame.getInstance(kha).getInt((byte) 19);
			levelNumber[2]=SavedGame.getInstance(kha).getInt((byte) 21);
			levelNumber[3]=SavedGame.getInstance(kha).getInt((byte) 22);
			
			// A level adds (level-1) steps to the stat, so level 1 adds nothing and level 3 adds
			// 400 health. A stored 0 gives -200.
			phong.increaseHealth(200*(levelNumber[3]-1));
			phong.increaseMana(100*(levelNumber[2]-1));
			phong.increaseDamage(50*(levelNumber[0]-1));
			phong.increaseSkillDamage(100*(levelNumber[1]-1));
			
			initBackGround();
			initBar();
			initItem();
			initPower();
			initPearl();
			// Attached last because children draw in attach order, so the dialog draws above the
			// bars, items and pearls.
			myAbility.attachChild(abilityDialog.figure);
		}
		
		/**
		 * Builds a sprite, label and count for each pearl object in the "ability-pearl" group.
		 * Names match case-insensitively. A color with no object leaves its slots null.
		 */
		private void initPearl() {
			for(int i=0;i<controlMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=controlMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase("ability-pearl")){
					ArrayList<TMXObject> a=tog.getTMXObjects();
					for(int j=0;j<a.size();j++){
						TMXObject obj=a.get(j);
						if(obj.getName().equalsIgnoreCase("redpearl")){
							// Map coordinates are scaled by the screen ratio, as the sizes are
							// below.
							pearl[REDPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[16],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									// Acts only on the down event, so one tap uses one pearl. A
									// hidden sprite still reports the touch as handled.
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											// With a zero count, nothing is shown, spent or saved.
											if(pr>0){
												abilityDialog.show("Recover 200 mana\nRecover 500 mana", 2);
												pr--;
												pr=pr<=0? 0:pr;
												pearlNumber[REDPEARL].setText(String.valueOf(pr));
												if(pr>=0){
													phong.increaseMana(500);
													phong.increaseHealth(200);
												}
												// Written after every use so the stored count
												// matches the label.
												SavedGame.getInstance(kha).saveInt((byte) 7, pr);
											}
										}
										
									}
									return true;
								}
							};
							// 100 is the text's character capacity. A later setText longer than
							// that will not fit.
							pearlText[REDPEARL]=new Text(0, 0, resource.myFont.font,"Mysterious red pearl", 100,
									kha.getVertexBufferObjectManager());
							pearlNumber[REDPEARL]=new Text(0, 0, resource.myFont.font,String.valueOf(pr), 100,
									kha.getVertexBufferObjectManager());
						}else if(obj.getName().equalsIgnoreCase("greenpearl")){
							pearl[GREENPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[17],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											if(pg>0){
												abilityDialog.show("Recover 400 mana \nRecover 800 mana",2);
												pg--;
												pg=pg<=0? 0:pg;
												pearlNumber[GREENPEARL].setText(String.valueOf(pg));
												if(pg>=0){
													phong.increaseMana(800);
													phong.increaseHealth(400);
												}
												SavedGame.getInstance(kha).saveInt((byte) 8, pg);
											}
										}
										
									}
									return true;
								}
							};
							pearlText[GREENPEARL]=new Text(0, 0, resource.myFont.font,"Mysterious green pearl", 100,
									kha.getVertexBufferObjectManager());
							pearlNumber[GREENPEARL]=new Text(0, 0, resource.myFont.font,String.valueOf(pg), 100,
									kha.getVertexBufferObjectManager());
						}else if(obj.getName().equalsIgnoreCase("violetpearl")){
							pearl[VIOLETPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[19],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											if(pv>0){
												abilityDialog.show("Recover 600 mana \nRecover 1000 mana",2);
												pv--;
												pv=pv<=0? 0:pv;
												pearlNumber[VIOLETPEARL].setText(String.valueOf(pv));
												if(pv>=0){
													phong.increaseMana(1000);
													phong.increaseHealth(600);
												}
												SavedGame.getInstance(kha).saveInt((byte) 11, pv);
											}	
										}							
									}
									return true;
								}
							};
							pearlText[VIOLETPEARL]=new Text(0, 0, resource.myFont.font,"Mysterious violet pearl", 100,
									kha.getVertexBufferObjectManager());
							pearlNumber[VIOLETPEARL]=new Text(0, 0, resource.myFont.font,String.valueOf(pv), 100,
									kha.getVertexBufferObjectManager());
						}else if(obj.getName().equalsIgnoreCase("yellowpearl")){
							pearl[YELLOWPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[20],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											if(py>0){
												abilityDialog.show("Recover 800 mana \nRecover 1500 mana",2);
												py--;
												py=py<=0? 0:py;
												pearlNumber[YELLOWPEARL].setText(String.valueOf(py));
												if(py>=0){
													phong.increaseMana(1500);
													phong.increaseHealth(800);
												}
												SavedGame.getInstance(kha).saveInt((byte) 9, py);
											}
											
										}
										
									}
									return true;
								}
							};
							pearlText[YELLOWPEARL]=new Text(0, 0, resource.myFont.font,"Mysterious yellow pearl", 100,
									kha.getVertexBufferObjectManager());
							pearlNumber[YELLOWPEARL]=new Text(0, 0, resource.myFont.font,String.valueOf(py), 100,
									kha.getVertexBufferObjectManager());
						}else if(obj.getName().equalsIgnoreCase("bluepearl")){
							pearl[BLUEPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[21],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											if(pb>0){
												abilityDialog.show("Recover 1000 mana \nRecover 2000 mana",2);
												pb--;
												pb=pb<=0? 0:pb;
												pearlNumber[BLUEPEARL].setText(String.valueOf(pb));
												if(pb>=0){
													phong.increaseMana(2000);
													phong.increaseHealth(1000);
												}
												SavedGame.getInstance(kha).saveInt((byte) 10, pb);
											}
											
										}
										
									}
									return true;
								}
							};
							pearlText[BLUEPEARL]=new Text(0, 0, resource.myFont.font,"Mysterious blue pearl", 100,
									kha.getVertexBufferObjectManager());
							pearlNumber[BLUEPEARL]=new Text(0, 0, resource.myFont.font,String.valueOf(pb), 100,
									kha.getVertexBufferObjectManager());
						}
					}
				}
			}
			// Skips null slots, so a missing map object only drops that pearl. Each label is
			// placed only if its sprite exists, and each count only if its label exists.
			for(int i=0;i<pearl.length;i++){
				if(pearl[i]!=null){
					// Scaled to match the ratio already applied to the position.
					pearl[i].setWidth(pearl[i].getWidth()*KiemKhachActivity.RATIOX);
					pearl[i].setHeight(pearl[i].getHeight()*KiemKhachActivity.RATIOY);
					// Starts hidden. The touch handler checks visibility, so hidden pearls cannot
					// be used.
					pearl[i].setVisible(false);
					myAbility.attachChild(pearl[i]);
					myAbility.registerTouchArea(pearl[i]);
					if(pearlText[i]!=null){
						// Offsets use the already scaled width. With a 20-wide sprite, the label
						// sits 40 and the count 200 to its right.
						pearlText[i].setPosition(pearl[i].getX()+pearl[i].getWidth()*2,pearl[i].getY());
						pearlText[i].setScaleCenter(0, 0);
						pearlText[i].setScaleX(KiemKhachActivity.RATIOX);
						pearlText[i].setScaleY(KiemKhachActivity.RATIOY);
						pearlText[i].setVisible(false);
						// Red channel only, at 55/255, giving a dark red shared by labels and
						// counts.
						pearlText[i].setColor(new Color(0.21568628f, 0f, 0f));
						myAbility.attachChild(pearlText[i]);
						if(pearlNumber[i]!=null){
							pearlNumber[i].setPosition(pearl[i].getX()+pearl[i].getWidth()*10,pearl[i].getY());
							pearlNumber[i].setScaleCenter(0, 0);
							pearlNumber[i].setScaleX(KiemKhachActivity.RATIOX);
							pearlNumber[i].setScaleY(KiemKhachActivity.RATIOY);
							pearlNumber[i].setVisible(false);
							pearlNumber[i].setColor(new Color(0.21568628f, 0f, 0f));
							myAbility.attachChild(pearlNumber[i]);
						}						
					}
				}
			}
		}
	}
	public Phong phong;
}
