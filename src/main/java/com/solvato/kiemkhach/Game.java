package com.solvato.kiemkhach;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Character;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.UserData;
import com.solvato.kiemkhach.command.Signal;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.camera.hud.controls.DigitalOnScreenControl;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.color.Color;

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
     * Takes one of the VIEW constants; play view by default.
     */
    public byte view = VIEWPLAYING;
    /**
     * name map that this game is using
     */
    public String currentMap;
    /**
     * Static, so one Resource instance is shared by every Game created.
     */
    public static Resource resource = new Resource((byte) 1, (byte) 6, (byte) 5, (byte) 0, (byte) 2, (byte) 3,
            (byte) 7);
    /**
     * Flag for current game state
     */
    public int status = 0;
    public boolean enemyAct = true;
    public Rectangle bottomBlackForeGround, topBlackForeGround, topBackGround;
    public AnimatedSprite experimentBar, manaBar, healthBar;
    public float maxWidthBar;
    public Sprite topLeftMenu, soulBar;
    public Snow snow;
    public NgocThach ngocthach;
    public TuyetNhi tuyetnhi;
    
    public int phongLevel = 1;
    /**
     * Indexed by ABILITY through RETURNMENU, values 0 to 4, so both arrays hold exactly five
     * entries.
     */
    public AnimatedSprite[] menuButton = new AnimatedSprite[5], levelText;
    public Text[] menuText = new Text[5];
    //For Screen Option
    public static final byte ABILITY = 0, MINIMAP = 1, OPTION = 2, SUPPORT = 3, RETURNMENU = 4;
    //For Attack
    private TiledSprite control;
    
    private ButtonSprite attack;
    private ButtonSprite skill1, skill2, skill3;
    private Rectangle skill1ForeGround, skill2ForeGround, skill3ForeGround;
    public boolean down;

    public AnimatedSprite PhongMoveEffectSprite;
    public Rectangle PhongMoveEffectSpriteBackGround;
    private boolean canClickSkill1 = true, canClickSkill2 = true, canClickSkill3 = true;
    private Sprite background;

    public Conversation conversation;
    public Ability ability;
    public MiniMap miniMap;
    private AnimatedSprite[] coinCollection;
    private Sprite totalSoulSprite;
    private int totalCoin = 0;
    private AnimatedSprite[] soulCollection;
    public int soulUsed = 0;
    private boolean playFree = false;
    public  int totalEnemyKilled = 0;
    public int totalSoulCollected = 0;
    private boolean hasCollectedCoin = false;
    public Vector<float[]> mapStages = new Vector<float[]>();
    public Vector<float[]> inPos = new Vector<float[]>();
    public Vector<Door> doorList = new Vector<Door>();
    public int totalsoul;
    public EndGate endGate;

    //Game Object
    private Vector<Character> totalCharacter;
    
    private PhysicsWorld world;
    public HUD hud;
    private TMXTiledMap gameMap;
    private TMXTiledMap controlMap;
    private DigitalOnScreenControl mDigitalOnScreenControl;

    //Game Flag
    static boolean hasView = false;
    /**
     * Static flags keep their values from one Game instance to the next.
     */
    static boolean hasCollectedSoul = false;
    
    //Maximum Soul , for set layout
    public static int MAXSOUL = 8;

    public KiemKhachActivity kha;

    public int currentStageIndex;

    public MyDialog infoDialog, bigInfoDialog;


    /**
     * Box2D collision category bits. Each is a distinct single bit so they can be OR-ed together
     * into filter masks.
     */
    public static short PhongBit = 0x0002
    , nenBit = 0x0004
    , enemyBit = 0x0008
