/*
 * Builds and runs one playable level. onLoadResources loads the level's TMX map, the fixed control
 * map and the shared static resources. onLoadScene then reads the level map's named object groups
 * to build Box2D platforms, hazards, pickups, the hero, enemies and bosses, the HUD, and the
 * conversation, ability and minimap overlays. The steps run in a fixed order because later ones
 * read fields that earlier ones fill, such as world, mapStages, phong, totalCharacter and the
 * dialogs. The level is split into rectangular stages: the camera is bounded to one stage at a
 * time, and out/in position objects move the hero between stages behind a black curtain. A shared
 * Box2D contact listener turns contact normals into UserData signals, and progress is read from
 * and written to SavedGame, with finishGame saving it and switching to the map that Resource.Way
 * gives next.
 */
package com.solvato.kiemkhach;
import android.opengl.GLES20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Ho;
import com.solvato.kiemkhach.character.LongThan;
import com.solvato.kiemkhach.character.LyKhai;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.State;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.character.VuaBinhXuyen;
import com.solvato.kiemkhach.command.Signal;
import com.solvato.kiemkhach.command.StateInput;
import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import net.gamehd.scenemanager.SceneSwitcher;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Game scene. createControl builds its whole HUD from the "game" and "option" object groups of
 * controlMap. Every position and size is in control-map units multiplied by RATIOX/RATIOY.
 * <p>
 * Holds the ability screen. Its pearl handlers save each count change right away, so a used pearl
 * stays used after a restart.
 * <p>
 * Scene pattern that also holds the ability overlay; open and close swap the camera's HUD between
 * hud and the overlay's own HUD.
 */
public class Game implements IScenePattern {
    //Constant
    /**
     * Define for View option
     */
    public static final byte VIEWPLAYING = 0, VIEWOPTION = 1, VIEWSTORE = 2, VIEWCONVERSATION = 3, VIEWABILITY = 4,
            VIEWMINIMAP = 5;
    
    /**
     * Main hero
     */
    public Phong phong;
    
    /**
     * Says which screen is in front. While hud is shown, returnToMenu switches between VIEWPLAYING
     * and VIEWOPTION. Ability.open and MiniMap.open set VIEWABILITY and VIEWMINIMAP, and
     * returnToMenu closes those overlays and returns to VIEWOPTION.
     */
    public byte view = VIEWPLAYING;
    /**
     * name map that this game is using
     */
    public String currentMap;
    /**
     * Static, so one Resource object serves every Game. onLoadResources loads each part against
     * the current level map and onUnloadResources unloads it. That is why every scene switch in
     * this class unloads first and lets the next Game load its own.
     */
    public static Resource resource = new Resource(Resource.CHARACTER, Resource.FONT, Resource.AVATAR, Resource.MAP,
            Resource.ITEM, Resource.CONTROL, Resource.MUSIC);
    /**
     * Flag for current game state
     */
    public int status = 0;
    /**
     * Set to false while the option menu, a conversation or the talk4 opening has the game paused.
     * The matching resume code, conversation endings and menu close set it back to true.
     */
    public boolean enemyAct = true;
    /**
     * Curtain rectangles. The two black ones live on hud and are built in createControl;
     * topBlackForeGround is twice the camera height and rests above the view. topBackGround is a
     * scene rectangle that the TUYETNHICONVER 3 ending moves over the current view and fades in
     * and out.
     */
    public Rectangle bottomBlackForeGround, topBlackForeGround, topBackGround;
    /**
     * Status bars on the HUD. Health and mana stay at maxWidthBar wide here. experimentBar's width
     * is the saved experience as a share of the maximum.
     */
    public AnimatedSprite experimentBar, manaBar, healthBar;
    /**
     * Full bar width in screen pixels: 80 control-map units times RATIOX, set in createControl.
     */
    public float maxWidthBar;
    public Sprite topLeftMenu, soulBar;
    /**
     * Built in createControl because its flakes are attached to hud. checkForForeGround starts or
     * stops it on every stage change.
     */
    public Snow snow;
    /**
     * Holds only the last object of the map's ngocthach group, and is null on maps that have none.
     */
    public NgocThach ngocthach;
    /**
     * Last object of the tuyetnhi group. The talk-map scripts in checkForSpecialMap and the
     * TUYETNHICONVER endings use it directly, so those maps must contain one.
     */
    public TuyetNhi tuyetnhi;
    
    /**
     * Loaded from SavedGame in createControl, shown as two digits by levelText, raised by
     * increasePhongLevel and saved again by finishGame.
     */
    public int phongLevel = 1;
    /**
     * menuButton is indexed by the ABILITY, MINIMAP, OPTION, SUPPORT and RETURNMENU constants. A
     * slot whose object is missing from the option group stays null, and every loop over the array
     * skips it. levelText holds the two level digits.
     */
    public AnimatedSprite[] menuButton = new AnimatedSprite[5], levelText;
    /**
     * Labels that match menuButton by index; createControl centres each one on its button.
     */
    public Text[] menuText = new Text[5];
    //For Screen Option
    public static final byte ABILITY = 0, MINIMAP = 1, OPTION = 2, SUPPORT = 3, RETURNMENU = 4;
    //For Attack
    private TiledSprite control;
    
    private ButtonSprite attack;
    private ButtonSprite skill1, skill2, skill3;
    /**
     * Grey squares laid over the skill buttons and attached hidden. skill1ForeGround also carries
     * the 0.5 second modifier that ends skill1's cooldown.
     */
    private Rectangle skill1ForeGround, skill2ForeGround, skill3ForeGround;
    /**
     * True after the pad is pushed down. The attack button then sends DOWNJUMP instead of the
     * attack inputs, and the map4bayten shots skip their damage while it is set.
     */
    public boolean down;

    /**
     * Camera-sized effect sprite and black backdrop, attached hidden by setLayer. Stage exits and
     * conversation starts hide them again.
     */
    public AnimatedSprite PhongMoveEffectSprite;
    public Rectangle PhongMoveEffectSpriteBackGround;
    /**
     * Only skill1 uses its flag. A successful release clears it and a 0.5 second modifier sets it
     * back, so taps in between are ignored.
     */
    private boolean canClickSkill1 = true, canClickSkill2 = true, canClickSkill3 = true;
    private Sprite background;

    public Conversation conversation;
    public Ability ability;
    public MiniMap miniMap;
    /**
     * Three digit slots for totalCoin. Slot 0 always shows tile 0, and slots 1 and 2 show the tens
     * and units through checkForTiled.
     */
    private AnimatedSprite[] coinCollection;
    private Sprite totalSoulSprite;
    /**
     * Coins held. Coin caps the count at 99 and the exchange button takes 50 at a time, floored at
     * 0, so it stays within 0 to 99.
     */
    private int totalCoin = 0;
    private AnimatedSprite[] soulCollection;
    /**
     * Counts pen taps on the ability screen. Each time it reaches 30 it resets to 0 and one
     * collected soul is spent.
     */
    public int soulUsed = 0;
    private boolean playFree = false;
    public  int totalEnemyKilled = 0;
    /**
     * Upgrade currency shown by soulCollection. increaseSoul adds one per MAXSOUL raw souls, up to
     * 99. The exchange button adds 1 to 7, and decreaseSoulCollected spends one.
     */
    public int totalSoulCollected = 0;
    /**
     * Kept per Game instance, so the first-coin hint shows once each time a map loads.
     */
    private boolean hasCollectedCoin = false;
    /**
     * One {x, y, width, height} entry per object of the map group, in file order. A stage index
     * from checkForBound, or currentStageIndex, is an index into this vector.
     */
    public Vector<float[]> mapStages = new Vector<float[]>();
    /**
     * Entry k-1 holds the {x, y} of the position object whose in property is k. The out trigger
     * numbered k sends the hero there.
     */
    public Vector<float[]> inPos = new Vector<float[]>();
    /**
     * Every Door built from the door groups. destroyDoor and CanGat look doors up here by their
     * byte ID.
     */
    public Vector<Door> doorList = new Vector<Door>();
    /**
     * Raw souls counted toward the next collected soul. increaseSoul turns each MAXSOUL of them
     * into one totalSoulCollected.
     */
    public int totalsoul;
    /**
     * Last object of the end group. checkForSpecialMap closes it on map3 and map5 until a script
     * or NgocThach opens it.
     */
    public EndGate endGate;

    //Game Object
    private Vector<Character> totalCharacter;
    
    /**
     * Created first in onLoadScene by generateWorld, because every body built afterwards is added
     * to it.
     */
    private PhysicsWorld world;
    public HUD hud;
    /**
     * Level map loaded from currentMap. controlMap is the fixed 480x320.tmx whose object groups
     * lay out the HUD, dialogs, conversation overlay, ability screen and minimap.
     */
    private TMXTiledMap gameMap;
    private TMXTiledMap controlMap;
    private DigitalOnScreenControl mDigitalOnScreenControl;

    //Game Flag
    static boolean hasView = false;
    /**
     * Static, so it outlives this Game. Once increaseSoul has converted souls, the option menu can
     * blink the ability button; the static hasView limits that to one time per process.
     */
    static boolean hasCollectedSoul = false;
    
    //Maximum Soul , for set layout
    public static int MAXSOUL = 8;

    /**
     * Set in onLoadResources. onLoadScene and every helper that builds sprites depend on that call
     * coming first.
     */
    public KiemKhachActivity kha;

    /**
     * Index into mapStages of the stage the camera is bound to. It is set in onLoadScene and on
     * each out trigger, and read by setBackGround, MiniMap.update and FallingStone.
     */
    public int currentStageIndex;

    /**
     * Both dialogs are built in createControl from the control map's dialog object. Anything that
     * uses them before createControl runs would find them null.
     */
    public MyDialog infoDialog, bigInfoDialog;


    /**
     * Collision category bits. Box2D's default mask has every bit set, so a fixture that XORs one
     * of these into its maskBits stops colliding with bodies of that category. nenBit is also
     * stored in UserData through setCategory, which is how the contact listener picks out the
     * platforms it records as phong.nenBody.
     */
    public static short PhongBit = 0x0002
    , nenBit = 0x0004
    , enemyBit = 0x0008
;

    /**
     * A blocking door: a static box body that stays until destroy is called, tagged with the byte
     * ID parsed from its TMX object name.
     */
    final class Door {
        AnimatedSprite figure;
        Body body;
        private byte ID;

