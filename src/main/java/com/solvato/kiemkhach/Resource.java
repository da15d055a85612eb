/*
 * Builds descriptor tables for the game's textures, font and audio, and turns them into loaded
 * AndEngine textures and sounds when asked. The constructor creates only the groups whose category
 * codes it receives. Each group's loadResource(map, activity) then walks its info rows: it builds
 * one BitmapTextureAtlas per row, cuts a plain or tiled region from the asset file and loads the
 * atlas. The character and map groups first ask checkExist whether the TMX map has a matching
 * object group, so they load only the images a level actually places, and map loaders also fill
 * backGroundList and floorList. unload releases every group that was created, and Way fixes the
 * order in which TMX files follow one another.
 */
package com.solvato.kiemkhach;

import com.solvato.kiemkhach.character.BaThien;
import com.solvato.kiemkhach.character.Enemy;
import com.solvato.kiemkhach.character.Ho;
import com.solvato.kiemkhach.character.LongThan;
import com.solvato.kiemkhach.character.LyKhai;
import com.solvato.kiemkhach.character.Phong;
import com.solvato.kiemkhach.character.TrieuMoc;
import com.solvato.kiemkhach.character.VuaBinhXuyen;

import java.io.IOException;
import java.util.Vector;

import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.extension.tmx.TMXObjectGroup;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

import android.graphics.Color;

/**
 * Holds at most one object per resource group. The groups are inner, non-static classes, so they
 * can call the enclosing instance's insert, loadMap and checkExist; they can only be created
 * through a Resource.
 */
public final class Resource {
	/**
	 * Category codes for the constructor. They are compared only in its switch, so MAP sharing the
	 * value 0 with MAP1 and NOTILED causes no clash.
	 */
	public static final byte MAP = 0;
	public static final byte CHARACTER = 1;
	public static final byte ITEM = 2;
	public static final byte CONTROL = 3;
	public static final byte MENU = 4;
	public static final byte AVATAR = 5;
	public static final byte FONT = 6;
	public static final byte MUSIC = 7;
	/**
	 * Row flag stored as element 1 of each info row. NOTILED rows load through createFromAsset;
	 * TILED rows load through createTiledFromAsset using the row's column and row counts.
	 */
	public static final byte NOTILED = 0;
	public static final byte TILED = 1;

	/**
	 * Indexed by MAP1 through MAPTALK2, that is 0 to 9. Every slot stays null unless MAP is among
	 * the constructor's categories.
	 */
	public Map[] map = new Map[10];
	/**
	 * Each group field stays null unless its category code was passed to the constructor; unload
	 * checks each one for null before calling it.
	 */
	public Character characterResource;
	public Item item;
	public Control control;
	public Menu menu;
	public Avatar avatar;
	public Font myFont;
	public Music myMusic;
	/**
	 * Creates the group objects for each code in categories, in the order given. Only descriptor
	 * tables are built here; no texture, font or sound is loaded until that group's loadResource
	 * runs. Codes outside 0 to 7 match no case and are ignored. A repeated code replaces the
	 * earlier group object, and with no arguments every field stays null.
	 */
	public Resource(byte...categories) {
		for ( byte i : categories )
			switch(i) {
			case MAP:
				// Each Map subclass fills its own info table in its constructor. The slot follows
				// the index constants below, e.g. Talk1 goes to MAPTALK1, which is 8.
				map[MAP1] = new Map1();
				map[MAP2] = new Map2();
				map[MAP3] = new Map3();
				map[MAP4] = new Map4();
				map[MAP5] = new Map5();
				map[MAP6] = new Map6();
				map[MAP7] = new Map7();
				map[MAP8] = new Map8();
				map[MAPTALK1] = new Talk1();
				map[MAPTALK2] = new Talk2();
				break;
			case CHARACTER:
				characterResource = new Character(); 
				break;
			case ITEM: 
				item = new Item();
				break;
			case CONTROL:
				control  = new Control();
				break;
			case MENU:
				menu = new Menu();
				break;
			case AVATAR:
				avatar = new Avatar();
				break;
			case FONT:
				myFont = new Font();
				break;
			case MUSIC:
				myMusic = new Music();
				break;
			}
	}
	
	/**
	 * Releases each group that was created and leaves the null ones alone. Each group decides what
	 * it frees: the texture groups unload and clear their atlases, Font unloads its font, and
	 * Music releases its tracks.
	 */
	public void unload() {
		for ( Map m : map ) 
			if ( m != null ) m.unloadResource();
		if ( characterResource != null) characterResource.unloadResource();
		if ( item != null ) item.unloadResource();
		if ( control != null ) control.unloadResource();
		if ( menu != null ) menu.unloadResource();
		if ( avatar != null ) avatar.unloadResource();
		if ( myFont != null ) myFont.unloadResource();
		if ( myMusic != null ) myMusic.unloadResource();
		
	}
	
	/**
	 * TMX asset names. Way chains all ten of them, together with the talk and extra names below,
	 * in play order.
	 */
	public static final String MAP1A = "map1.tmx";
	public static final String MAP2A = "map2.tmx";
	public static final String MAP3A = "map3.tmx";
	public static final String MAP4A = "map4.tmx";
	public static final String MAP5A = "map5.tmx";
	public static final String MAP6A = "map6.tmx";
	public static final String MAP7A = "map7.tmx";
	public static final String MAP8A = "map8.tmx";
	public static final String MAP9A = "map9.tmx";
	public static final String MAP10A = "map10.tmx";
	
	/**
	 * Slots in the map array, one per level map object, 0 to 7. The two talk slots follow at 8 and
	 * 9.
	 */
	public static final byte MAP1 = 0;
	public static final byte MAP2 = 1;
	public static final byte MAP3 = 2;
	public static final byte MAP4 = 3;
	public static final byte MAP5 = 4;
	public static final byte MAP6 = 5;
	public static final byte MAP7 = 6;
	public static final byte MAP8 = 7;
	
	/**
	 * Further TMX names that appear only in Way's sequence, placed between the numbered maps.
	 */
	public static final String MAP1B = "map1.1.tmx";
	public static final String MAPTALK1A = "talk1.tmx";
	public static final String MAPTALK2A = "talk2.tmx";
	public static final String MAPTALK3A = "talk3.tmx";
	public static final String MAPTALK4A = "talk4.tmx";
	public static final byte MAPTALK1 = 8;
	public static final byte MAPTALK2 = 9;
	
	/**
	 * Lazily created singleton holding a fixed sequence of TMX file names. next walks this
	 * sequence to decide which file follows the current one.
	 */
	public static final class Way{
		/**
		 * Created on the first getInstance call and reused by every later call.
		 */
		private static Way instance;
		private final Vector<String> way = new Vector<String>();
		private Way() {
			// Play order: map1, map1.1, talk2, talk1, map2, map3, talk3, map4, map5, talk4, then
			// map6 through map10, fifteen names in all.
			add(MAP1A,MAP1B,MAPTALK2A,MAPTALK1A,MAP2A,MAP3A,MAPTALK3A,MAP4A,MAP5A,MAPTALK4A,MAP6A,MAP7A,MAP8A,MAP9A,MAP10A);
		}
		
		public static Way getInstance() {
			if ( instance == null ) instance = new Way();
			return instance;
		}
		
		/**
		 * Compares current with each stored name, ignoring case, and returns the name after the
		 * match. The i++ before break steps past the match, so "MAP1.TMX" stops with i at 1 and
		 * "map1.1.tmx" comes back. For map10.tmx, the last name, i becomes 15, which equals the
		 * size, so the result is null. An unknown name runs the loop to 15 as well and also gives
		 * null.
		 */
		public String next( String current ) {
			int i;
			for ( i = 0; i < way.size(); i++ )
				if ( current.equalsIgnoreCase( way.elementAt(i)) ) {
					i++;
					break;
				}
			return i < way.size() ? way.elementAt(i) : null;
		}
		
		/**
		 * Returns "map1.tmx", the first name added in the constructor.
		 */
		public String getFirst() { return way.elementAt(0); }
		
		/**
		 * Appends the names in argument order, which is the order next walks.
		 */
		private void add(String... strings) { for ( String s : strings) way.add(s); }
	}
	/*****************************************************
	 *	FONT 
	 *	The Font Resource	
	 * 	Contains font
	 *****************************************************/
	public final class Font implements IResourcePattern{
		/**
		 * Null until loadResource runs, and null again after unloadResource.
		 */
		public org.andengine.opengl.font.Font font;
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// FontFactory keeps one static base path, so it is set before each load; the file read
			// is Font/font.ttf.
			FontFactory.setAssetBasePath("Font/");
			// A 256 by 256 bilinear atlas holds the glyphs of a size 20, anti-aliased, white font.
			// The font must be loaded before it can be drawn.
			final ITexture fontSmallTexture = new BitmapTextureAtlas(kha.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			font = FontFactory.createFromAsset(kha.getFontManager(), fontSmallTexture, kha.getAssets(), "font.ttf", 20, true, Color.WHITE);
			font.load();
		}

		@Override
		public void unloadResource() {
			// The null check and the reset to null turn a second unload, or an unload before any
			// load, into a no-op.
			if ( font != null ) {
				font.unload();
				font = null;
			}
		}
	}
	
	/*****************************************************
	 *	MUSIC 
	 */
	public final class Music implements IResourcePattern{
		/**
		 * Activity saved by loadResource. unloadResource reaches the music manager through it, so
		 * a load must come first.
		 */
		BaseGameActivity bga;
		public org.andengine.audio.music.Music theme;
		public org.andengine.audio.music.Music battle;
		public org.andengine.audio.music.Music battle2;
		public org.andengine.audio.music.Music home;
		public org.andengine.audio.music.Music snowhome;
		public org.andengine.audio.music.Music hurry;
		/**
		 * Track last passed to play. resume and stop act only on this track.
		 */
		public org.andengine.audio.music.Music current;
		public Sound enemyAttack;
		public Sound blast;
		public Sound coin;
		public Sound slash;
		public Sound skill;
		public Sound hammer;
		public Sound boom;
		public Sound ninja;
		/**
		 * soundsCreated records that the short sounds have been created. enable is the on/off
		 * switch for all playback.
		 */
		boolean soundsCreated = false;
		boolean enable = true;
		