;

    class NgocThach extends Item {
        private boolean attached = false;
        private Sprite figure;

        public NgocThach(float posX, float posY, ITextureRegion region, Scene scene) {
            super(posX, posY, region, scene);
            figure = new Sprite(posX, posY, region, kha.getVertexBufferObjectManager()) {
                protected void onManagedUpdate(float pSecond) {
                    super.onManagedUpdate(pSecond);
                    // Once Phong touches the figure, the end gate opens and the figure hides and
                    // stops updating, so this block runs only once.
                    if (this.collidesWith(phong.getMainSprite())) {
                        infoDialog.show("Go back and \n follow the arrow to exit", 3);
                        endGate.open();
                        NgocThach.this.finish();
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
            // After finish, isAttached reports true.
            attached = true;
        }

        public boolean isAttached() {
            return attached;
        }
    }

    final class Door {
        AnimatedSprite figure;
        Body body;
        private byte ID;

        public Door(byte id, float posX, float posY, ITiledTextureRegion region, Scene scene) {
            ID = id;
            figure = new AnimatedSprite(posX, posY, region, kha.getVertexBufferObjectManager());
            // Static box with zero density, friction and restitution; its user data sends
            // DONOTHING for every contact signal.
            body = PhysicsFactory.createBoxBody(world, figure, BodyDef.BodyType.StaticBody,
                    PhysicsFactory.createFixtureDef(0, 0, 0));
            body.setUserData(new UserData(null).setStaticSignal(Signal.DONOTHING, Signal.DONOTHING, Signal.DONOTHING,
                    Signal.DONOTHING));
            scene.attachChild(figure);
        }

        public void destroy() {
            // Only an active body is switched off, so repeated calls neither replay the door
            // animation nor change anything.
            if (body.isActive()) {
                body.setActive(false);
                figure.animate(200, false);
            }
        }

        public byte getID() {
            return ID;
        }
    }

    /////////////////////////////// OVERRIDE FUNCTION//////////////////////////////
    public Game(String map) {
        currentMap = map;
    }

    @Override
    public void onLoadResources(BaseGameActivity mBaseGameActivity) {
        kha = (KiemKhachActivity) mBaseGameActivity;
        loadMap();
        resource.myFont.loadResource(gameMap, kha);
        resource.avatar.loadResource(gameMap, kha);
        // Every map resource is loaded, not only the one in use.
        for (int i = 0; i < resource.map.length; i++) {
            resource.map[i].loadResource(gameMap, kha);
        }
        resource.characterResource.loadResource(gameMap, kha);
        resource.item.loadResource(gameMap, kha);
        resource.control.loadResource(gameMap, kha);
        resource.myMusic.loadResource(gameMap, kha);
    }

    private void loadMap() {
        TMXLoader tmxLoader = new TMXLoader(kha.getAssets(), kha.getEngine().getTextureManager(),
                TextureOptions.BILINEAR, kha.getVertexBufferObjectManager());
        // On failure the exception is only printed and the map fields keep their earlier values,
        // null on a first load; the loadResource calls in onLoadResources then receive that value.
        try {
            gameMap = tmxLoader.loadFromAsset(currentMap);
            // The control map is always this fixed file, whatever currentMap is.
            controlMap = tmxLoader.loadFromAsset("480x320.tmx");
        } catch (final TMXLoadException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Scene onLoadScene(BaseGameActivity mBaseGameActivity) {
        // Saves the current map name under key 12 before the scene is built.
        SavedGame.getInstance(kha).saveString((byte) 12, currentMap);
        kha.setCurrentScreen(this);
        // IDs restart for each scene that is loaded.
        Character.resetID();
        final Scene scene = new Scene();
        hud = new HUD();

        // A new list per load, so characters from a previous scene are not carried over.
        totalCharacter = new Vector<Character>();
        playFree = SavedGame.getInstance(kha).isActivePlayFree();

        generateWorld(scene);

        setMapProperties(scene);
        createStaticObject(scene);
        createBackGroundObject(scene);
        createBound(scene);
        setLayer(scene);
        createForeGroundObject(scene);
        createItem(scene);
        createHero(scene);
        createControl(scene);
        createEnemy(scene);
        createBoss(scene);
        // Must come after createHero, since it reads Phong's position to pick the starting stage
        // index; boundCamera follows so the camera is limited to that stage.
        currentStageIndex = checkForBound(phong.getX(), phong.getY());
        boundCamera(scene);
        setBackGround(scene);
        setTopBackGround(scene);

        update(scene);


        // These checks need the hero, characters, end gate and HUD built above; checkForInfoDialog
        // also needs bigInfoDialog to be set by then.
        checkForStoryBoard(scene);
        checkForSpecialMap();
        checkForInfoDialog();
        checkForMusic();

        // The talk-map frame listeners read conversation only when a frame changes, which happens
        // on engine updates after this method has returned, so creating it after
        // checkForSpecialMap still works.
        conversation = new Conversation();
        ability = new Ability();
        miniMap = new MiniMap();
        kha.getEngine().getCamera().setHUD(hud);

        KiemKhachActivity.setState((byte) 2);

        return scene;
    }

    private void checkForMusic() {
        // Names are matched case-insensitively; any map not listed here plays the theme track.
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

    private void checkForInfoDialog() {
        // Only map1 to map10 show a mission dialog; other maps show none.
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
     * A full-camera black rectangle, hidden at first and attached last so it covers the whole
     * scene when shown.
     */
    private void setTopBackGround(Scene scene) {
        topBackGround = new Rectangle(0, 0, KiemKhachActivity.CAMERA_WIDTH, KiemKhachActivity.CAMERA_HEIGHT, kha
                .getVertexBufferObjectManager());
        topBackGround.setColor(Color.BLACK);
        topBackGround.setVisible(false);
        scene.attachChild(topBackGround);
    }

    private void checkForSpecialMap() {
        if (currentMap.equalsIgnoreCase("talk1.tmx")) {
            // talk1 hides the HUD and shows Phong seated with his walking sprite hidden, while
            // Tuyet Nhi walks left toward him.
            hud.setVisible(false);
            // Phong sit
            phong.getMainSprite().setVisible(false);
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
                    // Fires once: isMet latches on the first frame where the sitting sprite and
                    // Tuyet Nhi are within 300 px horizontally. The check runs only on frame
                    // changes, every 100 ms here.
                    if (isMet == false && Math.abs(phong.sitSprite.getX() - tuyetnhi.mainSprite.getX()) <= 300) {
                        isMet = true;
                        tuyetnhi.stop();
                        conversation.run((byte) 4, (byte) 1);
                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            phong.setExecute(false);
            // TuyetNhi walk
            tuyetnhi.moveLeft();

        } else if (currentMap.equalsIgnoreCase("talk2.tmx")) {
            // Phong neither acts nor receives contact signals here and stands facing the other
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
                    // Same one-shot latch as talk1, but with a 100 px gap and Phong's main sprite,
                    // so the conversation starts once she is within 100 px.
                    if (isMet == false && Math.abs(phong.getMainSprite().getX() - tuyetnhi.mainSprite.getX()) <= 100) {
                        isMet = true;
                        tuyetnhi.stop();
                        conversation.run((byte) 4, (byte) 2);

                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            tuyetnhi.moveLeft();
        } else if (currentMap.equalsIgnoreCase("talk4.tmx")) {
            // Halts enemy actions and hides, disables and stops every listed character before
            // Phong's walk begins.
            enemyAct = false;
            for (Character c : totalCharacter) {
                c.getMainSprite().setVisible(false);
                c.setExecute(false);
                c.stop();
            }
            hud.setVisible(false);
            // Runs after the loop so Phong stays visible and is handled separately even if he is
            // part of totalCharacter.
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
                    // Phong walks left toward Tuyet Nhi; at 100 px or less he is stopped once and
                    // the conversation starts.
                    if (isMet == false && Math.abs(phong.getMainSprite().getX() - tuyetnhi.mainSprite.getX()) <= 100) {
                        isMet = true;
                        phong.stop();
                        phong.stand();
                        conversation.run((byte) 4, (byte) 3);
                    }
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                }
            });
            tuyetnhi.mainSprite.setFlippedHorizontal(false);
            tuyetnhi.stop();

        } else if (currentMap.equalsIgnoreCase("map3.tmx")) {
            // map3 and map5 start with the end gate closed; in the Ngoc Thach item this gate is
            // opened on pickup.
            endGate.close();
        } else if (currentMap.equalsIgnoreCase("map5.tmx")) {
            endGate.close();
        } else if (currentMap.equalsIgnoreCase("map7.tmx")) {
            // Tuyet Nhi starts stopped and unflipped on map7.
            tuyetnhi.stop();
            tuyetnhi.mainSprite.setFlippedHorizontal(false);
        } else if (currentMap.equalsIgnoreCase("map10.tmx")) {
            for (Character c : totalCharacter) {
                if (c instanceof TrieuMoc) {
                    c.setReceive(false);
                    c.getMainSprite().setFlippedHorizontal(true);
                    // Only the first TrieuMoc found is changed.
                    break;
                }
            }
        } else if (currentMap.equalsIgnoreCase("map1.tmx") && SavedGame.getInstance(kha).getFloat((byte) 23) != -1) {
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


}