        public Door(byte id, float posX, float posY, ITiledTextureRegion region, Scene scene) {
            ID = id;
            figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
            // Density, friction and restitution are all 0, and as a static body the door never
            // moves.
            body = PhysicsFactory.createBoxBody(world, figure, BodyDef.BodyType.StaticBody,
                    PhysicsFactory.createFixtureDef(0, 0, 0));
            // All four sides post DONOTHING, so whatever touches the door gets no signal from it.
            body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING,
                    Signal.DONOTHING));
            scene.attachChild(figure);
        }

        public void destroy() {
            // The isActive guard makes destroying an already open door a no-op, so the animation
            // does not rerun.
            if (body.isActive()) {
                body.setActive(false);
                // Plays the opening frames once at 200 ms each and then holds the last frame.
                figure.animate(200, false);
            }
        }

        public byte getID() {
            return ID;
        }
    }

    /////////////////////////////// OVERRIDE FUNCTION//////////////////////////////
    public Game(String map) {
        // Only records the map asset name. Nothing is loaded until onLoadResources and onLoadScene
        // run.
        currentMap = map;
    }

    @Override
    public void onLoadResources(BaseGameActivity mBaseGameActivity) {
        // Every later helper reads kha, so this cast must happen before onLoadScene, and the
        // activity must be a KiemKhachActivity.
        kha = (KiemKhachActivity) mBaseGameActivity;
        // Loaded first because each resource group below is loaded against gameMap.
        loadMap();
        resource.myFont.loadResource(gameMap, kha);
        resource.avatar.loadResource(gameMap, kha);
        // Every group in resource.map is loaded against the level map. Lookups such as
        // resource.map[3].region[2] further down rely on those groups being loaded.
        for (int i = 0; i < resource.map.length; i++) {
            resource.map[i].loadResource(gameMap, kha);
        }
        resource.characterResource.loadResource(gameMap, kha);
        resource.item.loadResource(gameMap, kha);
        resource.control.loadResource(gameMap, kha);
        resource.myMusic.loadResource(gameMap, kha);
    }

    /**
     * Loads the level map named by currentMap and the fixed control map. A TMXLoadException is
     * only printed, so the fields keep the values they had before.
     */
    private void loadMap() {
        TMXLoader tmxLoader = new TMXLoader(kha.getAssets(), kha.getEngine().getTextureManager(),
                TextureOptions.BILINEAR, kha.getVertexBufferObjectManager());
        try {
            gameMap = tmxLoader.loadFromAsset(currentMap);
            controlMap = tmxLoader.loadFromAsset("480x320.tmx");
        } catch (final TMXLoadException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole level, and the order of calls matters. The world must exist before any
     * body. setMapProperties must fill mapStages and inPos before stages are looked up.
     * createControl must create hud, snow and the dialogs before setBackGround, checkForInfoDialog
     * and the contact listener use them. Every character must exist before boundCamera decides
     * which ones to enable.
     */
    @Override
    public Scene onLoadScene(BaseGameActivity mBaseGameActivity) {
        SavedGame.getInstance(kha).saveString(SavedGame.MAPTYPE, currentMap);
        kha.setCurrentScreen(this);
        // Resets character IDs before any Character for this scene is built.
        Character.resetID();
        final Scene scene = new Scene();
        hud = new HUD();

        totalCharacter = new Vector<Character>();
        playFree = SavedGame.getInstance(kha).isActivePlayFree();

        generateWorld(scene);

        setMapProperties(scene);
        createStaticObject(scene);
        createBackGroundObject(scene);
        createBound(scene);
        // Tile layers are attached after the floor and background sprites, so they draw over them.
        // The foreground objects attached next draw over the tiles.
        setLayer(scene);
        createForeGroundObject(scene);
        createItem(scene);
        createHero(scene);
        createControl(scene);
        createEnemy(scene);
        createBoss(scene);
        // The hero's spawn point must lie strictly inside some stage. Otherwise checkForBound
        // returns mapStages.size(), and the stage lookups that follow index past the end of the
        // vector.
        currentStageIndex = checkForBound(phong.getX(), phong.getY());
        boundCamera(scene);
        setBackGround(scene);
        // Attached after everything else, so the black fade rectangle covers every scene child
        // attached before it.
        setTopBackGround(scene);

        update(scene);


        // These scripts start animations whose callbacks call conversation. The first callback
        // arrives on a later frame, after conversation has been built a few lines below.
        checkForStoryBoard(scene);
        checkForSpecialMap();
        checkForInfoDialog();
        checkForMusic();

        // Built here because all three read controlMap positions scaled by the RATIOX and RATIOY
        // values that createControl set. Ability also applies saved upgrades to phong, so the hero
        // must already exist.
        conversation = new Conversation();
        ability = new Ability();
        miniMap = new MiniMap();
        // hud becomes the camera's HUD only now, after all of its children have been attached.
        kha.getEngine().getCamera().setHUD(hud);

        KiemKhachActivity.setState(KiemKhachActivity.playing);

        return scene;
    }

    /**
     * Picks the background track by map name, ignoring case. Any map not named here plays the
     * theme.
     */
    private void checkForMusic() {
        if (currentMap.equalsIgnoreCase("map3.tmx")) {
            resource.myMusic.play(resource.myMusic.hurry);
        } else if (currentMap.equalsIgnoreCase("talk1.tmx")) {
            resource.myMusic.play(resource.myMusic.home);
        } else if (currentMap.equalsIgnoreCase("talk2.tmx")) {
            resource.myMusic.play(resource.myMusic.snowhome);
        } else {
            resource.myMusic.play(resource.myMusic.theme);
        }
    }

    /**
     * Shows a mission banner for the maps listed here: 2 seconds on map1 and 3 seconds on the
     * others. Other maps show no banner.
     */
    private void checkForInfoDialog() {
        if (currentMap.equalsIgnoreCase("map1.tmx")) {
            bigInfoDialog.show("Go the skill \nto use items \nand upgradec", 2f);
        } else if (currentMap.equalsIgnoreCase("map2.tmx")) {
            bigInfoDialog.show("Mission: Assasinate\nLord of Minion", 3f);
        } else if (currentMap.equalsIgnoreCase("map3.tmx")) {
            bigInfoDialog.show("Mission: Rescue Tiger", 3f);
        } else if (currentMap.equalsIgnoreCase("map4.tmx")) {
            bigInfoDialog.show("Mission: Kill Lee", 3f);
        } else if (currentMap.equalsIgnoreCase("map5.tmx")) {
            bigInfoDialog.show("Mission: Find the Virgin pearl", 3f);
        } else if (currentMap.equalsIgnoreCase("map6.tmx")) {
            bigInfoDialog.show("Mission: Kill Tiger", 3f);
        } else if (currentMap.equalsIgnoreCase("map7.tmx")) {
            bigInfoDialog.show("Mission: Rescue Snowy", 3f);
        } else if (currentMap.equalsIgnoreCase("map8.tmx")) {
            bigInfoDialog.show("Mission: Retake Virgin Pearl", 3f);
        } else if (currentMap.equalsIgnoreCase("map9.tmx")) {
            bigInfoDialog.show("Mission: Defeat God of Dragon \nin the Pear of dragon cave", 3f);
        } else if (currentMap.equalsIgnoreCase("map10.tmx")) {
            bigInfoDialog.show("Mission: Defeat Tronnie", 3f);
        }
    }

    /**
     * Full-camera black rectangle at the scene origin, hidden until the TUYETNHICONVER 3 ending
     * moves it over the current view and fades it.
     */
    private void setTopBackGround(Scene scene) {
        topBackGround = new Rectangle(0, 0, KiemKhachActivity.CAMERA_WIDTH, KiemKhachActivity.CAMERA_HEIGHT, kha
                .getVertexBufferObjectManager());
        topBackGround.setColor(Color.BLACK);
        topBackGround.setVisible(false);
        scene.attachChild(topBackGround);
    }

    /**
     * Per-map script, run once after the scene is built. The talk maps hide the HUD, freeze the
     * hero and start NPC walks whose frame callbacks begin a conversation at the first meeting.
     * Some combat maps close the end gate or hold back a boss.
     */
    private void checkForSpecialMap() {
        if (currentMap.equalsIgnoreCase("talk1.tmx")) {
            // Hides the HUD for the cut scene. The conversation ending that follows either shows
            // it again or finishes the map.
            hud.setVisible(false);
            // Phong sit
            phong.getMainSprite().setVisible(false);
            // The sitting sprite replaces the hero's main sprite, and the distance test below
            // measures from its x.
            phong.sitSprite.setVisible(true);
            phong.sitSprite.animate(100, true, new AnimatedSprite.IAnimationListener() {
                boolean isMet = false;

                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
                                                    int pInitialLoopCount) {

                }

                @Override
                public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
                                                    int pNewFrameIndex) {
                    // Runs on every frame change of the sit animation, 100 ms apart. isMet makes
                    // the conversation start only once, when tuyetnhi's x comes within 300 pixels
                    // of the sitting hero.
                    if (isMet == false && Math.abs(phong.sitSprite.getX() - tuyetnhi.mainSprite.getX()) <= 300) {
                        isMet = true;
                        tuyetnhi.stop();
                        conversation.run(Conversation.TUYETNHICONVER, Conversation.CONVER1);
                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            // Freezes the hero with the same setExecute(false) call that the conversation and menu
            // code use.
            phong.setExecute(false);
            // TuyetNhi walk
            tuyetnhi.moveLeft();

        } else if (currentMap.equalsIgnoreCase("talk2.tmx")) {
            // talk2 freezes the hero, stops him receiving and makes him stand facing the other
            // way.
            phong.setExecute(false);
            phong.setReceive(false);
            phong.stand();
            phong.getMainSprite().setFlippedHorizontal(true);
        } else if (currentMap.equalsIgnoreCase("talk3.tmx")) {
            hud.setVisible(false);
            phong.setExecute(false);
            phong.stand();
            phong.getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
                boolean isMet = false;

                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
                                                    int pInitialLoopCount) {

                }

                @Override
                public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
                                                    int pNewFrameIndex) {
                    // Same one-time meeting test as on talk1, at 100 pixels between the hero's
                    // main sprite and tuyetnhi, leading to CONVER2.
                    if (isMet == false && Math.abs(phong.getMainSprite().getX() - tuyetnhi.mainSprite.getX()) <= 100) {
                        isMet = true;
                        tuyetnhi.stop();
                        conversation.run(Conversation.TUYETNHICONVER, Conversation.CONVER2);

                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            tuyetnhi.moveLeft();
        } else if (currentMap.equalsIgnoreCase("talk4.tmx")) {
            // talk4 hides and stops every character, the hero included, then shows only the hero
            // walking left toward tuyetnhi, who stands facing right.
            enemyAct = false;
            for (Character c : totalCharacter) {
                c.getMainSprite().setVisible(false);
                c.setExecute(false);
                c.stop();
            }
            hud.setVisible(false);
            phong.getMainSprite().setVisible(true);
            phong.setReceive(false);
            phong.setExecute(false);
            phong.direction = Character.LEFT_DIRECTION;
            phong.moveLeft();
            phong.getMainSprite().animate(100, true, new AnimatedSprite.IAnimationListener() {
                boolean isMet = false;

                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
                                                    int pInitialLoopCount) {

                }

                @Override
                public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
                                                    int pNewFrameIndex) {
                    // When the walking hero comes within 100 pixels of tuyetnhi he stops and
                    // stands, and CONVER3 starts, once.
                    if (isMet == false && Math.abs(phong.getMainSprite().getX() - tuyetnhi.mainSprite.getX()) <= 100) {
                        isMet = true;
                        phong.stop();
                        phong.stand();
                        conversation.run(Conversation.TUYETNHICONVER, Conversation.CONVER3);
                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            tuyetnhi.mainSprite.setFlippedHorizontal(false);
            tuyetnhi.stop();

        } else if (currentMap.equalsIgnoreCase("map3.tmx")) {
            // The gate stays shut until open is called, for example by touching NgocThach or by
            // the TRIEUHOCONVER 1 ending, so reaching the end area earlier does nothing.
            endGate.close();
        } else if (currentMap.equalsIgnoreCase("map5.tmx")) {
            endGate.close();
        } else if (currentMap.equalsIgnoreCase("map7.tmx")) {
            // tuyetnhi is shown standing, facing right.
            tuyetnhi.stop();
            tuyetnhi.mainSprite.setFlippedHorizontal(false);
        } else if (currentMap.equalsIgnoreCase("map10.tmx")) {
            for (Character c : totalCharacter) {
                // Only the first TrieuMoc is changed: it stops receiving and faces the other way
                // until a conversation ending enables it.
                if (c instanceof TrieuMoc) {
                    c.setReceive(false);
                    c.getMainSprite().setFlippedHorizontal(true);
                    break;
                }
            }
        } else if (currentMap.equalsIgnoreCase("map1.tmx") && SavedGame.getInstance(kha).getFloat(SavedGame.POSXTYPE) != -1) {
            // A saved x other than -1 means this map1 run resumes from a save point; finishGame
            // writes -1. BaThien is then hidden and disabled, and checkForStoryBoard disables
            // map1's conversation triggers under the same test.
            for (Character c : totalCharacter) {
                if (c instanceof BaThien) {
                    c.setExecute(false);
                    c.setReceive(false);
                    c.getMainSprite().setVisible(false);
                    break;
                }
            }
        }
    }



	/**
	 * NPC that starts the THAYTHUOCCONVER 1 conversation on its own first update and turns the
	 * hero to face it. flag makes this happen only once, and the first update comes after
	 * onLoadScene has built conversation.
	 */
	final class ThayThuoc {
		AnimatedSprite figure;

		public ThayThuoc(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.characterResource.region[77],
					kha.getVertexBufferObjectManager()) {
				boolean flag = false;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					if (!flag) {
						flag = true;
						conversation.run(Conversation.THAYTHUOCCONVER, Conversation.CONVER1);
						phong.getMainSprite().setFlippedHorizontal(true);
					}
				}
			};
			scene.attachChild(figure);
			// Loops at 100 ms per frame for as long as the scene lives.
			figure.animate(100);
		}
	}

	/**
	 * Creates the scene objects for the TMX group names it recognizes and skips any other group.
	 * Each helper attaches itself to the scene in its constructor, so most results are not kept.
	 * Groups are handled in map-file order, which is also the order they draw in.
	 */
	private void createForeGroundObject(Scene scene) {

		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);

			ArrayList<TMXObject> objects;

			float posX, posY;

			if (tog.getName().equalsIgnoreCase("luu")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					// The save point attaches itself and reacts to the hero's attack effect, so no
					// reference is kept.
					new SavedPoint(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("muiten")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					String name = obj.getName();
					// The object's name is the arrow direction: left, right, up or down.
					new Guide(posX, posY, scene, name);
				}
			} else if (tog.getName().equalsIgnoreCase("thanhchayngang")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					float width = obj.getWidth();
					float height = obj.getHeight();
					// The object's width is the track. The bar moves between x and x plus width
					// minus its own width.
					new HorizontalMovingBar(posX, posY, width, height, scene)
							.run();
				}
			} else if (tog.getName().equalsIgnoreCase("map4bg8")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new Lamp(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("bamlen")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new ReverseNotation(posX, posY, scene);
				}

			} else if (tog.getName().equalsIgnoreCase("poison")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();

					float width = obj.getWidth();
					float height = obj.getHeight();
					new Poison(posX, posY, width, height, scene);

				}
			} else if (tog.getName().equalsIgnoreCase("fallingstone")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new FallingStone(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("danger")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					new Danger(posX, posY, scene);
				}
			}
			/**
			 * Create NgocThach object.
			 */
			else if (tog.getName().equalsIgnoreCase("ngocthach")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);

					posX = obj.getX();
					posY = obj.getY();
					ITextureRegion region = resource.item.region[18];
					// Each object overwrites ngocthach, so only the last one stays reachable from
					// Game.
					ngocthach = new NgocThach(posX, posY, region, scene);
				}
			}
			/**
			 * Create cangat object.
			 */
			else if (tog.getName().equalsIgnoreCase("map1cangat")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// The name lists the IDs of the doors this lever opens, separated by dashes,
					// for example 1-3.
					String name = obj.getName();
					posX = obj.getX();
					posY = obj.getY();
					ITiledTextureRegion region = (ITiledTextureRegion) resource.map[0].region[2];
					new CanGat(name, posX, posY, region, scene);
				}
			}
			/**
			 * Create door object.
			 */
			else if (tog.getName().equalsIgnoreCase("map3vachngan")
					|| tog.getName().equalsIgnoreCase("map4cua")
					|| tog.getName().equalsIgnoreCase("map7cuada")
					|| tog.getName().equalsIgnoreCase("map7cuado")
					|| tog.getName().equalsIgnoreCase("map7cuaxanh")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// The object name is parsed as the door's byte ID, so it must be a number from
					// -128 to 127; Byte.parseByte throws otherwise. The texture is chosen by group
					// name, with map7cuaxanh taking the last branch of the nested conditional.
					doorList.add(new Door(
							Byte.parseByte(obj.getName()),
							obj.getX(),
							obj.getY(),
							tog.getName().equalsIgnoreCase("map3vachngan") ? (ITiledTextureRegion) resource.map[2].region[7]
									: tog.getName().equalsIgnoreCase("map4cua") ? (ITiledTextureRegion) resource.map[3].region[12]
											: tog.getName().equalsIgnoreCase(
													"map7cuada") ? (ITiledTextureRegion) resource.map[6].region[8]
													: tog.getName()
															.equalsIgnoreCase(
																	"map7cuado") ? (ITiledTextureRegion) resource.map[6].region[9]
															: (ITiledTextureRegion) resource.map[6].region[10],
							scene));
				}
			}

			/**
			 * Create Spikes.
			 */
			else if (tog.getName().equalsIgnoreCase("map1chong")
					|| tog.getName().equalsIgnoreCase("map3chong")
					|| tog.getName().equalsIgnoreCase("map6chong")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// Spike 1:
					if (tog.getName().equalsIgnoreCase("map1chong")) {
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[0].region[8];
						new Spike(posX, posY, region, scene, Spike.TYPE1);

					} else if (tog.getName().equalsIgnoreCase("map3chong")) // Spike
																			// 2
					{
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[2].region[4];
						new Spike(posX, posY, region, scene, Spike.TYPE2);
					} else if (tog.getName().equalsIgnoreCase("map6chong")) // Spike
																			// 3
					{
						posX = obj.getX();
						posY = obj.getY();

						ITextureRegion region = resource.map[5].region[9];
						new Spike(posX, posY, region, scene, Spike.TYPE1);

					}
				}
			}
			/**
			 * CREATE CAY CUNG.
			 */
			else if (tog.getName().equalsIgnoreCase("map4bayten")) {
				// Each object builds a turret: three explosion sprites, three debris sprites, a
				// flame above it, a shot sprite and the turret sprite. Attacks wear the turret
				// down, and it fires at the hero when he is within 400 pixels.
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					final AnimatedSprite[] boom = new AnimatedSprite[3];
					posX = obj.getX();
					posY = obj.getY();
					ITiledTextureRegion region = (ITiledTextureRegion) resource.map[3].region[2];
					VertexBufferObjectManager vertexBufferObjectManager = kha
							.getVertexBufferObjectManager();
					// The explosions sit at the object's corner, half a sprite down and right of
					// it, and one sprite height below it.
					boom[0] = new AnimatedSprite(posX, posY, region,
							vertexBufferObjectManager);
					boom[1] = new AnimatedSprite(obj.getX()
							+ boom[0].getWidth() / 2, obj.getY()
							+ boom[0].getHeight() / 2,
							(ITiledTextureRegion) resource.map[3].region[2],
							kha.getVertexBufferObjectManager());
					boom[2] = new AnimatedSprite(obj.getX(), obj.getY()
							+ boom[0].getHeight(),
							(ITiledTextureRegion) resource.map[3].region[2],
							kha.getVertexBufferObjectManager());
					/** Create Special Brick. */
					final AnimatedSprite[] brick = new AnimatedSprite[3];
					// Debris sprites are scattered around the object's left edge. Only one is
					// shown per hit, and each hides when its animation ends.
					brick[0] = new AnimatedSprite(obj.getX()
							- resource.map[2].region[6].getWidth() / 2,
							obj.getY(),
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					brick[1] = new AnimatedSprite(obj.getX()
							+ brick[0].getWidth() / 4, obj.getY()
							+ brick[0].getHeight() / 3,
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					brick[2] = new AnimatedSprite(obj.getX()
							- brick[0].getWidth() / 2, obj.getY()
							+ brick[0].getHeight() / 2,
							(ITiledTextureRegion) resource.map[2].region[6],
							kha.getVertexBufferObjectManager());
					final UpFire upFire = new UpFire(obj.getX(), obj.getY());
					final AnimatedSprite marble = new AnimatedSprite(obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[15],
							kha.getVertexBufferObjectManager());
					final AnimatedSprite as = new AnimatedSprite(obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[1],
							kha.getVertexBufferObjectManager()) {

						/**
						 * phong ban chet tuong lua hien roi no, phong ban
						 * tuong lua bi sat thuong va no mat.
						 */

						byte count = 0;

						@Override
						protected void onManagedUpdate(float pSecond) {
							super.onManagedUpdate(pSecond);
							// Counts frames, not swings. Every update in which the hero's visible
							// attack effect overlaps the turret adds one, so a long overlap wears
							// it down faster.
							if (this.collidesWith(phong.effectAttack1Sprite)
									&& phong.effectAttack1Sprite.isVisible()) {
								count++;
								// Cycles the debris slot 0, 1, 2 with the hit count; for example,
								// count 4 shows brick[1].
								final byte t = (byte) (count % 3);
								brick[t].setVisible(true);
								brick[t].stopAnimation();
								brick[t].animate(60, false,
										new IAnimationListener() {

											@Override
											public void onAnimationStarted(
													AnimatedSprite pAnimatedSprite,
													int pInitialLoopCount) {

											}

											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite pAnimatedSprite,
													int pRemainingLoopCount,
													int pInitialLoopCount) {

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
												brick[t].setVisible(false);
											}
										});
							}
							// The 20th hit destroys the turret. The flame and turret hide, the
							// hero gains 100 experience and the three explosions play once.
							// setIgnoreUpdate then stops further counting, so this block runs
							// once.
							if (count == 20) {
								resource.myMusic.playSound(resource.myMusic.blast);
								upFire.destroy();
								this.setVisible(false);
								this.stopAnimation();
								phong.increaseExperiment(100);
								for (int k = 0; k < boom.length; k++) {
									boom[k].setVisible(true);
									final int l = k;
									boom[k].animate(100, false,
											new IAnimationListener() {

												@Override
												public void onAnimationStarted(
														AnimatedSprite pAnimatedSprite,
														int pInitialLoopCount) {

												}

												@Override
												public void onAnimationLoopFinished(
														AnimatedSprite pAnimatedSprite,
														int pRemainingLoopCount,
														int pInitialLoopCount) {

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
													boom[l].setVisible(false);
												}
											});
								}
								this.setIgnoreUpdate(true);
							}
						}
					};

					// Starts on tile 1; the animation below cycles tiles 1 and 2.
					as.setCurrentTileIndex(1);
					// Centres the flame over the turret and raises it by three quarters of its own
					// height. For example, a 64-pixel turret and a 32-pixel flame give an x offset
					// of 16.
					upFire.setPos(as.getX() + (as.getWidth() - upFire.figure
							.getWidth()) / 2, upFire.figure.getY() - 3
							* upFire.figure.getHeight() / 4);
					// Tile 1 lasts 1500 ms and tile 2 lasts 0 ms, so a loop ends about every 1.5
					// seconds, and each loop end is a chance to fire.
					as.animate(new long[] { 1500, 0 }, 1, 2, true,
							new IAnimationListener() {
								// dir, v, flag and count belong to this listener and are shared
								// with the shot's listener below. Their state carries across shots
								// and is reset only when a shot ends.
								byte dir = Character.LEFT_DIRECTION;
								float v = 0;
								boolean flag = false;
								int count = 0;

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
									// Fires only when the hero is within 400 pixels horizontally
									// and no shot is in flight. The shot starts just outside the
									// turret on the hero's side.
									if (Math.abs(as.getX() - phong.getX()) <= 400
											&& !marble.isVisible()) {
										marble.setPosition(
												as.getX() < phong.getX() ? as
														.getX() + as.getWidth()
														: as.getX()
																- marble.getWidth(),
												marble.getY());
										marble.setVisible(true);
										marble.animate(50, true,
												new IAnimationListener() {

													@Override
													public void onAnimationStarted(
															AnimatedSprite pAnimatedSprite,
															int pInitialLoopCount) {

													}

													@Override
													public void onAnimationLoopFinished(
															AnimatedSprite pAnimatedSprite,
															int pRemainingLoopCount,
															int pInitialLoopCount) {

													}

													@Override
													public void onAnimationFrameChanged(
															AnimatedSprite pAnimatedSprite,
															int pOldFrameIndex,
															int pNewFrameIndex) {
														// Direction and speed are fixed on the shot's first
														// frame: 8 pixels per frame toward the side the hero
														// is on at that moment.
														if (!flag) {
															flag = true;
															dir = marble
																	.getX() < phong
																	.getX() ? Character.RIGHT_DIRECTION
																	: Character.LEFT_DIRECTION;
															v = (dir == Character.LEFT_DIRECTION) ? -8
																	: 8;
															marble.setFlippedHorizontal(dir == Character.LEFT_DIRECTION);
														}

														marble.setPosition(
																marble.getX()
																		+ v,
																marble.getY());
														count++;
														// Deals 100 damage on every frame of overlap unless
														// the hero is holding down.
														if (marble
																.collidesWith(phong
																		.getMainSprite())
																&& !down) {
															phong.receiveDamage(100);
														}
														// After 200 frames of 50 ms each, about 10 seconds
														// and 1600 pixels, the shot hides. The shared state
														// resets, so the next loop end can fire again.
														if (count == 200) {
															marble.setVisible(false);
															count = 0;
															flag = false;
															marble.stopAnimation();
														}
													}

													@Override
													public void onAnimationFinished(
															AnimatedSprite pAnimatedSprite) {

													}
												});

									}
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {

								}
							});
					// The shot stays hidden until the turret fires.
					marble.setVisible(false);
					scene.attachChild(as);
					scene.attachChild(marble);
					int k;
					for (k = 0; k < boom.length; k++) {
						boom[k].setVisible(false);
						scene.attachChild(boom[k]);
					}
					for (k = 0; k < brick.length; k++) {
						brick[k].setVisible(false);
						scene.attachChild(brick[k]);
					}
					upFire.attachToScene(scene);
				}
			}

			/** map 4 bay 3 vien 1 */
			else if (tog.getName().equalsIgnoreCase("map4bay1")) {
				// Each object builds a dropper: a sprite that loops its tiles, and a falling shot
				// driven by a dynamic body.
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					final AnimatedSprite as = new AnimatedSprite(
							obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[0],
							kha.getVertexBufferObjectManager());
					final AnimatedSprite marble = new AnimatedSprite(
							obj.getX(),
							obj.getY(),
							(ITiledTextureRegion) resource.map[3].region[0],
							kha.getVertexBufferObjectManager());
					// The shot starts one sprite height below the object.
					marble.setPosition(marble.getX(), marble.getY()
							+ marble.getHeight());
					// Zero density, friction and restitution. The shot does not collide with the
					// hero or enemies, but it still lands on ground and on other bodies.
					FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
					fd.filter.categoryBits = enemyBit;
					fd.filter.maskBits ^= PhongBit; // clear phong's bits
					fd.filter.maskBits ^= enemyBit;
					final Body body = PhysicsFactory.createBoxBody(world,
							marble, BodyDef.BodyType.DynamicBody, fd);

					body.setUserData(new UserData(null).setStaticSignal(
							Signal.DONOTHING, Signal.DONOTHING,
							Signal.DONOTHING, Signal.DONOTHING));
					// The sprite follows the body's position but not its rotation.
					world.registerPhysicsConnector(new PhysicsConnector(marble,
							body, true, false));
					marble.setVisible(false);
					// Tile 0 lasts 2500 ms and tile 1 lasts 200 ms, so each loop end, about every
					// 2.7 seconds, drops a new shot.
					as.animate(new long[] { 2500, 200 }, 0, 1, true,
							new IAnimationListener() {
								long[] marbleTime = { 100, 0 };

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
									// Moves the body to the dropper's bottom centre, converting
									// pixels to Box2D metres at 32 pixels per metre. It then gives
									// the body 5 m/s along +y, which is downward here, like
									// gravity.
									body.setTransform((as.getX() + as
											.getWidth() / 2) / 32,
											(as.getY() + as.getHeight()) / 32, 0);
									body.setLinearVelocity(
											body.getLinearVelocity().x, 5f);
									// Shows tile 4, then loops tiles 4 and 5 at 100 and 0 ms, so
									// the loop-end check below runs about every 100 ms.
									marble.stopAnimation(4);
									marble.setVisible(true);
									marble.animate(marbleTime, 4, 5, true,
											new IAnimationListener() {

												@Override
												public void onAnimationStarted(
														AnimatedSprite pAnimatedSprite,
														int pInitialLoopCount) {

												}

												@Override
												public void onAnimationLoopFinished(
														AnimatedSprite pAnimatedSprite,
														int pRemainingLoopCount,
														int pInitialLoopCount) {
													// Zero vertical speed means the shot has landed: it
													// plays a last frame, hides, and its body goes back
													// under the dropper. Until it lands, each loop end
													// checks for overlap and deals 100 damage.
													if (body
															.getLinearVelocity().y == 0) {
														marble.stopAnimation(5);
														marble.animate(
																new long[] { 0,
																		100 },
																4, 5, false,
																new IAnimationListener() {

																	@Override
																	public void onAnimationStarted(
																			AnimatedSprite pAnimatedSprite,
																			int pInitialLoopCount) {

																	}

																	@Override
																	public void onAnimationLoopFinished(
																			AnimatedSprite pAnimatedSprite,
																			int pRemainingLoopCount,
																			int pInitialLoopCount) {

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
																		marble.setVisible(false);
																		body.setTransform(
																				(as.getX() + as
																						.getWidth() / 2) / 32,
																				(as.getY() + as
																						.getHeight()) / 32,
																				0);
																	}
																});

													} else if (marble
															.collidesWith(phong
																	.getMainSprite())) {
														phong.receiveDamage(100);
													}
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

												}
											});
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {

								}

							});
					scene.attachChild(as);
					scene.attachChild(marble);
				}
			}

			/** map 6 co dai lam ong nuoc */
			else if (tog.getName().equalsIgnoreCase("map6cotnha")) {
				// Stacks column tiles bottom-up to fill the object's height. The bottom piece uses
				// tile 1 and the rest use tile 0.
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					// Uses one more tile than fits. A 100-pixel object with 32-pixel tiles gives 4
					// tiles at y offsets 68, 36, 4 and -28, so the top one reaches 28 pixels above
					// the object.
					int total = (int) (obj.getHeight() / resource.map[5].region[10]
							.getHeight()) + 1;
					for (int k = 0; k < total; k++) {
						AnimatedSprite as = new AnimatedSprite(
								obj.getX(),
								obj.getHeight()
										- (k + 1)
										* resource.map[5].region[10]
												.getHeight() + obj.getY(),
								(ITiledTextureRegion) resource.map[5].region[10],
								kha.getVertexBufferObjectManager());
						scene.attachChild(as);
						if (k != 0) {
							as.setCurrentTileIndex(0);
						} else {
							as.setCurrentTileIndex(1);
						}
					}
				}
			} else if (tog.getName().equalsIgnoreCase("thaythuoc")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					posX = obj.getX();
					posY = obj.getY();
					// ThayThuoc starts its conversation by itself on its first update.
					new ThayThuoc(posX, posY, scene);
				}
			} else if (tog.getName().equalsIgnoreCase("tuyetnhi")) {
				objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					posX = obj.getX();
					posY = obj.getY();
					// Each object replaces tuyetnhi, so only the last one is kept.
					tuyetnhi = new TuyetNhi(posX, posY, scene);
				}
			}
		}
	}

	/**
	 * Looping warning animation with no body and no collision check.
	 */
	class Danger {
		AnimatedSprite figure;

		public Danger(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[8],
					kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			figure.animate(100);
		}
	}

	/**
	 * Looping animated marker with no body and no collision check.
	 */
	class ReverseNotation {
		AnimatedSprite figure;

		public ReverseNotation(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[1],
					kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			figure.animate(100);
		}
	}

	/**
	 * Static lamp sprite with an UpFire centred above its top edge.
	 */
	class Lamp {
		Sprite figure;
		UpFire fire;

		public Lamp(float posX, float posY, Scene scene) {
			figure = new Sprite(posX, posY, resource.map[3].region[10],
					kha.getVertexBufferObjectManager());
			fire = new UpFire(posX, posY);
			// x centres the flame on the lamp, and y puts the flame's bottom on the lamp's top.
			fire.setPos(figure.getX() + (figure.getWidth() - fire.figure.getWidth())/2, figure.getY()-fire.figure.getHeight());
			scene.attachChild(figure);
			fire.attachToScene(scene);
		}
	}

	/**
	 * Invisible damage area. While the hero overlaps it he loses 50 health once every 25 updates.
	 */
	class Poison {
		public Rectangle r;

		public Poison(float posX, float posY, float width, float height,
				Scene scene) {
			r = new Rectangle(posX, posY, width, height,
					kha.getVertexBufferObjectManager()) {
				int count = 0;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// count runs from 0 to 299 and wraps, giving 12 multiples of 25 per cycle. The
					// damage rate is therefore tied to the update count, not to elapsed seconds.
					count++;
					if (count == 300)
						count = 0;
					if (count % 25 == 0 && r.collidesWith(phong.getMainSprite())) {
						phong.receiveDamage(50);
					}
				}
			};
			// Alpha 0 keeps the rectangle invisible while it keeps updating.
			r.setAlpha(0);
			scene.attachChild(r);
		}
	}

	/**
	 * Item that opens the end gate when the hero touches it.
	 * 
	 * @see Item
	 * 
	 */
	class NgocThach extends Item {
		/**
		 * Plain sprite shown over the glow that Item owns.
		 */
		private Sprite figure;
		private boolean attached;

		public NgocThach(float posX, float posY, ITextureRegion region,
				final Scene scene) {
			super(posX, posY, region, scene);
			attached = false;
			figure = new Sprite(posX, posY, region,
					kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// On the first overlap with the hero it opens the end gate, shows the hint,
					// hides the glow and the sprite, and stops updating, so it fires only once.
					if (this.collidesWith(phong.getMainSprite())) {
						infoDialog
								.show("Go back and \n follow the arrow to exit", 3.0F);
						endGate.open();
						finish();
						this.setVisible(false);
						this.setIgnoreUpdate(true);
					}
				}
			};
			scene.attachChild(figure);
		}

		@Override
		public void finish() {
			super.finish();
			// Records the pickup, which isAttached then reports.
			this.attached = true;
		}

		public boolean isAttached() {
			return this.attached;
		}

	}


	// Hàm khởi tạo obj trong map. Truyền vào là pattern scene của game
	private void checkForStoryBoard(final Scene scene) {

		// duyệt mỗi obj trong map xem có obj nào tên là conversation ko. Nếu
		// có thì lưu lại
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			// Makes one invisible trigger per object of the conversation group. The object's name
			// is the conversation name byte and its type is the conversation ID byte. Both are
			// parsed with Byte.parseByte, so both must be numbers.
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);

			if (tog.getName().equalsIgnoreCase("conversation")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					final byte name = Byte.parseByte(obj.getName());
					final byte value = Byte.parseByte(obj.getType());
					Rectangle r = new Rectangle(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(),
							kha.getVertexBufferObjectManager()) {
						@Override
						protected void onManagedUpdate(float pSecondsElapsed) {
							super.onManagedUpdate(pSecondsElapsed);

							// When the hero enters the area, his update handlers are cleared, he
							// stops and stands, and the conversation starts. The trigger then
							// stops updating, so it runs only once.
							if (collidesWith(phong.getMainSprite())) {
								phong.getMainSprite().clearUpdateHandlers();
								phong.stop();
								phong.stand();
								conversation.run(name, value);
								setIgnoreUpdate(true);
							}
						}
					};
					
					r.setAlpha(0);
					scene.attachChild(r);
					// On a map1 run that resumes from a save point, every trigger is disabled
					// before it can fire.
					if (currentMap.equalsIgnoreCase("map1.tmx"))
					{
						if (SavedGame.getInstance(kha).getFloat(SavedGame.POSXTYPE) != -1f)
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
		// Reads the end, map and position groups. map objects become stages with invisible walls.
		// position objects become in points and out triggers that are paired by number.
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);


			if (tog.getName().equalsIgnoreCase("end")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				// duyệt qua mỗi obj trong group để lấy tọa độ
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					// Each end object replaces endGate, so only the last one acts.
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
					// Each stage gets three invisible static walls: the left and right edges are 2
					// pixels wide, and the bottom edge is 2 pixels high. The top is left open.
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
				// Collects in points in numeric order. Each pass searches for an in property equal
				// to value, adds that point and moves on to the next number; a pass that finds
				// nothing ends the loop. Numbers must run 1, 2, 3 with no gap, and an object that
				// repeats a number already taken is never read.
				boolean flag = true;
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
				// The same numbered walk for out triggers. Out k is paired with inPos entry k-1,
				// so every out number needs a matching in number.
				while (flag) {
					//phai do n+1 lan, 1 lan cuoi de check xem con doi tuong nao khong. neu khong thi break
					int j;
					for (j = 0; j < a.size(); j++) {
						obj = a.get(j);
						if (obj.getTMXObjectProperties().containsTMXProperty("out", value)) {
							// rPos is captured per trigger so its handler knows which in point to
							// use.
							final int rPos = Integer.valueOf(value);
							
							//Khoi tao Rectangle de nhan dien va cham
							Rectangle r = new Rectangle(obj.getX(), obj.getY(),
									obj.getWidth(), obj.getHeight(),
									kha.getVertexBufferObjectManager()) {
								
								// Prevents a second start while the hero is still inside the area.
								// It is cleared when the transition ends, so the exit works again
								// later.
								boolean checked = false;
								@Override
								protected void onManagedUpdate(float pSecondsElapsed) {
									super.onManagedUpdate(pSecondsElapsed);
		
									if ((collidesWith(phong.getMainSprite())) && !checked) {
										checked = true;
										// Hides the attack and move effects and freezes the hero
										// before the curtain moves.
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
										
										
										// A curtain transition driven per update.
										// topBlackForeGround moves 9 pixels down per update until
										// it covers the view; the stage is switched once; then the
										// curtain moves back up and the level resumes.
										topBlackForeGround.registerUpdateHandler(new IUpdateHandler() {
											
											boolean flag = true;
											float bonus = 9;
											int pos = -1;
											
											@Override
											public void reset() {
											}
											
											@Override
											public void onUpdate(float pSecondsElapsed) {
												topBlackForeGround.setPosition(topBlackForeGround.getX(), topBlackForeGround.getY()+bonus);
												// Once its y reaches -CAMERA_HEIGHT/2, the curtain,
												// twice the camera height tall, spans the whole
												// view. flag makes the switch happen once. From its
												// rest at -2*CAMERA_HEIGHT this takes
												// 1.5*CAMERA_HEIGHT/9 updates, about 54 for a
												// 320-pixel camera.
												if (topBlackForeGround.getY()>=-KiemKhachActivity.CAMERA_HEIGHT/2.0f)
												{
													if (flag)
													{
														flag = false;
														//nếu đã load map start thì ko cần phải thay map gì cả
														if (pos == -1)
														{
															//phai check bien de biet giua lan duoc goi la co can thay map ko
															pos = checkForBound(inPos.elementAt(rPos-1)[0], inPos.elementAt(rPos-1)[1]);
															// pos is -1 only until the first covered frame, so
															// the stage lookup, background, camera bounds and
															// minimap refresh run once per transition.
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
														// Gives a small downward push after the hero has
														// been moved to the in point. The positions passed
														// to setTransform are in metres, pixels divided by
														// 32.
														phong.getBody().setLinearVelocity(0, 5);
														
														// Reverses direction, so the curtain now rises.
														bonus = -bonus;
														//change follow
														KiemKhachActivity.camera.setChaseEntity(phong.getMainSprite());

														
													}
												}
												// When the curtain rises above its rest position,
												// the hero is enabled again, the trigger is re-armed
												// and the handler is removed.
												if (topBlackForeGround.getY()<-KiemKhachActivity.CAMERA_HEIGHT*2)
												{
													if (!flag)
													{
														flag = true;
														phong.setExecute(true);
														phong.setReceive(true);
														checked = false;
														
														
														// The handler is removed on the update thread
														// afterwards, not from inside its own onUpdate.
														kha.getEngine().runOnUpdateThread(new Runnable() {
															
															@Override
															public void run() {
																topBlackForeGround.clearUpdateHandlers();
																
															}
														});
														
														// Snaps the curtain back to its rest position, since
														// the last 9-pixel step overshot it.
														topBlackForeGround.setPosition(topBlackForeGround.getX(), -KiemKhachActivity.CAMERA_HEIGHT*2.0f);
														
														//dong thoi, kich hoat AI cho cac con quai khac
														for (Character c : totalCharacter)
														{
															if (!(c instanceof Phong))
															{
																// Every other character is disabled. Only living
																// Enemy instances whose position lies strictly
																// inside the new stage restart, walking left; the
																// rest wait for something else to enable them.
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
		// Returns the index of the first stage that contains (x, y) strictly inside its edges, or
		// mapStages.size() if none does. For stages {0,0,800,320} and {800,0,800,320}, the point
		// (900,100) gives 1. A point on the shared edge x = 800 matches neither stage and gives 2,
		// and callers use the result to index mapStages.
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
			// Creates pickups by group name: coins, four potion kinds and five pearl kinds. Each
			// attaches itself to the scene.
			TMXObjectGroup tog = gameMap.getTMXObjectGroups().get(i);
			
			//coin
			if (tog.getName().equalsIgnoreCase("coin")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					// A coin needs act() to start the animation whose frame callback performs the
					// pickup.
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
					new Portion(obj.getX(), obj.getY(), resource.item.region[13], scene, Portion.MAU);
				}
			}
			//maulon
			else if (tog.getName().equalsIgnoreCase("mauto")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[14], scene, Portion.MAUTO);
				}
			}
			//noitinh
			else if (tog.getName().equalsIgnoreCase("mana")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[11], scene, Portion.MANA);
				}
			}
			//nanglon
			else if (tog.getName().equalsIgnoreCase("manato")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Portion(obj.getX(), obj.getY(), resource.item.region[12], scene, Portion.MANATO);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocdo")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[16], scene, Pearl.REDPEARL);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocluc")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[17], scene, Pearl.GREENPEARL);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngoctim")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[19], scene, Pearl.VIOLETPEARL);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocvang")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[20], scene, Pearl.YELLOWPEARL);
				}
			}
			else if (tog.getName().equalsIgnoreCase("ngocxanh")) {
				ArrayList<TMXObject> a = tog.getTMXObjects();
				TMXObject obj;
				//duyệt qua mỗi obj trong group
				for (int j = 0; j < a.size(); j++) {
					obj = a.get(j);
					new Pearl(obj.getX(), obj.getY(),(ITiledTextureRegion) resource.item.region[21], scene, Pearl.BLUEPEARL);
				}
			}
		}
		
	}

	//khoi tao enemy
	private void createBoss(Scene scene) {

		// duyệt mỗi obj trong map xem có obj nào tên là boss ko. Nếu có thì lưu
		// lại
		Character enemy = null;

		// Ba thien
		do {
			// Each boss type is built from gameMap again and again until one reports !isAlive().
			// Every alive one is added to totalCharacter, and the final, not-alive instance is
			// discarded. The same loop follows for each boss type.
			if (enemy != null)// khi can  phai tao do n+1 do, de tao dc obj cu~ng nhu biet ket qua khong tao dc
			{
				totalCharacter.add(enemy);
			}
			enemy = new BaThien(Game.this, gameMap, BaThien.name,BaThien.value, scene, kha, world);
		} while (enemy.isAlive());
		// Reset so the next loop does not add the discarded instance.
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

	/**
	 * Creates every ordinary enemy type from its map name and value. Each call adds zero or more
	 * Enemy instances to totalCharacter.
	 */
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

	/**
	 * Same build-until-not-alive loop as createBoss: alive instances are kept and the last one is
	 * dropped.
	 */
	private void createNormalEnemy(Scene scene, String name, String value) {
		Character enemy = null;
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

	/**
	 * Builds the objects that need custom code: spinning bars, trimmed platforms and breakable
	 * stones.
	 */
	private void createManualImplementObject(Scene scene) {
		TMXObjectGroup tog;
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		// Shared by the bodies below and given nenBit as their fixture category.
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
					// The object's name is the bar's starting angle in degrees, parsed as an int.
					SpinBar spinBar = new SpinBar(obj.getX(),
							obj.getY(),(ITiledTextureRegion) resource.map[0].region[18], scene,Integer.parseInt(obj.getName()));
					spinBar.run();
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
					
					// Half width and half height in Box2D metres, at 32 pixels per metre.
					float hw = r.getWidthScaled()*0.5f/32;
					float hh = r.getHeightScaled()*0.5f/32;
					
					// The collision box keeps the full height but only the middle two thirds of
					// the width. A 96-pixel object, for example, gets a 64-pixel-wide box centred
					// on it.
					Vector2[] v1={new Vector2(-2f*hw/3, hh), new Vector2(-2f*hw/3, -hh), new Vector2(2f*hw/3, -hh), new Vector2(2f*hw/3, hh)};
					
					Body body = PhysicsFactory.createPolygonBody(world,
							r, v1, BodyDef.BodyType.StaticBody, wallFixtureDef);
					
					// Also tags the UserData with nenBit, which is the value the contact listener
					// compares when it records the platform under the hero.
					body.setUserData((new UserData(null)
							.setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING))
							.setCategory(nenBit));

					// The visible sprite is stretched horizontally from its left edge to the
					// object's full width. The rectangle is never attached and only shapes the
					// body.
					Sprite s = new Sprite(obj.getX(), obj.getY(), resource.map[7].region[1], kha.getVertexBufferObjectManager());
					s.setScaleCenter(0, 0);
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
	/**
	 * Each nen object becomes a hidden static box whose fixture and UserData are both tagged
	 * nenBit. It carries STANDABLE as its first static signal and DONOTHING for the other three.
	 */
	private void createInvisibleFloor(Scene scene){//create invisible static ground from the "nen" objects
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0,0,0);
		wallFixtureDef.filter.categoryBits=nenBit;
		for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
			TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("nen")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					Rectangle r=new Rectangle(obj.getX(),obj.getY(),obj.getWidth(),obj.getHeight(),kha.getVertexBufferObjectManager());
					PhysicsFactory.createBoxBody(world,r,BodyDef.BodyType.StaticBody,wallFixtureDef).setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
					r.setVisible(false);
					scene.attachChild(r);
				}
			}
		}
	}
	/**
	 * floorList entries are Vectors that hold a group name at index 0 and a texture region at
	 * index 2. Every object of a matching group gets a sprite and a static six-sided body.
	 */
	private void createVisibleFloor(Scene scene,Vector<Vector> floorList){//create map's floor
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0,0,0);
		wallFixtureDef.filter.categoryBits=nenBit;
		for(Vector v:floorList){
			for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase((String) v.elementAt(0))){
					ArrayList<TMXObject> objects=tog.getTMXObjects();
					for(int j=0;j<objects.size();j++){
						TMXObject obj=objects.get(j);
						Sprite s=new Sprite(obj.getX(),obj.getY(),(ITextureRegion) v.elementAt(2),kha.getVertexBufferObjectManager());
						float sx=s.getWidthScaled()*0.5f;
						float sy=s.getHeightScaled()*0.5f;
						float ppm=32f;
						// A hexagon in metres around the sprite centre, with y growing downward.
						// It is full width from mid-height to the bottom and narrows to half width
						// at the top. A 128x64 sprite gives a 64-pixel top edge that widens to 128
						// pixels at its middle.
						PhysicsFactory.createPolygonBody(world,s,
							new Vector2[]{
								new Vector2(-sx/ppm,sy /ppm),new Vector2(-sx/ppm,0/ppm),new Vector2(-sx/(2*ppm),-sy/ppm),
								new Vector2(sx/(2*ppm),-sy/ppm),new Vector2(sx/ppm,0 /ppm),new Vector2(sx/ppm,sy /ppm)
							}
						,BodyDef.BodyType.StaticBody,wallFixtureDef).setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
						scene.attachChild(s);
						// Static decoration, so its per-frame update is skipped.
						s.setIgnoreUpdate(true);
					}
				}
			}
		}
	}
	/**
	 * Bounds the camera to the hero's stage. Only living Enemy instances strictly inside that
	 * stage are then enabled, made to receive, and sent MOVELEFT; every other character stays
	 * disabled.
	 */
	private void boundCamera(final Scene scene){//limit the camera to the current stage
		int pos=this.checkForBound(phong.getX(), phong.getY());
		BoundCamera camera=KiemKhachActivity.camera;
		camera.setBounds(mapStages.elementAt(pos)[0],
				mapStages.elementAt(pos)[1],
				mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2],
				mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3]);
		camera.setBoundsEnabled(true);
		//disable other characters
		
		for(Character c:totalCharacter){
			if(!(c instanceof Phong)){
				c.setExecute(false);
				c.setReceive(false);
				//check for activate enemy
				if(c instanceof Enemy && mapStages.elementAt(pos)[0]<c.getX() && c.getX()<(mapStages.elementAt(pos)[0]+mapStages.elementAt(pos)[2])
						&& mapStages.elementAt(pos)[1]<c.getY() && c.getY()<(mapStages.elementAt(pos)[1]+mapStages.elementAt(pos)[3])
						&& c.isAlive()
						){//enable
					c.setExecute(true);
					c.setReceive(true);
					c.execute(StateInput.MOVELEFT);
				}
			}
		}
	}
	
	/**
	 * Shared background sprites for all map groups are created before the hand-built ones, so the
	 * hand-built ones draw on top.
	 */
	private void createBackGroundObject(Scene scene){
		for(int i=0;i<resource.map.length;i++)
			this.createVisibleBackGroundObject(scene, resource.map[i].backGroundList);
		this.createManualImplementBackGroundObject(scene);
	}
	/**
	 * Builds animated background pieces by group name: patrolling fires, chains and ladders,
	 * flames, tree trunks and fire traps.
	 */
	private void createManualImplementBackGroundObject(Scene scene){
		for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
			TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("map7lua1") || tog.getName().equalsIgnoreCase("map7lua2")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float xStart=obj.getX();
					float yStart=obj.getY();
					ITiledTextureRegion ttr;
					if(tog.getName().equalsIgnoreCase("map7lua1"))
						ttr=(ITiledTextureRegion)resource.map[6].region[12];
					else
						ttr=(ITiledTextureRegion)resource.map[6].region[13];
					// The object's width is the fire's patrol lane, from its left edge to its
					// right edge.
					float left=obj.getX();
					float right=obj.getX()+obj.getWidth();
					new Fire(xStart,yStart,ttr,scene,left,right).run();
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map1dayxich") || tog.getName().equalsIgnoreCase("map8dayleo") || tog.getName().equalsIgnoreCase("map7xich") || tog.getName().equalsIgnoreCase("map6thanhleo") || tog.getName().equalsIgnoreCase("map4xichleo")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					//default values
					ITiledTextureRegion ttr=null;
					// Tile indexes for the first, middle and last piece of a chain. Every group
					// name admitted above has a branch below, so ttr is always set.
					int order1=0;
					int order2=0;
					int order3=0;
					//get data to set values
					if(tog.getName().equalsIgnoreCase("map1dayxich")){
						ttr=(ITiledTextureRegion)resource.map[0].region[11];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map8dayleo")){
						ttr=(ITiledTextureRegion)resource.map[7].region[6];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map7xich")){
						ttr=(ITiledTextureRegion)resource.map[6].region[15];
						order1=0;
						order2=1;
						order3=2;
					}
					else
					if(tog.getName().equalsIgnoreCase("map6thanhleo")){
						ttr=(ITiledTextureRegion)resource.map[5].region[13];
						order1=0;
						order2=0;
						order3=1;
					}
					else
					if(tog.getName().equalsIgnoreCase("map4xichleo")){
						ttr=(ITiledTextureRegion)resource.map[3].region[18];
						order1=0;
						order2=1;
						order3=2;
					}
					float xStart=obj.getX();
					float yStart=obj.getY();
					float w=obj.getWidth();
					float h=obj.getHeight();
					new Chain(xStart,yStart,w,h,ttr,scene,order1,order2,order3);
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map4lua")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float x=obj.getX();
					float y=obj.getY();
					this.new UpFire(x, y).attachToScene(scene);
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map5thancay")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					// Tiles the trunk downward from the object's top, one tile more than fits,
					// alternating tiles 0 and 1.
					int num=(int) (obj.getHeight()/resource.map[4].region[13].getHeight())+1;
					for(int k=0;k<num;k++){
						float x=obj.getX();
						float y=obj.getY()+k*resource.map[4].region[13].getHeight();
						//create
						ITiledTextureRegion region=(ITiledTextureRegion)resource.map[4].region[13];
						VertexBufferObjectManager vertexBufferObjectManager=kha.getVertexBufferObjectManager();
						AnimatedSprite animatedSprite=new AnimatedSprite(x, y, region,vertexBufferObjectManager);
						scene.attachChild(animatedSprite);
						animatedSprite.setCurrentTileIndex(k%2);
					}
				}
			}
			else
			if(tog.getName().equalsIgnoreCase("map6baylua")){
				ArrayList<TMXObject> objects=tog.getTMXObjects();
				for(int j=0;j<objects.size();j++){
					TMXObject obj=objects.get(j);
					float x=obj.getX();
					float y=obj.getY();
					ITiledTextureRegion ttr=(ITiledTextureRegion)resource.map[5].region[0];
					// An object named up becomes an upright trap (index 0); any other name makes a
					// hanging one.
					boolean vertical=obj.getName().equalsIgnoreCase("up");
					int index=vertical?0:1;
					new FireTrap(x,y,ttr,scene,index).run();
				}
			}
		}
	}
	/**
	 * Same lookup as createVisibleFloor, but it makes sprites only, with no bodies.
	 */
	private void createVisibleBackGroundObject(Scene scene,Vector<Vector> floorList){//create map's background object
		for(Vector v:floorList){
			for(int i=0;i<gameMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=gameMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase((String) v.elementAt(0))){
					ArrayList<TMXObject> objects=tog.getTMXObjects();
					for(int j=0;j<objects.size();j++){
						TMXObject obj=objects.get(j);
						Sprite s=new Sprite(obj.getX(),obj.getY(),(ITextureRegion) v.elementAt(2),kha.getVertexBufferObjectManager());
						scene.attachChild(s);
						s.setIgnoreUpdate(true);
					}
				}
			}
		}
	}
	//in a scene can only have one HUD, so all on screen control and touch listener will be put in one function!!
	private void createControl(Scene scene){
		//calculate ratio cho moi su dung hud
		KiemKhachActivity.RATIOX = KiemKhachActivity.CAMERA_WIDTH/controlMap.getTMXLayers().get(0).getWidth();
		// RATIOX and RATIOY map control-map units to screen pixels: the camera size divided by the
		// control map's layer size. For example, an 800-pixel-wide camera over a 480-wide layer
		// gives 1.667. Conversation, Ability, MiniMap and MyDialog all scale by these values, so
		// they must be set before any of those is built.
		KiemKhachActivity.RATIOY = KiemKhachActivity.CAMERA_HEIGHT/controlMap.getTMXLayers().get(0).getHeight();
		// Snow attaches its flakes to hud, so it must be built after hud exists and before
		// setBackGround starts it.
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
						// The visible pad. Its tile switches to 1 while a direction is held and
						// back to 0 on release.
						control = new TiledSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[13], 
								kha.getVertexBufferObjectManager());
						control.setWidth(control.getWidth()*KiemKhachActivity.RATIOX);
						control.setHeight(control.getHeight()*KiemKhachActivity.RATIOY);
						hud.attachChild(control);
						// The real input comes from an invisible digital control placed at the
						// same point, whose listener maps each direction to hero inputs.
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
										// Vertical input is checked before horizontal, so when
										// both are set the vertical action wins. Down kneels and
										// sets down; up sends the jump inputs.
										if(pValueY == 1)
										{
											control.setCurrentTileIndex(1);
											phong.execute(StateInput.KNEEL);
											down = true;
										}
										else
										if(pValueY == -1)
										{
											control.setCurrentTileIndex(1);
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
											// Centre, meaning no direction. If the hero is still
											// marked jumping or kneeling but has no vertical speed
											// and is not on frame 0, his state is forced to
											// STANDING before STAND and STOP are sent.
											control.setCurrentTileIndex(0);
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
						mDigitalOnScreenControl.getControlBase().setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
						// The base grows to twice its size around its bottom-left corner, then
						// shifts left by a third of its width and down by two fifths of its
						// height. Base and knob have alpha 0, so the touch region is larger than
						// the pad that is drawn.
						mDigitalOnScreenControl.getControlBase().setScaleCenter(0, mDigitalOnScreenControl.getControlBase().getHeight());
						mDigitalOnScreenControl.getControlBase().setScaleX(2);
						mDigitalOnScreenControl.getControlBase().setScaleY(2);
						mDigitalOnScreenControl.getControlBase().setPosition((mDigitalOnScreenControl.getControlBase().getX()- mDigitalOnScreenControl.getControlBase().getWidth()/3),
								(mDigitalOnScreenControl.getControlBase().getY()+mDigitalOnScreenControl.getControlBase().getHeight()*2/5));
						mDigitalOnScreenControl.getControlBase().setAlpha(0);
						mDigitalOnScreenControl.getControlKnob().setAlpha(0);
						mDigitalOnScreenControl.refreshControlKnobPosition();
						// The control runs as hud's child scene.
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
								// While down is set, the button sends DOWNJUMP. Otherwise it sends
								// ATTACK, JUMPATTACK and REVERSEATTACK, in that order.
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
						// Top-left status panel. The level digits, coin digits and three bars are
						// laid out from its position, using offsets in control-map units times
						// RATIOX and RATIOY.
						topLeftMenu = new Sprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								resource.control.region[12].getWidth()*KiemKhachActivity.RATIOX,
								resource.control.region[12].getHeight()*KiemKhachActivity.RATIOY,
								resource.control.region[12],
								kha.getVertexBufferObjectManager());
						hud.attachChild(topLeftMenu);
						
						// Read at scene load, so the level shown always starts from the saved
						// value.
						phongLevel = SavedGame.getInstance(kha).getInt(SavedGame.LEVTYPE);
						
						// Two digits: slot 0 sits 38 units right of the panel and slot 1 directly
						// after it.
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
						
						// Hides leading zeros. Tile 1 stands for digit 0, so slots are hidden from
						// the left until the first nonzero digit. Level 7 gives tiles 1 and 8 and
						// hides slot 0; level 10 hides nothing.
						for(byte m = 0; m < levelText.length; m++)
							if(levelText[m].getCurrentTileIndex() != 1)
								break;
							else
								levelText[m].setVisible(false);
						
						totalCoin = SavedGame.getInstance(kha).getInt(SavedGame.COITYPE);
						
						// Slot 0 always shows tile 0, which checkForTiled never returns because it
						// adds one to each digit. Slots 1 and 2 show the tens and units of
						// totalCoin.
						coinCollection = new AnimatedSprite[3];
						for(int k = 0; k < coinCollection.length; k++){
							coinCollection[k] = new AnimatedSprite(0, 0, (ITiledTextureRegion)resource.control.region[14], kha.getVertexBufferObjectManager());
							coinCollection[k].setWidth(coinCollection[k].getWidth()*KiemKhachActivity.RATIOX);
							coinCollection[k].setHeight(coinCollection[k].getHeight()*KiemKhachActivity.RATIOY);
							coinCollection[k].setPosition(	k == 0?
															topLeftMenu.getX() + 47*KiemKhachActivity.RATIOX:
															coinCollection[k - 1].getX() + coinCollection[k - 1].getWidth(),
															topLeftMenu.getY() + 46*KiemKhachActivity.RATIOY);
							coinCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, coinCollection.length, totalCoin));
							hud.attachChild(coinCollection[k]);
						}
						
						// Full bar width is 80 control-map units.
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
						int ex = SavedGame.getInstance(kha).getInt(SavedGame.EXPTYPE);
						int maxex = SavedGame.getInstance(kha).getInt(SavedGame.MAXEXPTYPE);
						// The experience bar's width is the saved share of the maximum. For
						// example, 30 of 120 with an 80-pixel full width gives 20 pixels.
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
						
						// totalSoulSprite is placed at the same point as soulBar and drawn over
						// it.
						totalSoulSprite = new Sprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY,
								resource.control.region[30].getWidth()*KiemKhachActivity.RATIOX,
								resource.control.region[30].getHeight()*KiemKhachActivity.RATIOY,
								resource.control.region[30],
									kha.getVertexBufferObjectManager());
						hud.attachChild(totalSoulSprite);
						
						// The raw and collected soul counts are loaded together with the soul bar.
						totalsoul = SavedGame.getInstance(kha).getInt(SavedGame.SOUTYPE);
						totalSoulCollected = SavedGame.getInstance(kha).getInt(SavedGame.TOTALSOULTYPE);

						// Same three-slot digit layout as the coins, for totalSoulCollected.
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
								// The cooldown starts only when execute reports that the skill was
								// released. The rectangle stays hidden; its DelayModifier only
								// times the 0.5 seconds.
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
								// skill2 and skill3 have no cooldown here; every tap is passed
								// straight to the hero.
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
						// MyDialog multiplies by RATIOX and RATIOY itself, so raw control-map
						// coordinates are passed in. Both dialogs share this spot.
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
		
		// The top curtain spans y from -CAMERA_HEIGHT to CAMERA_HEIGHT, so it starts out covering
		// the view. The bottom one starts just below the view.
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
		
		// Raises the top curtain by one camera height over 1 second to reveal the level. It then
		// rests at -2*CAMERA_HEIGHT, the position that stage exits and the end gate start from.
		topBlackForeGround.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
		},
		new MoveYModifier(1f, topBlackForeGround.getY(), topBlackForeGround.getY() - KiemKhachActivity.CAMERA_HEIGHT)));
		
		for(int i = 0; i < controlMap.getTMXObjectGroups().size(); i++){
			tog = controlMap.getTMXObjectGroups().get(i);
			if(tog.getName().equalsIgnoreCase("option")){
				objects = tog.getTMXObjects();
				for(int j = 0; j < objects.size(); j++){
					TMXObject obj = objects.get(j);
					// Quit button. It is ignored while hidden or while its reveal animation is
					// still running.
					if(obj.getTMXObjectProperties().containsTMXProperty("returnMenu", "1")){
						menuButton[RETURNMENU] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible() &&
										!this.isAnimationRunning()){
									// The scene is unloaded and the menu loaded behind WaitLoading
									// on the update thread, not inside the touch callback.
									kha.getEngine().runOnUpdateThread(new Runnable() {
										
										@Override
										public void run() {
											Menu m;
											WaitLoading wl;
											Scene s;
											
											onUnloadResources(kha);
											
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
						menuText[RETURNMENU] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Quit Game",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("ability", "1")){
						// Opens the ability screen on its potion tab.
						menuButton[ABILITY] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible()){
									ability.open(Ability.PORTION);
								}
								return true;
							}
						};
						menuText[ABILITY] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Items",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("support", "1")){
						menuButton[SUPPORT] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
								obj.getY()*KiemKhachActivity.RATIOY, 
								(ITiledTextureRegion)resource.control.region[17],
								kha.getVertexBufferObjectManager()){
							@Override
							public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if(pSceneTouchEvent.isActionDown() && 
										this.isVisible() &&
										!this.isAnimationRunning()){
									// Exchanges 50 coins for 1 to 7 collected souls. nextInt(8)
									// gives 0 to 7 and 0 becomes 1, so 1 is twice as likely as
									// each other value. The exchange happens only while
									// kha.isActive() holds; otherwise a message is shown.
									if(totalCoin >= 50){
										if(kha.isActive()){
											totalCoin -= 50;
											totalCoin = totalCoin <= 0?0:totalCoin;
											for(int k = 0; k < coinCollection.length; k++)
												coinCollection[k].setCurrentTileIndex(k == 0?0:checkForTiled(k, 3, totalCoin));
											
											int bonus = Character.random.nextInt(8);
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
						menuText[SUPPORT] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Change Gold",
								100,
								kha.getVertexBufferObjectManager());
					}
					else
					if(obj.getTMXObjectProperties().containsTMXProperty("minimap", "1")){
						menuButton[MINIMAP] = new AnimatedSprite(obj.getX()*KiemKhachActivity.RATIOX,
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
						menuText[MINIMAP] = new Text(obj.getX()*KiemKhachActivity.RATIOX, 
								obj.getY()*KiemKhachActivity.RATIOY, 
								resource.myFont.font,
								"Mini Map",
								100,
								kha.getVertexBufferObjectManager());
					}
				}
			}
		}
		
		// Each created button is scaled, attached hidden and registered for touches at once, which
		// is why every handler checks isVisible. Its label is scaled from the top-left and centred
		// on it; for example, a 120-pixel label on a 100-pixel button starts 10 pixels left of the
		// button.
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
					menuText[i].setPosition(menuButton[i].getX()-(menuText[i].getWidthScaled()-menuButton[i].getWidthScaled())/2,
							menuButton[i].getY()-(menuText[i].getHeightScaled()-menuButton[i].getHeightScaled())/2);
					menuText[i].setColor(new Color(0.21568628f, 0, 0));
					hud.attachChild(menuText[i]);
				}
			}
		}
	}

	/**
	 * Builds invisible map edges from the bound group, slopes from oplique and oplique2, and kill
	 * zones from dead.
	 */
	private void createBound(Scene scene) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			ArrayList<TMXObject> objects;
			if (tog.getName().equalsIgnoreCase("bound")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene);
				}
			} else if (tog.getName().equalsIgnoreCase("oplique")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createOpliqueLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene, true);
				}
			} else if (tog.getName().equalsIgnoreCase("oplique2")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					createOpliqueLine(obj.getX(), obj.getY(), obj.getWidth(),
							obj.getHeight(), scene, false);
				}
			} else if (tog.getName().equalsIgnoreCase("dead")) {
				objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					final Rectangle r = new Rectangle(obj.getX(), obj.getY(),
							obj.getWidth(), obj.getHeight(),
							kha.getVertexBufferObjectManager());
					// Dead zones post DEAD on all four sides, so any body touching one receives it
					// whatever the contact direction.
					PhysicsFactory.createBoxBody(world, r, BodyDef.BodyType.StaticBody,
							wallFixtureDef)
							.setUserData(
									new UserData(null).setStaticSignal(
											Signal.DEAD, Signal.DEAD,
											Signal.DEAD, Signal.DEAD));
					r.setVisible(false);
					scene.attachChild(r);
				}
			}
		}
	}

	/**
	 * A thin slanted platform as a static four-vertex body tagged nenBit. With y growing downward,
	 * type true slopes from top-left to bottom-right and false mirrors it. Each end edge is a
	 * sixth of the half width, so a 192x96 object has ends 16 pixels wide.
	 */
	private void createOpliqueLine(int x, int y, int width, int height,
			Scene scene, boolean type) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		wallFixtureDef.filter.categoryBits = nenBit;

		// The rectangle is never attached; it only gives the body its position and size.
		final Rectangle r = new Rectangle(x, y, width, height,
				kha.getVertexBufferObjectManager());
		final float halfWidth = r.getWidth() * 0.5f / 32;
		final float halfHeight = r.getHeight() * 0.5f / 32;
		// slanted platform: four-vertex polygon leaning one way or the other
		PhysicsFactory
				.createPolygonBody(
						world,
						r,
						type ? new Vector2[] {
								new Vector2(-halfWidth, -halfHeight),
								new Vector2(-halfWidth * 5 / 6, -halfHeight),
								new Vector2(halfWidth, halfHeight),
								new Vector2(halfWidth * 5 / 6, halfHeight) }
								: new Vector2[] {
										new Vector2(halfWidth * 5 / 6,
												-halfHeight),
										new Vector2(halfWidth, -halfHeight),
										new Vector2(-halfWidth * 5 / 6,
												halfHeight),
										new Vector2(-halfWidth, halfHeight) },
						BodyDef.BodyType.StaticBody, wallFixtureDef).setUserData(
						new UserData(null).setStaticSignal(Signal.STANDABLE,
								Signal.DONOTHING, Signal.DONOTHING,
								Signal.DONOTHING).setCategory(nenBit));
	}

	/**
	 * Invisible static box that carries STANDABLE first. Its UserData gets no nenBit category, so
	 * the contact listener never records it as phong.nenBody.
	 */
	private void createLine(float x, float y, float width, float height,
			Scene scene) {
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		final Rectangle r = new Rectangle(x, y, width, height,
				kha.getVertexBufferObjectManager());
		PhysicsFactory
				.createBoxBody(world, r, BodyDef.BodyType.StaticBody, wallFixtureDef)
				.setUserData(
						new UserData(null).setStaticSignal(Signal.STANDABLE,
								Signal.DONOTHING, Signal.DONOTHING,
								Signal.DONOTHING));
		r.setVisible(false);
		scene.attachChild(r);
	}

	/**
	 * Installs two things: a contact listener that turns each new contact into signals between the
	 * two bodies' UserData, and a handler that restarts the map when status becomes 1. Every body
	 * in the world must carry a UserData, because both are cast and used without a null check.
	 */
	private void update(Scene scene) {
		this.world.setContactListener(new ContactListener() {
			UserData ud1;
			UserData ud2;
			float type;
			boolean hasCollideNen = false;

			@Override
			public void preSolve(Contact contact, Manifold manifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}

			@Override
			public void endContact(Contact contact) {
				// Ends the hero's record of the platform under him, reactivating that platform
				// first if it had been deactivated.
				if ((ud1.category == PhongBit || ud2.category == PhongBit)
						&& phong.nenBody != null) {
					if (!phong.nenBody.isActive()) {
						phong.nenBody.setActive(true);
					}
					phong.nenBody = null;
				}
			}

			@Override
			public void beginContact(Contact contact) {
				ud1 = (UserData) contact.getFixtureA().getBody().getUserData();
				ud2 = (UserData) contact.getFixtureB().getBody().getUserData();
				// The manifold normal points from fixture A to fixture B. With y growing downward,
				// a negative y means B lies above A.
				type = contact.getWorldManifold().getNormal().y;
				if (type < 0) {
					// When the hero (B) lands on a nenBit body (A), any platform recorded earlier
					// is reactivated and replaced by A; landing on anything else drops the record.
					// The first such landing also shows a hint, once per Game.
					if (ud2.category == PhongBit) {
						if (ud1.category == nenBit) {
							if(!hasCollideNen){
								hasCollideNen = true;
								infoDialog.show("Down + Attack to \njump down", 2);
							}
							if (phong.nenBody != null) {
								phong.nenBody.setActive(true);
								phong.nenBody = null;
							}
							phong.nenBody = contact.getFixtureA().getBody();
						} else if (phong.nenBody != null) {
							phong.nenBody.setActive(true);
							phong.nenBody = null;
						}
					}
					// A receives the signal that B posts downward and B receives the one that A
					// posts upward, since B's bottom meets A's top.
					ud1.receiveSignal(ud2.postDown());
					ud2.receiveSignal(ud1.postUp());
				} else if (type > 0) {
					// The mirror case, where A lies above B.
					if (ud1.category == PhongBit) {
						if (ud2.category == nenBit) {
							if(!hasCollideNen){
								hasCollideNen = true;
								infoDialog.show("Down + Attack to \njump down", 2);
							}
							if (phong.nenBody != null) {
								phong.nenBody.setActive(true);
								phong.nenBody = null;
							}
							phong.nenBody = contact.getFixtureB().getBody();
						} else if (phong.nenBody != null) {
							phong.nenBody.setActive(true);
							phong.nenBody = null;
						}
					}
					ud1.receiveSignal(ud2.postUp());
					ud2.receiveSignal(ud1.postDown());
				} else {
					// No vertical normal. A positive x puts B to the right of A, so A receives B's
					// left-side signal and B receives A's right-side signal; a zero normal sends
					// nothing.
					type = contact.getWorldManifold().getNormal().x;
					if (type > 0) {
						ud1.receiveSignal(ud2.postLeft());
						ud2.receiveSignal(ud1.postRight());
					} else if (type < 0) {
						ud1.receiveSignal(ud2.postRight());
						ud2.receiveSignal(ud1.postLeft());
					}
				}
			}
		});

		scene.registerUpdateHandler(new IUpdateHandler() {
			boolean flag = true;

			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float secondsElapsed) {
				// status 1 restarts the current map through the loading scene, once
				if (Game.this.status == 1 && flag) {
					// flag turns false after the first restart, so later updates do nothing while
					// the switch is under way. The new Game uses the same map name, so the level
					// starts over from its TMX file and from the values in SavedGame.
					kha.showInterstitial();
					Game.this.onUnloadResources(kha);
					flag = false;
					WaitLoading wl = new WaitLoading();
					wl.onLoadResources(kha);
					Game game = new Game(Game.this.currentMap);
					Scene s = wl.onLoadScene(kha);
					SceneSwitcher.switchScene(kha, game, s, wl, true);
				}
			}
		});
	}

	private void generateWorld(Scene scene) {
		// 30 fixed steps per second, with gravity of 19.6133 m/s² toward +y, which is down on
		// screen and twice standard gravity. Sleeping bodies are allowed.
		world = new FixedStepPhysicsWorld(30, new Vector2(0, 19.6133f), true);
		// The world steps only because it is registered as a scene update handler.
		scene.registerUpdateHandler(this.world);
	}

	/**
	 * Builds Phong until one reports isAlive(). Only that instance is kept and added to
	 * totalCharacter.
	 */
	private void createHero(Scene scene) {
		do {
			phong = new Phong(this, gameMap, Phong.name, Phong.value, scene,
					kha, world);
		} while (!phong.isAlive());
		totalCharacter.add(phong);
	}

	/**
	 * Attaches the tile layers in map order, then the camera-sized effect backdrop and sprite,
	 * hidden, so they draw over the tiles.
	 */
	private void setLayer(Scene scene) {
		for (TMXLayer layer : gameMap.getTMXLayers()) {
			scene.attachChild(layer);
		}
		PhongMoveEffectSpriteBackGround = new Rectangle(0, 0,
				KiemKhachActivity.CAMERA_WIDTH,
				KiemKhachActivity.CAMERA_HEIGHT,
				kha.getVertexBufferObjectManager());
		PhongMoveEffectSpriteBackGround.setColor(Color.BLACK);
		PhongMoveEffectSpriteBackGround.setVisible(false);
		scene.attachChild(PhongMoveEffectSpriteBackGround);
		PhongMoveEffectSprite = new AnimatedSprite(0, 0,
				(ITiledTextureRegion) resource.characterResource.region[68],
				kha.getVertexBufferObjectManager());
		PhongMoveEffectSprite.setWidth(KiemKhachActivity.CAMERA_WIDTH);
		PhongMoveEffectSprite.setHeight(KiemKhachActivity.CAMERA_HEIGHT);
		PhongMoveEffectSprite.setVisible(false);
		scene.attachChild(PhongMoveEffectSprite);
	}

	/**
	 * Uses the current stage's rectangle to pick the background. The first listed group with an
	 * object strictly inside the stage sets a camera-sized sprite background; if none matches, the
	 * background is black. Snow is then started or stopped for the same stage.
	 */
	private void setBackGround(Scene scene) {
		float x = mapStages.elementAt(currentStageIndex)[0];
		float y = mapStages.elementAt(currentStageIndex)[1];
		float w = mapStages.elementAt(currentStageIndex)[2];
		float h = mapStages.elementAt(currentStageIndex)[3];
		if (checkForBackGround(scene, "map1bg", resource.map[0].region[0], x, y,
				w, h)) {

		} else if (checkForBackGround(scene, "map2bg", resource.map[1].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map3bg", resource.map[2].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map5bg", resource.map[4].region[0],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map6bg", resource.map[5].region[1],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "map8bg", resource.map[7].region[2],
				x, y, w, h)) {

		} else if (checkForBackGround(scene, "maptalk2bg", resource.map[9].region[0],
				x, y, w, h)) {

		} else {
			scene.setBackground(new Background(0, 0, 0));
		}
		checkForForeGround(x, y, w, h);
	}
	
	private void checkForForeGround(float x, float y, float w, float h) {
		// Only the first snow group is checked. Snow runs if any of its objects lies strictly
		// inside the stage, and stops otherwise.
		boolean flag = false;
		for (int i = 0; i < gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			if (tog.getName().equalsIgnoreCase("snow")) {
				ArrayList<TMXObject> objects = tog.getTMXObjects();

				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					if (x < obj.getX() && obj.getX() < x + w && y < obj.getY()
							&& obj.getY() < y + h) {
						this.snow.start();
						flag = true;
						break;
					}
				}
				break;
			}
		}
		if(!flag){
			this.snow.stop();
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onUnloadResources(BaseGameActivity mBaseGameActivity) {
		// Unloads the shared resources and detaches the HUD from the camera before the next scene
		// loads. The gc call is only a hint.
		resource.unload();
		clearHud();
		Runtime.getRuntime().gc();
	}

	private void clearHud() {
		// Clears the camera state this scene set (HUD, handlers, chase target and centre), so the
		// next scene starts from a reset camera.
		kha.getEngine().getCamera().setHUD(null);
		kha.getEngine().getCamera().reset();
		kha.getEngine().getCamera().clearUpdateHandlers();
		kha.getEngine().getCamera().setChaseEntity(null);
		kha.getEngine().getCamera().setCenter(0, 0);
	}

	/**
	 * Returns true and sets the background when the named group has an object strictly inside the
	 * given rectangle. The search ends at the first group with that name, whether or not it
	 * matches.
	 */
	private boolean checkForBackGround(Scene scene, String name,
			ITextureRegion itr, float x, float y, float w, float h) {
		for (int i = 0; i < this.gameMap.getTMXObjectGroups().size(); i++) {
			TMXObjectGroup tog = this.gameMap.getTMXObjectGroups().get(i);
			if (tog.getName().equalsIgnoreCase(name)) {
				ArrayList<TMXObject> objects = tog.getTMXObjects();
				for (int j = 0; j < objects.size(); j++) {
					TMXObject obj = objects.get(j);
					if (x < obj.getX() && obj.getX() < x + w && y < obj.getY()
							&& obj.getY() < y + h) {
						background = new Sprite(0, 0, itr,
								kha.getVertexBufferObjectManager());
						// Stretched to the camera size. A sprite background is drawn in screen
						// space, so it does not scroll with the camera.
						background.setWidth(KiemKhachActivity.CAMERA_WIDTH);
						background.setHeight(KiemKhachActivity.CAMERA_HEIGHT);
						scene.setBackground(new SpriteBackground(background));
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns the vector itself, not a copy, so callers see later additions and their changes
	 * affect this Game.
	 */
	public Vector<Character> getAllCharacter() {
		return totalCharacter;
	}

	// returns the decimal digit at position i (from the left) of number, plus one
	protected int checkForTiled(int i, int totalNumber, int number) {
		// t1 becomes 10 to the power totalNumber - i - 1, the place value of slot i. For
		// checkForTiled(1, 3, 47): t1 = 10 and 47 / 10 % 10 = 4, so the result is 5. Numbers with
		// more digits than slots lose their high digits; level 123 in two slots shows 2 and 3.
		int t1 = 1;
		for (int t = totalNumber - i - 1; t > 0; t--) {
			t1 *= 10;
		}
		return (((number / t1) % 10) + 1);
	}

	/**
	 * While hud is shown, this toggles between playing and the option menu. While an overlay has
	 * replaced hud, it closes the ability screen or minimap and returns to the option menu. During
	 * a conversation hud is hidden and view stays VIEWPLAYING, so nothing happens.
	 */
	@Override
	public void returnToMenu() {
		if (hud != null && hud.isVisible()) {
			switch (this.view) {
			case VIEWPLAYING:
				// Pausing: the hero stops taking input, living characters stop, and every one
				// except the hero also stands.
				phong.setExecute(false);	
				enemyAct = false;
				for (Character c : totalCharacter) {
					if (c.isAlive()) {					
						c.stop();
						if (!(c instanceof Phong))
							c.stand();
					}
				}
				this.view = VIEWOPTION;
				for (byte i = 0; i < menuButton.length; i++) {
					if (menuButton[i] != null) {					
						// Resets each button to frame 5 before its reveal animation.
						menuButton[i].stopAnimation(5);
						menuButton[i].setVisible(true);
						if (menuText[i] != null) {							
							menuText[i].setVisible(false);
						}
						final byte t = i;
						// The ability button blinks on frames 0 to 4 in a loop the first time the
						// menu opens after souls were converted; hasView is static, so this
						// happens once per process. Its label shows when the animation leaves
						// frame 3 and hides at each loop end.
						if (i == 0 && hasCollectedSoul && !hasView) {
							hasView = true;
							menuButton[i].animate(new long[] { 100, 100, 100, 100,400}, 0, 4, true,
									new AnimatedSprite.IAnimationListener() {
										
										@Override
										public void onAnimationStarted(AnimatedSprite animatedSprite,
												int initialLoopCount) {						
										}
										
										@Override
										public void onAnimationLoopFinished(
												AnimatedSprite animatedSprite,
												int remainingLoopCount, int initialLoopCount) {
											if (menuText[t] != null) {							
												menuText[t].setVisible(false);
											}
										}
										
										@Override
										public void onAnimationFrameChanged(
												AnimatedSprite animatedSprite,
												int oldFrameIndex, int newFrameIndex) {
											if (oldFrameIndex == 3 && menuText[t] != null) {							
												menuText[t].setVisible(true);
											}
										}
										
										@Override
										public void onAnimationFinished(
												AnimatedSprite animatedSprite) {
										}
									});
						} else {
							// Other buttons play frames 5 to 9 once and then show their label.
							menuButton[i].animate(new long[] { 100, 100, 100, 100,100},5, 9, false,
								new AnimatedSprite.IAnimationListener() {
									
									@Override
									public void onAnimationStarted(AnimatedSprite animatedSprite,
											int initialLoopCount) {						
									}
									
									@Override
									public void onAnimationLoopFinished(
											AnimatedSprite animatedSprite,
											int remainingLoopCount, int initialLoopCount) {						
									}
									
									@Override
									public void onAnimationFrameChanged(
											AnimatedSprite animatedSprite,
											int oldFrameIndex, int newFrameIndex) {						
									}
									
									@Override
									public void onAnimationFinished(
											AnimatedSprite animatedSprite) {
										if (menuText[t] != null) {											
											menuText[t].setVisible(true);	
										}
									}
								});
						}						
					}
				}
				break;
			case VIEWOPTION:
				// Resuming: the hero and enemies act again, and the menu buttons and labels hide.
				phong.setExecute(true);
				enemyAct = true;
				for (AnimatedSprite as : menuButton) {
					if (as != null) {					
						as.setVisible(false);
						as.stopAnimation();
					}
				}
				for (Text t : menuText) {
					if (t != null) {					
						t.setVisible(false);
					}
				}
				this.view = VIEWPLAYING;
				break;
			}
		}else{
			switch (this.view) {
			// hud is hidden here, so an overlay is in front; close it and return to the option
			// menu.
			case VIEWABILITY:
				ability.close();
				this.view = VIEWOPTION;
				break;
			case VIEWMINIMAP:
				miniMap.close();
				this.view = VIEWOPTION;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves progress and loads the next map, on the update thread. When the activity is not active
	 * and language equals KiemKhachActivity.VIETNAMESE, dialog 1 is shown instead, the engine
	 * stops and nothing is saved.
	 */
	public void finishGame() {
		kha.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (!kha.isActive()) {
					if (KiemKhachActivity.language == KiemKhachActivity.VIETNAMESE) {
						kha.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								kha.showDialog(1);
								kha.getEngine().stop();
							}
						});
						return;
					}
				}

				// Saves the hero's stats, coins, level, souls and ability levels. The levelNumber
				// indexes match Ability.initComponents, which reads them back on the next map.
				SavedGame.getInstance(kha)
						.saveInt(
								SavedGame.ATTTYPE,
								Phong.attackDamage);
				SavedGame.getInstance(kha).saveInt(SavedGame.HEATYPE,
						Phong.PhongHealth);
				SavedGame.getInstance(kha).saveInt(SavedGame.POWTYPE,
						Phong.PhongMana);
				SavedGame.getInstance(kha).saveInt(SavedGame.EXPTYPE,
						phong.getExperiment());
				SavedGame.getInstance(kha).saveInt(SavedGame.MAXEXPTYPE,
						Phong.PhongExperiment);
				SavedGame.getInstance(kha).saveInt(SavedGame.COITYPE, totalCoin);
				SavedGame.getInstance(kha).saveInt(SavedGame.LEVTYPE,
						phongLevel);
				SavedGame.getInstance(kha).saveInt(SavedGame.SOUTYPE, totalsoul);
				SavedGame.getInstance(kha).saveInt(SavedGame.TOTALSOULTYPE,
						totalSoulCollected);

				SavedGame.getInstance(kha).saveInt(SavedGame.SKITYPE,
						ability.levelNumber[1]);
				SavedGame.getInstance(kha).saveInt(SavedGame.ATTLEVELTYPE,
						ability.levelNumber[0]);
				SavedGame.getInstance(kha).saveInt(SavedGame.MANALEVELTYPE,
						ability.levelNumber[2]);
				SavedGame.getInstance(kha).saveInt(SavedGame.HEALEVELTYPE,
						ability.levelNumber[3]);
				// -1 marks that there is no save-point position; map1 checks for it to decide
				// whether to skip its opening.
				SavedGame.getInstance(kha).saveFloat(
						SavedGame.POSXTYPE, -1);
				SavedGame.getInstance(kha).saveFloat(
						SavedGame.POSYTYPE, -1);

				onUnloadResources(kha);
				WaitLoading wl = new WaitLoading();
				wl.onLoadResources(kha);

				// The next map's name comes from Resource.Way, given the current one.
				Game game = new Game(
						Resource.Way.getInstance().next(currentMap));
				Scene s = wl.onLoadScene(kha);
				SceneSwitcher.switchScene(kha, game, s, wl, true);
			}
		});
	}

	/**
	 * Destroys every door that carries the ID, so several doors can share one.
	 */
	public void destroyDoor(byte i) {
		for (Door door : doorList) {
			if (door.getID() == i)
				door.destroy();
		}
	}

	/**
	 * Redisplays both level digits, then hides leading zeros the same way createControl does.
	 */
	public void increasePhongLevel() {
		this.phongLevel++;
		for (int k = 0; k < levelText.length; ++k) {
			levelText[k].setVisible(true);
			levelText[k].setCurrentTileIndex(checkForTiled(k, levelText.length,
					phongLevel));
		}
		for (byte k = 0; k < levelText.length; k++)
			if (levelText[k].getCurrentTileIndex() != 1)
				break;
			else
				levelText[k].setVisible(false);
	}

	/**
	 * Spends one collected soul. At zero or below the count is clamped to 0 and a warning shows in
	 * the ability dialog, including when the count has only just reached 0.
	 */
	public void decreaseSoulCollected() {
		totalSoulCollected--;
		if (totalSoulCollected<=0)
		{
			totalSoulCollected=0;
			ability.abilityDialog.show("Lack of soul", 1);
		}
		for (int k = 0; k < soulCollection.length; ++k)
			soulCollection[k].setCurrentTileIndex(k == 0 ? 0 : checkForTiled(
					k, soulCollection.length, totalSoulCollected));
	}

	/**
	 * Adds one raw soul. At MAXSOUL (8) the raw souls become one collected soul: 7 + 1 becomes 0
	 * raw and one more collected, capped at 99. The first conversion in the process also shows a
	 * tutorial.
	 */
	public void increaseSoul() {
		totalsoul++;
		if (totalsoul >= MAXSOUL) {
			if (!hasCollectedSoul) {
				hasCollectedSoul = true;
				bigInfoDialog
						.show("Use collected souls \nto upgrade \nyourself. \nGo to the effeciency \ntin the skill folder",
								4);
			}
			totalsoul -= MAXSOUL;
			totalSoulCollected++;
			if (totalSoulCollected >= 99)
				totalSoulCollected = 99;
		}
		for (int k = 0; k < soulCollection.length; ++k)
			soulCollection[k].setCurrentTileIndex(k == 0 ? 0 : checkForTiled(
					k, soulCollection.length, totalSoulCollected));
	}

	/**
	 * Invisible level exit. While it is open, the hero touching it freezes him, lowers the top
	 * curtain by one camera height over 1 second, and then calls finishGame. The gate stops
	 * updating afterwards, so it fires once.
	 */
	class EndGate {
		boolean open = true;
		Rectangle figure;

		public EndGate(float posX, float posY, float width, float height,
				Scene scene) {
			figure = new Rectangle(posX, posY, width, height,
					kha.getVertexBufferObjectManager()) {

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// close() only blocks this test. The area keeps checking every update and
					// works as soon as open() is called.
					if (this.collidesWith(phong.getMainSprite()) && open) {
						open = false;
						phong.setExecute(false);
						// From its rest at -2*CAMERA_HEIGHT, the curtain moves to -CAMERA_HEIGHT,
						// where it covers the whole view.
						topBlackForeGround
								.registerEntityModifier(new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {

											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												finishGame();
											}
										}, new MoveYModifier(1,
												topBlackForeGround.getY(),
												topBlackForeGround.getY()
														+ KiemKhachActivity.CAMERA_HEIGHT)));
						figure.setIgnoreUpdate(true);
					}
				}
			};
			figure.setAlpha(0);
			scene.attachChild(figure);
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}
	}

	/**
	 * Save point. Hitting it with the visible attack effect shows dialog 2 and stops the engine on
	 * the UI thread. A 100-update cooldown follows before it can trigger again.
	 */
	class SavedPoint {
		AnimatedSprite figure;

		public SavedPoint(float posX, float posY, Scene scene) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.item.region[10],
					kha.getVertexBufferObjectManager()) {
				boolean flag = true;
				int count = 0;

				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// flag starts true, so the first hit works at once; after a trigger, 100
					// updates must pass before the next one.
					if (!flag) {
						count++;
						if (count >= 100) {
							flag = true;
							count = 0;
						}
					}
					if (this.collidesWith(phong.effectAttack1Sprite)
							&& phong.effectAttack1Sprite.isVisible() && flag) {
						flag = false;
						kha.runOnUiThread(new Runnable() {
							public void run() {
								kha.showDialog(2);
								kha.getEngine().stop();
							}
						});
					}
				}

			};
			scene.attachChild(figure);
			figure.animate(100, true);
		}
	}

	/**
	 * A volley of ten falling stones. A trigger waits until its spawn point lies in the current
	 * stage, then launches all ten. Each stone bursts after a random time or on hitting the hero,
	 * and the next volley waits until all ten have burst.
	 */
	class FallingStone {
		AnimatedSprite[] figure;
		AnimatedSprite[] effectSprite;
		Body[] body;
		private static final int number = 10;
		/**
		 * count is how many stones have burst. Starting it at number lets the first volley launch.
		 */
		private int count = number;
		private int timeCounter = 0;
		private int damage = 50;
		private final float posX, posY;
		private Rectangle trigger;

		public FallingStone(float posX, float posY, Scene scene) {
			this.posX = posX;
			this.posY = posY;
			figure = new AnimatedSprite[number];
			effectSprite = new AnimatedSprite[number];
			body = new Body[number];
			velocity = new Vector2[number];
			timer = new int[number];

			// Friction is 0.4, and the masks exclude PhongBit and enemyBit, so damage to the hero
			// comes only from the sprite overlap checks.
			FixtureDef boomFD = PhysicsFactory.createFixtureDef(0, 0.4f, 0);
			boomFD.filter.categoryBits = enemyBit;
			boomFD.filter.maskBits ^= PhongBit;
			boomFD.filter.maskBits ^= enemyBit;
			for (int i = 0; i < number; ++i) {
				figure[i] = new AnimatedSprite(posX, posY,
						(ITiledTextureRegion) resource.item.region[5],
						kha.getVertexBufferObjectManager());
				effectSprite[i] = new AnimatedSprite(posX, posY,
						(ITiledTextureRegion) resource.item.region[4],
						kha.getVertexBufferObjectManager());
				body[i] = PhysicsFactory.createBoxBody(world, figure[i],
						BodyDef.BodyType.DynamicBody, boomFD);
				body[i].setUserData(new UserData(null).setStaticSignal(
						Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING,
						Signal.DONOTHING));
				// The stone and burst sprites both follow the same body, so the burst appears
				// where the stone was.
				world.registerPhysicsConnector(new PhysicsConnector(figure[i],
						body[i], true, false));
				world.registerPhysicsConnector(new PhysicsConnector(
						effectSprite[i], body[i], true, false));
				velocity[i] = new Vector2(0, 0);
				// x starts from nextInt(5), which is 0 to 4, and then gains 0 to 2, so each stone
				// flies right at 0 to 6 m/s. y is always 1, since nextInt(1) returns 0.
				velocity[i].x = Character.random.nextInt(5);
				velocity[i].y = Character.random.nextInt(1);
				velocity[i].x = velocity[i].x > 4 ? velocity[i].x - 10
						+ Character.random.nextInt(3) : velocity[i].x
						+ Character.random.nextInt(3);
				velocity[i].y += 1;
				// Each stone bursts after 10 to 34 animation loops.
				timer[i] = Character.random.nextInt(25);
				timer[i] += 10;
				figure[i].setVisible(false);
				effectSprite[i].setVisible(false);
				scene.attachChild(figure[i]);
				scene.attachChild(effectSprite[i]);
			}
			// Invisible trigger: drops the stones once the spawn point lies inside the current stage
			trigger = new Rectangle(posX, posY, 5, 5,
					kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(float pSecond) {
					super.onManagedUpdate(pSecond);
					// Counts updates only while the spawn point lies strictly inside the current
					// stage and all stones have burst. After 200 such updates the volley launches
					// and both counters reset.
					if (mapStages.elementAt(currentStageIndex)[0] < posX
							&& posX < mapStages.elementAt(currentStageIndex)[0]
									+ mapStages.elementAt(currentStageIndex)[2]
							&& mapStages.elementAt(currentStageIndex)[1] < posY
							&& posY < mapStages.elementAt(currentStageIndex)[1]
									+ mapStages.elementAt(currentStageIndex)[3])
						if (count == number) {
							timeCounter = timeCounter + 1;
							if (timeCounter >= 200) {
								for (int i = 0; i < number; ++i) {
									act(i);
								}
								count = 0;
								timeCounter = 0;
							}
						}
				}
			};
			trigger.setAlpha(0);
			scene.attachChild(trigger);
		}

		private Vector2 velocity[];
		private int timer[];

		public void act(final int index) {
			// Moves the stone back to the spawn point, in metres at 32 pixels per metre, and gives
			// it its own fixed velocity.
			body[index].setTransform(posX / 32, posY / 32, 0);
			body[index].setLinearVelocity(velocity[index].x, velocity[index].y);
			figure[index].setVisible(true);
			figure[index].animate(100, true,
					new AnimatedSprite.IAnimationListener() {
						int counter = 0;

						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {
							counter++;
							// Bursting after timer loops: the stone hides and the burst plays
							// once, damaging the hero on each frame that overlaps him.
							if (counter == timer[index]) {
								count++;
								figure[index].setVisible(false);
								figure[index].stopAnimation();
								effectSprite[index].setVisible(true);
								resource.myMusic
										.playSound(resource.myMusic.boom);
								effectSprite[index].animate(100, false,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationStarted(
													AnimatedSprite pAnimatedSprite,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite pAnimatedSprite,
													int pRemainingLoopCount,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationFrameChanged(
													AnimatedSprite pAnimatedSprite,
													int pOldFrameIndex,
													int pNewFrameIndex) {
												if (effectSprite[index]
														.collidesWith(phong
																.getMainSprite())) {
													phong.receiveDamage(damage);
												}
											}

											@Override
											public void onAnimationFinished(
													AnimatedSprite pAnimatedSprite) {
												effectSprite[index]
														.setVisible(false);
											}
										});
							}
						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {
							// A stone that touches the hero deals damage once and bursts at once.
							// Its animation stops, so the timed burst never follows.
							if (figure[index].collidesWith(phong
									.getMainSprite())) {
								count++;
								phong.receiveDamage(damage);
								figure[index].setVisible(false);
								figure[index].stopAnimation();
								effectSprite[index].setVisible(true);
								resource.myMusic.playSound(resource.myMusic.boom);
								effectSprite[index].animate(100, false,
										new AnimatedSprite.IAnimationListener() {
											@Override
											public void onAnimationStarted(
													AnimatedSprite pAnimatedSprite,
													int pInitialLoopCount) {
											}

											@Override
											public void onAnimationLoopFinished(
													AnimatedSprite pAnimatedSprite,
													int pRemainingLoopCount,
													int pInitialLoopCount) {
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
												effectSprite[index]
														.setVisible(false);
											}
										});
							}
						}

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {

						}

					});
		}
	}

	/**
	 * An animated flame over a static glow sprite centred on it. attachToScene adds both once, and
	 * destroy hides them.
	 */
	class UpFire {
		boolean attached = false;
		AnimatedSprite figure;
		Sprite bgFigure;

		public UpFire(float posX, float posY) {
			figure = new AnimatedSprite(posX, posY,
					(ITiledTextureRegion) resource.map[3].region[14],
					kha.getVertexBufferObjectManager());

			bgFigure = new Sprite(posX, posY,
					resource.map[3].region[13],
					kha.getVertexBufferObjectManager());
			bgFigure.setPosition(figure.getX()
					+ (figure.getWidth() - bgFigure.getWidth()) / 2,
					figure.getY()
							+ (figure.getHeight() - bgFigure.getHeight()) / 2);
		}

		/**
		 * Keeps the glow centred when the flame moves.
		 */
		public void setPos(float x, float y) {
			figure.setPosition(x, y);
			bgFigure.setPosition(figure.getX()
					+ (figure.getWidth() - bgFigure.getWidth()) / 2,
					figure.getY()
							+ (figure.getHeight() - bgFigure.getHeight()) / 2);
		}

		public void attachToScene(Scene scene) {

			// attached makes a second call a no-op, so a flame is never added twice.
			if (!attached) {
				figure.animate(100);
				scene.attachChild(figure);
				scene.attachChild(bgFigure);
				attached = true;
			}
		}

		public void destroy() {
			figure.setVisible(false);
			figure.stopAnimation();
			bgFigure.setVisible(false);
		}
	}

/**
 * Collectable pearl. Touching it while the activity is active saves the count, shows a message and
 * hides the pearl. Otherwise a message is shown on every update that overlaps.
 */
final class Pearl extends Item
{
private AnimatedSprite figure;
/**
 * These type values match Ability's pearl indexes.
 */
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
				// Each re-shown message restarts MyDialog's timer, so the message stays up while
				// the hero stands on the pearl.
				if (kha.isActive())
				{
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
	// Adds one to the saved count at once, so the pearl stays collected even if the map restarts
	// before finishGame runs.
	switch (type)
	{
	case REDPEARL: 
		SavedGame.getInstance(kha).saveInt(SavedGame.RRPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.RRPTYPE) + 1); 
		infoDialog.show("Mysterious red pearl achieved", 2.0f);
		break;
	case GREENPEARL: 
		SavedGame.getInstance(kha).saveInt(SavedGame.GRPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.GRPTYPE) + 1); 
		infoDialog.show("Mysterious green pearl achieved", 2.0f);
		break;
	case VIOLETPEARL: 
		SavedGame.getInstance(kha).saveInt(SavedGame.VRPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.VRPTYPE) + 1); 
		infoDialog.show("Mysterious violet pearl achieved", 2.0f);
		break;
	case YELLOWPEARL: 
		SavedGame.getInstance(kha).saveInt(SavedGame.YRPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.YRPTYPE) + 1); 
		infoDialog.show("Mysterious yellow pearl achieved", 2.0f);
		break;
	case BLUEPEARL: 
		SavedGame.getInstance(kha).saveInt(SavedGame.BRPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.BRPTYPE) + 1); 
		infoDialog.show("Mysterious blue pearl achieved", 2.0f);
		break;
	}
}
}

