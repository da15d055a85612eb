package com.solvato.kiemkhach;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.TrieuMoc;

import java.util.ArrayList;
import java.util.Vector;

import net.gamehd.scenemanager.IScenePattern;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class Game implements IScenePattern {

    public static Resource resource;
    public KiemKhachActivity kha;
    public Conversation conversation;
    public Phong phong;
    public AnimatedSprite PhongMoveEffectSprite;
    public Rectangle PhongMoveEffectSpriteBackGround;
    private TMXTiledMap controlMap;
    private TiledSprite control;
    private Vector<com.solvato.kiemkhach.character.Character> totalCharacter;
    public boolean enemyAct = true;

    static {
        resource = new Resource((byte) 1,
                (byte) 6, (byte) 5,
                (byte) 0, (byte) 2,
                (byte) 3, (byte) 7);
    }

    public final class Conversation {

        /**
         * Each value is the 1-based position of its name in converName, as returned by
         * convertConverName.
         */
        public static final byte //converName
                VUABINHXUYENCONVER = 2,
                THAYTHUOCCONVER = 3,
                TUYETNHICONVER = 4,
                TRIEUHOCONVER = 5,
                TRIEUMOCCONVER = 6;
        /**
         * Each value is the 0-based index of its name in avaID and the slot it fills in avatar.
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
         * This runs inside a Game instance and reads kha and controlMap, so both must be set
         * before the constructor is called. The top and bottom bars start one full screen height
         * above and below the view.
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
            // Avatars are attached in this first pass and the table and text in the second. The
            // table is drawn over the avatars and the text over the table, whatever the object
            // order in the map.
            for (i = 0; i < controlMap.getTMXObjectGroups().size(); i++) {
                tog = controlMap.getTMXObjectGroups().get(i);
                if (tog.getName().equalsIgnoreCase("conversation")) {
                    a = tog.getTMXObjects();
                    for (j = 0; j < a.size(); j++) {
                        TMXObject obj = a.get(j);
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
                            // Every one of the ten slots is dereferenced here. The object flagged
                            // phong therefore has to come before the one flagged other in the
                            // conversation group, or those two slots are still null.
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
                            // The table texture is stretched by the screen ratios so it matches
                            // the scaled position taken from the map.
                            this.conversationTable.setWidth(this.conversationTable.getWidth() * KiemKhachActivity.RATIOX);
                            this.conversationTable.setHeight(this.conversationTable.getHeight() * KiemKhachActivity.RATIOY);
                            this.conversationTable.setVisible(false);
                            this.conversationHud.attachChild(this.conversationTable);

                            // The text sits 10 scaled units inside the table's top-left corner. It
                            // can hold up to 1024 characters, a capacity fixed at creation.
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
            this.center = new Rectangle(0, 0, KiemKhachActivity.CAMERA_WIDTH,
                    KiemKhachActivity.CAMERA_HEIGHT, Game.this.kha.getVertexBufferObjectManager());
            this.center.setColor(Color.WHITE);
            this.center.setVisible(false);
            this.conversationHud.attachChild(this.center);

            this.initSentences();
        }

        /**
         * Returns the 1-based position, matching the constants above: "vuabinhxuyenconver" sits at
         * index 1 and yields 2. Matching ignores case, and an unknown name yields
         * converName.length + 1, which is 9.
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
         * Uses the same 1-based scheme: "conver3" yields 3 and an unknown id yields 10.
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
         * Unlike the other two lookups, this returns the 0-based index, because the result indexes
         * avatar directly: "phongava" yields 3, which is PHONGAVA. An unknown name yields 10,
         * equal to TOTALAVA.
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

        private void initSentences() {
            this.sentences = new Vector<Vector>();
            String[] con = kha.getResources().getStringArray(R.array.conversation);
            for (String c : con) {
                // split takes a regular expression, so each dot in "..start.." matches any single
                // character. The part before it must read "name.id", for example
                // "trieumocconver.conver3".
                String nameid = c.split("..start..")[0].trim();
                byte name = this.convertConverName(nameid.split("\\.")[0].trim());
                byte id = this.convertConverID(nameid.split("\\.")[1].trim());

                // The pieces come from a regex split in which each dot matches any character. The
                // part after "..start.." has to open with "..sub.." so that the first piece is
                // empty. The loop below skips that piece, and the array size then comes out right.
                // For "..sub.. phongava.Hi ..sub.. bathienava.Yo" the split gives 3 pieces, and
                // the array holds 2 + 2*2 = 6 slots.
                String[] avasen = c.split("..start..")[1].trim().split("..sub..");

                /*
                 * avasen.length -1 is num of sub sentences, *2 is 2 values per
                 * sub sentence, +2 is the 2 first values ( name and id of sentences )
                 */

                Object[] o = new Object[(avasen.length - 1) * 2 + 2];
                int index = 0;
                // Storing a byte into an Object[] boxes it as Byte. run() casts these elements
                // back with (Byte), so they must stay bytes and not become ints.
                o[index++] = name;
                o[index++] = id;
                for (String s : avasen) {
                    if (!s.equalsIgnoreCase("")) {
                        byte ava = this.convertAvaID(s.trim().split("\\.")[0].trim());
                        o[index++] = ava;
                        // A limit of 2 splits only at the first dot, so dots inside the spoken
                        // text survive: "phongava.Wait. Stop." gives the text "Wait. Stop.".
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
            Vector subSentences = new Vector();
            Vector sentenTurn = new Vector();
            int index = 0;
            subSentences.add(o[index++]);
            subSentences.add(o[index++]);
            // The loop steps two elements at a time, so everything after name and id must form
            // whole (avatar, sentence) pairs. Each turn is stored as Object[]{Byte avatar, String
            // text}, and the entry becomes [name, id, turns].
            for (; index < o.length; index++, index++) {
                sentenTurn.add(new Object[]{o[index], o[index + 1]});
            }
            subSentences.add(sentenTurn);
            v.add(subSentences);
        }

        public void run(final byte name, final byte value) {
            // The current HUD is hidden and replaced by the conversation HUD, so only the dialogue
            // overlay shows while it runs.
            KiemKhachActivity.camera.getHUD().setVisible(false);
            this.conversationHud.setVisible(true);
            KiemKhachActivity.camera.setHUD(this.conversationHud);
            // Phong is frozen, and its move effect hidden and stopped, before the bars slide in.
            phong.setExecute(false);
            phong.setReceive(true);
            phong.getBody().setActive(true);
            PhongMoveEffectSpriteBackGround.setVisible(false);
            PhongMoveEffectSprite.setVisible(false);            
            PhongMoveEffectSprite.stopAnimation();
            phong.stopEffect();
            // Update handlers are cleared on the update thread so the handler list does not change
            // while the engine iterates over it.
            kha.getEngine().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    phong.getMainSprite().clearUpdateHandlers();
                }
            });
            // enemyAct is cleared here, and nothing in this class sets it back.
            enemyAct = false;

            // TrieuMoc is stopped whether or not it is alive and is not put into its standing
            // pose. Every other character is handled only while alive.
            for (com.solvato.kiemkhach.character.Character c : totalCharacter) {
                if (c instanceof TrieuMoc) {
                    c.stop();
                    continue;
                }
                if (c.isAlive()) {
                    c.stop();
                    c.stand();
                }
            }
            // With a height of 480, the top bar moves from -480 to -360 over one second and covers
            // the top quarter of the screen; the bottom bar mirrors it from 480 to 360. Only the
            // bottom bar's listener starts the dialogue, since both slides take the same time.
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
                    // An entry is chosen by both name and id. If none matches, the table stays
                    // visible with empty text and no touch listener is installed. The first turn
                    // is read at once, so every entry needs at least one turn.
                    for (Vector v : sentences) {
                        if (((Byte) v.elementAt(0)).byteValue() == name
                                && ((Byte) v.elementAt(1)).byteValue() == value) {
                            Conversation.this._SentenTurn = (Vector) v.elementAt(2);
                            Conversation.this.index = 0;
                            for (Sprite s : Conversation.this.avatar) {
                                s.setVisible(false);
                            }
                            Conversation.this._Turn = (Object[]) Conversation.this._SentenTurn.elementAt(Conversation.this.index);
                            // The turn's avatar byte indexes avatar directly, so it must be below
                            // TOTALAVA.
                            Conversation.this.avatar[((Byte) Conversation.this._Turn[0]).byteValue()].setVisible(true);
                            Conversation.this._Sentence.setText((String) Conversation.this._Turn[1]);
                            // Scaling from the top-left corner keeps the text anchored at the
                            // table's inner margin while RATIOX and RATIOY stretch it.
                            Conversation.this._Sentence.setScaleCenter(0, 0);
                            Conversation.this._Sentence.setScaleX(KiemKhachActivity.RATIOX);
                            Conversation.this._Sentence.setScaleY(KiemKhachActivity.RATIOY);
                            Conversation.this.conversationHud.setOnSceneTouchListener(new IOnSceneTouchListener() {
                                @Override
                                public boolean onSceneTouchEvent(
                                        Scene arg0,
                                        TouchEvent arg1) {
                                    // Only the press advances the dialogue, and returning true
                                    // marks every touch as handled. Once index has passed the last
                                    // turn, later presses only hide the avatars again.
                                    if (arg1.isActionDown()) {
                                        Conversation.this.index++;
                                        for (Sprite s : Conversation.this.avatar) {
                                            s.setVisible(false);
                                        }
                                        // finished sub sentence
                                        if (Conversation.this.index == Conversation.this._SentenTurn.size()) {
                                            // This reverses the opening slide: each bar moves a
                                            // quarter height back off screen over one second.
                                            // finish(name, value) runs, and the table and text
                                            // hide, only once the bottom bar is done.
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
                                                    Game.this.finish(name, value);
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
    }//end for conversation
}//end for class Game