		/**
		 * Switching off pauses the current track, and switching on resumes it if it is paused.
		 * Sound effects need no action here because playSound checks enable on every call.
		 */
		public void setEnable(boolean input) {
			enable = input;
			if ( !enable ) stop();
			else resume();
				
		}
		
		/**
		 * Plays a short effect only while sound is enabled. A sound left null by a failed load is
		 * skipped instead of played.
		 */
		public void playSound(Sound sound){
			if ( sound != null && enable)
				sound.play();
		}
		
		/**
		 * Pauses the previous track before switching, so only one track plays at a time. When
		 * sound is disabled the new track is recorded but not started; a later setEnable(true)
		 * starts it through resume. music must not be null while sound is enabled, because play is
		 * called on it.
		 */
		public void play(org.andengine.audio.music.Music music) {
			if ( current != null ) current.pause();
			current = music;
			if ( enable ) current.play();
		}
		
		/**
		 * Starts the current track only if one is set, it is not already playing, and sound is
		 * enabled.
		 */
		public void resume() {
			if ( current != null ) 
				if (!current.isPlaying() && enable)  current.play();
		}
		
		/**
		 * Pauses the current track only if it is playing. enable is left unchanged, so resume can
		 * start the track again.
		 */
		public void stop() {
			if ( current != null && current.isPlaying() ) current.pause();
		}
		
		/**
		 * Effects for one character, created in the same one-time block as the other sounds.
		 */
		public Sound trieuMocSkill;
		public Sound trieuMocAttack;
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Each call creates all six music tracks again, while the sound effects are created
			// only on the first call, guarded by soundsCreated.
			bga = kha;
			// Music tracks are read from the Music/ asset folder.
			MusicFactory.setAssetBasePath("Music/");
			