/**
 * Coin with a glow that plays when it is picked up. act starts the animation whose frame changes
 * test for the pickup.
 */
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
		@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
		@Override public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
		
		@Override 
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
		{
			// Tested on each frame change, every 100 ms, not on every update.
			if (figure.collidesWith(phong.getMainSprite()))
			{
				if (!hasCollectedCoin) 
				{
					hasCollectedCoin = true;
					infoDialog.show("Collect enough 50 gold \nto exchange soul", 1.5f);
				}
				resource.myMusic.playSound(resource.myMusic.coin);
				figure.setVisible(false);
				figure.stopAnimation();
				figure.setIgnoreUpdate(true);
				totalCoin++;
				// Capped at 99 because only two digits are shown.
				totalCoin = totalCoin <= 99 ? totalCoin : 99;
				// Slot 0 keeps tile 0; slots 1 and 2 get the tens and units.
				for (int i = 0; i < coinCollection.length; i++)
					coinCollection[i].setCurrentTileIndex(i == 0 ? 0 : checkForTiled(i, 3, totalCoin));
				bgFigure.setVisible(true);
				bgFigure.animate(150, false, new AnimatedSprite.IAnimationListener() 
				{
					@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
					@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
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

/**
 * Potion pickup, built like Pearl. finish adds one to the saved count for its type.
 */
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
	switch (type)
	{
	case MAU: 
		SavedGame.getInstance(kha).saveInt(SavedGame.SHPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.SHPTYPE) + 1); 
		infoDialog.show("Small blood bottle achieved", 2.0f);
		break;
	case MAUTO: 
		SavedGame.getInstance(kha).saveInt(SavedGame.BHPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.BHPTYPE) + 1); 
		infoDialog.show("Big blood bottle achieved", 2.0f);
		break;
	case MANA: 
		SavedGame.getInstance(kha).saveInt(SavedGame.SMPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.SMPTYPE) + 1); 
		infoDialog.show("Small energy bottle \nachieved", 2.0f);
		break;
	case MANATO: 
		SavedGame.getInstance(kha).saveInt(SavedGame.BMPTYPE, SavedGame.getInstance(kha).getInt(SavedGame.BMPTYPE) + 1); 
		infoDialog.show("Big energy bottle \nachieved", 2.0f);
		break;
	}
}
}

