package com.solvato.kiemkhach;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class Game implements IScenePattern{
	public static Resource resource = new Resource((byte)1, (byte) 6, (byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);
	
	public KiemKhachActivity kha;
	
	private TMXTiledMap gameMap;
	private TMXTiledMap controlMap;
	
	//Toa do bat dau cua camera tai moi diem dung, ho tro cho viec dieu khien
	public Vector<float[]> mapStages = new Vector<float[]>();
	public int currentStageIndex;
	
	public byte view = 0;
	/**
	 * view == 5 ---> giao dien mini map
	 */
	
	public HUD hud;
	
	private TiledSprite control;
	
	public MiniMap miniMap;
	
	final class MiniMap {
		public HUD miniMap;
		Color done;
		Color current;
		Color hiden;
		float ratioX;
		float ratioY;
		public static final int TOPBAR = 0;
		public static final int BOTTOMBAR = 1;
		
		Sprite shopBackGround;
		Sprite shopForeGround;
		
		TiledSprite bar[];
		
		Rectangle bg;
		
		Rectangle area[];
		Rectangle colorArea[];
		boolean open[];
		
		float currentX;
		float currentY;
		
		public MiniMap() {
			initsComponent();
		}
		private void initsComponent() {
			miniMap = new HUD();

			done = new Color(163f/255f, 171f/255f, 85f/255f);
			current = new Color(78f/255f, 203f/255f, 233f/255f);
			hiden = new Color(184f/255f, 156f/255f, 106f/255f);

			// Attach order sets draw order: background first, then the map frame and legend, with
			// the bars on top.
			initBackGround();
			initArea();
			initForeGround();
			initBar();

			miniMap.setOnSceneTouchListener(new IOnSceneTouchListener() {

				@Override
				public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
					if (pSceneTouchEvent.isActionDown()) {
						currentX = pSceneTouchEvent.getX();
						currentY = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionMove()) {
						// Drag pans the map by four times the finger movement scaled by the
						// mini-map ratio. Only the downward position is capped, at three fifths of
						// the camera height; sideways and upward moves are not limited.
						bg.setPosition(bg.getX() + (pSceneTouchEvent.getX() - currentX) * ratioX * 4, bg.getY() + (pSceneTouchEvent.getY() - currentY) * ratioY * 4);
						if (bg.getY() >= KiemKhachActivity.CAMERA_HEIGHT * 3f / 5f) {
							bg.setPosition(bg.getX(), KiemKhachActivity.CAMERA_HEIGHT * 3f / 5f);
						}
						currentX = pSceneTouchEvent.getX();
						currentY = pSceneTouchEvent.getY();
					}
					return true;
				}
			});
		}
		private void initForeGround() {
			shopForeGround = new Sprite(0, 0, resource.control.region[20], kha.getVertexBufferObjectManager());
			shopForeGround.setWidth(shopForeGround.getWidth() * KiemKhachActivity.RATIOX);
			shopForeGround.setHeight(shopForeGround.getHeight() * KiemKhachActivity.RATIOY);
			shopForeGround.setVisible(false);
			miniMap.attachChild(shopForeGround);
			Rectangle mapColor;
			Rectangle currentGate;
			//To mau
			for (int i = 0; i < controlMap.getTMXObjectGroups().size(); i++) {
				TMXObjectGroup tog = controlMap.getTMXObjectGroups().get(i);
				if (tog.getName().equalsIgnoreCase("mapcolor")) {
					ArrayList<TMXObject> tmxO = tog.getTMXObjects();
					TMXObject obj;
					Text text;
					for (int q = 0; q < tmxO.size(); q++) {
						obj = tmxO.get(q);

						mapColor = new Rectangle(obj.getX() * KiemKhachActivity.RATIOX, obj.getY() * KiemKhachActivity.RATIOY, obj.getWidth() * KiemKhachActivity.RATIOX, obj.getHeight() * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
						mapColor.setColor(Color.BLACK);
						shopForeGround.attachChild(mapColor);

						// Shifted one unit up and left over the black rectangle, so a black edge
						// shows on the right and bottom.
						currentGate = new Rectangle(mapColor.getX() - 1 * KiemKhachActivity.RATIOX, mapColor.getY() - 1 * KiemKhachActivity.RATIOY, obj.getWidth() * KiemKhachActivity.RATIOX, obj.getHeight() * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
						// Any object name other than "done" or "current" gets the hidden colour.
						currentGate.setColor(obj.getName().equalsIgnoreCase("done") ? done : obj.getName().equalsIgnoreCase("current") ? current : hiden);
						shopForeGround.attachChild(currentGate);
						text = new Text(mapColor.getX() + mapColor.getWidth(), mapColor.getY(), resource.myFont.font, obj.getName().equalsIgnoreCase("done") ? "ã khám phá" : obj.getName().equalsIgnoreCase("current") ? "Vị trí hiện tại" : "Sắp khám phá", 100, kha.getVertexBufferObjectManager());
						text.setWidth(text.getWidth() * KiemKhachActivity.RATIOX);
						text.setHeight(text.getHeight() * KiemKhachActivity.RATIOY);
						text.setColor(Color.BLACK);
						shopForeGround.attachChild(text);
					}
				}
			}
		}
		private void initArea() {
			// khung bao quanh map mini
			for (int i = 0; i < controlMap.getTMXObjectGroups().size(); i++) {
				TMXObjectGroup tog = controlMap.getTMXObjectGroups().get(i);
				if (tog.getName().equalsIgnoreCase("map")) {
					ArrayList<TMXObject> tmxO = tog.getTMXObjects();
					TMXObject obj;
					for (int q = 0; q < tmxO.size(); q++) {
						obj = tmxO.get(q);
						float x, y, w, h;
						x = obj.getX() * KiemKhachActivity.RATIOX;
						y = obj.getY() * KiemKhachActivity.RATIOY;
						// The mini-map height is the frame height times layer height over 320, and
						// the ratio maps game pixels to mini-map pixels. With RATIOY 1, a frame
						// height of 100 and a layer 640 high, h = 200 and the ratio is 200/640 =
						// 0.3125.
						h = obj.getHeight() * KiemKhachActivity.RATIOY * (gameMap.getTMXLayers().get(0).getHeight() / 320);
						// One ratio serves both axes so the mini-map keeps the game map's aspect.
						// If the group holds several objects, each one replaces bg and the ratio,
						// and the last one wins.
						ratioX = ratioY = h / gameMap.getTMXLayers().get(0).getHeight();
						w = gameMap.getTMXLayers().get(0).getWidth() * ratioX;
						bg = new Rectangle(x, y, w, h, kha.getVertexBufferObjectManager());
						bg.setAlpha(0.0f);
						miniMap.attachChild(bg);
					}
				}
			}
			//khung bao trong mini map
			for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
				TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);
				if (tog.getName().equalsIgnoreCase("map")) {
					ArrayList<TMXObject> tmxO = tog.getTMXObjects();
					// update() walks these arrays, so gameMap must contain a "map" group before
					// the mini-map is opened.
					area = new Rectangle[tmxO.size()];
					colorArea = new Rectangle[tmxO.size()];
					open = new boolean[tmxO.size()];
					for (int q = 0; q < tmxO.size(); q++) {
						open[q] = false;
						TMXObject obj = tmxO.get(q);
						area[q] = new Rectangle(obj.getX() * ratioX, obj.getY() * ratioY, obj.getWidth() * ratioX, obj.getHeight() * ratioY, kha.getVertexBufferObjectManager());
						area[q].setColor(new Color(112f/255f, 87f/255f, 67f/255f));
						// This leaves a 5-unit inset on each side, hence the width and height
						// minus 10.
						colorArea[q] = new Rectangle(5 * KiemKhachActivity.RATIOX, 5 * KiemKhachActivity.RATIOY, area[q].getWidth() - 10 * KiemKhachActivity.RATIOX, area[q].getHeight() - 10 * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
						colorArea[q].setColor(hiden);
						bg.attachChild(area[q]);
						area[q].attachChild(colorArea[q]);
					}
				}
			}
		}
		private void initBar() {
			bar = new TiledSprite[2];
			bar[TOPBAR] = new TiledSprite(0, 0, (ITiledTextureRegion) resource.control.region[1], kha.getVertexBufferObjectManager());
			bar[BOTTOMBAR] = new TiledSprite(0, 0, (ITiledTextureRegion) resource.control.region[1], kha.getVertexBufferObjectManager());
			// The tile index equals the constant: tile 0 is the top bar and tile 1 the bottom bar.
			bar[TOPBAR].setCurrentTileIndex(TOPBAR);
			bar[BOTTOMBAR].setCurrentTileIndex(BOTTOMBAR);
			for (TiledSprite ts : bar) {
				ts.setWidth(ts.getWidth() * KiemKhachActivity.RATIOX);
				ts.setHeight(ts.getHeight() * KiemKhachActivity.RATIOY);
				ts.setVisible(false);
				miniMap.attachChild(ts);
			}
		}
		private void initBackGround() {
			shopBackGround = new Sprite(0, 0, resource.control.region[19], kha.getVertexBufferObjectManager());
			shopBackGround.setWidth(shopBackGround.getWidth() * KiemKhachActivity.RATIOX);
			shopBackGround.setHeight(shopBackGround.getHeight() * KiemKhachActivity.RATIOY);
			shopBackGround.setVisible(false);
			miniMap.attachChild(shopBackGround);
		}
		/**
		 * Marks the area holding the centre of the current stage's camera rectangle ([x, y, w, h])
		 * as current and opened. Areas opened before are shown as done. A stage at x 100 and width
		 * 800 has its centre at 500 times ratioX. A centre lying exactly on an edge matches no
		 * area.
		 */
		private void update() {
			float x, y, w, h;
			// currentStageIndex must be a valid index into mapStages.
			x = mapStages.elementAt(currentStageIndex)[0] * ratioX;
			y = mapStages.elementAt(currentStageIndex)[1] * ratioY;
			w = mapStages.elementAt(currentStageIndex)[2] * ratioX;
			h = mapStages.elementAt(currentStageIndex)[3] * ratioY;
			for (int i = 0; i < area.length; i++) {
				colorArea[i].setColor(open[i] ? done : hiden);
				if (area[i].getX() < x + w / 2 && x + w / 2 < area[i].getX() + area[i].getWidth() && area[i].getY() < y + h / 2 && y + h / 2 < area[i].getY() + area[i].getHeight() ) {
					colorArea[i].setColor(current);
					open[i] = true;
				}
			}
		}
		public void open() {
			for (int i = 0; i < miniMap.getChildCount(); i++) {
				miniMap.getChildByIndex(i).setVisible(false);
			}
			view = 5;
			KiemKhachActivity.camera.getHUD().setVisible(false);
			miniMap.setVisible(true);
			KiemKhachActivity.camera.setHUD(miniMap);
			// The bars start meeting at half the background height and then open outward.
			bar[TOPBAR].setPosition(0, shopBackGround.getHeight() / 2 - bar[TOPBAR].getHeight());
			bar[BOTTOMBAR].setPosition(0, shopBackGround.getHeight() / 2);
			shopBackGround.setPosition(0, bar[TOPBAR].getY());
			shopBackGround.setHeight(bar[BOTTOMBAR].getY() + bar[BOTTOMBAR].getHeight() - bar[TOPBAR].getY());
			bar[TOPBAR].setVisible(true);
			bar[BOTTOMBAR].setVisible(true);
			shopBackGround.setVisible(true);

			update();
			
			// Every 0.05 s each bar moves 30 units outward until the top bar reaches y 0. It then
			// snaps to the screen edges and shows the map.
			miniMap.registerUpdateHandler(new TimerHandler(0.05f,true,new ITimerCallback() {
				int bonus = 30;
				@Override
				public void onTimePassed(final TimerHandler timerHandler) {
					if (bar[TOPBAR].getY() > 0) {
						bar[TOPBAR].setPosition(bar[TOPBAR].getX(), bar[TOPBAR].getY() - bonus);
						bar[BOTTOMBAR].setPosition(bar[BOTTOMBAR].getX(), bar[BOTTOMBAR].getY() + bonus);
						shopBackGround.setPosition(0, bar[TOPBAR].getY());
						shopBackGround.setHeight(bar[BOTTOMBAR].getY() + bar[BOTTOMBAR].getHeight() - bar[TOPBAR].getY());
					} else {
						// The clear is deferred to the update thread, so the callback may fire
						// again. The snap sets the same values each time, so extra ticks change
						// nothing.
						kha.getEngine().runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								 miniMap.clearUpdateHandlers();
							}
						});
						bar[TOPBAR].setPosition(bar[TOPBAR].getX(), 0);
						bar[BOTTOMBAR].setPosition(bar[BOTTOMBAR].getX(), KiemKhachActivity.CAMERA_HEIGHT - bar[BOTTOMBAR].getHeight());
						shopBackGround.setPosition(0, bar[TOPBAR].getY());
						shopBackGround.setHeight(bar[BOTTOMBAR].getY() + bar[BOTTOMBAR].getHeight() - bar[TOPBAR].getY());
						shopForeGround.setVisible(true);
						bg.setVisible(true);
					}
				}
			}));
		}
		/**
		 * This stops the opening animation even if it is mid-way.
		 */
		public void close() {
			kha.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					miniMap.clearUpdateHandlers();
				}
			});
			for (int i = 0; i < miniMap.getChildCount(); i++) {
				miniMap.getChildByIndex(i).setVisible(false);
			}
			// Hides the mini-map HUD before the game HUD is restored.
			KiemKhachActivity.camera.getHUD().setVisible(false);
			hud.setVisible(true);
			KiemKhachActivity.camera.setHUD(hud);
		}
	}
	public class MyDialog  {
		Sprite figure;
		Text text;
		
		public MyDialog(float x, float y, ITextureRegion tr) {
			figure = new Sprite(KiemKhachActivity.RATIOX * x, KiemKhachActivity.RATIOY * y, tr, kha.getVertexBufferObjectManager());
			figure.setWidth(figure.getWidth() * KiemKhachActivity.RATIOX);
			figure.setHeight(figure.getHeight() * KiemKhachActivity.RATIOY);
			// The text holds at most 500 characters.
			text = new Text(5 * KiemKhachActivity.RATIOX, 5 * KiemKhachActivity.RATIOY, resource.myFont.font, "", 500, kha.getVertexBufferObjectManager());
			figure.attachChild(text);
			figure.setVisible(false);
		}
		public Sprite getFigure() {
			return figure;
		}
		public void show(String info, final float duration) {
			text.setText(info);
			// Scaling from the top-left keeps the text anchored inside the figure.
			text.setScaleCenter(0, 0);
			text.setScaleX(KiemKhachActivity.RATIOX);
			text.setScaleY(KiemKhachActivity.RATIOY);
			kha.getEngine().runOnUpdateThread(new Runnable() {				
				@Override
				public void run() {
					// Cancels the delay of an earlier show so it cannot hide this one early. The
					// figure hides after duration seconds.
					figure.clearEntityModifiers();
					figure.setVisible(true);
					figure.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							figure.setVisible(false);
						}
					}, new DelayModifier(duration)));
				}
			});
		}
	};

}
