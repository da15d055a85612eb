package com.solvato.kiemkhach;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

/**
 * Scene pattern that also holds the ability overlay; open and close swap the camera's HUD between
 * hud and the overlay's own HUD.
 */
public class Game implements IScenePattern {
	public KiemKhachActivity kha;
	public static Resource resource = new Resource((byte) 1, (byte) 6,
			(byte) 5, (byte) 0, (byte) 2, (byte) 3, (byte) 7);
	public byte view = 0;
	public HUD hud;
	private TiledSprite control;

	public final class Ability {
		
		public HUD myAbility;
		public TiledSprite bar[];
		public Sprite shopBackGround, infoSprite[] = new Sprite[4],
				infoPen[] = new Sprite[4], portion[] = new Sprite[4],
				pearl[] = new Sprite[5], textBackGround,
				powerTextBg[] = new Sprite[2];
		public Rectangle infoForeGround[] = new Rectangle[4], line;
		public Text info[] = new Text[4], powerText[] = new Text[2],
				text[] = new Text[3], infoLevel[] = new Text[4],
				portionText[] = new Text[4], portionNumber[] = new Text[4],
				pearlText[] = new Text[5], pearlNumber[] = new Text[5];
		public TiledSprite power[] = new TiledSprite[2];

		/**
		 * Both bars use the same tiled region: tile 0 for the top bar and tile 1 for the bottom.
		 * They are scaled to the screen ratio and stay hidden until open runs.
		 */
		private void initBar() {
			bar = new TiledSprite[2];
			bar[0] = new TiledSprite(0, 0,
					(ITiledTextureRegion) Game.resource.control.region[1],
					kha.getVertexBufferObjectManager());
			bar[1] = new TiledSprite(0, 0,
					(ITiledTextureRegion) Game.resource.control.region[1],
					kha.getVertexBufferObjectManager());
			bar[0].setCurrentTileIndex(0);
			bar[1].setCurrentTileIndex(1);
			for (final TiledSprite ts : bar) {
				ts.setWidth(ts.getWidth() * KiemKhachActivity.RATIOX);
				ts.setHeight(ts.getHeight() * KiemKhachActivity.RATIOY);
				ts.setVisible(false);
				myAbility.attachChild(ts);
			}
		}