/**
 * Moving platform: a kinematic body tagged nenBit that travels between minX and maxX at 2 m/s.
 */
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
	body = PhysicsFactory.createBoxBody(world, figure, BodyDef.BodyType.KinematicBody, wallFixtureDef);
	body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING).setCategory(nenBit));
	world.registerPhysicsConnector(new PhysicsConnector(figure, body, true, false));
	scene.attachChild(figure);
	minX = x;
	// The sprite turns when its left edge reaches maxX, so the whole sprite stays within the
	// object's width.
	maxX = x + width - figure.getWidth(); 
}
public void stop()
{
	figure.stopAnimation();
	body.setLinearVelocity(0.0f, 0.0f);
}
public void run()
{
	figure.animate(100, true, new AnimatedSprite.IAnimationListener() 
	{
		@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
		@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
		{
			// reverse direction at either end of the track
			if (figure.getX() <= minX) vX = 2;
			else if (figure.getX() >= maxX) vX = -2;
			// Set on each frame change, every 100 ms. At 2 m/s, or 64 pixels per second, the bar
			// can pass an end by up to about 6 pixels before it turns.
			body.setLinearVelocity(vX,0.0f);
		}
		@Override public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {}
	});
}
}

/**
 * Bobbing arrow. Every third update it moves by (vX, vY) and then negates both, so it alternates
 * between two spots 5 pixels apart. A type other than left, right, up or down leaves both at 0, so
 * the arrow stays still.
 */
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
			vX = -vX;
			vY = -vY;
		}
	}
};
// left is flipped; up and down are rotated about the top-left corner, and both move along y.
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

