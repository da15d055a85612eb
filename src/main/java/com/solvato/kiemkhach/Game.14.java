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

public class Game implements IScenePattern{
	public static Resource resource = new Resource((byte)1,(byte)6,(byte)5,(byte)0,(byte)2,(byte)3,(byte)7);
	
	private TMXTiledMap controlMap;
	private TiledSprite control;
	public KiemKhachActivity kha;
	public Phong phong;
	/**
	 * Builds the ability HUD from the controlMap layout. myAbility, controlMap, phong and
	 * abilityDialog must be set before initItem or initBackGround runs, and every element starts
	 * hidden.
	 */
	public final class Ability{
		public HUD myAbility;
		public MyDialog abilityDialog; 
		public Sprite shopBackGround ;
		public Sprite textBackGround;
		public Sprite[] portion = new Sprite[4];
		public Text[] portionText = new Text[4];
		public Text[] portionNumber = new Text[4];
		public Text text[] = new Text[3]; // ability 
		public Rectangle line;
		/**
		 * These initializers run when an Ability is constructed and read the outer Game's kha, so
		 * kha must already be assigned by then.
		 */
		private int h1 = SavedGame.getInstance(kha).getInt((byte)2);	
		private int h2 = SavedGame.getInstance(kha).getInt((byte)3);
		private int m1 = SavedGame.getInstance(kha).getInt((byte)4);	
		private int m2 = SavedGame.getInstance(kha).getInt((byte)5);
		//pearl
		private int pr = SavedGame.getInstance(kha).getInt((byte)7);	
		private int pg = SavedGame.getInstance(kha).getInt((byte)8);
		private int pv = SavedGame.getInstance(kha).getInt((byte)11);	
		private int py = SavedGame.getInstance(kha).getInt((byte)9);
		private int pb = SavedGame.getInstance(kha).getInt((byte)10);
		
		public Text[] pearlNumber = new Text[5];
		