			// All six tracks share one try block. If one file fails, the tracks before it are kept
			// and the tracks after it stay null, and the printed stack trace is the only report.
			try {
				theme = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "theme.mid");
				// Each track loops, so it repeats until play switches to another track or stop
				// pauses it.
				theme.setLooping(true);
				battle = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "battle.mid");
				battle.setLooping(true);
				battle2 = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "battle2.mid");
				battle2.setLooping(true);
				hurry = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "hurry.mid");
				hurry.setLooping(true);
				home = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "home.mid");
				home.setLooping(true);
				snowhome = MusicFactory.createMusicFromAsset(kha.getMusicManager(), kha, "snowhome.mid");
				snowhome.setLooping(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Sounds are created once per Music object. soundsCreated is set before the attempt, so
			// if loading the sounds fails it is not retried on the next call. The sound path is set
			// separately because SoundFactory keeps its own base path.
			if ( !soundsCreated ) {
				soundsCreated = true;
				SoundFactory.setAssetBasePath("Music/");
				try {
					// As with the tracks, one failing file leaves every later sound null;
					// playSound skips null sounds.
					enemyAttack = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "enemyAttack.wav");
					blast = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "blast.mp3");
					coin = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "coin.WAV");
					slash = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "slash.wav");
					skill = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "skill.wav");
					hammer = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "hammer.mp3");
					boom = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "boom.wav");
					ninja = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "ninja.wav");
					trieuMocSkill = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "trieumocskill.wav");
					trieuMocAttack = SoundFactory.createSoundFromAsset(kha.getSoundManager(), kha, "trieumocattack.wav");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void unloadResource() {
			// Releases the music tracks held by the activity's music manager and forgets the
			// current one. The Sound objects and soundsCreated are left as they are, so a later
			// loadResource does not create the sounds again.
			bga.getMusicManager().releaseAll();
			current = null;
		}
	}
	
	/******************************************************
	 *	AVATAR
	 *	The resource of avatar used in this game
	 ******************************************************/
	public final class Avatar implements IResourcePattern{
		/**
		 * Byte indices into atlas and region. insert boxes them as Byte, which is why loadResource
		 * casts element 0 to Byte and not Short.
		 */
		public static final byte BATHIEN = 0;
		public static final byte LONGTHAN = 1;
		public static final byte LYKHAI = 2;
		public static final byte PHONG = 3;
		public static final byte PHONG2 = 4;
		public static final byte THAYTHUOC = 5;
		public static final byte TRIEUHO = 6;
		public static final byte TRIEUMOC = 7;
		public static final byte TUYETNHI = 8;
		public static final byte VUABINHXUYEN = 9;
		/**
		 * Ten slots, one per index 0 to 9, filled by loadResource.
		 */
		public BitmapTextureAtlas[] atlas = new BitmapTextureAtlas[10];
		public ITextureRegion[] region = new ITextureRegion[10];
		/**
		 * One row per image, built by insert: index, tiled flag, atlas width, atlas height, file
		 * name, columns, rows.
		 */
		public Vector<Vector> info = new Vector<Vector>();
		
		/**
		 * Every avatar is a single untiled image. The trailing column and row counts are 0, and
		 * loadResource never reads them for untiled rows.
		 */
		public Avatar(){
			insert(info, BATHIEN, NOTILED,108,113,"BaThien.png",0,0);
			insert(info, LONGTHAN, NOTILED,104,110,"LongThan.png",0,0);
			insert(info, LYKHAI, NOTILED,110,122,"LyKhai.png",0,0);
			insert(info, PHONG, NOTILED,110,100,"Phong.png",0,0);
			insert(info, PHONG2, NOTILED,117,100,"Phong2.png",0,0);
			insert(info, THAYTHUOC, NOTILED,105,94,"ThayThuoc.png",0,0);
			insert(info, TRIEUHO, NOTILED,109,89,"TrieuHo.png",0,0);
			insert(info, TRIEUMOC, NOTILED,127,114,"TrieuMoc.png",0,0);
			insert(info, TUYETNHI, NOTILED,85,99,"TuyetNhi.png",0,0);
			insert(info, VUABINHXUYEN, NOTILED,101,117,"VuaBinhXuyen.png",0,0);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// The region factory's path is static and shared with the other loaders, so it is set
			// before the loop; files come from Avatar/.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Avatar/");
			for ( Vector v : info ) {
				// The atlas has exactly the size given in the row, e.g. BaThien.png gets a 108 by
				// 113 atlas, so the whole image fits at offset 0,0.
				atlas[(Byte) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
				// Element 1 holds a Byte and NOTILED is boxed to a Byte for equals, so the
				// comparison works by value. A row whose flag was boxed as another type, such as
				// Short, would never equal it and would take the tiled branch.
				if ( v.elementAt(1).equals(NOTILED))
					region[(Byte) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Byte) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
				else region[(Byte) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Byte) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
				// The region is created first, so loading the atlas uploads it with the image
				// already placed.
				atlas[(Byte) v.elementAt(0)].load();
			}
		}

		@Override
		public void unloadResource() {
			// Unloads each loaded atlas and clears its slot, so a repeated call does nothing. The
			// region entries are kept.
			for ( byte i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************
	 *	MENU 
	 *	Contains info about Menu image, like background, play button
	 *****************************************************/
	public final class Menu implements IResourcePattern{
		/**
		 * Short indices. Menu, Control, Item, Character and the maps box their indices as Short,
		 * so their loaders cast element 0 to Short.
		 */
		public static final short BACKGROUND = 0;
		public static final short CONTINUE = 1;
		public static final short HELP = 2;
		public static final short NEWGAME = 3;
		public static final short OPTION = 4;
		public BitmapTextureAtlas[] atlas = new BitmapTextureAtlas[5];
		public ITextureRegion[] region = new ITextureRegion[5];
		public Vector<Vector> info = new Vector<Vector>();
		
		/**
		 * The language is read only once, here. Choosing the other language later affects only a
		 * newly created Menu. Both branches fill the same five indices; only the file names
		 * differ.
		 */
		public Menu(){
			if ( KiemKhachActivity.language == KiemKhachActivity.VIETNAMESE ) {
				insert(info, BACKGROUND, NOTILED,480,320,"vnbackGround-notiled-0-0.jpg",0,0);
				// Each button is tiled 2 by 1, so a 220 by 49 image gives two frames of 110 by 49.
				insert(info, CONTINUE, TILED,220,49,"vncontinue-tiled-2-1.png",2,1);
				insert(info, HELP, TILED,220,49,"vnhelp-tiled-2-1.png",2,1);
				insert(info, NEWGAME, TILED,220,49,"vnnewgame-tiled-2-1.png",2,1);
				insert(info, OPTION, TILED,220,49,"vnoption-tiled-2-1.png",2,1);
			} else {
				insert(info, BACKGROUND, NOTILED,480,320,"backGround-notiled-0-0.jpg",0,0);
				insert(info, CONTINUE, TILED,220,49,"continue-tiled-2-1.png",2,1);
				insert(info, HELP, TILED,220,49,"help-tiled-2-1.png",2,1);
				insert(info, NEWGAME, TILED,220,49,"newgame-tiled-2-1.png",2,1);
				insert(info, OPTION, TILED,220,49,"option-tiled-2-1.png",2,1);
			}
		}
		
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Menu images come from Menu/. The path is set right before use because the factory
			// path is global.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Menu/");
			for ( Vector v : info ) {
				atlas[(Short) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
				if ( v.elementAt(1).equals(NOTILED))
					region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
				else region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
				atlas[(Short) v.elementAt(0)].load();
			}
		}

		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************
	 *	CONTROL
	 *	Contains information about resources in "Control" folder
	 *****************************************************/
	public final class Control implements IResourcePattern{
		/**
		 * Short indices 0 to 30, one per image; atlas and region are sized 31 to match.
		 */
		public static final short ATTACK = 0;
		public static final short BAR = 1;
		public static final short BRUSH1 = 2;
		public static final short BRUSH2 = 3;
		public static final short BRUSH3 = 4;
		public static final short BRUSH4 = 5;
		public static final short BRUSH5 = 6;
		public static final short BRUSH6 = 7;
		public static final short CHOICE1 = 8;
		public static final short CHOICE2 = 9;
		public static final short HOLE = 10;
		public static final short INDEX = 11;
		public static final short MENU = 12;
		public static final short MOVE = 13;
		public static final short NUMBER1 = 14;
		public static final short NUMBER2 = 15;
		public static final short NUMBER3 = 16;
		public static final short OPTION = 17;
		public static final short PEN = 18;
		public static final short SHOPBG = 19;
		public static final short SHOPBG2 = 20;
		public static final short SKILL1 = 21;
		public static final short SKILL2 = 22;
		public static final short SKILL3 = 23;
		public static final short SNOW = 24;
		public static final short SOULBAR = 25;
		public static final short SWORDGUARD = 26;
		public static final short TABLE1 = 27;
		public static final short TABLE2 = 28;
		public static final short TABLE3 = 29;
		public static final short TOTALSOUL = 30;
		public BitmapTextureAtlas[] atlas = new BitmapTextureAtlas[31];
		public ITextureRegion[] region = new ITextureRegion[31];
		public Vector<Vector> info = new Vector<Vector>();
		
		/**
		 * Each row's numbers repeat the size and tiling in its file name. For example NUMBER1 is
		 * tiled 11 by 1, so its 154-pixel width gives 11 frames, each 14 pixels wide.
		 */
		public Control(){
			insert(info, ATTACK, TILED,184,90,"ATTACK-tiled-2-1.png",2,1);
			insert(info, BAR, TILED,480,30,"BAR-tiled-1-2.png",1,2);
			insert(info, BRUSH1, NOTILED,92,19,"BRUSH1-notiled-0-0.png",0,0);
			insert(info, BRUSH2, NOTILED,146,12,"BRUSH2-notiled-0-0.png",0,0);
			insert(info, BRUSH3, NOTILED,86,20,"BRUSH3-notiled-0-0.png",0,0);
			insert(info, BRUSH4, NOTILED,41,16,"BRUSH4-notiled-0-0.png",0,0);
			insert(info, BRUSH5, NOTILED,74,22,"BRUSH5-notiled-0-0.png",0,0);
			insert(info, BRUSH6, NOTILED,209,19,"BRUSH6-notiled-0-0.png",0,0);
			insert(info, CHOICE1, NOTILED,51,29,"CHOICE1-notiled-0-0.png",0,0);
			insert(info, CHOICE2, NOTILED,74,30,"CHOICE2-notiled-0-0.png",0,0);
			insert(info, HOLE, NOTILED,30,31,"HOLE-notiled-0-0.png",0,0);
			insert(info, INDEX, TILED,2,21,"INDEX-tiled-1-3.png",1,3);
			insert(info, MENU, NOTILED,153,61,"MENU-notiled-0-0.png",0,0);
			insert(info, MOVE, TILED,224,112,"MOVE-tiled-2-1.png",2,1);
			insert(info, NUMBER1, TILED,154,15,"NUMBER1-tiled-11-1.png",11,1);
			insert(info, NUMBER2, TILED,132,14,"NUMBER2-tiled-11-1.png",11,1);
			insert(info, NUMBER3, TILED,33,5,"NUMBER3-tiled-11-1.png",11,1);
			insert(info, OPTION, TILED,570,86,"OPTION-tiled-5-2.png",5,2);
			insert(info, PEN, NOTILED,29,29,"PEN-notiled-0-0.png",0,0);
			insert(info, SHOPBG, NOTILED,480,320,"SHOPBG-notiled-0-0.png",0,0);
			insert(info, SHOPBG2, NOTILED,480,320,"SHOPBG2-notiled-0-0.png",0,0);
			insert(info, SKILL1, TILED,94,37,"SKILL1-tiled-2-1.png",2,1);
			insert(info, SKILL2, TILED,94,37,"SKILL2-tiled-2-1.png",2,1);
			insert(info, SKILL3, TILED,94,37,"SKILL3-tiled-2-1.png",2,1);
			insert(info, SNOW, TILED,28,14,"SNOW-tiled-2-1.png",2,1);
			insert(info, SOULBAR, NOTILED,62,45,"SOULBAR-notiled-0-0.png",0,0);
			insert(info, SWORDGUARD, TILED,52,102,"SWORDGUARD-tiled-1-2.png",1,2);
			insert(info, TABLE1, NOTILED,166,167,"TABLE1-notiled-0-0.png",0,0);
			insert(info, TABLE2, NOTILED,180,66,"TABLE2-notiled-0-0.png",0,0);
			insert(info, TABLE3, NOTILED,478,66,"TABLE3-notiled-0-0.png",0,0);
			insert(info, TOTALSOUL, TILED,62,90,"TOTALSOUL-tiled-1-2.png",1,2);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// The Control/ path must be set before the loop because the other loaders change the
			// same static path.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Control/");
			// Every row is loaded, whatever map is passed in.
			for ( Vector v : info ) {
				atlas[(Short) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
				if ( v.elementAt(1).equals(NOTILED))
					region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
				else region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
				atlas[(Short) v.elementAt(0)].load();
			}
		}

		@Override
		public void unloadResource() {
			// Same clearing pattern as Avatar: unload and null each loaded atlas, so a second call
			// finds nothing to do.
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	ITEM
	 *	Contains information about items in the game
	 ******************************************************/
	public final class Item implements IResourcePattern{
		/**
		 * Short indices 0 to 21 into atlas and region. BAR and BOMEFFECT here are separate from
		 * the Control and Character constants of the same name, and they index a separate array.
		 */
		public static final short ANHSANG = 0;
		public static final short BAMLEN = 1;	 
		public static final short BAR = 2;
		public static final short BINH = 3;
		public static final short BOMEFFECT = 4;
		public static final short BOMTRAP = 5;
		public static final short COIN = 6;
		public static final short COINEFFECT = 7;
		public static final short DANGER = 8;
		public static final short LIGHT = 9;
		public static final short LUU = 10;
		public static final short MANA = 11;
		public static final short MANATO = 12;
		public static final short MAU = 13;
		public static final short MAUTO = 14;
		public static final short MUITEN = 15;
		public static final short NGOCDO = 16;
		public static final short NGOCLUC = 17;
		public static final short NGOCTHACH = 18;
		public static final short NGOCTIM = 19;
		public static final short NGOCVANG = 20;
		public static final short NGOCXANH = 21;
		public BitmapTextureAtlas[] atlas = new BitmapTextureAtlas[22];
		public ITextureRegion[] region = new ITextureRegion[22];
		public Vector<Vector> info = new Vector<Vector>();
		
		public Item(){
			// ANHSANG is 275 wide with 5 columns, so each frame is 55 by 55.
			insert(info, ANHSANG,TILED,275,55,"anhsang-tiled-5-1.png",5,1);
			insert(info, BAMLEN,TILED,212,41,"BamLen-tiled-4-1.png",4,1);
			insert(info, BAR,TILED,128,16,"bar-tiled-2-1.png",2,1);
			insert(info, BINH,TILED,220,46,"binh-tiled-4-1.png",4,1);
			insert(info, BOMEFFECT,TILED,144,50,"BomEffect-tiled-2-1.png",2,1);
			insert(info, BOMTRAP,TILED,26,13,"BomTrap-tiled-2-1.png",2,1);
			insert(info, COIN,TILED,240,45,"coin-tiled-8-1.png",8,1);
			insert(info, COINEFFECT,TILED,270,90,"coinEffect-tiled-3-1.png",3,1);
			insert(info, DANGER,TILED,264,41,"Danger-tiled-4-1.png",4,1);
			insert(info, LIGHT,TILED,140,35,"light-tiled-4-1.png",4,1);
			insert(info, LUU,TILED,280,40,"luu-tiled-7-1.png",7,1);
			insert(info, MANA,NOTILED,21,21,"mana-notiled-0-0.png",0,0);
			insert(info, MANATO,NOTILED,21,21,"manato-notiled-0-0.png",0,0);
			insert(info, MAU,NOTILED,21,21,"Mau-notiled-0-0.png",0,0);
			insert(info, MAUTO,NOTILED,21,21,"Mauto-notiled-0-0.png",0,0);
			insert(info, MUITEN,NOTILED,42,25,"MuiTen-notiled-0-0.png",0,0);
			insert(info, NGOCDO,TILED,72,18,"ngocdo-tiled-4-1.png",4,1);
			insert(info, NGOCLUC,TILED,72,18,"ngocluc-tiled-4-1.png",4,1);
			insert(info, NGOCTHACH,NOTILED,28,28,"ngocthach-notiled-0-0.png",0,0);
			insert(info, NGOCTIM,TILED,72,18,"ngoctim-tiled-4-1.png",4,1);
			insert(info, NGOCVANG,TILED,72,18,"ngocvang-tiled-4-1.png",4,1);
			insert(info, NGOCXANH,TILED,72,18,"ngocxanh-tiled-4-1.png",4,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Items are read from Item/ and all 22 rows load on every call.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Item/");
			for ( Vector v : info ) {
				atlas[(Short) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
				if ( v.elementAt(1).equals(NOTILED))
					region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
				else region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
				atlas[(Short) v.elementAt(0)].load();
			}
		}

		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	CHARACTER
	 *	All the information stored in character folder
	 ******************************************************/
	public final class Character implements IResourcePattern {
		/**
		 * The indices follow the alphabetical order of the file names, and loadResource loads each
		 * character as an index range. Every image of one character must therefore stay between
		 * its first and last constant. Adding an image means renumbering the constants after it
		 * and growing the arrays beyond 105.
		 */
		public static final short BACK = 0;
		public static final short BATHIENATTACK = 1;
		public static final short BATHIENMOVE = 2;
		public static final short BATHIENSIT = 3;
		public static final short BATHIENSKILL1 = 4;
		public static final short BATHIENSKILL2 = 5;
		public static final short BATHIENSKILL2EFFECT = 6;
		public static final short BATHIENSKILL3 = 7;
		public static final short BATHIENSKILL3EFFECT1 = 8;
		public static final short BATHIENSKILL3EFFECT2 = 9;
		public static final short BATHIENSTAND = 10;
		public static final short BOM = 11;
		public static final short BOMATTACK = 12;
		public static final short BOMEFFECT = 13;
		public static final short BOMHIT = 14;
		public static final short BOMMOVE = 15;
		public static final short BOMSTAND = 16;
		public static final short COBAPATTACK = 17;
		public static final short COBAPHIT = 18;
		public static final short COBAPMOVE = 19;
		public static final short COBAPSTAND = 20;
		public static final short CUNGATTACK = 21;
		public static final short CUNGHIT = 22;
		public static final short CUNGMOVE = 23;
		public static final short CUNGSTAND = 24;
		public static final short CUNGWEAPON = 25;
		public static final short EFFECTATTACK = 26;
		public static final short EFFECTHIT = 27;
		public static final short EFFECTLINHHON = 28;
		public static final short EFFECTLINHHON2 = 29;
		public static final short FROZEN = 30;
		public static final short GIAPSATATTACK = 31;
		public static final short GIAPSATHIT = 32;
		public static final short GIAPSATMOVE = 33;
		public static final short GIAPSATSTAND = 34;
		public static final short KHIENATTACK = 35;
		public static final short KHIENDEFEND = 36;
		public static final short KHIENMOVE = 37;
		public static final short KHIENSTAND = 38;
		public static final short LINHATTACK = 39;
		public static final short LINHHIT = 40;
		public static final short LINHMOVE = 41;
		public static final short LONGTHANBODY = 42;
		public static final short LONGTHANHEAD1 = 43;
		public static final short LONGTHANHEAD2 = 44;
		public static final short LONGTHANSKILL1 = 45;
		public static final short LONGTHANSKILL2 = 46;
		public static final short LYKHAIATTACK = 47;
		public static final short LYKHAIMOVE = 48;
		public static final short LYKHAISKILL1 = 49;
		public static final short LYKHAISKILL2 = 50;
		public static final short LYKHAISTAND = 51;
		public static final short NINJAATTACK = 52;
		public static final short NINJAMOVE = 53;
		public static final short NINJASTAND = 54;
		public static final short PHONGATTACK1 = 55;
		public static final short PHONGATTACK2 = 56;
		public static final short PHONGATTACK3 = 57;
		public static final short PHONGATTACKEFFECT1 = 58;
		public static final short PHONGATTACKEFFECT2 = 59;
		public static final short PHONGATTACKEFFECT3 = 60;
		public static final short PHONGEFFECTHIT = 61;
		public static final short PHONGFLASHEFFECT = 62;
		public static final short PHONGHIT = 63;
		public static final short PHONGJUMP = 64;
		public static final short PHONGJUMPATTACK = 65;
		public static final short PHONGJUMPEFFECT = 66;
		public static final short PHONGMOVE = 67;
		public static final short PHONGMOVEEFFECTSKILL = 68;
		public static final short PHONGRANDOMATTACKEFFECT = 69;
		public static final short PHONGREVERSE = 70;
		public static final short PHONGSITTING = 71;
		public static final short PHONGSKILL1 = 72;
		public static final short PHONGSKILL1EFFECT = 73;
		public static final short PHONGSKILL2 = 74;
		public static final short PHONGSKILL2EFFECT = 75;
		public static final short PHONGSTAND = 76;
		public static final short THAYTHUOC = 77;
		public static final short TRIEUHOATTACK = 78;
		public static final short TRIEUHOMOVE = 79;
		public static final short TRIEUHOSKILL1 = 80;
		public static final short TRIEUHOSKILL1EFFECT = 81;
		public static final short TRIEUHOSKILL2 = 82;
		public static final short TRIEUHOSKILL2EFFECT = 83;
		public static final short TRIEUHOSKILL3 = 84;
		public static final short TRIEUHOSKILL3EFFECT1 = 85;
		public static final short TRIEUHOSKILL3EFFECT2 = 86;
		public static final short TRIEUHOSTAND = 87;
		public static final short TRIEUMOCATTACK = 88;
		public static final short TRIEUMOCEFFECT = 89;
		public static final short TRIEUMOCEFFECTSKILL = 90;
		public static final short TRIEUMOCEFFECTSKILLNO = 91;
		public static final short TRIEUMOCMOVE = 92;
		public static final short TRIEUMOCSKILL1 = 93;
		public static final short TRIEUMOCSKILL2 = 94;
		public static final short TRIEUMOCSTAND = 95;
		public static final short TUYETNHIMOVE = 96;
		public static final short TUYETNHISTAND = 97;
		public static final short VUABINHXUYENATTACK = 98;
		public static final short VUABINHXUYENDEFEND = 99;
		public static final short VUABINHXUYENMOVE = 100;
		public static final short VUABINHXUYENSKILL1 = 101;
		public static final short VUABINHXUYENSKILL1EFFECT1 = 102;
		public static final short VUABINHXUYENSKILL1EFFECT2 = 103;
		public static final short VUABINHXUYENSTAND = 104;
		
		/**
		 * 105 slots for indices 0 to 104. A slot stays null when its character is absent from the
		 * map that was loaded.
		 */
		public BitmapTextureAtlas[] atlas = new BitmapTextureAtlas[105];
		public ITextureRegion[] region = new ITextureRegion[105];
		
		public Vector<Vector> info = new Vector<Vector>();
		
		/**
		 * The rows are added in index order, but load filters by index value, so row order does
		 * not decide what gets loaded.
		 */
		public Character(){
			insert(info, BACK, NOTILED,100,100,"Back-notiled-0-0.png",0,0);
			insert(info, BATHIENATTACK, TILED,735,105,"BaThienAttack-tiled-5-1.png",5,1);
			insert(info, BATHIENMOVE, TILED,360,74,"BaThienMove-tiled-4-1.png",4,1);
			insert(info, BATHIENSIT, TILED,126,74,"BaThienSit-tiled-2-1.png",2,1);
			insert(info, BATHIENSKILL1, TILED,630,76,"BaThienSkill1-tiled-6-1.png",6,1);
			insert(info, BATHIENSKILL2, TILED,270,73,"BaThienSkill2-tiled-3-1.png",3,1);
			insert(info, BATHIENSKILL2EFFECT, TILED,200,36,"BaThienSkill2Effect-tiled-4-1.png",4,1);
			insert(info, BATHIENSKILL3, TILED,188,91,"BaThienSkill3-tiled-2-1.png",2,1);
			insert(info, BATHIENSKILL3EFFECT1, TILED,180,60,"BaThienSkill3Effect1-tiled-3-1.png",3,1);
			insert(info, BATHIENSKILL3EFFECT2, TILED,300,90,"BaThienSkill3Effect2-tiled-5-1.png",5,1);
			insert(info, BATHIENSTAND, TILED,270,74,"BaThienStand-tiled-3-1.png",3,1);
			insert(info, BOM, TILED,26,13,"Bom-tiled-2-1.png",2,1);
			insert(info, BOMATTACK, TILED,120,53,"BomAttack-tiled-2-1.png",2,1);
			insert(info, BOMEFFECT, TILED,144,50,"BomEffect-tiled-2-1.png",2,1);
			insert(info, BOMHIT, TILED,92,53,"BomHit-tiled-2-1.png",2,1);
			insert(info, BOMMOVE, TILED,176,58,"BomMove-tiled-4-1.png",4,1);
			insert(info, BOMSTAND, TILED,90,56,"BomStand-tiled-2-1.png",2,1);
			insert(info, COBAPATTACK, TILED,910,82,"CobapAttack-tiled-7-1.png",7,1);
			insert(info, COBAPHIT, TILED,94,82,"CobapHit-tiled-2-1.png",2,1);
			insert(info, COBAPMOVE, TILED,196,83,"cobapmove-tiled-4-1.png",4,1);
			insert(info, COBAPSTAND, TILED,98,80,"CobapStand-tiled-2-1.png",2,1);
			insert(info, CUNGATTACK, TILED,380,65,"CungAttack-tiled-5-1.png",5,1);
			insert(info, CUNGHIT, TILED,94,62,"CungHit-tiled-2-1.png",2,1);
			insert(info, CUNGMOVE, TILED,244,63,"CungMove-tiled-4-1.png",4,1);
			insert(info, CUNGSTAND, TILED,102,62,"CungStand-tiled-2-1.png",2,1);
			insert(info, CUNGWEAPON, TILED,62,7,"CungWeapon-tiled-2-1.png",2,1);
			insert(info, EFFECTATTACK, TILED,488,122,"EffectAttack-tiled-4-1.png",4,1);
			insert(info, EFFECTHIT, TILED,720,120,"EffectHit-tiled-6-1.png",6,1);
			insert(info, EFFECTLINHHON, TILED,80,20,"EffectLinhhon-tiled-4-1.png",4,1);
			insert(info, EFFECTLINHHON2, TILED,96,24,"EffectLinhHon2-tiled-4-1.png",4,1);
			insert(info, FROZEN, NOTILED,62,64,"Frozen-notiled-0-0.png",0,0);
			insert(info, GIAPSATATTACK, TILED,950,70,"GiapsatAttack-tiled-5-1.png",5,1);
			insert(info, GIAPSATHIT, TILED,128,62,"GiapsatHit-tiled-2-1.png",2,1);
			insert(info, GIAPSATMOVE, TILED,444,73,"GiapsatMove-tiled-4-1.png",4,1);
			insert(info, GIAPSATSTAND, TILED,152,69,"GiapsatStand-tiled-2-1.png",2,1);
			insert(info, KHIENATTACK, TILED,160,61,"KhienAttack-tiled-2-1.png",2,1);
			insert(info, KHIENDEFEND, TILED,160,61,"KhienDefend-tiled-2-1.png",2,1);
			insert(info, KHIENMOVE, TILED,320,61,"KhienMove-tiled-4-1.png",4,1);
			insert(info, KHIENSTAND, TILED,160,61,"KhienStand-tiled-2-1.png",2,1);
			insert(info, LINHATTACK, TILED,360,60,"LinhAttack-tiled-3-1.png",3,1);
			insert(info, LINHHIT, TILED,128,61,"LinhHit-tiled-2-1.png",2,1);
			insert(info, LINHMOVE, TILED,320,64,"LinhMove-tiled-4-1.png",4,1);
			insert(info, LONGTHANBODY, NOTILED,188,75,"LongThanBody-notiled-0-0.png",0,0);
			insert(info, LONGTHANHEAD1, NOTILED,188,73,"LongThanHead1-notiled-0-0.png",0,0);
			insert(info, LONGTHANHEAD2, TILED,376,97,"LongThanHead2-tiled-2-1.png",2,1);
			insert(info, LONGTHANSKILL1, TILED,48,22,"LongThanSkill1-tiled-2-1.png",2,1);
			insert(info, LONGTHANSKILL2, TILED,84,24,"LongThanSkill2-tiled-2-1.png",2,1);
			insert(info, LYKHAIATTACK, TILED,840,96,"LyKhaiAttack-tiled-7-1.png",7,1);
			insert(info, LYKHAIMOVE, TILED,225,70,"LyKhaiMove-tiled-3-1.png",3,1);
			insert(info, LYKHAISKILL1, TILED,1690,147,"LyKhaiSkill1-tiled-13-1.png",13,1);
			insert(info, LYKHAISKILL2, TILED,174,72,"LyKhaiSkill2-tiled-3-1.png",3,1);
			insert(info, LYKHAISTAND, TILED,272,70,"LyKhaiStand-tiled-4-1.png",4,1);
			insert(info, NINJAATTACK, TILED,130,60,"NinjaAttack-tiled-2-1.png",2,1);
			insert(info, NINJAMOVE, TILED,78,60,"NinjaMove-tiled-2-1.png",2,1);
			insert(info, NINJASTAND, TILED,92,51,"NinjaStand-tiled-2-1.png",2,1);
			insert(info, PHONGATTACK1, TILED,400,68,"PhongAttack1-tiled-4-1.png",4,1);
			insert(info, PHONGATTACK2, TILED,400,73,"PhongAttack2-tiled-4-1.png",4,1);
			insert(info, PHONGATTACK3, TILED,400,79,"PhongAttack3-tiled-4-1.png",4,1);
			insert(info, PHONGATTACKEFFECT1, TILED,168,98,"PhongAttackEffect1-tiled-1-2.png",1,2);
			insert(info, PHONGATTACKEFFECT2, TILED,168,98,"PhongAttackEffect2-tiled-1-2.png",1,2);
			insert(info, PHONGATTACKEFFECT3, TILED,160,96,"PhongAttackEffect3-tiled-2-1.png",2,1);
			insert(info, PHONGEFFECTHIT, TILED,294,98,"PhongEffectHit-tiled-3-1.png",3,1);
			insert(info, PHONGFLASHEFFECT, TILED,960,240,"PhongFlashEffect-tiled-4-1.png",4,1);
			insert(info, PHONGHIT, TILED,96,62,"PhongHit-tiled-2-1.png",2,1);
			insert(info, PHONGJUMP, TILED,406,87,"PhongJump-tiled-7-1.png",7,1);
			insert(info, PHONGJUMPATTACK, TILED,188,67,"PhongJumpAttack-tiled-2-1.png",2,1);
			insert(info, PHONGJUMPEFFECT, TILED,240,21,"PhongJumpEffect-tiled-3-1.png",3,1);
			insert(info, PHONGMOVE, TILED,400,62,"PhongMove-tiled-8-1.png",8,1);
			insert(info, PHONGMOVEEFFECTSKILL, TILED,1884,242,"PhongMoveEffectSkill-tiled-6-1.png",6,1);
			insert(info, PHONGRANDOMATTACKEFFECT, TILED,1500,125,"PhongRandomAttackEffect-tiled-12-1.png",12,1);
			insert(info, PHONGREVERSE, TILED,270,64,"PhongReverse-tiled-5-1.png",5,1);
			insert(info, PHONGSITTING, TILED,104,52,"PhongSitting-tiled-2-1.png",2,1);
			insert(info, PHONGSKILL1, TILED,288,52,"PhongSkill1-tiled-3-1.png",3,1);
			insert(info, PHONGSKILL1EFFECT, NOTILED,126,14,"PhongSkill1Effect-notiled-0-0.png",0,0);
			insert(info, PHONGSKILL2, TILED,176,65,"PhongSkill2-tiled-4-1.png",4,1);
			insert(info, PHONGSKILL2EFFECT, NOTILED,56,24,"PhongSkill2Effect-notiled-0-0.png",0,0);
			insert(info, PHONGSTAND, TILED,144,64,"PhongStand-tiled-4-1.png",4,1);
			insert(info, THAYTHUOC, TILED,111,48,"ThayThuoc-tiled-3-1.png",3,1);
			insert(info, TRIEUHOATTACK, TILED,744,95,"TrieuHoAttack-tiled-4-1.png",4,1);
			insert(info, TRIEUHOMOVE, TILED,303,82,"TrieuHoMove-tiled-3-1.png",3,1);
			insert(info, TRIEUHOSKILL1, TILED,220,106,"TrieuHoSkill1-tiled-2-1.png",2,1);
			insert(info, TRIEUHOSKILL1EFFECT, TILED,309,109,"TrieuHoSkill1Effect-tiled-3-1.png",3,1);
			insert(info, TRIEUHOSKILL2, TILED,274,91,"TrieuHoSkill2-tiled-2-1.png",2,1);
			insert(info, TRIEUHOSKILL2EFFECT, TILED,302,91,"TrieuHoSkill2Effect-tiled-2-1.png",2,1);
			insert(info, TRIEUHOSKILL3, TILED,230,78,"TrieuHoSkill3-tiled-2-1.png",2,1);
			insert(info, TRIEUHOSKILL3EFFECT1, TILED,202,78,"TrieuHoSkill3Effect1-tiled-2-1.png",2,1);
			insert(info, TRIEUHOSKILL3EFFECT2, TILED,260,35,"TrieuHoSkill3Effect2-tiled-4-1.png",4,1);
			insert(info, TRIEUHOSTAND, TILED,255,75,"TrieuHoStand-tiled-3-1.png",3,1);
			insert(info, TRIEUMOCATTACK, TILED,1120,182,"TrieuMocAttack-tiled-7-1.png",7,1);
			insert(info, TRIEUMOCEFFECT, TILED,226,115,"TrieuMocEffect-tiled-2-1.png",2,1);
			insert(info, TRIEUMOCEFFECTSKILL, TILED,51,16,"TrieuMocEffectSkill-tiled-3-1.png",3,1);
			insert(info, TRIEUMOCEFFECTSKILLNO, TILED,220,55,"TrieuMocEffectSkillNo-tiled-4-1.png",4,1);
			insert(info, TRIEUMOCMOVE, TILED,352,118,"TrieuMocMove-tiled-4-1.png",4,1);
			insert(info, TRIEUMOCSKILL1, TILED,353,135,"TrieuMocSkill1-tiled-4-1.png",4,1);
			insert(info, TRIEUMOCSKILL2, TILED,256,136,"TrieuMocSkill2-tiled-2-1.png",2,1);
			insert(info, TRIEUMOCSTAND, TILED,264,136,"TrieuMocStand-tiled-3-1.png",3,1);
			insert(info, TUYETNHIMOVE, TILED,112,60,"TuyetNhiMove-tiled-4-1.png",4,1);
			insert(info, TUYETNHISTAND, TILED,56,59,"TuyetNhiStand-tiled-2-1.png",2,1);
			insert(info, VUABINHXUYENATTACK, TILED,276,79,"VuaBinhXuyenAttack-tiled-3-1.png",3,1);
			insert(info, VUABINHXUYENDEFEND, TILED,70,77,"VuaBinhXuyenDefend-tiled-2-1.png",2,1);
			insert(info, VUABINHXUYENMOVE, TILED,184,68,"VuaBinhXuyenMove-tiled-4-1.png",4,1);
			insert(info, VUABINHXUYENSKILL1, TILED,368,79,"VuaBinhXuyenSkill1-tiled-4-1.png",4,1);
			insert(info, VUABINHXUYENSKILL1EFFECT1, TILED,96,12,"VuaBinhXuyenSkill1Effect1-tiled-2-1.png",2,1);
			insert(info, VUABINHXUYENSKILL1EFFECT2, TILED,112,24,"VuaBinhXuyenSkill1Effect2-tiled-2-1.png",2,1);
			insert(info, VUABINHXUYENSTAND, TILED,78,68,"VuaBinhXuyenStand-tiled-2-1.png",2,1);
		}

		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Each line loads a character's index range only when the TMX map has a non-empty
			// object group with that character's name. For example, PHONGATTACK1 to PHONGSTAND
			// covers indices 55 to 76, every Phong image.
			if ( checkExist(map, Phong.name, Phong.value) ) load(kha, PHONGATTACK1, PHONGSTAND);
			if ( checkExist(map, Enemy.CoBapName, Enemy.CoBapValue) ) load(kha, COBAPATTACK, COBAPSTAND);
			if ( checkExist(map, Enemy.GiapSatName, Enemy.GiapSatValue) ) load(kha, GIAPSATATTACK, GIAPSATSTAND);
			// The Cung range ends at CUNGWEAPON (25), so the weapon image loads together with the
			// archer.
			if ( checkExist(map, Enemy.CungName, Enemy.CungValue) ) load(kha, CUNGATTACK, CUNGWEAPON);
			// The Linh range ends at LINHMOVE (41), the last Linh constant, since Linh has no
			// stand image.
			if ( checkExist(map, Enemy.LinhName, Enemy.LinhValue) ) load(kha,LINHATTACK, LINHMOVE);
			if ( checkExist(map,Enemy.NinjaName, Enemy.NinjaValue) ) load(kha,NINJAATTACK, NINJASTAND);
			if ( checkExist(map,Enemy.KhienName, Enemy.KhienValue) ) load(kha,KHIENATTACK, KHIENSTAND);
			// Starting at BOM (11) brings in the bomb image as well as BomAttack through BomStand.
			if ( checkExist(map,Enemy.BomName, Enemy.BomValue) ) load(kha,BOM, BOMSTAND);
			if ( checkExist(map,BaThien.name, BaThien.value) ) load(kha, BATHIENATTACK, BATHIENSTAND);
			if ( checkExist(map,VuaBinhXuyen.name, VuaBinhXuyen.value) ) load(kha, VUABINHXUYENATTACK, VUABINHXUYENSTAND);
			if ( checkExist(map,Ho.name, Ho.value) ) load(kha, TRIEUHOATTACK, TRIEUHOSTAND);
			if ( checkExist(map,LyKhai.name, LyKhai.value) ) load(kha, LYKHAIATTACK, LYKHAISTAND);
			// LongThan's range runs from the body image (42) to its second skill (46), which
			// covers both heads.
			if ( checkExist(map,LongThan.name, LongThan.value) ) load(kha, LONGTHANBODY, LONGTHANSKILL2);
			if ( checkExist(map,TrieuMoc.name, TrieuMoc.value) ) load(kha, TRIEUMOCATTACK, TRIEUMOCSTAND);
			// These ranges load on every map: the shared attack, hit and soul effects (26 to 29),
			// then single images given as ranges whose two ends are equal.
			load(kha, EFFECTATTACK, EFFECTLINHHON2);
			load(kha, BACK, BACK);
			load(kha, FROZEN,FROZEN);
			load(kha, THAYTHUOC, THAYTHUOC);
			load(kha, TUYETNHIMOVE, TUYETNHISTAND);
		}

		/**
		 * Loads each row whose index lies in the inclusive range from..to; e.g. load(kha, BACK,
		 * BACK) loads only index 0. Each call visits every row in info, so the cost grows with the
		 * table and not with the range. A from greater than to loads nothing.
		 */
		public void load(BaseGameActivity kha, short from, short to) {
			// Set on each call because the path is shared with the other loaders and may have
			// changed since the last call.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Character/");
			for ( Vector v : info ) {
				// Casting the boxed Short in element 0 to short unboxes it, so the range test
				// compares plain numbers.
				if ( from > (short)v.elementAt(0) || (short)v.elementAt(0) > to ) 
					continue;

				// The atlas covers the whole strip, e.g. PhongMove is 400 by 62 split into 8
				// columns, which gives frames 50 pixels wide.
				atlas[(Short) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
				if ( v.elementAt(1).equals(NOTILED))
					region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
				else region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
				atlas[(Short) v.elementAt(0)].load();
			}
		}

		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	TALK2
	 *	A TMX Map of Talk
	 ******************************************************/
	public final class Talk2 extends Map {
		/**
		 * Indices 0 to 2, which match the three-slot arrays created in the constructor.
		 */
		public static final short MAPTALK2BG = 0;
		public static final short MAPTALK2CAY = 1;
		public static final short MAPTALK2NHA = 2;
		/**
		 * The Map constructor has already created info and both lists, so insert can add rows
		 * here. The arrays are sized to the row count; an index at or beyond that size would fail
		 * when loadMap stores the atlas.
		 */
		public Talk2() {
			atlas = new BitmapTextureAtlas[3];
			region = new ITextureRegion[3];
			insert(info,MAPTALK2BG,NOTILED,480,320,"MapTalk2BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAPTALK2CAY,NOTILED,138,254,"MapTalk2Cay.BG-notiled-0-0.png",0,0);
			insert(info,MAPTALK2NHA,NOTILED,112,117,"MapTalk2Nha.BG-notiled-0-0.png",0,0);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Files come from Map/MapTalk/Talk2/. The path is set here because loadMap reads
			// assets through the shared static path.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/MapTalk/Talk2/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			// Frees only the atlases loadMap created for this map and clears their slots.
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	TALK1
	 *	A TMX Map of Talk
	 ******************************************************/
	public final class Talk1 extends Map {
		/**
		 * Talk1Cot is tiled 1 by 2: its 48 by 116 image gives two 48 by 58 frames stacked
		 * vertically.
		 */
		public static final short MAPTALK1BINHPHONG = 0;
		public static final short MAPTALK1COT = 1;
		public Talk1() {
			atlas = new BitmapTextureAtlas[2];
			region = new ITextureRegion[2];
			insert(info,MAPTALK1BINHPHONG,NOTILED,96,74,"MapTalk1BinhPhong.BG-notiled-0-0.png",0,0);
			insert(info,MAPTALK1COT, TILED,48,116,"MapTalk1Cot.MANUAL-tiled-1-2.png",1,2);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Talk1 has no FLOOR rows, so floorList stays empty after this load.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/MapTalk/Talk1/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	MAP8
	 ******************************************************/
	public final class  Map8 extends Map {
		/**
		 * Map8 has no FLOOR rows; only its BG rows can enter backGroundList.
		 */
		public static final short MAP8BANG = 0;
		public static final short MAP8BANG2 = 1;
		public static final short MAP8BG = 2;
		public static final short MAP8CAYTHONG = 3;
		public static final short MAP8COTBANG1 = 4;
		public static final short MAP8COTBANG2 = 5;
		public static final short MAP8DAYLEO = 6;
		public static final short MAP8TANGBANG = 7;
		public Map8() {
			atlas = new BitmapTextureAtlas[8];
			region = new ITextureRegion[8];
			insert(info,MAP8BANG,NOTILED,64,21,"Map8Bang.BG-notiled-0-0.png",0,0);
			insert(info,MAP8BANG2,NOTILED,96,13,"Map8Bang2.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP8BG,NOTILED,512,272,"Map8BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP8CAYTHONG,NOTILED,63,94,"Map8CayThong.BG-notiled-0-0.png",0,0);
			insert(info,MAP8COTBANG1,NOTILED,33,108,"Map8CotBang1.BG-notiled-0-0.png",0,0);
			insert(info,MAP8COTBANG2, NOTILED, 33,61,"Map8CotBang2.BG-notiled-0-0.png",0,0);
			// The climbing rope is tiled 2 by 1: 64 by 9 gives two 32 by 9 frames.
			insert(info,MAP8DAYLEO,TILED,64,9,"Map8DayLeo.MANUAL-tiled-2-1.png",2,1);
			insert(info,MAP8TANGBANG,NOTILED,166,132,"Map8TangBang.BG-notiled-0-0.png",0,0);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map8/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	MAP7
	 ******************************************************/
	public final class  Map7 extends Map {
		/**
		 * Map7 rows are all BG or MANUAL, so loadMap loads each one only when the map has the
		 * matching object group.
		 */
		public static final short MAP7BG1 = 0;
		public static final short MAP7BG2 = 1;
		public static final short MAP7BG3 = 2;
		public static final short MAP7BG4 = 3;
		public static final short MAP7BG5 = 4;
		public static final short MAP7BG6 = 5;
		public static final short MAP7BG7 = 6;
		public static final short MAP7BG8 = 7;
		public static final short MAP7CUADA = 8;
		public static final short MAP7CUADO = 9;
		public static final short MAP7CUAXANH = 10;
		public static final short MAP7DAYXICH = 11;
		public static final short MAP7LUA1 = 12;
		public static final short MAP7LUA2 = 13;
		public static final short MAP7TUONGLU = 14;
		public static final short MAP7XICH = 15;
		public Map7() {
			atlas = new BitmapTextureAtlas[16];
			region = new ITextureRegion[16];
			insert(info,MAP7BG1,NOTILED,16,27,"Map7BG1.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG2,NOTILED,64,105,"Map7BG2.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG3,NOTILED,92,171,"Map7BG3.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG4,NOTILED,28,80,"Map7BG4.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG5,NOTILED,92,128,"Map7BG5.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG6,NOTILED,92,128,"Map7BG6.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG7, NOTILED, 23,17,"Map7BG7.BG-notiled-0-0.png",0,0);
			insert(info,MAP7BG8, NOTILED, 43,43,"Map7BG8.BG-notiled-0-0.png",0,0);
			// The three door images are 4 by 1 strips of 16 by 81 frames.
			insert(info,MAP7CUADA,TILED,64,81,"Map7CuaDa.MANUAL-tiled-4-1.png",4,1);
			insert(info,MAP7CUADO,TILED,64,81,"Map7CuaDo.MANUAL-tiled-4-1.png",4,1);
			insert(info,MAP7CUAXANH,TILED,64,81,"Map7CuaXanh.MANUAL-tiled-4-1.png",4,1);
			insert(info,MAP7DAYXICH,NOTILED,7,22,"Map7DayXich.BG-notiled-0-0.png",0,0);
			insert(info,MAP7LUA1,TILED,54,22,"Map7Lua1.MANUAL-tiled-3-1.png",3,1);
			insert(info,MAP7LUA2,TILED,54,22,"Map7Lua2.MANUAL-tiled-3-1.png",3,1);
			insert(info,MAP7TUONGLU, NOTILED,38,56,"Map7TuongLu.BG-notiled-0-0.png",0,0);
			insert(info,MAP7XICH,TILED,96,14,"Map7Xich.MANUAL-tiled-3-1.png",3,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map7/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	MAP6
	 ******************************************************/
	public final class  Map6 extends Map {
		/**
		 * Map6 has no FLOOR rows either, so floorList stays empty after loading it.
		 */
		public static final short MAP6BAYLUA = 0;
		public static final short MAP6BG = 1;
		public static final short MAP6BG1 = 2;
		public static final short MAP6BG2 = 3;
		public static final short MAP6BG3 = 4;
		public static final short MAP6BG4 = 5;
		public static final short MAP6BG5 = 6;
		public static final short MAP6BG7 = 7;
		public static final short MAP6BG8 = 8;
		public static final short MAP6CHONG = 9;
		public static final short MAP6COTNHA = 10;
		public static final short MAP6DEN = 11;
		public static final short MAP6LUHUONG = 12;
		public static final short MAP6THANHLEO = 13;
		public Map6() {
			atlas = new BitmapTextureAtlas[14];
			region = new ITextureRegion[14];
			insert(info,MAP6BAYLUA,TILED,48,62,"Map6BayLua.MANUAL-tiled-3-1.png",3,1);
			insert(info,MAP6BG,NOTILED,160,192,"Map6BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP6BG1,NOTILED,38,62,"Map6BG1.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG2,NOTILED,31,81,"Map6BG2.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG3,NOTILED,55,80,"Map6BG3.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG4,NOTILED,31,81,"Map6BG4.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG5,NOTILED,31,81,"Map6BG5.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG7, NOTILED, 96,74,"Map6BG7.BG-notiled-0-0.png",0,0);
			insert(info,MAP6BG8, NOTILED,65,41,"Map6BG8.BG-notiled-0-0.png",0,0);
			insert(info,MAP6CHONG, NOTILED, 15,13,"Map6Chong.MANUAL-notiled-0-0.png",0,0);
			// CotNha is tiled 1 by 2: 43 by 64 gives two 43 by 32 frames.
			insert(info,MAP6COTNHA, TILED, 43,64,"Map6CotNha.MANUAL-tiled-1-2.png",1,2);
			insert(info,MAP6DEN,NOTILED,25,41,"Map6Den.BG-notiled-0-0.png",0,0);
			insert(info,MAP6LUHUONG,NOTILED,82,53,"Map6LuHuong.BG-notiled-0-0.png",0,0);
			insert(info,MAP6THANHLEO,TILED,64,12,"Map6ThanhLeo.MANUAL-tiled-2-1.png",2,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map6/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/******************************************************
	 *	MAP5
	 ******************************************************/
	public final class  Map5 extends Map {
		/**
		 * Nen1 and Nen2 are Map5's FLOOR rows; when loaded they are added to floorList.
		 */
		public static final short MAP5BG = 0;
		public static final short MAP5CAY1 = 1;
		public static final short MAP5CAY2 = 2;
		public static final short MAP5CAY3 = 3;
		public static final short MAP5DA1 = 4;
		public static final short MAP5DA2 = 5;
		public static final short MAP5DA3 = 6;
		public static final short MAP5DA4 = 7;
		public static final short MAP5HANGRAO = 8;
		public static final short MAP5HOA1 = 9;
		public static final short MAP5HOA2 = 10;
		public static final short MAP5NEN1 = 11;
		public static final short MAP5NEN2 = 12;
		public static final short MAP5THANCAY = 13;
		public Map5() {
			atlas = new BitmapTextureAtlas[14];
			region = new ITextureRegion[14];
			insert(info,MAP5BG,NOTILED,480,320,"Map5BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP5CAY1,NOTILED,138,254,"Map5Cay1.BG-notiled-0-0.png",0,0);
			insert(info,MAP5CAY2,NOTILED,138,254,"Map5Cay2.BG-notiled-0-0.png",0,0);
			insert(info,MAP5CAY3,NOTILED,29,37,"Map5Cay3.BG-notiled-0-0.png",0,0);
			insert(info,MAP5DA1,NOTILED,60,29,"Map5Da1.BG-notiled-0-0.png",0,0);
			insert(info,MAP5DA2,NOTILED,39,34,"Map5Da2.BG-notiled-0-0.png",0,0);
			insert(info,MAP5DA3, NOTILED, 60,29,"Map5Da3.BG-notiled-0-0.png",0,0);
			insert(info,MAP5DA4, NOTILED,77,36,"Map5Da4.BG-notiled-0-0.png",0,0);
			insert(info,MAP5HANGRAO, NOTILED, 37,35,"Map5HangRao.BG-notiled-0-0.png",0,0);
			insert(info,MAP5HOA1, NOTILED, 19,21,"Map5Hoa1.BG-notiled-0-0.png",0,0);
			insert(info,MAP5HOA2, NOTILED, 20,23,"Map5Hoa2.BG-notiled-0-0.png",0,0);
			// Loaded only if the map has an object group named map5nen1 in any letter case; it
			// then becomes the floorList entry ["Map5Nen1", "1", region].
			insert(info,MAP5NEN1,NOTILED,64,16,"Map5Nen1.FLOOR-notiled-0-0.png",0,0);
			insert(info,MAP5NEN2,NOTILED,64,19,"Map5Nen2.FLOOR-notiled-0-0.png",0,0);
			insert(info,MAP5THANCAY,TILED,48,96,"Map5ThanCay.MANUAL-tiled-1-2.png",1,2);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map5/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************
	 * 	MAP4
	 *****************************************************/
	public final class  Map4 extends Map {
		/**
		 * The four ALWAYS rows, BayTenNo, EffectLua, Lua and MuiTenXanh, load whatever object
		 * groups the map has.
		 */
		public static final short MAP4BAY1 = 0;
		public static final short MAP4BAYTEN = 1;
		public static final short MAP4BAYTENNO = 2;
		public static final short MAP4BG10 = 3;
		public static final short MAP4BG2 = 4;
		public static final short MAP4BG3 = 5;
		public static final short MAP4BG4 = 6;
		public static final short MAP4BG5 = 7;
		public static final short MAP4BG6 = 8;
		public static final short MAP4BG7 = 9;
		public static final short MAP4BG8 = 10;
		public static final short MAP4BG9 = 11;
		public static final short MAP4CUA = 12;
		public static final short MAP4EFFECTLUA = 13;
		public static final short MAP4LUA = 14;
		public static final short MAP4MUITENXANH = 15;
		public static final short MAP4NHAGIAM = 16;
		public static final short MAP4NHAGIAM2 = 17;
		public static final short MAP4XICHLEO = 18;
		public Map4() {
			atlas = new BitmapTextureAtlas[19];
			region = new ITextureRegion[19];
			insert(info,MAP4BAY1,TILED,156,23,"Map4Bay1.MANUAL-tiled-6-1.png",6,1);
			insert(info,MAP4BAYTEN,TILED,96,69,"Map4BayTen.MANUAL-tiled-3-1.png",3,1);
			insert(info,MAP4BAYTENNO,TILED,220,55,"Map4BayTenNo.ALWAYS-tiled-4-1.png",4,1);
			insert(info,MAP4BG10,NOTILED,129,149,"Map4BG10.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG2,NOTILED,32,219,"Map4BG2.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG3,NOTILED,32,106,"Map4BG3.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG4,NOTILED,32,39,"Map4BG4.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG5,NOTILED,32,108,"Map4BG5.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG6,NOTILED,64,101,"Map4BG6.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG7, NOTILED, 20,65,"Map4BG7.BG-notiled-0-0.png",0,0);
			insert(info,MAP4BG8, NOTILED, 23,24,"Map4BG8.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP4BG9, NOTILED,10,31,"Map4BG9.BG-notiled-0-0.png",0,0);
			insert(info,MAP4CUA,TILED,48,81,"Map4Cua.MANUAL-tiled-3-1.png",3,1);
			insert(info,MAP4EFFECTLUA, NOTILED,40,40,"Map4EffectLua.ALWAYS-notiled-0-0.png",0,0);
			insert(info,MAP4LUA, TILED, 54,22,"Map4Lua.ALWAYS-tiled-3-1.png",3,1);
			insert(info,MAP4MUITENXANH, TILED,92,7,"Map4MuiTenXanh.ALWAYS-tiled-2-1.png",2,1);
			insert(info,MAP4NHAGIAM, NOTILED, 62,80,"Map4NhaGiam.BG-notiled-0-0.png",0,0);
			insert(info,MAP4NHAGIAM2, NOTILED, 30,81,"Map4NhaGiam2.BG-notiled-0-0.png",0,0);
			insert(info,MAP4XICHLEO,TILED,96,15,"Map4XichLeo.MANUAL-tiled-3-1.png",3,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map4/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************
	 * 	MAP3
	 *****************************************************/
	public final class  Map3 extends Map {
		public static final short MAP3BG = 0;
		public static final short MAP3CAY1 = 1;
		public static final short MAP3CAY2 = 2;
		public static final short MAP3CAY3 = 3;
		public static final short MAP3CHONG = 4;
		public static final short MAP3DA = 5;
		public static final short MAP3TUONGVO = 6;
		public static final short MAP3VACHNGAN = 7;
		public Map3() {
			atlas = new BitmapTextureAtlas[8];
			region = new ITextureRegion[8];
			insert(info,MAP3BG,NOTILED,480,261,"Map3BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP3CAY1,NOTILED,35,127,"Map3Cay1.BG-notiled-0-0.png",0,0);
			insert(info,MAP3CAY2,NOTILED,29,66,"Map3Cay2.BG-notiled-0-0.png",0,0);
			insert(info,MAP3CAY3,NOTILED,141,68,"Map3Cay3.BG-notiled-0-0.png",0,0);
			insert(info,MAP3CHONG,TILED,64,16,"Map3Chong.MANUAL-tiled-4-1.png",4,1);
			insert(info,MAP3DA,NOTILED,16,16,"Map3Da.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP3TUONGVO,TILED,315,63,"Map3TuongVo.ALWAYS-tiled-5-1.png",5,1);
			insert(info,MAP3VACHNGAN,TILED,32,81,"Map3VachNgan.MANUAL-tiled-2-1.png",2,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map3/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************
	 * 	MAP2
	 *****************************************************/
	public final class  Map2 extends Map {
		/**
		 * Map2ThanhGo is Map2's only FLOOR row, so it is the only one that can enter floorList.
		 */
		public static final short MAP2BG = 0;
		public static final short MAP2CAY = 1;
		public static final short MAP2CAY1 = 2;
		public static final short MAP2DA = 3;
		public static final short MAP2HOA1 = 4;
		public static final short MAP2HOA2 = 5;
		public static final short MAP2HOA3 = 6;
		public static final short MAP2RAO = 7;
		public static final short MAP2THANHGO = 8;
		public Map2() {
			atlas = new BitmapTextureAtlas[9];
			region = new ITextureRegion[9];
			insert(info,MAP2BG,NOTILED,480,310,"Map2BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP2CAY,NOTILED,38,232,"Map2Cay.BG-notiled-0-0.png",0,0);
			insert(info,MAP2CAY1,NOTILED,301,244,"Map2Cay1.BG-notiled-0-0.png",0,0);
			insert(info,MAP2DA,NOTILED,59,36,"Map2Da.BG-notiled-0-0.png",0,0);
			insert(info,MAP2HOA1,NOTILED,20,23,"Map2Hoa1.BG-notiled-0-0.png",0,0);
			insert(info,MAP2HOA2, NOTILED, 19,21,"Map2Hoa2.BG-notiled-0-0.png",0,0);
			insert(info,MAP2HOA3, NOTILED, 19,14,"Map2Hoa3.BG-notiled-0-0.png",0,0);
			insert(info,MAP2RAO, NOTILED, 37,35,"Map2Rao.BG-notiled-0-0.png",0,0);
			insert(info,MAP2THANHGO, NOTILED, 65,11,"Map2ThanhGo.FLOOR-notiled-0-0.png",0,0);
		}

		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map2/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}
		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}
	/*****************************************************************
	 * 	MAP1	(The first level of this game)
	 ****************************************************************/
	public final class Map1 extends Map {
		/**
		 * Map1CanhCay, Map1CanhCay2 and Map1Nen3 are the FLOOR rows; the BG rows go to
		 * backGroundList and the MANUAL rows are loaded but not listed.
		 */
		public static final short MAP1BG = 0;
		public static final short MAP1BUILA = 1;
		public static final short MAP1CANGAT = 2;
		public static final short MAP1CANHCAY = 3;
		public static final short MAP1CANHCAY2 = 4;
		public static final short MAP1CAY1 = 5;
		public static final short MAP1CAY2 = 6;
		public static final short MAP1CAY3 = 7;
		public static final short MAP1CHONG = 8;
		public static final short MAP1CO = 9;
		public static final short MAP1DA = 10;
		public static final short MAP1DAYXICH = 11;
		public static final short MAP1GOCCAY = 12;
		public static final short MAP1LA = 13;
		public static final short MAP1NEN3 = 14;
		public static final short MAP1NHA = 15;
		public static final short MAP1NHA2 = 16;
		public static final short MAP1THANCAY = 17;
		public static final short MAP1THANHQUAY = 18;
		public Map1() {
			atlas = new BitmapTextureAtlas[19];
			region = new ITextureRegion[19];
			insert(info,MAP1BG, NOTILED, 373,200,"Map1BG.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP1BUILA, NOTILED, 149,46,"Map1BuiLa.BG-notiled-0-0.png",0,0);
			insert(info,MAP1CANGAT,TILED, 104,34,"Map1CanGat.MANUAL-tiled-2-1.png",2,1);
			insert(info,MAP1CANHCAY, NOTILED, 75,30,"Map1CanhCay.FLOOR-notiled-0-0.png",0,0);
			insert(info,MAP1CANHCAY2, NOTILED, 75,30,"Map1CanhCay2.FLOOR-notiled-0-0.png",0,0);
			insert(info,MAP1CAY1, NOTILED, 46,71,"Map1Cay1.BG-notiled-0-0.png",0,0);
			insert(info,MAP1CAY2, NOTILED, 111,138,"Map1Cay2.BG-notiled-0-0.png",0,0);
			insert(info,MAP1CAY3, NOTILED, 29,26,"Map1Cay3.BG-notiled-0-0.png",0,0);
			insert(info,MAP1CHONG, NOTILED, 16,18,"Map1Chong.MANUAL-notiled-0-0.png",0,0);
			insert(info,MAP1CO, NOTILED, 32,26,"Map1Co.BG-notiled-0-0.png",0,0);
			insert(info,MAP1DA, NOTILED, 61,30,"Map1Da.BG-notiled-0-0.png",0,0);
			insert(info,MAP1DAYXICH, TILED, 72,12,"Map1DayXich.MANUAL-tiled-2-1.png",2,1);
			insert(info,MAP1GOCCAY,NOTILED, 119,50,"Map1GocCay.BG-notiled-0-0.png",0,0);
			insert(info,MAP1LA, NOTILED, 198,46,"Map1La.BG-notiled-0-0.png",0,0);
			insert(info,MAP1NEN3, NOTILED, 39,19,"Map1Nen3.FLOOR-notiled-0-0.png",0,0);
			insert(info,MAP1NHA, NOTILED, 130,124,"Map1Nha.BG-notiled-0-0.png",0,0);
			insert(info,MAP1NHA2, NOTILED, 112,114,"Map1Nha2.BG-notiled-0-0.png",0,0);
			insert(info,MAP1THANCAY, NOTILED, 119,64,"Map1ThanCay.BG-notiled-0-0.png",0,0);
			insert(info,MAP1THANHQUAY, TILED, 128,16,"Map1ThanhQuay.MANUAL-tiled-2-1.png",2,1);
		}
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
			// Files come from Map/Map1/, set just before loadMap because loadMap reads through the
			// shared static path.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("Map/Map1/");
			loadMap( map, kha, info, backGroundList, floorList, atlas, region);
		}

		@Override
		public void unloadResource() {
			for ( short i = 0; i < atlas.length; i++ ) 
				if ( atlas[i] != null ) {
					atlas[i].unload();
					atlas[i] = null;
				}
		}
	}

	/**
	 * Loads the textures of a map. A file named "Name.KIND-..." is loaded only when
	 * the TMX map has a non-empty object group called "name", or when KIND is ALWAYS.
	 * Loaded BG and FLOOR images are also collected into backGroundList and floorList.
	 */
	public void loadMap( TMXTiledMap map, BaseGameActivity kha, Vector<Vector> info
			, Vector<Vector> backGroundList, Vector<Vector> floorList, 
			BitmapTextureAtlas[] atlas, ITextureRegion[] region) {
		// The lists are cleared first, so they describe only the most recent load, and reloading
		// does not duplicate their entries.
		backGroundList.removeAllElements();
		floorList.removeAllElements();
		
		for ( Vector v : info ) {
			// Trace for "Map5Nen1.FLOOR-notiled-0-0.png": splitting on "-" gives "Map5Nen1.FLOOR",
			// and splitting that on the dot gives the name Map5Nen1 and the kind FLOOR.
			String[] res = ((String)v.elementAt(4)).split("-");
			String aux = res[0];
			res = aux.split("\\.");
			// checkExist compares names ignoring case, so the object group may be written in any
			// case in the TMX file. An ALWAYS row skips the group test entirely.
			if ( !checkExist(map, res[0].toLowerCase(), "1") && !res[1].equalsIgnoreCase("always") )
				continue;
			// From here the row loads exactly as in the fixed groups: an atlas the size of the
			// image, then a plain or tiled region, then the atlas load.
			atlas[(Short) v.elementAt(0)] = new BitmapTextureAtlas(kha.getTextureManager(), (Integer) v.elementAt(2), (Integer) v.elementAt(3), TextureOptions.BILINEAR);
			if ( v.elementAt(1).equals(NOTILED))
				region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0);
			else region[(Short) v.elementAt(0)] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas[(Short) v.elementAt(0)], kha.getAssets(), (String) v.elementAt(4), 0, 0, (Integer) v.elementAt(5), (Integer) v.elementAt(6));
			atlas[(Short) v.elementAt(0)].load();
			
			// Only a name.kind pair reaches the list test; MANUAL and ALWAYS rows are loaded but
			// not listed.
			if ( res.length != 2 ) continue;
			// The list entries are [name, "1", region], with the name in its file-name case, e.g.
			// ["Map5Nen1", "1", region].
			if ( res[1].equalsIgnoreCase("bg") )
				addList( backGroundList, res[0],"1", region[(Short) v.elementAt(0)] );
			else if ( res[1].equalsIgnoreCase("floor") )
				addList( floorList, res[0],"1", region[(Short) v.elementAt(0)] );
		}
	}
	/**
	 * Wraps its arguments, in order, in a new Vector and appends that Vector as a single entry.
	 */
	private void addList( Vector<Vector> v, Object...objects ) {
		Vector aux = new Vector();
		for ( Object o : objects ) aux.add(o);
		v.add(aux);
	}
	/**
	 * Contract shared by every group: loadResource builds and loads textures, a font or audio for
	 * a given TMX map, and unloadResource frees them.
	 */
	private interface IResourcePattern {
		public void loadResource(TMXTiledMap map, BaseGameActivity kha);
		public void unloadResource();
	}

	/**
	 * Returns true at the first object group whose name equals name, ignoring case, and that holds
	 * at least one object. An empty group, or a map with no groups, gives false. map must not be
	 * null, because its groups are read directly.
	 */
	public boolean checkExist( TMXTiledMap map, String name, String value ) {
		boolean result = false;
		for ( int i = 0; i < map.getTMXObjectGroups().size(); i++ ) {
			TMXObjectGroup ob = map.getTMXObjectGroups().get(i);
			if ( ob.getName().equalsIgnoreCase(name) && ob.getTMXObjects().size() > 0 ) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Stores objects as one row, in argument order. Callers pass index, flag, width, height, file,
	 * columns and rows, and the loaders read them back by position 0 to 6 with casts. The argument
	 * types must therefore stay short or byte, byte, int, int, String, int, int, or the casts
	 * fail.
	 */
	public void insert( Vector v, Object...objects ) {
		Vector aux = new Vector();
		for ( Object o : objects )
			aux.add(o);
		v.add(aux);
	}
	/**
	 * Abstract Map class, a resource management pattern for maps
	 */
	public abstract class Map implements IResourcePattern{
		/**
		 * Subclasses size atlas and region in their constructors. loadMap fills only the slots
		 * whose images are needed, so the others stay null.
		 */
		public BitmapTextureAtlas[] atlas;
		public ITextureRegion[] region;
		public Vector<Vector> info;
		/**
		 * Filled by loadMap with [name, "1", region] rows for loaded BG and FLOOR images, and
		 * emptied at the start of every load.
		 */
		public Vector<Vector> backGroundList;
		public Vector<Vector> floorList;
		/**
		 * Runs before each subclass constructor, so info already exists when the subclass calls
		 * insert.
		 */
		public Map(){
			info = new Vector<Vector>();
			backGroundList = new Vector<Vector>();
			floorList = new Vector<Vector>();
		}
		/**
		 * No-op defaults; each of the ten subclasses overrides both loadResource and
		 * unloadResource.
		 */
		@Override
		public void loadResource(TMXTiledMap map, BaseGameActivity kha) {
		}
		@Override
		public void unloadResource() {
		}
	}
}