/**
 * Fifty flakes on hud, so they move in screen space, each at its own speed per animation frame.
 */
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
		// The starting spots form a diagonal row above and left of the screen: x = i*8 -
		// CAMERA_WIDTH/2 and y = i*3 - 1.5*CAMERA_HEIGHT.
		figure[i] = new AnimatedSprite(
				i*8 - KiemKhachActivity.CAMERA_WIDTH/2.0f, 
				i*3 - KiemKhachActivity.CAMERA_HEIGHT*1.5f,
				(ITiledTextureRegion) resource.control.region[24], 
				kha.getVertexBufferObjectManager());
		hud.attachChild(figure[i]);
		{
			// x speed: a nextInt(6) result of 5 becomes -5 to -3, anything else becomes 0 to 6. y
			// speed: a nextInt(4) result of 3 becomes 0 to 2, anything else becomes 1 to 5. Speeds
			// are in pixels per 50 ms frame.
			int vx = Character.random.nextInt(6);
			int vy = Character.random.nextInt(4);
			velocityX[i] =  vx > 4 ? vx - 10 + Character.random.nextInt(3) : vx + Character.random.nextInt(3);
			velocityY[i] = vy >= 3 ? vy - 3 + Character.random.nextInt(3) : vy + 1 + Character.random.nextInt(3);
		}
	}
}
public void start()
{
	for (int i = figure.length - 1; i >= 0; i--)
	{
		final int t = i;
		figure[i].setIgnoreUpdate(false);
		figure[i].setVisible(true);
		figure[i].animate(50, true, new AnimatedSprite.IAnimationListener() 
		{
			@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
			@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
			@Override 
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) 
			{
				// flakes leaving the screen restart at the top
				if (figure[t].getX() > KiemKhachActivity.CAMERA_WIDTH || figure[t].getY() > KiemKhachActivity.CAMERA_HEIGHT)
				{
					// A flake past the right or bottom edge restarts at the top of its own column,
					// x = t*8 - CAMERA_WIDTH/2.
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
		// Ignoring updates also stops the flakes from animating while snow is off.
		figure[i].setIgnoreUpdate(true);
	}
}
}

/**
 * Scripted NPC. Stand and walk sprites share one dynamic body; the visible one is mainSprite,
 * which stop, moveLeft and moveRight swap.
 */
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
	fd.filter.maskBits ^= enemyBit;
	fd.filter.maskBits ^= nenBit;
	// So she passes through the hero, enemies and nenBit platforms, but still lands on
	// default-category bodies such as bound lines and stage walls.
	body = PhysicsFactory.createBoxBody(world, standSprite, BodyDef.BodyType.DynamicBody, fd);
	body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING));
	world.registerPhysicsConnector(new PhysicsConnector(standSprite, body, true, false));
	world.registerPhysicsConnector(new PhysicsConnector(moveSprite, body, true, false));
	mainSprite = standSprite;
	// Both sprites start hidden; she first appears on the first call to stop, moveLeft or
	// moveRight.
	moveSprite.setVisible(false);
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
// Keeps her facing when she changes to standing, and zeroes only her horizontal speed, so she
// keeps falling if in the air.
standSprite.setFlippedHorizontal(mainSprite.isFlippedHorizontal());
mainSprite.setVisible(false);
mainSprite.stopAnimation();
mainSprite = standSprite;
mainSprite.setVisible(true);
mainSprite.animate(150);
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
// 2 m/s to the left; falling speed is kept.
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

	/**
	 * Climbable chain. An invisible area over the chain calls phong.reverse when the jumping hero
	 * reaches it, and phong.reverseFall when he leaves its width while his body is kinematic.
	 */
	final class Chain {
		Rectangle body;
		AnimatedSprite[] figure;

		public Chain(float posX, float posY, float width, float height, ITiledTextureRegion region, Scene scene,
				int beginTile, int centerTile, int endTile) {
			body = new Rectangle(posX, posY, width, height, kha.getVertexBufferObjectManager()) {
				boolean flag = false;

				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (phong.getState() == State.JUMPING) {
						if (getX() < phong.getX() && phong.getX() < getX() + getWidth()) {
							// The hero's y must be within one area height above the area's top.
							if (phong.getY() >= getY() - getHeight() && phong.getY() <= getY()) {
								// flag marks the hero as attached; after that, reverse is called
								// again only while his body is still dynamic.
								if (!flag || phong.getBody().getType() == BodyDef.BodyType.DynamicBody) {
									phong.reverse();
									flag = true;
								}
							}
						}
					} else if (phong.getBody().getType() == BodyDef.BodyType.KinematicBody) {
						if (phong.getX() < getX() || phong.getX() > getX() + getWidth()) {
							if (flag) {
								phong.reverseFall();
								flag = false;
							}
						}
					}
				}
			};
			body.setAlpha(0f);
			scene.attachChild(body);
			// One more tile than fits: a 100-pixel width with 32-pixel tiles gives 4 tiles, namely
			// begin, two middles and end.
			int total = (int) (width / region.getWidth()) + 1;
			figure = new AnimatedSprite[total];
			for (int k = 0; k < total; k++) {
				figure[k] = new AnimatedSprite(k * region.getWidth() + posX, posY, region,
						kha.getVertexBufferObjectManager());
				scene.attachChild(figure[k]);
				if (k == 0) {
					figure[k].setCurrentTileIndex(beginTile);
				} else if (k == total - 1) {
					figure[k].setCurrentTileIndex(endTile);
				} else {
					figure[k].setCurrentTileIndex(centerTile);
				}
			}

		}

		/**
		 * The area updates from the start; run and stop only switch that on and off.
		 */
		public void run() {
			body.setIgnoreUpdate(false);
		}

		public void stop() {
			body.setIgnoreUpdate(true);
		}
	}

	/**
	 * Base class for pickups: an animated glow centred on the item region. A 32-pixel item with a
	 * 48-pixel glow places the glow 8 pixels up and left of it. finish hides the glow and stops
	 * its updates.
	 */
	class Item {
		protected AnimatedSprite bgFigure;

		public Item(float posX, float posY, ITextureRegion region, Scene scene) {
			bgFigure = new AnimatedSprite(posX + (region.getWidth() - resource.item.region[0].getWidth()) / 2,
					posY + (region.getHeight() - resource.item.region[0].getHeight()) / 2,
					(ITiledTextureRegion) resource.item.region[0], kha.getVertexBufferObjectManager());
			scene.attachChild(bgFigure);
			bgFigure.animate(100);
		}

		public void finish() {
			bgFigure.setVisible(false);
			bgFigure.setIgnoreUpdate(true);
		}
	}

	/**
	 * Fire jet. Type 0 is moved up by its own height so it stands on the point; any other type
	 * hangs upside down.
	 */
	final class FireTrap {
		AnimatedSprite figure;

		public FireTrap(float posX, float posY, ITiledTextureRegion region, Scene scene, int type) {
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
			if (type == 0) {
				figure.setPosition(figure.getX(), figure.getY() - figure.getHeight());
			} else {
				figure.setFlippedVertical(true);
			}
		}

		public void run() {
			// Tile 0 lasts 1000 ms and tiles 1 and 2 last 200 ms each. Damage is checked only at
			// tile changes and loop ends, not on every update, so a quick pass between checks is
			// not hurt.
			figure.animate(new long[] { 1000, 200, 200 }, true, new AnimatedSprite.IAnimationListener() {

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
					// the first frame is harmless, the following ones burn
					if (pOldFrameIndex != 0) {
						if (phong.getMainSprite().collidesWith(figure)) {
							phong.receiveDamage(100);
						}
					}
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
					if (phong.getMainSprite().collidesWith(figure)) {
						phong.receiveDamage(100);
					}
				}

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				}

			});
		}

		public void stop() {
			// Stops on tile 0.
			figure.stopAnimation(0);
		}
	}

	/**
	 * Lever. When the hero's visible attack effect hits it, it destroys every door whose ID is in
	 * its list, turns to tile 1, plays an effect once and stops updating.
	 */
	final class CanGat {

		byte[] _IdList;
		AnimatedSprite figure;
		AnimatedSprite effect;

		public CanGat(String idList, float posX, float posY, ITiledTextureRegion region, Scene scene) {
			// The TMX name is split at dashes into byte IDs; for example, 2-5 opens doors 2 and 5.
			String[] ids = idList.split("-");
			_IdList = new byte[ids.length];
			for (byte i = 0; i < _IdList.length; i++) {
				_IdList[i] = Byte.parseByte(ids[i]);
			}
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					if (figure.collidesWith(phong.effectAttack1Sprite) && phong.effectAttack1Sprite.isVisible()) {
						openGate();
						figure.setCurrentTileIndex(1);
						effect.setVisible(true);
						effect.animate(100, false, new AnimatedSprite.IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								effect.setVisible(false);
								effect.setIgnoreUpdate(true);
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

							}
						});
						this.setIgnoreUpdate(true);
					}
				}

			};
			effect = new AnimatedSprite(posX, posY, (ITiledTextureRegion) resource.characterResource.region[26],
					kha.getVertexBufferObjectManager());
			// Centres the effect over the lever.
			effect.setPosition(figure.getX() - (effect.getWidth() - figure.getWidth()) / 2, figure.getY()
					- (effect.getHeight() - figure.getHeight()) / 2);
			effect.setVisible(false);
			scene.attachChild(figure);
			scene.attachChild(effect);

		}

		/**
		 * For each door, stops at the first listed ID that matches it.
		 */
		private void openGate() {
			for (Door door : doorList) {
				for (byte i : _IdList) {
					if (door.getID() == i) {
						door.destroy();
						break;
					}
				}
			}
		}
	}

	/**
	 * Spikes. TYPE1 always hurts on contact; TYPE2 rises and falls on a 300-update cycle and hurts
	 * only while shown.
	 */
	final class Spike {
		private static final int TYPE1 = 0;
		private static final int TYPE2 = 1;
		Sprite figure;
		AnimatedSprite animatedSprite;

		public Spike(float posX, float posY, ITextureRegion region, Scene scene, int type) {

			if (type == TYPE1) {
				figure = new Sprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
					int count = 0;

					@Override
					protected void onManagedUpdate(final float pSecondsElapsed) {
						super.onManagedUpdate(pSecondsElapsed);
						// Same 25-update damage rhythm as Poison.
						count++;
						if (count == 300) {
							count = 0;
						}
						if (count % 25 == 0) {
							if (figure.collidesWith(phong.getMainSprite())) {
								phong.receiveDamage(50);
							}
						}
					}
				};
				scene.attachChild(figure);
			} else if (type == TYPE2) {
				animatedSprite = new AnimatedSprite(posX, posY, (ITiledTextureRegion) region,
						kha.getVertexBufferObjectManager()) {
					// A random start from 0 to 149 puts the spikes out of step. A start above 100
					// stays hidden until count wraps at 300 and reaches 100 again.
					int count = Character.random.nextInt(150);

					@Override
					protected void onManagedUpdate(final float pSecondsElapsed) {
						super.onManagedUpdate(pSecondsElapsed);
						count++;
						// At 100 the spike appears and animates once; at 280 and 290 it steps back
						// through tiles 2 and 1; at 300 it hides and the cycle restarts.
						if (count == 100) {
							animatedSprite.setVisible(true);

							animatedSprite.animate(100, false);
						} else if (count == 280) {

							animatedSprite.setCurrentTileIndex(2);
						} else if (count == 290) {

							animatedSprite.setCurrentTileIndex(1);
						} else if (count == 300) {
							count = 0;
							animatedSprite.setCurrentTileIndex(0);
							animatedSprite.setVisible(false);
						}
						if (count % 25 == 0)
							if (animatedSprite.isVisible() && animatedSprite.collidesWith(phong.getMainSprite())) {
								phong.receiveDamage(50);
							}
					}

				};
				animatedSprite.setVisible(false);
				scene.attachChild(animatedSprite);
			}

		}
	}

	/**
	 * Circling platform. A kinematic body tagged nenBit, half the sprite's width and its full
	 * height, gets a velocity that turns with angle on every animation frame.
	 */
	final class SpinBar {
		double bonus = 0;
		AnimatedSprite figure;
		Body body;
		double angle;
		float initialX;
		float initialY;

		public SpinBar(float posX, float posY, ITiledTextureRegion region, Scene scene, int degrees) {
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			FixtureDef fd = PhysicsFactory.createFixtureDef(0, 0, 0);
			// It does not collide with other nenBit bodies or with enemies.
			fd.filter.categoryBits = nenBit;
			fd.filter.maskBits ^= nenBit;
			fd.filter.maskBits ^= enemyBit;
			float halfWidth = figure.getWidthScaled() * 0.5f / 32f;
			float halfHeight = figure.getHeightScaled() * 0.5f / 32f;
			body = PhysicsFactory.createPolygonBody(world, figure, new Vector2[] {
					new Vector2(-halfWidth / 2, halfHeight), new Vector2(-halfWidth / 2, -halfHeight),
					new Vector2(halfWidth / 2, -halfHeight), new Vector2(halfWidth / 2, halfHeight) }, BodyDef.BodyType.KinematicBody, fd);
			body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING,
					Signal.DONOTHING).setCategory(nenBit));
			world.registerPhysicsConnector(new PhysicsConnector(figure, body, true, false));
			// Start angle in radians, from the object's value in degrees.
			angle = degrees / 180.0 * Math.PI;
			// The body's position is the sprite's centre, where it is put back after each turn.
			initialX = body.getPosition().x;
			initialY = body.getPosition().y;
			scene.attachChild(figure);
		}

		public void run() {
			figure.animate(50, true, new AnimatedSprite.IAnimationListener() {
				float vX, vY;

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
					// Each 50 ms frame turns the direction by π/100. At 1.5 m/s the bar traces a
					// circle of radius 1.5 / (π/5 per second), about 2.4 metres or 76 pixels.
					angle += Math.PI / 100;
					bonus += Math.PI / 100;
					angle = angle >= Math.PI * 2 ? 0 : angle;
					// bonus counts one full turn of 200 frames. The body is then put back at its
					// starting centre to cancel drift, and it rests for that frame.
					if (bonus >= Math.PI * 2) {
						bonus = 0;
						body.setLinearVelocity(0, 0);
						body.setTransform(initialX, initialY, 0);
					} else {
						vX = (float) Math.cos(angle) * 1.5f;
						vY = -(float) Math.sin(angle) * 1.5f;
						body.setLinearVelocity(vX, vY);
					}

				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
				}

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				}

			});
		}

		public void stop() {
			figure.stopAnimation();
			body.setLinearVelocity(0, 0);
		}
	}

	/**
	 * Breakable pillar: stacked stone tiles drawn in one SpriteBatch over a static body. 20 attack
	 * hits hide it and deactivate the body.
	 */
	final class Stone {
		SpriteBatch figure;
		AnimatedSprite[] brick;
		Body body;

		public Stone(float posX, float posY, float width, float height, Scene scene) {
			// One more tile than fits: 90 pixels with 32-pixel tiles gives 3.
			int total = (int) (height / resource.map[2].region[5].getHeight() + 1);
			figure = new SpriteBatch(resource.map[2].atlas[5], total, kha.getVertexBufferObjectManager());
			for (int k = 0; k < total; k++) {
				figure.draw(resource.map[2].region[5], posX, posY + k * resource.map[2].region[5].getHeight(),
						resource.map[2].region[5].getWidth(), resource.map[2].region[5].getHeight(), 0, 1, 1, 1, 1);
			}
			figure.submit();
			brick = new AnimatedSprite[total];
			for (int k = 0; k < brick.length; k++) {
				// Debris pieces alternate a quarter of a piece's width right and left, one per
				// tile row.
				brick[k] = new AnimatedSprite(
						posX + (k % 2 == 0 ? 1 : -1) * resource.map[2].region[6].getWidth() / 4, posY
								+ resource.map[2].region[5].getHeight() * k, (ITiledTextureRegion) resource.map[2].region[6],
						kha.getVertexBufferObjectManager());

			}
			final Rectangle r = new Rectangle(posX, posY, width, height, kha.getVertexBufferObjectManager()) {
				byte count = 0;

				@Override
				protected void onManagedUpdate(final float pSecondsElapsed) {
					super.onManagedUpdate(pSecondsElapsed);
					// Counts every update of overlap, like the map4bayten turret, and shows the
					// debris piece at count modulo the number of pieces.
					if (collidesWith(phong.effectAttack1Sprite) && phong.effectAttack1Sprite.isVisible()) {
						count++;
						final byte t = (byte) (count % brick.length);
						brick[t].setVisible(true);
						brick[t].stopAnimation();
						brick[t].animate(60, false, new AnimatedSprite.IAnimationListener() {
							@Override
							public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
							}

							@Override
							public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
							}

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								brick[t].setVisible(false);
							}

							@Override
							public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
							}
						});
					}
					if (count == 20) {
						figure.setVisible(false);
						body.setActive(false);
						this.setIgnoreUpdate(true);
					}
				}
			};
			r.setAlpha(0);
			// Its UserData gets no nenBit category, so the contact listener does not record it as
			// the hero's platform.
			body = PhysicsFactory.createBoxBody(world, r, BodyDef.BodyType.StaticBody, PhysicsFactory.createFixtureDef(0, 0, 0));
			body.setUserData(new UserData(null).setStaticSignal(Signal.STANDABLE, Signal.DONOTHING, Signal.DONOTHING,
					Signal.DONOTHING));
			scene.attachChild(r);
			scene.attachChild(figure);
			for (int k = 0; k < brick.length; k++) {
				brick[k].setVisible(false);
				scene.attachChild(brick[k]);
			}
		}
	}

	/**
	 * A flame that patrols between the object's left and right edges and hurts the hero at each
	 * loop end.
	 */
	final class Fire {
		float _minX;
		float _maxX;
		AnimatedSprite figure;

		public Fire(float posX, float posY, ITiledTextureRegion region, Scene scene, float minX, float maxX) {
			_minX = minX;
			_maxX = maxX;
			figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
			scene.attachChild(figure);
		}

		public void run() {
			figure.animate(50, true, new AnimatedSprite.IAnimationListener() {
				// The fire starts on its left edge, so the first frame already sets 4 pixels per
				// frame to the right; after that it turns at each edge.
				float v = 8;

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
					if (figure.getX() <= _minX) {
						v = 4;
					} else if (figure.getX() >= _maxX) {
						v = -4;
					}
					figure.setPosition(figure.getX() + v, figure.getY());
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
					if (figure.collidesWith(phong.getMainSprite())) {
						phong.receiveDamage(100);
					}
				}

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				}

			});
		}

		public void stop() {
			figure.stopAnimation();
		}
	}

	/* Conversation used to talk between characters! */
    public final class Conversation {
		/**
		 * Conversation name and ID constants. The name values equal converName's index plus one;
		 * VUABINHXUYENCONVER is 2 because vuabinhxuyenconver is entry 1.
		 */
		public static final byte BATHIENCONVER = 1;
		public static final byte CONVER1 = 1;
		public static final byte CONVER2 = 2;
		public static final byte CONVER3 = 3;
		public static final byte CONVER4 = 4;
		public static final byte CONVER5 = 5;
		public static final byte CONVER6 = 6;
		public static final byte CONVER7 = 7;
		public static final byte CONVER8 = 8;
		public static final byte CONVER9 = 9;
		public static final byte LONGTHANCONVER = 8;
		public static final byte LYKHAICONVER = 7;

        public static final byte //converName
                VUABINHXUYENCONVER = 2,
                THAYTHUOCCONVER = 3,
                TUYETNHICONVER = 4,
                TRIEUHOCONVER = 5,
                TRIEUMOCCONVER = 6;
        /**
         * Avatar indexes; they match avaID's order and index the avatar array.
         */
        private static final byte //Avatar
                BATHIENAVA = 0,
                LONGTHANAVA = 1, LYKHAIAVA = 2,
                PHONGAVA = 3,
                PHONG2AVA = 4,
                THAYTHUOCAVA = 5,
                TRIEUHOAVA = 6,
                TRIEUMOCAVA = 7,
                TUYETNHIAVA = 8,
                VUABINHXUYENAVA = 9;
        private static final byte TOTALAVA = 10;
        /**
         * Lookup tables for the text resource. convertConverName maps a name to its index plus
         * one, convertConverID does the same for IDs, and convertAvaID maps to the plain index.
         */
        public String[] converName = {"bathienconver", "vuabinhxuyenconver",
            "thaythuocconver", "tuyetnhiconver", "trieuhoconver", "trieumocconver", "lykhaiconver", "longthanconver"};
        public String[] converID = {"conver1", "conver2", "conver3",
            "conver4", "conver5", "conver6", "conver7", "conver8", "conver9"};
        public String[] avaID = {"bathienava", "longthanava", "lykhaiava",
            "phongava", "phong2ava", "thaythuocava", "trieuhoava", "trieumocava", "tuyetnhiava", "vuabinhxuyenava"};
        public Sprite[] avatar = new Sprite[TOTALAVA];
        public HUD conversationHud;
        public Sprite conversationTable;
        public Rectangle top, bottom, center;
        private Vector<Vector> sentences;
        private Vector<?> _SentenTurn;
        private Object[] _Turn;
        private Text _Sentence;
        private int index;

        /**
         * Builds the dialogue overlay: half-transparent black bars waiting just off the top and
         * bottom edges, avatars and the text table from the control map's conversation group, and
         * a hidden white rectangle for fades. Sentences are parsed last.
         */
        public Conversation() {
            this.conversationHud = new HUD();
            this.top = new Rectangle(0, -KiemKhachActivity.CAMERA_HEIGHT, KiemKhachActivity.CAMERA_WIDTH,
                    KiemKhachActivity.CAMERA_HEIGHT, Game.this.kha.getVertexBufferObjectManager());
            this.bottom = new Rectangle(0, KiemKhachActivity.CAMERA_HEIGHT,
                    KiemKhachActivity.CAMERA_WIDTH, KiemKhachActivity.CAMERA_HEIGHT, Game.this.kha.getVertexBufferObjectManager());
            this.top.setColor(Color.BLACK);
            this.top.setAlpha(0.7f);
            this.bottom.setColor(Color.BLACK);
            this.bottom.setAlpha(0.7f);
            this.conversationHud.attachChild(this.top);
            this.conversationHud.attachChild(this.bottom);
            int i, j;
            ArrayList<TMXObject> a;
            TMXObjectGroup tog;
            for (i = 0; i < controlMap.getTMXObjectGroups().size(); i++) {
                tog = controlMap.getTMXObjectGroups().get(i);
                if (tog.getName().equalsIgnoreCase("conversation")) {
                    a = tog.getTMXObjects();
                    for (j = 0; j < a.size(); j++) {
                        TMXObject obj = a.get(j);
                        // The phong object places both hero avatars, and the other object places
                        // the remaining eight.
                        if (obj.getTMXObjectProperties().containsTMXProperty("phong", "1")) {
                            this.avatar[PHONGAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[PHONGAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[PHONG2AVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[PHONG2AVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                        } else if (obj.getTMXObjectProperties().containsTMXProperty("other", "1")) {
                            this.avatar[BATHIENAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[BATHIENAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[LONGTHANAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[LONGTHANAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[LYKHAIAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[LYKHAIAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[THAYTHUOCAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[THAYTHUOCAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[TRIEUHOAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[TRIEUHOAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[TRIEUMOCAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[TRIEUMOCAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[TUYETNHIAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[TUYETNHIAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.avatar[VUABINHXUYENAVA] = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.avatar.region[VUABINHXUYENAVA],
                                    Game.this.kha.getVertexBufferObjectManager());
                            // This loop touches all ten avatar slots, so the phong object must
                            // come before the other object in the group.
                            for (Sprite s : this.avatar) {
                                s.setVisible(false);
                                this.conversationHud.attachChild(s);
                            }
                        }
                    }
                }
            }
            for (i = 0; i < controlMap.getTMXObjectGroups().size(); i++) {
                tog = controlMap.getTMXObjectGroups().get(i);
                if (tog.getName().equalsIgnoreCase("conversation")) {
                    a = tog.getTMXObjects();
                    for (j = 0; j < a.size(); j++) {
                        TMXObject obj = a.get(j);
                        if (obj.getTMXObjectProperties().containsTMXProperty("table", "1")) {
                            this.conversationTable = new Sprite(obj.getX() * KiemKhachActivity.RATIOX,
                                    obj.getY() * KiemKhachActivity.RATIOY,
                                    Game.resource.control.region[29],
                                    Game.this.kha.getVertexBufferObjectManager());
                            this.conversationTable.setWidth(this.conversationTable.getWidth() * KiemKhachActivity.RATIOX);
                            this.conversationTable.setHeight(this.conversationTable.getHeight() * KiemKhachActivity.RATIOY);
                            this.conversationTable.setVisible(false);
                            this.conversationHud.attachChild(this.conversationTable);

                            this._Sentence = new Text(this.conversationTable.getX()
                                    + 10 * KiemKhachActivity.RATIOX,
                                    this.conversationTable.getY() + 10 * KiemKhachActivity.RATIOY,
                                    Game.resource.myFont.font, "", 1024,
                                    Game.this.kha.getVertexBufferObjectManager());
                            this._Sentence.setVisible(false);
                            this.conversationHud.attachChild(this._Sentence);
                        }
                    }
                }
            }
            // Full-screen white rectangle that the BATHIENCONVER 4 ending fades in.
            this.center = new Rectangle(0, 0, KiemKhachActivity.CAMERA_WIDTH,
                    KiemKhachActivity.CAMERA_HEIGHT, Game.this.kha.getVertexBufferObjectManager());
            this.center.setColor(Color.WHITE);
            this.center.setVisible(false);
            this.conversationHud.attachChild(this.center);

            this.initSentences();
        }

        /**
         * An unknown name returns converName.length + 1, which is 9 and matches no conversation
         * constant.
         */
        public byte convertConverName(String s) {
            int i = 0;
            for (; i < this.converName.length; i++) {
                if (s.equalsIgnoreCase(this.converName[i])) {
                    break;
                }
            }
            return (byte) (i + 1);
        }

        /**
         * An unknown ID returns 10.
         */
        public byte convertConverID(String s) {
            int i = 0;
            for (; i < this.converID.length; i++) {
                if (s.equalsIgnoreCase(this.converID[i])) {
                    break;
                }
            }
            return (byte) (i + 1);
        }

        /**
         * An unknown avatar name returns 10, one past the last avatar slot.
         */
        public byte convertAvaID(String s) {
            int i = 0;
            for (; i < this.avaID.length; i++) {
                if (s.equalsIgnoreCase(this.avaID[i])) {
                    break;
                }
            }
            return (byte) i;
        }

        /**
         * Parses each entry of R.array.conversation. The part before ..start.. is name.id, and the
         * rest is split at ..sub.. into turns of the form avatar.sentence. Both separators are
         * regular expressions, so each dot in them matches any character.
         */
        private void initSentences() {
            this.sentences = new Vector<Vector>();
            String[] con = kha.getResources().getStringArray(R.array.conversation);
            for (String c : con) {
                String nameid = c.split("..start..")[0].trim();
                byte name = this.convertConverName(nameid.split("\\.")[0].trim());
                byte id = this.convertConverID(nameid.split("\\.")[1].trim());

                String[] avasen = c.split("..start..")[1].trim().split("..sub..");

                /*
                 * avasen.length -1 is num of sub sentences, *2 is 2 values per
                 * sub sentence, +2 is the 2 first values ( name and id of sentences )
                 */

                Object[] o = new Object[(avasen.length - 1) * 2 + 2];
                // The array size assumes the turn list begins with ..sub.., so the first piece is
                // empty and skipped; each later piece fills one avatar slot and one sentence slot.
                int index = 0;
                o[index++] = name;
                o[index++] = id;
                for (String s : avasen) {
                    if (!s.equalsIgnoreCase("")) {
                        byte ava = this.convertAvaID(s.trim().split("\\.")[0].trim());
                        o[index++] = ava;
                        // Splitting with a limit of 2 keeps any further dots inside the sentence.
                        o[index] = s.trim().split("\\.", 2)[1].trim();
                        index++;
                    }
                }
                this.insert(this.sentences, o);
            }
        }

        /*
         * the array has a special format : first value is the name of
         * conversation , second is id of conversation, then each pair of
         * elements (avatar, sentence) is one turn of the conversation
         */
        private void insert(Vector v, Object... o) {
            // Stores [name, id, turns], where each turn is an Object[] holding an avatar index and
            // a sentence.
            Vector subSentences = new Vector();
            Vector sentenTurn = new Vector();
            int index = 0;
            subSentences.add(o[index++]);
            subSentences.add(o[index++]);
            for (; index < o.length; index++, index++) {
                sentenTurn.add(new Object[]{o[index], o[index + 1]});
            }
            subSentences.add(sentenTurn);
            v.add(subSentences);
        }

        /**
         * Starts a conversation. The camera HUD switches to conversationHud, the hero is frozen
         * but still receives, characters stop, and the bars slide in by a quarter of the screen
         * over 1 second. When the bottom bar arrives, the matching entry is shown one turn per
         * tap.
         */
        public void run(final byte name, final byte value) {
            KiemKhachActivity.camera.getHUD().setVisible(false);
            this.conversationHud.setVisible(true);
            KiemKhachActivity.camera.setHUD(this.conversationHud);
            phong.setExecute(false);
            phong.setReceive(true);
            phong.getBody().setActive(true);
            PhongMoveEffectSpriteBackGround.setVisible(false);
            PhongMoveEffectSprite.setVisible(false);            
            PhongMoveEffectSprite.stopAnimation();
            phong.stopEffect();
            // Handlers are cleared on the update thread, so they are not removed while the engine
            // is running them.
            kha.getEngine().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    phong.getMainSprite().clearUpdateHandlers();
                }
            });
            enemyAct = false;

            for (Character c : totalCharacter) {
                // TrieuMoc is only stopped, never made to stand; other living characters stop and
                // stand.
                if (c instanceof TrieuMoc) {
                    c.stop();
                    continue;
                }
                if (c.isAlive()) {
                    c.stop();
                    c.stand();
                }
            }
            this.top.registerEntityModifier(new SequenceEntityModifier(
                    new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(
                        IModifier<IEntity> pModifier,
                        IEntity pItem) {
                }

                @Override
                public void onModifierFinished(
                        IModifier<IEntity> pModifier, IEntity pItem) {
                }
            },
                    new MoveYModifier(1, this.top.getY(),
                    this.top.getY() + KiemKhachActivity.CAMERA_HEIGHT / 4)));
            this.bottom.registerEntityModifier(new SequenceEntityModifier(
                    new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(
                        IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(
                        IModifier<IEntity> pModifier, IEntity pItem) {
                    Conversation.this._Sentence.setText("");
                    Conversation.this.conversationTable.setVisible(true);
                    Conversation.this._Sentence.setVisible(true);
                    // Only an entry that matches both name and value shows text and installs the
                    // tap listener. With no match, the table stays up with empty text.
                    for (Vector v : sentences) {
                        if (((Byte) v.elementAt(0)).byteValue() == name
                                && ((Byte) v.elementAt(1)).byteValue() == value) {
                            Conversation.this._SentenTurn = (Vector) v.elementAt(2);
                            Conversation.this.index = 0;
                            for (Sprite s : Conversation.this.avatar) {
                                s.setVisible(false);
                            }
                            Conversation.this._Turn = (Object[]) Conversation.this._SentenTurn.elementAt(Conversation.this.index);
                            Conversation.this.avatar[((Byte) Conversation.this._Turn[0]).byteValue()].setVisible(true);
                            Conversation.this._Sentence.setText((String) Conversation.this._Turn[1]);
                            Conversation.this._Sentence.setScaleCenter(0, 0);
                            Conversation.this._Sentence.setScaleX(KiemKhachActivity.RATIOX);
                            Conversation.this._Sentence.setScaleY(KiemKhachActivity.RATIOY);
                            // Each tap shows the next turn. After the last turn the bars slide out
                            // and finish runs the ending for this name and value; further taps
                            // change nothing.
                            Conversation.this.conversationHud.setOnSceneTouchListener(new IOnSceneTouchListener() {
                                @Override
                                public boolean onSceneTouchEvent(
                                        Scene pScene,
                                        TouchEvent pSceneTouchEvent) {
                                    if (pSceneTouchEvent.isActionDown()) {
                                        Conversation.this.index++;
                                        for (Sprite s : Conversation.this.avatar) {
                                            s.setVisible(false);
                                        }
                                        // finished sub sentence
                                        if (Conversation.this.index == Conversation.this._SentenTurn.size()) {
                                            Conversation.this.top.registerEntityModifier(new SequenceEntityModifier(
                                                    new IEntityModifier.IEntityModifierListener() {
                                                @Override
                                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                }

                                                @Override
                                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                }
                                            },
                                                    new MoveYModifier(1, Conversation.this.top.getY(),
                                                    Conversation.this.top.getY() - KiemKhachActivity.CAMERA_HEIGHT / 4)));
                                            Conversation.this.bottom.registerEntityModifier(new SequenceEntityModifier(
                                                    new IEntityModifier.IEntityModifierListener() {
                                                @Override
                                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                }

                                                @Override
                                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                    Conversation.this.finish(name, value);
                                                    Conversation.this.conversationTable.setVisible(false);
                                                    Conversation.this._Sentence.setVisible(false);
                                                }
                                            },
                                                    new MoveYModifier(1, Conversation.this.bottom.getY(),
                                                    Conversation.this.bottom.getY() + KiemKhachActivity.CAMERA_HEIGHT / 4)));
                                        } // next turn
                                        else if (Conversation.this.index < Conversation.this._SentenTurn.size()) {
                                            Conversation.this._Turn = (Object[]) Conversation.this._SentenTurn.elementAt(Conversation.this.index);
                                            Conversation.this.avatar[((Byte) Conversation.this._Turn[0]).byteValue()].setVisible(true);
                                            Conversation.this._Sentence.setText((String) Conversation.this._Turn[1]);
                                            Conversation.this._Sentence.setScaleCenter(0, 0);
                                            Conversation.this._Sentence.setScaleX(KiemKhachActivity.RATIOX);
                                            Conversation.this._Sentence.setScaleY(KiemKhachActivity.RATIOY);
                                        }
                                    }
                                    return true;
                                }
                            });
                            break;
                        }
                    }
                }
            },
                    new MoveYModifier(1, this.bottom.getY(),
                    this.bottom.getY() - KiemKhachActivity.CAMERA_HEIGHT / 4)));
        }
		
		
		/**
		 * Runs the scripted ending for a conversation name and ID. Most endings give hud back to
		 * the camera, enable the hero and start a boss, or call finishGame; some chain into
		 * another conversation. Pairs not listed here do nothing.
		 */
		private void finish(byte name, byte state)
		{
			switch (name) {
			case BATHIENCONVER: /* Ba thien */
				switch (state) {
				case 1:
					// BaThien walks off to the right. Once its sprite passes the camera's right
					// edge, the HUD returns, the hero can act again, BaThien is taken out of play
					// and a mission banner shows.
					for (final Character c: totalCharacter) {
						if (c instanceof BaThien) {
							
							c.moveRight();
							c.getMainSprite().setFlippedHorizontal(false);
							c.getMainSprite().registerUpdateHandler(new IUpdateHandler() {
								
								@Override
								public void reset() {
									
									
								}
								
								@Override
								public void onUpdate(float pSecondsElapsed) {
									if(c.getMainSprite().getX() > KiemKhachActivity.camera.getCenterX() + KiemKhachActivity.CAMERA_WIDTH / 2f) {
										// Removal from inside the handler is deferred to the
										// update thread.
										kha.getEngine().runOnUpdateThread(new Runnable() {
											
											@Override
											public void run() {
												c.getMainSprite().clearUpdateHandlers();
												conversationHud.setOnSceneTouchListener(null);
												
												
											}
										});
										
										KiemKhachActivity.camera.getHUD().setVisible(false);
										
										hud.setVisible(true);
										KiemKhachActivity.camera.setHUD(hud);
										phong.setExecute(true);
										
										enemyAct = true;
										c.getMainSprite().setVisible(false);
										c.setExecute(false);
										c.setReceive(false);
										c.setAlive(false);
										bigInfoDialog.show("Mission find and kill Bastian.", 3f);
									}
									
								}
							});
						}
					}
			
					return;
				case 2:
					// Endings 2 and 5 start the BaThien fight: battle music, the HUD back, and
					// BaThien enabled and walking left.
					resource.myMusic.play(resource.myMusic.battle);
					
					KiemKhachActivity.camera.getHUD().setVisible(false);
					
					hud.setVisible(true);
					KiemKhachActivity.camera.setHUD(hud);
					phong.setExecute(true);
					
					enemyAct = true;
					for (Character c: totalCharacter) {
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
					for (Character c: totalCharacter) {
						if (c instanceof BaThien) {
							c.setExecute(true);
							c.setReceive(true);
							c.execute(StateInput.MOVELEFT);
						}
					}
					
					return;
				case 3:
					// Ending 3 removes the tap listener, turns BaThien toward the hero, fires, and
					// chains straight into CONVER4.
					Game.this.kha.getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							conversationHud.setOnSceneTouchListener(null);
							
						}
					});
					for (Character c: totalCharacter) {
						if (c instanceof BaThien) {
							phong.stop();
							phong.stand();
							c.stand();
							if(c.getX() < phong.getX()) {
								c.direction = Character.RIGHT_DIRECTION;
							} else {
								c.direction = Character.LEFT_DIRECTION;
							}
							((BaThien)c).releaseDirectFire();
							run(BATHIENCONVER, CONVER4);
							return;
						}
					}
					
					return;
				case 4:
					// Ending 4 hides hud and sets a watcher on conversationHud. Once hud is
					// visible again, the hero is frozen and the white centre fades in over 1
					// second before finishGame runs.
					hud.setVisible(false);
					center.setAlpha(0f);
					center.setVisible(true);
					conversationHud.registerUpdateHandler(new IUpdateHandler() {
						
						@Override
						public void reset() {
							
							
						}
						
						@Override
						public void onUpdate(float pSecondsElapsed) {
							if(hud.isVisible()) {
								phong.setExecute(false);
								kha.getEngine().runOnUpdateThread(new Runnable() {
									
									@Override
									public void run() {
										conversationHud.clearUpdateHandlers();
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
					phong.tryReleaseSkill2(true);
					
					
					return;
				default:
					return;
				}
				
				
			case VUABINHXUYENCONVER: /* Vua binh xuyen */
				switch(state) {
				// VUABINHXUYEN ending 1 starts the fight with the boss walking right; ending 2
				// finishes the map.
				case 1:
					for(Character c: totalCharacter) {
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
				
				
			case THAYTHUOCCONVER:	
				switch(state) {
				case 1: finishGame(); return;
				}
				return;
				
				
			case TUYETNHICONVER: /* Tuyet nhi */
				switch(state) {
				
				case 1: finishGame(); return;
				case 2: finishGame(); return;
				// Ending 3 shows a flash at tuyetnhi, then fades the view to black over 1 second.
				// It holds for 2 seconds while the hero and tuyetnhi swap places, fades back over
				// 1 second, and chains into CONVER4.
				case 3:
					
					phong.flashEffectSprite.setPosition(tuyetnhi.mainSprite.getX(), tuyetnhi.mainSprite.getY() - phong.flashEffectSprite.getHeight() / 2);
			    	phong.flashEffectSprite.setVisible(true);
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
									// Chase is turned off on the update thread, so the camera
									// stays where it is during the swap.
									KiemKhachActivity.camera.setChaseEntity(null);
									
									
								}
							});
							// Places the black rectangle over the camera's current view, since it
							// is positioned in scene coordinates.
							topBackGround.setPosition(KiemKhachActivity.camera.getCenterX() - KiemKhachActivity.CAMERA_WIDTH / 2f, KiemKhachActivity.camera.getCenterY() - KiemKhachActivity.CAMERA_HEIGHT / 2f);
							topBackGround.setAlpha(0);
							topBackGround.setVisible(true);
			    			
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
											// Both positions are read before either body moves, so
											// the swap uses the old values. setTransform takes
											// metres, that is pixels divided by 32.
											final float phongPosX = phong.getX();
											final float phongPosY = phong.getY();
											final float tuyetnhiPosX = tuyetnhi.mainSprite.getX();
											final float tuyetnhiPosY = tuyetnhi.mainSprite.getY();
											// swap the positions of phong and tuyetnhi (pixels to Box2D meters)
											phong.getBody().setTransform(tuyetnhiPosX / 32f, tuyetnhiPosY / 32f, 0);
											phong.direction = Character.RIGHT_DIRECTION;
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
													run(TUYETNHICONVER, CONVER4);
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
					// Ending 4 expects exactly two Enemy characters and one TrieuMoc in
					// totalCharacter. A third Enemy overflows the two-slot array, and with fewer
					// than two, the code below dereferences a null slot.
					Enemy enemy[] = new Enemy[2];
					int j = 0;
					Character trieuMoc = null;
					for (Character e: totalCharacter) {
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
					enemy[0].direction = Character.LEFT_DIRECTION;
					enemy[1].direction = Character.LEFT_DIRECTION;
					enemy[0].moveLeft();
					// Both enemies run left at 5 m/s; each stops facing left once its sprite
					// passes to the left of tuyetnhi.
					enemy[0].getBody().setLinearVelocity(-5f, 0);
					enemy[1].moveLeft();
					enemy[1].getBody().setLinearVelocity(-5f, 0);
					for(int i = 0 ; i < 2; i++)
					{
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
								if(enemy[slot].getMainSprite().getX() < tuyetnhi.mainSprite.getX()) {
									enemy[slot].stop();
									enemy[slot].direction = Character.LEFT_DIRECTION;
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
							// When both enemies have stopped, they turn right, tuyetnhi walks
							// right and TrieuMoc walks left. The second enemy halts again once it
							// is 100 pixels or more from the hero.
							if(enemy[0].getBody().getLinearVelocity().x == 0 && enemy[1].getBody().getLinearVelocity().x == 0) {
								trieumoc.getMainSprite().stopAnimation();
								enemy[0].getMainSprite().stopAnimation();
								enemy[1].getMainSprite().stopAnimation();
								/** enemy began to move right.*/
								enemy[0].direction = Character.RIGHT_DIRECTION;
								enemy[1].direction = Character.RIGHT_DIRECTION;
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
										if(Math.abs(enemy[1].getX() - phong.getX()) >= 100f) {
											enemy[1].stop();
											enemy[1].direction = Character.LEFT_DIRECTION;
											enemy[1].stand();
										}
										
									}
									
									@Override
									public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
										
										
									}
								});
								
								tuyetnhi.moveRight();
								
								trieumoc.direction = Character.LEFT_DIRECTION;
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
									// TrieuMoc stops within 150 pixels of the hero and starts
									// TRIEUMOCCONVER 1. Stopping its animation ends these checks.
									if(	Math.abs(trieumoc.getMainSprite().getX() - phong.getX()) <= 300f / 2f) {
										trieumoc.getMainSprite().stopAnimation();
										trieumoc.stop();
										trieumoc.stand();
										run(TRIEUMOCCONVER, CONVER1);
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
				// Ending 6 starts every Enemy walking left and gives control back to the player.
				case 6: 
					for(Character c: totalCharacter) {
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
					phong.setReceive(true);
					
					enemyAct = true;
					return;
				case 7: finishGame(); return;
				
				default: return;
				}
			case TRIEUHOCONVER: /* Ho */
				switch(state) {
				// TRIEUHO ending 1: Ho walks right, and on touching the hero it disappears, the
				// HUD returns and the end gate opens. Ending 2 starts the fight instead.
				case 1:
					for(Character c: totalCharacter) {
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
									// Checked on each frame of Ho's walk animation.
									if(c.getMainSprite().collidesWith(phong.getMainSprite())) {
										c.setExecute(false);
										c.getMainSprite().setVisible(false);
										c.getMainSprite().stopAnimation();
										KiemKhachActivity.camera.getHUD().setVisible(false);
										
										hud.setVisible(true);
										KiemKhachActivity.camera.setHUD(hud);
										phong.setExecute(true);
										
										
										enemyAct = true;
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
					for(Character c: totalCharacter) {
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
				
				
				
			
			case TRIEUMOCCONVER: /* Trieu moc*/
				switch(state) {
				case 1: finishGame(); return;
				case 2: 
					for(Character c: totalCharacter) {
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
				
				
				
			case LYKHAICONVER: /* Ly khai */
				switch(state) {
				
				case 1:
					for(Character c: totalCharacter) {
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
				
				
			case LONGTHANCONVER: /** Long than*/
				switch(state) {
				
				case 1: 
					for(Character c: totalCharacter) {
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
    }//end for conversation
	public final class Ability {

		public static final byte TOPBAR=0;
		public static final byte BOTTOMBAR=1;
		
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
		private int h1=SavedGame.getInstance(kha).getInt(SavedGame.SHPTYPE);
		private int h2=SavedGame.getInstance(kha).getInt(SavedGame.BHPTYPE);
		private int m1=SavedGame.getInstance(kha).getInt(SavedGame.SMPTYPE);
		private int m2=SavedGame.getInstance(kha).getInt(SavedGame.BMPTYPE);
		public Sprite[] portion=new Sprite[4];
		public Text[] portionText=new Text[4];
		public Text[] portionNumber=new Text[4];
		
		public Sprite[] pearl=new Sprite[5];
		// pearl counts from the saved game
		private int pr=SavedGame.getInstance(kha).getInt(SavedGame.RRPTYPE);
		private int pg=SavedGame.getInstance(kha).getInt(SavedGame.GRPTYPE);
		private int pv=SavedGame.getInstance(kha).getInt(SavedGame.VRPTYPE);
		private int py=SavedGame.getInstance(kha).getInt(SavedGame.YRPTYPE);
		private int pb=SavedGame.getInstance(kha).getInt(SavedGame.BRPTYPE);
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
			levelNumber[0]=SavedGame.getInstance(kha).getInt(SavedGame.ATTLEVELTYPE);
			levelNumber[1]=SavedGame.getInstance(kha).getInt(SavedGame.SKITYPE);
			levelNumber[2]=SavedGame.getInstance(kha).getInt(SavedGame.MANALEVELTYPE);
			levelNumber[3]=SavedGame.getInstance(kha).getInt(SavedGame.HEALEVELTYPE);
			
			phong.increaseHealth(200*(levelNumber[3]-1));
			phong.increaseMana(100*(levelNumber[2]-1));
			phong.increaseDamage(50*(levelNumber[0]-1));
			phong.increaseSkillDamage(100*(levelNumber[1]-1));
			
			initBackGround();
			initBar();
			initItem();
			initPower();
			initPearl();
			myAbility.attachChild(abilityDialog.figure);
		}
		
		private void initPearl() {
			for(int i=0;i<controlMap.getTMXObjectGroups().size();i++){
				TMXObjectGroup tog=controlMap.getTMXObjectGroups().get(i);
				if(tog.getName().equalsIgnoreCase("ability-pearl")){
					ArrayList<TMXObject> a=tog.getTMXObjects();
					for(int j=0;j<a.size();j++){
						TMXObject obj=a.get(j);
						if(obj.getName().equalsIgnoreCase("redpearl")){
							pearl[REDPEARL]=new Sprite(obj.getX()*KiemKhachActivity.RATIOX, obj.getY()*KiemKhachActivity.RATIOY,resource.item.region[16],kha.getVertexBufferObjectManager()){
								@Override
								public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
										float pTouchAreaLocalX,
										float pTouchAreaLocalY) {
									if(pSceneTouchEvent.isActionDown()){
										if(isVisible()){
											if(pr>0){
												abilityDialog.show("Recover 200 mana\nRecover 500 mana", 2);
												pr--;
												pr=pr<=0? 0:pr;
												pearlNumber[REDPEARL].setText(String.valueOf(pr));
												if(pr>=0){
													phong.increaseMana(500);
													phong.increaseHealth(200);
												}
												SavedGame.getInstance(kha).saveInt(SavedGame.RRPTYPE, pr);
											}
										}
										
									}
									return true;
								}
							};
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
												SavedGame.getInstance(kha).saveInt(SavedGame.GRPTYPE, pg);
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
												SavedGame.getInstance(kha).saveInt(SavedGame.VRPTYPE, pv);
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
												SavedGame.getInstance(kha).saveInt(SavedGame.YRPTYPE, py);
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
												SavedGame.getInstance(kha).saveInt(SavedGame.BRPTYPE, pb);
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
			for(int i=0;i<pearl.length;i++){
				if(pearl[i]!=null){
					pearl[i].setWidth(pearl[i].getWidth()*KiemKhachActivity.RATIOX);
					pearl[i].setHeight(pearl[i].getHeight()*KiemKhachActivity.RATIOY);
					pearl[i].setVisible(false);
					myAbility.attachChild(pearl[i]);
					myAbility.registerTouchArea(pearl[i]);
					if(pearlText[i]!=null){
						pearlText[i].setPosition(pearl[i].getX()+pearl[i].getWidth()*2,pearl[i].getY());
						pearlText[i].setScaleCenter(0, 0);
						pearlText[i].setScaleX(KiemKhachActivity.RATIOX);
						pearlText[i].setScaleY(KiemKhachActivity.RATIOY);
						pearlText[i].setVisible(false);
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
		
		private void initPower(){
			for(int i=0; i<controlMap.getTMXObjectGroups().size(); i++){
				TMXObjectGroup tog = controlMap.getTMXObjectGroups().get(i);
				ArrayList<TMXObject> tmxObjects;
				if(tog.getName().equalsIgnoreCase("game")){
					tmxObjects = tog.getTMXObjects();
					for(int j=0; j<tmxObjects.size(); j++){
						final TMXObject obj = tmxObjects.get(j);
						if(obj.getTMXObjectProperties().containsTMXProperty("dialog", "1")){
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
			for(int i=0; i<power.length; i++){
				if(power[i] == null) continue;
				power[i].setWidth(power[i].getWidth() * KiemKhachActivity.RATIOX);
				power[i].setHeight(power[i].getHeight() * KiemKhachActivity.RATIOY);
				power[i].setVisible(false);
				myAbility.attachChild(power[i]);
				if(powerText[i] == null) continue;
				powerText[i].setPosition(power[i].getX() + power[i].getWidth() * 1.5f , power[i].getY());
				powerText[i].setScaleCenter(0, 0);
				powerText[i].setScaleX(KiemKhachActivity.RATIOX);
				powerText[i].setScaleY(KiemKhachActivity.RATIOY);
				powerText[i].setVisible(false);
				powerText[i].setColor(new Color(0, 0, 0));
				if(powerTextBg[i] == null) continue;
				powerTextBg[i].setWidth(powerTextBg[i].getWidth() * KiemKhachActivity.RATIOX);
				powerTextBg[i].setHeight(powerTextBg[i].getHeight() * KiemKhachActivity.RATIOY);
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
					// Only the down event is a tap; its move and up events do nothing.
					if(!pSceneTouchEvent.isActionDown()) return true;
					if(isVisible() && totalSoulCollected > 0){
						soulUsed ++;
						if(soulUsed >= 30){
							soulUsed = 0;
							decreaseSoulCollected();
						}
						
						infoForeGround[0].setScaleX(infoForeGround[0].getWidthScaled() + 2f< infoForeGround[0].getWidth() ? (infoForeGround[0].getWidthScaled() + 2f)/infoForeGround[0].getWidth()
								: 0);
						if(infoForeGround[0].getWidthScaled() == 0){
							levelNumber[0] += 1;
							phong.increaseDamage(50);
							infoLevel[0].setText("lv" + levelNumber[0]);
						}
						infoForeGround[0].setAlpha(infoForeGround[0].getWidthScaled()/infoForeGround[0].getWidth());
					}else{
						abilityDialog.show("Not enough soul",1f);
					}
					if(!animation){
						animation = true;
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
					return true;
				}
			};
			
			info[1] = new Text(0,0, resource.myFont.font,"Skill", 100, kha.getVertexBufferObjectManager());
			infoLevel[1] = new Text(0,0, resource.myFont.font, "Lv" + levelNumber[1], 100, kha.getVertexBufferObjectManager());
			infoSprite[1] = new Sprite(0,0, resource.control.region[3], kha.getVertexBufferObjectManager());
			infoPen[1] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(!pSceneTouchEvent.isActionDown()) return true;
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
			infoPen[2] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(!pSceneTouchEvent.isActionDown()) return true;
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
			infoPen[3] = new Sprite(0, 0, resource.control.region[18], kha.getVertexBufferObjectManager()){
				boolean animation = false;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(!pSceneTouchEvent.isActionDown()) return true;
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
			
			for(int t=0; t<infoForeGround.length; t++){
					infoForeGround[t] = new Rectangle(0, 0, 127 * KiemKhachActivity.RATIOX, 3 * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
			}
			
			
			for(Sprite sprite : infoSprite){
				if(sprite == null) continue;
				sprite.setWidth(sprite.getWidth()*KiemKhachActivity.RATIOX);
				sprite.setHeight(sprite.getHeight()*KiemKhachActivity.RATIOY);
			}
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
				infoForeGround[i].setPosition(infoSprite[i].getX() + 5*KiemKhachActivity.RATIOX, infoSprite[i].getY() + 5*KiemKhachActivity.RATIOY);
				infoForeGround[i].setColor(new Color(0, 0.14901961f, 1));
				infoForeGround[i].setVisible(false);
				infoForeGround[i].setScaleCenter(0, 0);
				infoForeGround[i].setScaleX(0);
				myAbility.attachChild(infoForeGround[i]);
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
		
		private void update(){ 
			//update portion
			h1 = SavedGame.getInstance(kha).getInt(SavedGame.SHPTYPE);	
			h2 = SavedGame.getInstance(kha).getInt(SavedGame.BHPTYPE);	
			m1 = SavedGame.getInstance(kha).getInt(SavedGame.SMPTYPE);	
			m2 = SavedGame.getInstance(kha).getInt(SavedGame.BMPTYPE);
			
			portionNumber[0].setText(String.valueOf(h1));
			portionNumber[1].setText(String.valueOf(h2));
			portionNumber[2].setText(String.valueOf(m1));
			portionNumber[3].setText(String.valueOf(m2));
			//update pearl
			pr = SavedGame.getInstance(kha).getInt(SavedGame.RRPTYPE);	
			pg = SavedGame.getInstance(kha).getInt(SavedGame.GRPTYPE);
			pv = SavedGame.getInstance(kha).getInt(SavedGame.VRPTYPE);	
			py = SavedGame.getInstance(kha).getInt(SavedGame.YRPTYPE);
			pb = SavedGame.getInstance(kha).getInt(SavedGame.BRPTYPE);
			pearlNumber[0].setText(String.valueOf(pr));
			pearlNumber[1].setText(String.valueOf(pg));
			pearlNumber[2].setText(String.valueOf(pv));
			pearlNumber[3].setText(String.valueOf(py));
			pearlNumber[4].setText(String.valueOf(pb));
		}
		private void initItem (){
			TMXObjectGroup tog;
			for (int i = 0; i<controlMap.getTMXObjectGroups().size();i++){
				tog = controlMap.getTMXObjectGroups().get(i);
				if (tog.getName().equalsIgnoreCase("ability-portion")){
					ArrayList<TMXObject> objects = tog.getTMXObjects();
					TMXObject obj;
					for (int j = 0; j<objects.size();j++){
						obj = objects.get(j);
						if (obj.getName().equals("text")){
							switch (Byte.parseByte(obj.getType())){						
								case 0:
									text[0] = new Text(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,resource.myFont.font,"Mana", 100, kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown() && this.isVisible()){
												open (POWER);
											}
											return true;
										}
									};	
									break;
									
								case 1:	
									text[1] = new Text(obj.getX()*kha.RATIOX, obj.getY()*kha.RATIOY,resource.myFont.font,"Pearl", 100, kha.getVertexBufferObjectManager()){
										@Override
										public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
											if (pSceneTouchEvent.isActionDown()&& this.isVisible()){
												open (PEARL);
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
												open (PORTION);
											}
											return true;
										}
									};	
									break;
								
							}
						}
						else if (obj.getName().equals("line")){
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
											if (pSceneTouchEvent.isActionDown()&& this.isVisible() && h1 > 0){
												abilityDialog.show("Recover 100 mana", 2.0f);
												h1--;
												h1 = (h1 <= 0)?0: h1;
												portionNumber[0].setText(String.valueOf(h1));
												phong.increaseHealth(100);
												SavedGame.getInstance(kha).saveInt(SavedGame.SHPTYPE, h1);
											}
											return true;
										}
									};	
									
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
												SavedGame.getInstance(kha).saveInt(SavedGame.BHPTYPE, h2);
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
												SavedGame.getInstance(kha).saveInt(SavedGame.SMPTYPE, m1);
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
												SavedGame.getInstance(kha).saveInt(SavedGame.BMPTYPE, m2);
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
					if (portionText[i] != null){
						portionText[i].setPosition(portion[i].getX()+portion[i].getWidth()*2, portion[i].getY());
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

		private void initBackGround (){
			shopBackGround = new Sprite(0,0,resource.control.region[19],kha.getVertexBufferObjectManager());
			shopBackGround.setWidth(shopBackGround.getWidth()*kha.RATIOX);
			shopBackGround.setHeight(shopBackGround.getHeight()*kha.RATIOY);

			shopBackGround.setVisible(false);
			this.myAbility.attachChild(shopBackGround);
		}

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

		public void open(final byte type) {
			for (int i = 0; i < myAbility.getChildCount(); i++) {
				myAbility.getChildByIndex(i).setVisible(false);
			}
			view = VIEWABILITY;
			KiemKhachActivity.camera.getHUD().setVisible(false);
			myAbility.setVisible(true);
			KiemKhachActivity.camera.setHUD(myAbility);
			// The bars start touching at half the screen's height, with bar[0] just above the
			// midpoint and bar[1] just below it.
			bar[0].setPosition(
					0,
					KiemKhachActivity.CAMERA_HEIGHT / 2f
							- bar[0].getHeight());
			bar[1].setPosition(
					0,
					KiemKhachActivity.CAMERA_HEIGHT / 2f);
			shopBackGround.setPosition(0, bar[0].getY());
			shopBackGround.setHeight(bar[1].getY()
					+ bar[1].getHeight()
					- bar[0].getY());
			bar[0].setVisible(true);
			bar[1].setVisible(true);
			shopBackGround.setVisible(true);
			update();
			// Slide the bars apart until they reach the screen edges, then show the selected tab
			final TimerHandler slide = new TimerHandler(0.05f, true,
					new ITimerCallback() {

						int bonus = 30;

						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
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

					});
			// Registered on the update thread after any clear queued there by close() or an ended
			// slide, so that clear cannot remove it.
			kha.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					myAbility.registerUpdateHandler(slide);
				}
			});
		}

		public void close() {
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

						currentGate = new Rectangle(mapColor.getX() - 1 * KiemKhachActivity.RATIOX, mapColor.getY() - 1 * KiemKhachActivity.RATIOY, obj.getWidth() * KiemKhachActivity.RATIOX, obj.getHeight() * KiemKhachActivity.RATIOY, kha.getVertexBufferObjectManager());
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
						h = obj.getHeight() * KiemKhachActivity.RATIOY * (gameMap.getTMXLayers().get(0).getHeight() / 320);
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
					area = new Rectangle[tmxO.size()];
					colorArea = new Rectangle[tmxO.size()];
					open = new boolean[tmxO.size()];
					for (int q = 0; q < tmxO.size(); q++) {
						open[q] = false;
						TMXObject obj = tmxO.get(q);
						area[q] = new Rectangle(obj.getX() * ratioX, obj.getY() * ratioY, obj.getWidth() * ratioX, obj.getHeight() * ratioY, kha.getVertexBufferObjectManager());
						area[q].setColor(new Color(112f/255f, 87f/255f, 67f/255f));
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
		private void update() {
			float x, y, w, h;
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
			view = VIEWMINIMAP;
			KiemKhachActivity.camera.getHUD().setVisible(false);
			miniMap.setVisible(true);
			KiemKhachActivity.camera.setHUD(miniMap);
			// The bars start meeting at half the screen height and then open outward.
			bar[TOPBAR].setPosition(0, KiemKhachActivity.CAMERA_HEIGHT / 2f - bar[TOPBAR].getHeight());
			bar[BOTTOMBAR].setPosition(0, KiemKhachActivity.CAMERA_HEIGHT / 2f);
			shopBackGround.setPosition(0, bar[TOPBAR].getY());
			shopBackGround.setHeight(bar[BOTTOMBAR].getY() + bar[BOTTOMBAR].getHeight() - bar[TOPBAR].getY());
			bar[TOPBAR].setVisible(true);
			bar[BOTTOMBAR].setVisible(true);
			shopBackGround.setVisible(true);

			update();
			
			final TimerHandler slide = new TimerHandler(0.05f,true,new ITimerCallback() {
				int bonus = 30;
				@Override
				public void onTimePassed(final TimerHandler timerHandler) {
					if (bar[TOPBAR].getY() > 0) {
						bar[TOPBAR].setPosition(bar[TOPBAR].getX(), bar[TOPBAR].getY() - bonus);
						bar[BOTTOMBAR].setPosition(bar[BOTTOMBAR].getX(), bar[BOTTOMBAR].getY() + bonus);
						shopBackGround.setPosition(0, bar[TOPBAR].getY());
						shopBackGround.setHeight(bar[BOTTOMBAR].getY() + bar[BOTTOMBAR].getHeight() - bar[TOPBAR].getY());
					} else {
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
			});
			// Registered after any clear that close() has queued, as in Ability.open.
			kha.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					miniMap.registerUpdateHandler(slide);
				}
			});
		}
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
			text = new Text(5 * KiemKhachActivity.RATIOX, 5 * KiemKhachActivity.RATIOY, resource.myFont.font, "", 500, kha.getVertexBufferObjectManager());
			figure.attachChild(text);
			figure.setVisible(false);
		}
		public Sprite getFigure() {
			return figure;
		}
		public void show(String info, final float duration) {
			text.setText(info);
			text.setScaleCenter(0, 0);
			text.setScaleX(KiemKhachActivity.RATIOX);
			text.setScaleY(KiemKhachActivity.RATIOY);
			kha.getEngine().runOnUpdateThread(new Runnable() {				
				@Override
				public void run() {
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
