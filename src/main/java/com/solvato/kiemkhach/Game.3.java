package com.solvato.kiemkhach;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Ho;
import com.solvato.kiemkhach.character.LongThan;
import com.solvato.kiemkhach.character.LyKhai;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.character.VuaBinhXuyen;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class Game implements IScenePattern {

	/**
	 * Collision category bit for ground. It is also set in the UserData of static bodies so they
	 * can be recognized on contact.
	 */
	public static short nenBit = 4;
	public static Resource resource = new Resource((byte) 1, (byte) 6, (byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);
	public Rectangle PhongMoveEffectSpriteBackGround;
	public EndGate endGate;
	public KiemKhachActivity kha;
	public Phong phong;
	public Rectangle topBlackForeGround;

	// game object
	private Vector<com.solvato.kiemkhach.character.Character> totalCharacter;
	private PhysicsWorld world;
	private TMXTiledMap gameMap;
	public Conversation conversation;
	public MiniMap miniMap;
	/**
	 * mapStages holds {x, y, width, height} per stage in map order. inPos holds {x, y} entry
	 * points, indexed by "in" number minus one.
	 */
	public Vector<float[]> mapStages = new Vector<float[]>(), inPos = new Vector<float[]>();
	public int currentStageIndex;
	public String currentMap;


	// Hàm khởi tạo obj trong map. Truyền vào là pattern scene của game
	private void checkForStoryBoard(final Scene scene) {

		// duyệt mỗi obj trong map xem có obj nào tên là conversation ko. Nếu
		// có thì lưu lại
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);

			if (tog.getName().equalsIgnoreCase("conversation")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					// Object name and type must be integers in byte range, -128..127, or parseByte
					// throws and map loading stops.
					final byte name = Byte.parseByte(obj.getName());
					final byte value = Byte.parseByte(obj.getType());
					Rectangle r = new Rectangle(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(),
							kha.getVertexBufferObjectManager()) {
						@Override
						protected void onManagedUpdate(float pSecondsElapsed) {
							super.onManagedUpdate(pSecondsElapsed);

							if (collidesWith(phong.getMainSprite())) {
								phong.getMainSprite().clearUpdateHandlers();
								phong.stop();
								phong.stand();
								conversation.run(name, value);
								// The trigger fires only once. The rectangle stays in the scene
								// but stops updating.
								setIgnoreUpdate(true);
							}
						}
					};
					
					// Alpha 0 hides the trigger while keeping it attached, so onManagedUpdate
					// still runs its collision check.
					r.setAlpha(0);
					scene.attachChild(r);
					if (currentMap.equalsIgnoreCase("map1.tmx"))
					{
						// On map1, a saved value other than -1 under key 23 disables every
						// conversation trigger when it is created.
						if (SavedGame.getInstance(kha).getFloat((byte) 23) != -1f)
						{
							r.setIgnoreUpdate(true);
						}
					}
				}
			}
		}
	}

	// hàm set properties cho các thứ trong map
	private void setMapProperties(final Scene scene) {
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);


			if (tog.getName().equalsIgnoreCase("end")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group để lấy tọa độ
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					// Each object builds a gate, and endGate keeps only the last one.
					endGate = new EndGate(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(), scene);
				}
			} else if (tog.getName().equalsIgnoreCase("map")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group để lấy tọa độ
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					mapStages.add(new float[] { obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight() });
					// Only the left, bottom and right edges get 2 px lines. The top edge is left
					// open.
					createLine(obj.getX(), obj.getY(), 2, obj.getHeight(),
							scene);
					createLine(obj.getX(), obj.getY() + obj.getHeight() - 2,
							obj.getWidth(), 2, scene);
					createLine(obj.getX() + obj.getWidth() - 2, obj.getY(), 2,
							obj.getHeight(), scene);
				}

			} else if (tog.getName().equalsIgnoreCase("position")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group để lấy tọa độ
				String value = "1";
				boolean flag = true;
				// Entry points are collected in order of their "in" property, 1, 2, 3 and so on,
				// so inPos index k holds entry k+1. The scan stops at the first missing number, so
				// a gap hides every later entry. Each pass rescans the whole group and one final
				// pass finds nothing.
				while (flag) {
					//phai do n+1 lan, 1 lan cuoi de check xem con doi tuong nao khong. neu khong thi break
					int j;
					for (j = 0; j < a.size(); j++) {
						obj = a.get(j);
						if (obj.getTMXObjectProperties().containsTMXProperty("in", value)) {
							inPos.add(new float[] { obj.getX(), obj.getY() });
							value = String.valueOf(Integer.valueOf(value)+1);
							break;

						}
					}
					if (j == a.size()) // neu vong for chay het ma o tren ko break
										// ra dc
						flag = false;
				}

				
				value = "1";
				flag = true;
				while (flag) {
					//phai do n+1 lan, 1 lan cuoi de check xem con doi tuong nao khong. neu khong thi break
					int j;
					for (j = 0; j < a.size(); j++) {
						obj = a.get(j);
						if (obj.getTMXObjectProperties().containsTMXProperty("out", value)) {
							// Exit N teleports to inPos[N-1], so every "out" number needs an "in"
							// with the same number, or elementAt throws.
							final int rPos = Integer.valueOf(value);
							
							//Khoi tao Rectangle de nhan dien va cham
							Rectangle r = new Rectangle(obj.getX(), obj.getY(),
									obj.getWidth(), obj.getHeight(),
									kha.getVertexBufferObjectManager()) {
								
								// checked blocks repeat firing while Phong overlaps the exit
								// during the transition.
								boolean checked = false;
								@Override
								protected void onManagedUpdate(float pSecondsElapsed) {
									super.onManagedUpdate(pSecondsElapsed);
		
									if ((collidesWith(phong.getMainSprite())) && !checked) {
										checked = true;
										PhongMoveEffectSpriteBackGround.setVisible(false);
										phong.effectRandomAttackSprite.stopAnimation();
										phong.effectRandomAttackSprite.setVisible(false);
										phong.effectSkill1Sprite.setVisible(false);
										phong.getMainSprite().stopAnimation();
										phong.getMainSprite().clearUpdateHandlers();
										phong.setExecute(false);
										phong.setReceive(true);
										
										phong.stop();
										phong.stand();
										
										
										topBlackForeGround.registerUpdateHandler(new IUpdateHandler() {
											
											boolean flag = true;
											float bonus = 9;
											int pos = -1;
											
											@Override
											public void reset() {
											}
											
											@Override
											public void onUpdate(float arg0) {
												// The foreground moves down 9 px per frame until its
												// top reaches -CAMERA_HEIGHT/2. Then the stage
												// switches once, bonus flips to -9 and it moves back
												// up.
												topBlackForeGround.setPosition(topBlackForeGround.getX(), topBlackForeGround.getY()+bonus);
												if (topBlackForeGround.getY()>=-KiemKhachActivity.CAMERA_HEIGHT/2.0f)
												{
													// flag makes the switch run once per descent.
													// Without it, every frame below the threshold would
													// teleport Phong again.
													if (flag)
													{
														flag = false;
														//nếu đã load map start thì ko cần phải thay map gì cả
														if (pos == -1)
														{
															//phai check bien de biet giua lan duoc goi la co can thay map ko
															pos = checkForBound(inPos.elementAt(rPos-1)[0], inPos.elementAt(rPos-1)[1]);
															// currentStageIndex is updated before the background
															// and minimap are refreshed for the new stage.
															currentStageIndex = pos;
															setBackGround(scene);
															//dat bound cho camera
															//thay doi map
															KiemKhachActivity.camera.setBounds(mapStages.elementAt(pos)[0], mapStages.elementAt(pos)[1], mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2], mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3]);
															miniMap.update();
														}
														
														
														//dat phong trong vi tri moi r cho no chay ra ben ngoai
														phong.getBody().setTransform(inPos.elementAt(rPos-1)[0]/32, inPos.elementAt(rPos-1)[1]/32, 0);
														
														
														//cho hien thi ra
														phong.stand();
														phong.getBody().setLinearVelocity(0, 5);
														
														bonus = -bonus;
														//change follow
														KiemKhachActivity.camera.setChaseEntity(phong.getMainSprite());

														
													}
												}
												// Once the cover has risen above -2*CAMERA_HEIGHT,
												// control returns to Phong. The trigger is re-armed
												// by resetting checked.
												if (topBlackForeGround.getY()<-KiemKhachActivity.CAMERA_HEIGHT*2)
												{
													if (!flag)
													{
														flag = true;
														phong.setExecute(true);
														phong.setReceive(true);
														checked = false;
														
														
														// This runs inside this handler's own onUpdate, so
														// clearing handlers is queued for the update thread,
														// not done in the middle of the pass.
														kha.getEngine().runOnUpdateThread(new Runnable() {
															
															@Override
															public void run() {
																topBlackForeGround.clearUpdateHandlers();
																
															}
														});
														
														// Snap to the exact resting height, since the last
														// -9 step may overshoot it.
														topBlackForeGround.setPosition(topBlackForeGround.getX(), -KiemKhachActivity.CAMERA_HEIGHT*2.0f);
														
														//dong thoi, kich hoat AI cho cac con quai khac
														for (com.solvato.kiemkhach.character.Character c : totalCharacter)
														{
															// Every non-Phong character is paused. Only living
															// Enemy instances strictly inside the new stage
															// resume and start with MOVELEFT. One on a stage
															// edge stays paused.
															if (!(c instanceof Phong))
															{
																c.setExecute(false);
																
																//neu la quai thuong
																if (c instanceof Enemy)
																{
																	//neu quai nam trong doan map hien tai thi...
																	if (mapStages.elementAt(pos)[0] < c.getX() && c.getX() < mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2])
																	{
																		if (mapStages.elementAt(pos)[1] < c.getY() && c.getY() < mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3])
																		{
																			if (c.isAlive())
																			{
																				c.setExecute(true);
																				c.execute(StateInput.MOVELEFT);
																			}
																		}
																	}
																}
															}
														}
														
													}
												}
													
											}});
									}	
								}
							};
							r.setAlpha(0);
							scene.attachChild(r);
							value = String.valueOf(Integer.valueOf(value)+1);
							break;

						}
					}
					if (j == a.size()) // neu vong for chay het ma o tren ko break ra dc
						flag = false;
				}
			}
		}
	}

	// kiem xem x,y thuodc doan nao
	public int checkForBound(float x, float y) {
		int pos = 0;
		for (float[] f : mapStages) {
			if ((f[0] < x && x < f[0] + f[2]) && (f[1] < y && y < f[1] + f[3])) {
				break;
			}
			pos++;
		}
		return pos;
	}

	// khởi tạo mọi obj bổ xung
	private void createItem(Scene scene) {
		/**
		 * Duyệt qua mỗi group trong map
		 */
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);
			
			//coin
			if (tog.getName().equalsIgnoreCase("coin")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Coin(obj.getX(), obj.getY(), scene).act();
				}
			}
			//mautinh
			else if (tog.getName().equalsIgnoreCase("mau")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[13], scene, (byte)0);
				}
			}
			//maulon
			else if (tog.getName().equalsIgnoreCase("mauto")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[14], scene, (byte)1);
				}
			}
			//noitinh
			else if (tog.getName().equalsIgnoreCase("mana")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[11], scene, (byte)2);
				}
			}
			//nanglon
			else if (tog.getName().equalsIgnoreCase("manato")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[12], scene, (byte)3);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocdo")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[16], scene, (byte)0);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocluc")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[17], scene, (byte)1);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngoctim")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[19], scene, (byte)2);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocvang")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[20], scene, (byte)3);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocxanh")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[21], scene, (byte)4);
				}
			}
		}
		
	}

	//khoi tao enemy
	private void createBoss(Scene scene) {

		// duyệt mỗi obj trong map xem có obj nào tên là boss ko. Nếu có thì lưu
		// lại
		com.solvato.kiemkhach.character.Character enemy = null;

		// Ba thien
		do {
			// Each constructor call is expected to end with a not-alive instance when no more
			// matching map objects remain. That last instance is never added, and a constructor
			// that stays alive keeps this loop running.
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new BaThien(Game.this, gameMap, BaThien.name,BaThien.value, scene, kha, world);
		} while (enemy.isAlive());
		enemy = null;
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new VuaBinhXuyen(Game.this, gameMap, VuaBinhXuyen.name,VuaBinhXuyen.value, scene,kha, world);
		} while (enemy.isAlive());
		enemy = null;

		// Ho
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new Ho(Game.this, gameMap, Ho.name,Ho.value, scene,kha, world);
		} while (enemy.isAlive());
		enemy = null;

		// Ly Khai
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new LyKhai(Game.this, gameMap, LyKhai.name, LyKhai.value,scene,kha, world);
		} while (enemy.isAlive());
		enemy = null;

		// LongThan
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new LongThan(Game.this, gameMap, LongThan.name,LongThan.value, scene,kha, world);
		} while (enemy.isAlive());
		enemy = null;

		// Trieu Moc
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new TrieuMoc(Game.this, gameMap, TrieuMoc.name,TrieuMoc.value, scene,kha, world);
		} while (enemy.isAlive());

	}

	private void createEnemy(Scene scene) {
		// Co Bap
		createNormalEnemy(scene, Enemy.CoBapName, Enemy.CoBapValue);
		// Giap sat
		createNormalEnemy(scene, Enemy.GiapSatName, Enemy.GiapSatValue);
		// Cung
		createNormalEnemy(scene, Enemy.CungName, Enemy.CungValue);
		// Linh
		createNormalEnemy(scene, Enemy.LinhName, Enemy.LinhValue);
		// Ninja
		createNormalEnemy(scene, Enemy.NinjaName, Enemy.NinjaValue);
		// Khien
		createNormalEnemy(scene, Enemy.KhienName, Enemy.KhienValue);	
		// Bom
		createNormalEnemy(scene, Enemy.BomName, Enemy.BomValue);
	
	}

	private void createNormalEnemy(Scene scene, String name, String value) {
		com.solvato.kiemkhach.character.Character enemy = null;
		// Same n+1 pattern as createBoss: live enemies are kept, and the first dead one ends the
		// loop and is dropped.
		do {
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new Enemy(Game.this, gameMap, name,
					value, scene, kha, world);
		} while (enemy.isAlive());
	}

	// khoi tao object tinh
	private void createStaticObject(Scene scene) {

		//tao may obj (ngoai map) can tu` code
		createManualImplementObject(scene);
		//tao mat san vo hinh
		createInvisibleFloor(scene);
		//tao mat san binh thuong
		for (int i = 0; i < resource.map.length; i++)
			createVisibleFloor(scene,resource.map[i].floorList);
	}

	private void createManualImplementObject(Scene scene) {
		TMXObjectGroup tog;
		// Density, elasticity and friction are all 0. Category nenBit marks these fixtures as
		// ground.
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		wallFixtureDef.filter.categoryBits = nenBit;

		ArrayList<TMXObject> a;
		TMXObject obj;
		Rectangle r;
		
		for (int i =0 ;i<gameMap.getTMXObjectGroups().size();i++)
		{
			tog =gameMap.getTMXObjectGroups().get(i);
			
			if(tog.getName().equalsIgnoreCase(
					"map1thanhquay")) {
				a = tog.getTMXObjects();
				// duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					spinBar spinStar = new spinBar(obj.getX(),
							obj.getY(),(ITiledTextureRegion) resource.map[0].region[18], scene,Integer.parseInt(obj.getName()));
					spinStar.run();
				}
			}
			
			else if(tog.getName().equalsIgnoreCase(
					"map8bang2")) {
				a = tog.getTMXObjects();
				// duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					r = new Rectangle(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(), kha.getVertexBufferObjectManager());
					
					float hw = r.getWidthScaled()*0.5f/32;
					float hh = r.getHeightScaled()*0.5f/32;
					
					// The collision box covers the middle 2/3 of the object's width and its full
					// height. A 96x32 px object gives hw=1.5 m and hh=0.5 m, so the vertices sit
					// at x=±1.0 and y=±0.5.
					Vector2[] v1={new Vector2(-2f*hw/3, hh), new Vector2(-2f*hw/3, -hh), new Vector2(2f*hw/3, -hh), new Vector2(2f*hw/3, hh)};
					
					Body bodyTemp = PhysicsFactory.createPolygonBody(world,
							r, v1, BodyDef.BodyType.StaticBody, wallFixtureDef);
					
					bodyTemp.setUserData((new UserData(null)
							.setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING))
							.setCategory(nenBit));

					Sprite s = new Sprite(obj.getX(), obj.getY(), resource.map[7].region[1], kha.getVertexBufferObjectManager());
					s.setScaleCenter(0, 0);
					// The sprite is stretched horizontally to the object's width from its left
					// edge. Its height stays the texture's own.
					s.setScaleX(r.getWidth()/s.getWidth());
					scene.attachChild(s);
				}
			}
			else if(tog.getName().equalsIgnoreCase(
					"map3da")) {
				a = tog.getTMXObjects();
				// duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					// khởi tạo obj đá
					new Stone(obj.getX(),
							obj.getY(),obj.getWidth(),obj.getHeight(), scene);
				}
				
			}
					
				
		}
	}
}
