package com.solvato.kiemkhach;

import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Ho;
import com.solvato.kiemkhach.character.LongThan;
import com.solvato.kiemkhach.character.LyKhai;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.VuaBinhXuyen;
import com.solvato.kiemkhach.command.StateInput;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.util.modifier.IModifier;

public class Game implements IScenePattern{
	
	
	private Vector<com.solvato.kiemkhach.character.Character> totalCharacter;
	public boolean enemyAct = true;
	public static Resource resource = 
			new Resource(
					(byte)1,
					(byte)6,
					(byte)5,
					(byte)0,
					(byte)2,
					(byte)3,
					(byte)7);
	public MyDialog bigInfoDialog;
	public KiemKhachActivity kha;
	public TuyetNhi tuyetnhi;
	public Rectangle topBackGround;
	public EndGate endGate;

	public Phong phong;
	public HUD hud;
	/* Conversation used to talk between characters! */
	public final class Conversation
	{
		private int index;
		public HUD conversationHud = new HUD();
		public Rectangle center;
		
		
		/**
		 * Ends stage `state` of the conversation with speaker `name`. Every handled branch
		 * returns, so outer cases never fall through. Case 8 reaches default, which also just
		 * returns. Unknown name or state values do nothing.
		 */
		private void finish(byte name, byte state)
		{
			switch (name) {
			case 1: /* Ba thien */
				switch (state) {
				case 1:
					// There is no break here, so every BaThien in the list gets its own exit
					// handler.
					for (final com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if (c instanceof BaThien) {
							
							c.moveRight();
							c.getMainSprite().setFlippedHorizontal(false);
							c.getMainSprite().registerUpdateHandler(new IUpdateHandler() {
								
								@Override
								public void reset() {
									
									
								}
								
								@Override
								public void onUpdate(float pSecondsElapsed) {
									// The trigger is the right edge of the visible area. For
									// example, a centre of 1000 and a width of 800 put the edge at
									// 1400.
									if(c.getMainSprite().getX() > KiemKhachActivity.camera.getCenterX() + KiemKhachActivity.CAMERA_WIDTH / 2f) {
										// Clearing handlers from inside onUpdate is deferred to
										// the update thread so the handler list is not changed
										// while it is being iterated.
										kha.getEngine().runOnUpdateThread(new Runnable() {
											
											@Override
											public void run() {
												// This removes every update handler on the sprite,
												// not just this one.
												c.getMainSprite().clearUpdateHandlers();
												conversationHud.setOnSceneTouchListener(null);
												
												
											}
										});
										
										// This is the shared hand-back step: hide the conversation
										// HUD, restore the gameplay hud, and let phong and the
										// enemies act again. The same steps recur in the other
										// branches.
										KiemKhachActivity.camera.getHUD().setVisible(false);
										
										hud.setVisible(true);
										KiemKhachActivity.camera.setHUD(hud);
										phong.setExecute(true);
										
										enemyAct = true;
										c.getMainSprite().setVisible(false);
										c.setExecute(false);
										c.setReceive(false);
										// BaThien leaves play entirely: hidden, taking no input
										// and no longer alive.
										c.setAlive(false);
										bigInfoDialog.show("Mission find and kill Bastian.", 3f);
									}
									
								}
							});
						}
					}
			
					return;
				case 2:
					resource.myMusic.play(resource.myMusic.battle);
					
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					for (com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if (c instanceof BaThien) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
						}
					}
					return;
				case 5:
					resource.myMusic.play(resource.myMusic.battle);
					
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					for (com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if (c instanceof BaThien) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
						}
					}
					
					return;
				case 3:
					Game.this.kha.getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							conversationHud.setOnSceneTouchListener(null);
							
						}
					});
					// Only the first BaThien acts. The return inside the loop skips any others.
					for (com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if (c instanceof BaThien) {
							phong.stop();
							phong.stand();
							c.stand();
							// BaThien is turned to face phong before firing.
							if(c.getX() < phong.getX()) {
								c.direction = com.solvato.kiemkhach.character.Character.RIGHT_DIRECTION;
							} else {
								c.direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
							}
							((BaThien)c).releaseDirectFire();
							run((byte)1, (byte)4);
							return;
						}
					}
					
					return;
				case 4:
					hud.setVisible(false);
					center.setAlpha(0f);
					// center starts fully transparent, so the fade at 194 shows it gradually.
					center.setVisible(true);
					conversationHud.registerUpdateHandler(new IUpdateHandler() {
						
						@Override
						public void reset() {
							
							
						}
						
						@Override
						public void onUpdate(float pSecondsElapsed) {
							// This polls every frame. Nothing happens until hud becomes visible,
							// and it was hidden just above, so the fade-out waits for that change.
							if(hud.isVisible()) {
								phong.setExecute(false);
								kha.getEngine().runOnUpdateThread(new Runnable() {
									
									@Override
									public void run() {
										conversationHud.clearUpdateHandlers();
										// The overlay fades from alpha 0 to 1 over 1 second. The
										// game only finishes once that fade completes.
										center.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
											
											@Override			public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												
												
											}
											
											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												finishGame();
												
												
											}
										}, new AlphaModifier(1f, 0f, 1f)));
										
										
									}
								});
							}
							
						}
					});
					// The polling handler is registered before the skill is released, so it is
					// already in place when the skill takes effect.
					phong.tryReleaseSkill2(true);
					
					
					return;
				default:
					return;
				}
				
				
			case 2: /* Vua binh xuyen */
				switch(state) {
				case 1:
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						// Only the first VuaBinhXuyen found is started.
						if (c instanceof VuaBinhXuyen) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVERIGHT);
							break;
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					resource.myMusic.play(resource.myMusic.battle2);
					return;
				case 2:
					finishGame();
					return;
				}
				return;
				
				
			case 3:	
				switch(state) {
				case 1: finishGame(); return;
				}
				return;
				
				
			case 4: /* Tuyet nhi */
				switch(state) {
				
				case 1: finishGame(); return;
				case 2: finishGame(); return;
				case 3:
					
					// The flash is raised by half its own height relative to Tuyet nhi. For
					// example, a 64-pixel-high flash over a sprite at y 300 is placed at y 268.
					phong.flashEffectSprite.setPosition(tuyetnhi.mainSprite.getX(), tuyetnhi.mainSprite.getY() - phong.flashEffectSprite.getHeight() / 2);
			    	phong.flashEffectSprite.setVisible(true);
			    	// The animation runs at 200 ms per frame and does not loop, so
			    	// onAnimationFinished fires once.
			    	phong.flashEffectSprite.animate(200, false, new AnimatedSprite.IAnimationListener() {
						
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
							phong.flashEffectSprite.setVisible(false);
							kha.runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									// The camera stops following its target, so the overlay
									// placement below uses a fixed centre.
									KiemKhachActivity.camera.setChaseEntity(null);
									
									
								}
							});
							// Places the overlay at the camera's top-left corner. For example, a
							// centre of (1000, 240) with an 800 by 480 view gives (600, 0).
							topBackGround.setPosition(KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
							topBackGround.setAlpha(0);
							topBackGround.setVisible(true);
			    			
			    			// A three-step sequence: fade the overlay in over 1 second, hold it
			    			// for 2 seconds while the characters swap places, then fade it out
			    			// over 1 second. After that the overlay is hidden and (4, 4) follows.
			    			topBackGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
								
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									
									
								}
								
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									topBackGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
										
										@Override										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											// All four positions are read before either body
											// moves, because each setTransform overwrites one side
											// of the swap.
											final float phongPosX = phong.getX();
											final float phongPosY = phong.getY();
											final float tuyetnhiPosX = tuyetnhi.mainSprite.getX();
											final float tuyetnhiPosY = tuyetnhi.mainSprite.getY();
											// swap the positions of phong and tuyetnhi (pixels to Box2D meters)
											phong.getBody().setTransform(tuyetnhiPosX / 32f, tuyetnhiPosY / 32f, 0);
											phong.direction = com.solvato.kiemkhach.character.Character.RIGHT_DIRECTION;
											phong.getMainSprite().setFlippedHorizontal(false);
											phong.getBody().setLinearVelocity(0, 5f);
											tuyetnhi.body.setTransform(phongPosX / 32f, phongPosY / 32f, 0);
											tuyetnhi.mainSprite.setFlippedHorizontal(true);
											tuyetnhi.body.setLinearVelocity(0, 5f);
											
										}
										
										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											topBackGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
												
												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
												}
												
												
												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
													topBackGround.setVisible(false);
													run((byte)4, (byte)4);
												}
											}, new AlphaModifier(1f, 1f, 0)));
											
											
										}
									}, new DelayModifier(2f)));
									
									
								}
							}, new AlphaModifier(1f, 0f, 1f)));
							
						}
					});
			    	return;
				case 4:
				
				{
					// Requires exactly two Enemy entries in totalCharacter and at least one
					// TrieuMoc. A third Enemy overflows the array. Fewer than two, or no TrieuMoc,
					// leaves a null that fails below. With several TrieuMoc, the last one in the
					// list is used.
					Enemy enemy[] = new Enemy[2];
					int j = 0;
					com.solvato.kiemkhach.character.Character trieuMoc = null;
					for (com.solvato.kiemkhach.character.Character e: totalCharacter) {
						if(e instanceof Enemy) {
							enemy[j] = (Enemy) e;
							j++;
						} else if(e instanceof TrieuMoc) {
							trieuMoc = e;
						}
					}
					final TrieuMoc trieumoc = (TrieuMoc) trieuMoc;
					enemy[0].getMainSprite().setVisible(true);
					enemy[1].getMainSprite().setVisible(true);
					trieumoc.getMainSprite().setVisible(true);
					enemy[0].direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
					enemy[1].direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
					enemy[0].moveLeft();
					// The velocity is set directly so both enemies start moving at once rather
					// than accelerating.
					enemy[0].getBody().setLinearVelocity(-5f, 0);
					enemy[1].moveLeft();
					enemy[1].getBody().setLinearVelocity(-5f, 0);
					for(int i = 0 ; i < 2; i++)
					{
						// Each listener needs its own final copy of the loop index.
						final int slot = i;
						enemy[slot].getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
							
							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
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
									int pNewFrameIndex)  {
								// Each enemy stops on its own once it has passed to the left of
								// Tuyet nhi.
								if(enemy[slot].getMainSprite().getX() < tuyetnhi.mainSprite.getX()) {
									enemy[slot].stop();
									enemy[slot].direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
									enemy[slot].stand();
								}
								
							}
							
							@Override
							public void onAnimationFinished(
									AnimatedSprite pAnimatedSprite) {
								
								
							}
						});
					}
					
					trieumoc.getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
						
						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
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
								int pNewFrameIndex)  {
							// The exact zero test means both enemies must have fully stopped.
							// TrieuMoc's animation is replaced at 511, which swaps out this
							// listener, so this branch runs only once.
							if(enemy[0].getBody().getLinearVelocity().x == 0 && enemy[1].getBody().getLinearVelocity().x == 0) {
								trieumoc.getMainSprite().stopAnimation();
								enemy[0].getMainSprite().stopAnimation();
								enemy[1].getMainSprite().stopAnimation();
								/** enemy began to move right.*/
								enemy[0].direction = com.solvato.kiemkhach.character.Character.RIGHT_DIRECTION;
								enemy[1].direction = com.solvato.kiemkhach.character.Character.RIGHT_DIRECTION;
								enemy[0].moveRight();
								enemy[1].moveRight();
								enemy[1].getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
									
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
										// enemy[1] stands once it is 100 pixels or more from phong
										// on either side.
										if(Math.abs(enemy[1].getX() - phong.getX()) >= 100f) {
											enemy[1].stop();
											enemy[1].direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
											enemy[1].stand();
										}
										
									}
									
									@Override
									public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
										
										
									}
								});
								
								tuyetnhi.moveRight();
								
								trieumoc.direction = com.solvato.kiemkhach.character.Character.LEFT_DIRECTION;
								trieumoc.moveLeft();
								trieumoc.getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
								
								@Override
								public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
									
								}
								
								@Override
								public void onAnimationLoopFinished(			AnimatedSprite pAnimatedSprite,
										int pLoopCount, int pRemainingLoopCount) {
									
								}
								
								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {
									// TrieuMoc halts within 150 pixels (300 / 2) of phong.
									// Stopping the animation also ends these frame checks, so (6,
									// 1) is reached once.
									if(	Math.abs(trieumoc.getMainSprite().getX() - phong.getX()) <= 300f / 2f) {
										trieumoc.getMainSprite().stopAnimation();
										trieumoc.stop();
										trieumoc.stand();
										run((byte)6, (byte)1);
									}
									
								}
								
								@Override
								public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
									
									
								}
							});
								
							}
							
						}
						
						@Override
						public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						}
					});
					
					return;
					
				}
				case 5: finishGame(); return;
				case 6: 
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof Enemy) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					// This branch also re-enables input on phong, which the other hand-back
					// branches leave unchanged.
					phong.setReceive(true);
					
					enemyAct = true;
					return;
				case 7: finishGame(); return;
				
				default: return;
				}
			case 5: /* Ho */
				switch(state) {
				case 1:
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof Ho) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVERIGHT);
							c.getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
								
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
									// The check runs on every animation frame. Stopping the
									// animation ends it, so the gate opens once.
									if(c.getMainSprite().collidesWith(phong.getMainSprite())) {
										c.setExecute(false);
										c.getMainSprite().setVisible(false);
										c.getMainSprite().stopAnimation();
										KiemKhachActivity.camera.getHUD().setVisible(false);
										
										hud.setVisible(true);
										KiemKhachActivity.camera.setHUD(hud);
										phong.setExecute(true);
										
										
										enemyAct = true;
										// The exit opens only after Ho has reached phong.
										endGate.open();
										bigInfoDialog.show("Go up \nto find the exit! \nFind the place of chain", 3f);
										
										
									}
									
								}
								
								@Override
								public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
									
									
								}
							});
							break;
						}
					}
					return;
				case 2:
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof Ho) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
							break;
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					resource.myMusic.play(resource.myMusic.battle2);
					return;
				
				}
				return;
				
				
				
			
			case 6: /* Trieu moc*/
				switch(state) {
				case 1: finishGame(); return;
				case 2: 
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof TrieuMoc) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
							break;
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					resource.myMusic.play(resource.myMusic.battle2);
					return;
				
				}
				return;
				
				
				
			case 7: /* Ly khai */
				switch(state) {
				
				case 1:
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof LyKhai) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
							break;
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					resource.myMusic.play(resource.myMusic.battle);
					return;
				
				}
				return;
				
				
			case 8: /** Long than*/
				switch(state) {
				
				case 1: 
					for(com.solvato.kiemkhach.character.Character c: totalCharacter) {
						if(c instanceof LongThan) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
							break;
						}
					}
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					resource.myMusic.play(resource.myMusic.battle2);
					
					return;
				
				}
				
			default: return;
			
		}
		}
	}

	
}