		/**
		 * type selects the tab: 0 for power and info, 1 for pearls, 2 for portions. It also
		 * indexes text, so any value outside 0..2 throws once the slide ends.
		 */
		public void open(final byte type) {
			for (int i = 0; i < myAbility.getChildCount(); i++) {
				myAbility.getChildByIndex(i).setVisible(false);
			}
			view = 4;
			KiemKhachActivity.camera.getHUD().setVisible(false);
			myAbility.setVisible(true);
			KiemKhachActivity.camera.setHUD(myAbility);
			// The bars start touching at half the background's height, with bar[0] just above the
			// midpoint and bar[1] just below it.
			bar[0].setPosition(
					0,
					shopBackGround.getHeight() / 2f
							- bar[0].getHeight());
			bar[1].setPosition(
					0,
					shopBackGround.getHeight() / 2f);
			// The background always spans from the top of bar[0] to the bottom of bar[1], so it
			// grows as the bars part.
			shopBackGround.setPosition(0, bar[0].getY());
			shopBackGround.setHeight(bar[1].getY()
					+ bar[1].getHeight()
					- bar[0].getY());
			bar[0].setVisible(true);
			bar[1].setVisible(true);
			shopBackGround.setVisible(true);
			update();
			// Slide the bars apart until they reach the screen edges, then show the selected tab
			myAbility.registerUpdateHandler(new TimerHandler(0.05f, true,
					new ITimerCallback() {

						// Each bar moves 30 units per 0.05 s tick, which is 600 units per second.
						int bonus = 30;

						@Override
						public void onTimePassed(TimerHandler arg0) {
							// A step can push bar[0] below 0. The next tick snaps both bars
							// exactly to the top and bottom edges.
							if (bar[0].getY() > 0) {

								bar[0]
										.setPosition(
												bar[0]
														.getX(),
												bar[0]
														.getY()
														- bonus);
								bar[1]
										.setPosition(
												bar[1]
														.getX(),
												bar[1]
														.getY()
														+ bonus);
								shopBackGround.setPosition(0,
										bar[0]
												.getY());

								shopBackGround.setHeight(bar[1]
										.getY()
										+ bar[1]
												.getHeight()
										- bar[0]
												.getY());
							} else {
								// Clearing is queued on the update thread instead of done inside
								// this callback, so the handler list is not changed while it is
								// being run.
								kha.getEngine()
										.runOnUpdateThread(
												new Runnable() {

													@Override
													public void run() {
														myAbility.clearUpdateHandlers();
													}
												});
								bar[0].setPosition(
										bar[0].getX(),
										0);
								bar[1]
										.setPosition(
												bar[1].getX(),
												KiemKhachActivity.CAMERA_HEIGHT
														- bar[1]
																.getHeight());
								shopBackGround.setPosition(0,
										bar[0]
												.getY());
								shopBackGround.setHeight(bar[1]
										.getY()
										+ bar[1]
												.getHeight()
										- bar[0]
												.getY());
								line.setVisible(true);
								
								switch (type) {
								case 0:
									for (byte slot = 0; slot < Ability.this.power.length; slot++) {
										// Each label is shown only if its sprite exists, and each
										// text background only if its label exists.
										if (Ability.this.power[slot] != null) {
											Ability.this.power[slot].setVisible(true);
											if (Ability.this.powerText[slot] != null) {
												Ability.this.powerText[slot].setVisible(true);
												if (Ability.this.powerTextBg[slot] != null) {
													Ability.this.powerTextBg[slot].setVisible(true);
												}
											}
										}
									}
									for(Text t : Ability.this.info) {
										if(t != null) {
											t.setVisible(true);
										}
									}
									for(Text t : Ability.this.infoLevel) {
										if(t != null) {
											t.setVisible(true);
										}
									}
									for(Sprite t : Ability.this.infoSprite) {
										if(t != null) {
											t.setVisible(true);
										}
									}
									for(Rectangle r : Ability.this.infoForeGround) {
										if(r != null) {
											r.setVisible(true);
										}
									}
									for(Sprite s : Ability.this.infoPen) {
										if(s != null) {
											s.setVisible(true);
										}
									}
									break;
								case 1:
									for(byte slot = 0; slot < Ability.this.pearl.length; slot ++) {
										if(Ability.this.pearl[slot] != null) {
											Ability.this.pearl[slot].setVisible(true);
											if(Ability.this.pearlText[slot] != null) {
												Ability.this.pearlText[slot].setVisible(true);
												if(Ability.this.pearlNumber[slot] != null) {
													Ability.this.pearlNumber[slot].setVisible(true);
												}
											}
										}
									}
									break;
								case 2:
									for(byte slot = 0; slot < Ability.this.portion.length; slot ++) {
										if(Ability.this.portion[slot] != null) {
											Ability.this.portion[slot].setVisible(true);
											if(Ability.this.portionText[slot] != null) {
												Ability.this.portionText[slot].setVisible(true);
												if(Ability.this.portionNumber[slot] != null) {
													Ability.this.portionNumber[slot].setVisible(true);
												}
											}
										}
									}
									break;
								}

								for (final Text t : text) {
									if (t != null)
										t.setVisible(true);
								}
								// Centres the background on the selected tab's label. For a
								// 200-wide background and a 120-wide label, x = label.x - 40.
								textBackGround.setPosition(text[type]
										.getX()
										- (textBackGround.getWidth() - text[type]
												.getWidthScaled())
										/ 2f, text[type].getY()
										- (textBackGround.getHeight() - text[type]
												.getHeightScaled())
										/ 2f);
								textBackGround.setVisible(true);
							}
						}

					}));
		}

		public void close() {
			// Stops a slide that is still running, so closing part way through does not leave the
			// bars moving on a hidden HUD.
			kha.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					myAbility.clearUpdateHandlers();
				}
			});
			for (int i = 0; i < myAbility.getChildCount(); i++) {
				myAbility.getChildByIndex(i).setVisible(false);
			}
			KiemKhachActivity.camera.getHUD().setVisible(false);
			hud.setVisible(true);
			KiemKhachActivity.camera.setHUD(hud);
		}
	}

}