		/**
		 * Rereads counts from SavedGame so the labels match stored values. It needs initItem to
		 * have filled portionNumber at indices 0 to 3 first.
		 */
		private void update(){ 
			//update portion
			h1 = SavedGame.getInstance(kha).getInt((byte)2);	
			h2 = SavedGame.getInstance(kha).getInt((byte)3);	
			m1 = SavedGame.getInstance(kha).getInt((byte)4);	
			m2 = SavedGame.getInstance(kha).getInt((byte)5);
			
			portionNumber[0].setText(String.valueOf(h1));
			portionNumber[1].setText(String.valueOf(h2));
			portionNumber[2].setText(String.valueOf(m1));
			portionNumber[3].setText(String.valueOf(m2));
			//update pearl
			pr = SavedGame.getInstance(kha).getInt((byte)7);	
			pg = SavedGame.getInstance(kha).getInt((byte)8);
			pv = SavedGame.getInstance(kha).getInt((byte)11);	
			py = SavedGame.getInstance(kha).getInt((byte)9);
			pb = SavedGame.getInstance(kha).getInt((byte)10);
			pearlNumber[0].setText(String.valueOf(pr));
			pearlNumber[1].setText(String.valueOf(pg));
			pearlNumber[2].setText(String.valueOf(pv));
			pearlNumber[3].setText(String.valueOf(py));
			pearlNumber[4].setText(String.valueOf(pb));
		}
		private void initItem (){
			TMXObjectGroup tog;
			// Only the group named "ability-portion" is read, ignoring case, while object names
			// are matched exactly. A later matching group overwrites earlier entries.
			for (int i = 0; i<controlMap.getTMXObjectGroups().size();i++){
				tog = controlMap.getTMXObjectGroups().get(i);
				if (tog.getName().equalsIgnoreCase("ability-portion")){
					ArrayList<TMXObject> objects = tog.getTMXObjects();
					TMXObject obj;
					for (int j = 0; j<objects.size();j++){
						obj = objects.get(j);
						if (obj.getName().equals("text")){
							// A missing or non-numeric type throws NumberFormatException here, and
							// types other than 0 to 2 are skipped.
							switch (Byte.parseByte(obj.getType())){						
								case 0:
									text[0] = new Text(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,resource.myFont.font,"Mana", 100, kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown() && this.isVisible()){
												open ((byte)0);
											}
											// This returns true even when nothing happens, so the
											// touch is consumed by this text.
											return true;
										}
									};	
									break;
									
								case 1:	
									text[1] = new Text(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,resource.myFont.font,"Pearl", 100, kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown()&& this.isVisible()){
												open ((byte)1);
											}
											return true;
										}
									};	
									break;
								case 2:
									text[2] = new Text(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,resource.myFont.font,"Clothes", 100, kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown()&& this.isVisible()){
												open ((byte)2);
											}
											return true;
										}
									};	
									break;
								
							}
						}
						else if (obj.getName().equals("line")){
							// Children attached earlier are drawn first, so this line sits under
							// everything attached after it.
							line = new Rectangle(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,obj.getWidth()*kha.RATIOX, obj.getHeight()*kha.RATIOY,kha.getVertexBufferObjectManager());
							line.setColor(new Color(0.21568628f, 0f, 0f));
							line.setVisible(false);
							myAbility.attachChild(line);
						}
						else if (obj.getName().equals("portion")){
							switch (Byte.parseByte(obj.getType())){						
								case 0:
									portion[0] = new Sprite(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY, resource.item.region[13], kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
												float pTouchAreaLocalX, float pTouchAreaLocalY) {
											// The count is used, shown and saved only while it is
											// above zero. Key 2 is the same key the field
											// initializer and update read back.
											if (pSceneTouchEvent.isActionDown()&& this.isVisible() && h1 > 0){
												abilityDialog.show("Recover 100 mana", 2.0f);
												h1--;
												h1 = (h1 <= 0)?0: h1;
												portionNumber[0].setText(String.valueOf(h1));
												phong.increaseHealth(100);
												SavedGame.getInstance(kha).saveInt((byte)2, h1);
											}
											return true;
										}
									};	
									
									// The label and count are created at the origin and placed
									// later, once the sprite has been scaled.
									portionText[0] = new Text(0,0, resource.myFont.font,"Small blood bottle", 100, kha.getVertexBufferObjectManager());									
									portionNumber[0] = new Text(0,0, resource.myFont.font,String.valueOf(h1), 100, kha.getVertexBufferObjectManager());
									break;
								case 1:
									portion[1] = new Sprite(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY, resource.item.region[14], kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
												float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown()&& this.isVisible() && h2 > 0){
												abilityDialog.show("Recover 500 mana", 2.0f);
												h2--;
												h2 = (h2 <= 0)?0: h2;
												portionNumber[1].setText(String.valueOf(h2));
												phong.increaseHealth(500);
												SavedGame.getInstance(kha).saveInt((byte)3, h2);
											}
											return true;
										}
									};	
									
									portionText[1] = new Text(0,0,resource.myFont.font,"Bình máu to", 100, kha.getVertexBufferObjectManager());									
									portionNumber[1] = new Text(0,0,resource.myFont.font,String.valueOf(h2), 100, kha.getVertexBufferObjectManager());
									break;
								case 2:
									portion[2] = new Sprite(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY, resource.item.region[11], kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
												float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown() && this.isVisible() && m1 > 0){
												abilityDialog.show("Recover 500 mana", 2.0f);
												m1--;
												m1 = (m1 <= 0)?0: m1;
												portionNumber[2].setText(String.valueOf(m1));
												phong.increaseMana(500);
												SavedGame.getInstance(kha).saveInt((byte)4, m1);
											}
											return true;
										}
									};	
									
									portionText[2] = new Text(0,0,resource.myFont.font,"Small energy bottle", 100, kha.getVertexBufferObjectManager());									
									portionNumber[2] = new Text(0,0,resource.myFont.font,String.valueOf(m1), 100, kha.getVertexBufferObjectManager());
									break;
								case 3:
									portion[3] = new Sprite(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY, resource.item.region[12], kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
												float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown() && this.isVisible() && m2 > 0){
												abilityDialog.show("Recover 1000 mana", 2.0f);
												m2--;
												m2 = (m2 <= 0)?0: m2;
												portionNumber[3].setText(String.valueOf(m2));
												phong.increaseMana(1000);
												SavedGame.getInstance(kha).saveInt((byte)5, m2);
											}
											return true;
										}
									};	
									
									portionText[3] =new Text(0,0,resource.myFont.font,"Big energy bottle", 100, kha.getVertexBufferObjectManager());									
									portionNumber[3] = new Text(0,0,resource.myFont.font,String.valueOf(m2), 100, kha.getVertexBufferObjectManager());
									break;
							}
						}
					}
				}
			}
			// initialize textBackGround
			textBackGround = new Sprite(0,0,resource.control.region[8],kha.getVertexBufferObjectManager());
			// The region's own size is multiplied by the screen ratios. For example, 200 px at
			// RATIOX 1.5 becomes 300 px.
			textBackGround.setWidth(textBackGround.getWidth()*kha.RATIOX);
			textBackGround.setHeight(textBackGround.getHeight()*kha.RATIOY);
			textBackGround.setVisible(false);
			myAbility.attachChild(textBackGround);
						
			//scale portions and place their name and count beside them
			for (int i = 0;i<portion.length;i++){
				if (portion[i]!= null){
					portion[i].setWidth(portion[i].getWidth()*kha.RATIOX);
					portion[i].setHeight(portion[i].getHeight()*kha.RATIOY);
					portion[i].setVisible(false);
					myAbility.attachChild(portion[i]);
					myAbility.registerTouchArea(portion[i]);
					// A count is placed only when its name text exists, because both take their
					// position from the same sprite.
					if (portionText[i] != null){
						portionText[i].setPosition(portion[i].getX()+portion[i].getWidth()*2, portion[i].getY());
						// Scaling around the top-left corner keeps the text anchored at the
						// position set above.
						portionText[i].setScaleCenter(0, 0);
						portionText[i].setScaleX(kha.RATIOX);
						portionText[i].setScaleY(kha.RATIOY);
						portionText[i].setVisible(false);	
						portionText[i].setColor(new Color(0.21568628f, 0f, 0f));
						myAbility.attachChild(portionText[i]);
						
						if (portionNumber[i] != null){
							portionNumber[i].setPosition(portion[i].getX()+portion[i].getWidth()*10, portion[i].getY());
							portionNumber[i].setScaleCenter(0, 0);
							portionNumber[i].setScaleX(kha.RATIOX);
							portionNumber[i].setScaleY(kha.RATIOY);
							portionNumber[i].setVisible(false);
							portionNumber[i].setColor(new Color(0.21568628f, 0f, 0f));
							myAbility.attachChild(portionNumber[i]);
						}
					}
				}
			}
			// The section titles get touch areas, and their handlers check isVisible, so they do
			// nothing while hidden.
			for (Text t:text){
				if (t!= null) {
					t.setColor(new Color(0f, 0f, 0f));
					t.setScaleCenter(0, 0);
					t.setScaleX(kha.RATIOX);
					t.setScaleY(kha.RATIOY);
					t.setVisible(false);
					myAbility.attachChild(t);
					myAbility.registerTouchArea(t);
				}
			}
			
			
		}

		/**
		 * Attach order sets draw order, so this background covers any items attached before it.
		 */
		private void initBackGround (){
			shopBackGround = new Sprite(0,0,resource.control.region[19],kha.getVertexBufferObjectManager());
			shopBackGround.setWidth(shopBackGround.getWidth()*kha.RATIOX);
			shopBackGround.setHeight(shopBackGround.getHeight()*kha.RATIOY);

			shopBackGround.setVisible(false);
			this.myAbility.attachChild(shopBackGround);
		}
	}
}
