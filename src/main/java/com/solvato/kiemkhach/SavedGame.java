/*
 * Stores one saved game in an Android SharedPreferences file named "SavedGame": each int, float,
 * boolean or string field is chosen by a byte type constant, and the get and save methods switch
 * on that byte to find the matching string key. Every save opens an editor, writes one key and
 * commits it right away, so every value is on disk as soon as its call returns. reset() writes the
 * starting values of a new game through the same save methods. One shared instance comes from
 * getInstance(), so every caller reads and writes the same preferences.
 */
package com.solvato.kiemkhach;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedGame {

	/**
	 * Created by the first getInstance() call and reused after that.
	 */
	private static SavedGame instance;
	private SharedPreferences preferences;
	/**
	 * Each key is the decimal string of the type byte with the same prefix, e.g. EXPTYPE 1 uses
	 * EXPKEY "1". A new field needs a key, a type, and a case in both the get and the save switch
	 * for its value kind.
	 */
	public static final String SOUKEY = "0", EXPKEY = "1", SHPKEY = "2",
			BHPKEY = "3", SMPKEY = "4", BMPKEY = "5", COIKEY = "6",
			RRPKEY = "7", GRPKEY = "8", YRPKEY = "9", BRPKEY = "10",
			VRPKEY = "11", MAPKEY = "12", ATTKEY = "13", POWKEY = "14",
			HEAKEY = "15", MAXEXPKEY = "16", LEVKEY = "17",
			TOTALSOULKEY = "18", SKIKEY = "19", ATTLEVELKEY = "20",
			MANALEVELKEY = "21", HEALEVELKEY = "22", POSXKEY = "23",
			POSYKEY = "24", PLAYFREEKEY = "25";
	public static final byte SOUTYPE = 0, EXPTYPE = 1, SHPTYPE = 2,
			BHPTYPE = 3, SMPTYPE = 4, BMPTYPE = 5, COITYPE = 6, RRPTYPE = 7,
			GRPTYPE = 8, YRPTYPE = 9, BRPTYPE = 10, VRPTYPE = 11, MAPTYPE = 12,
			ATTTYPE = 13, POWTYPE = 14, HEATYPE = 15, MAXEXPTYPE = 16,
			LEVTYPE = 17, TOTALSOULTYPE = 18, SKITYPE = 19, ATTLEVELTYPE = 20,
			MANALEVELTYPE = 21, HEALEVELTYPE = 22, POSXTYPE = 23,
			POSYTYPE = 24, PLAYFREETYPE = 25;
	/**
	 * The context from the first call opens the preferences. Contexts passed on later calls are
	 * ignored because the instance already exists.
	 */
	public static SavedGame getInstance(Context context) {
		if (instance == null) {
			instance = new SavedGame(context);
		}
		return instance;
	}

	private SavedGame(Context context) {
		preferences = context.getSharedPreferences("SavedGame",
				Context.MODE_PRIVATE);
	}

	/**
	 * Each save call here commits on its own, so this writes 25 separate commits. The map key is
	 * not written, so getString(MAPTYPE) keeps its last saved value after a reset.
	 */
	public void reset() {
		saveInt(SOUTYPE, 0);
		saveInt(TOTALSOULTYPE, 0);
		saveInt(EXPTYPE, 0);
		saveInt(SHPTYPE, 0);
		saveInt(BHPTYPE, 0);
		saveInt(SMPTYPE, 0);
		saveInt(BMPTYPE, 0);
		saveInt(COITYPE, 0);
		saveInt(RRPTYPE, 0);
		saveInt(GRPTYPE, 0);
		saveInt(YRPTYPE, 0);
		saveInt(BRPTYPE, 0);
		saveInt(VRPTYPE, 0);
		saveInt(ATTTYPE, 100);
		saveInt(POWTYPE, 800);
		saveInt(HEATYPE, 500);
		saveInt(MAXEXPTYPE, 100);
		saveInt(LEVTYPE, 1);
		saveInt(SKITYPE, 1);
		saveInt(ATTLEVELTYPE, 1);
		saveInt(MANALEVELTYPE, 1);
		saveInt(HEALEVELTYPE, 1);
		// -1 is also what getFloat returns when no position is stored, so after a reset a position
		// reads the same as one that was never saved.
		saveFloat(POSXTYPE, -1);
		saveFloat(POSYTYPE, -1);
		activePlayFree(false);
	}
	
	/**
	 * commit() writes synchronously, so the flag is stored before this returns.
	 */
	public void activePlayFree(boolean bool) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PLAYFREEKEY, bool);
		editor.commit();
	}
	
	public boolean isActivePlayFree() {
		return preferences.getBoolean(PLAYFREEKEY, false);
	}
	
	/**
	 * Only MAPTYPE is handled, with "map1.tmx" when nothing is stored. Any other type gives null.
	 */
	public String getString(byte type) {
		switch (type) {
		case MAPTYPE:
			return preferences.getString(MAPKEY, "map1.tmx");
		}
		return null;
	}

	/**
	 * For any type but MAPTYPE, this returns false and commits nothing. The opened editor is
	 * simply dropped.
	 */
	public boolean saveString(byte type, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		switch (type) {
		case MAPTYPE:
			editor.putString(MAPKEY, value);
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * -1 is both the missing-value default and the result for an unknown type, so callers can't
	 * tell those cases apart.
	 */
	public float getFloat(byte type) {
		switch (type) {
		case POSXTYPE:
			return preferences.getFloat(POSXKEY, -1);
		case POSYTYPE:
			return preferences.getFloat(POSYKEY, -1);
		}
		return -1;
	}

	public boolean saveFloat(byte type, float value) {
		SharedPreferences.Editor editor = preferences.edit();
		switch (type) {
		case POSXTYPE:
			editor.putFloat(POSXKEY, value);
			editor.commit();
			return true;
		case POSYTYPE:
			editor.putFloat(POSYKEY, value);
			editor.commit();
			return true;
		}
		return false;
	}

	/**
	 * Unknown types return -1. A missing value returns a per-field default: 0 for counters, 1 for
	 * levels, 100 for ATT and MAXEXP, 800 for POW and 500 for HEA, as reset() writes them.
	 */
	public int getInt(byte type) {
		switch (type) {
		case SOUTYPE:
			return preferences.getInt(SOUKEY, 0);
		case TOTALSOULTYPE:
			return preferences.getInt(TOTALSOULKEY, 0);
		case EXPTYPE:
			return preferences.getInt(EXPKEY, 0);
		case SHPTYPE:
			return preferences.getInt(SHPKEY, 0);
		case BHPTYPE:
			return preferences.getInt(BHPKEY, 0);
		case SMPTYPE:
			return preferences.getInt(SMPKEY, 0);
		case BMPTYPE:
			return preferences.getInt(BMPKEY, 0);
		case COITYPE:
			return preferences.getInt(COIKEY, 0);
		case ATTTYPE:
			return preferences.getInt(ATTKEY, 100);
		case POWTYPE:
			return preferences.getInt(POWKEY, 800);
		case HEATYPE:
			return preferences.getInt(HEAKEY, 500);
		case MAXEXPTYPE:
			return preferences.getInt(MAXEXPKEY, 100);
		case LEVTYPE:
			return preferences.getInt(LEVKEY, 1);
		case RRPTYPE:
			return preferences.getInt(RRPKEY, 0);
		case GRPTYPE:
			return preferences.getInt(GRPKEY, 0);
		case YRPTYPE:
			return preferences.getInt(YRPKEY, 0);
		case BRPTYPE:
			return preferences.getInt(BRPKEY, 0);
		case VRPTYPE:
			return preferences.getInt(VRPKEY, 0);
		case SKITYPE:
			return preferences.getInt(SKIKEY, 1);
		case ATTLEVELTYPE:
			return preferences.getInt(ATTLEVELKEY, 1);
		case MANALEVELTYPE:
			return preferences.getInt(MANALEVELKEY, 1);
		case HEALEVELTYPE:
			return preferences.getInt(HEALEVELKEY, 1);
		}
		return -1;
	}

	/**
	 * Returns true after committing for each of the 22 int types; the result of commit() itself is
	 * not checked. Any other type, such as POSXTYPE, returns false without writing.
	 */
	public boolean saveInt(byte type, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		switch (type) {
		case SOUTYPE:
			editor.putInt(SOUKEY, value);
			editor.commit();
			return true;
		case EXPTYPE:
			editor.putInt(EXPKEY, value);
			editor.commit();
			return true;
		case TOTALSOULTYPE:
			editor.putInt(TOTALSOULKEY, value);
			editor.commit();
			return true;
		case SHPTYPE:
			editor.putInt(SHPKEY, value);
			editor.commit();
			return true;
		case BHPTYPE:
			editor.putInt(BHPKEY, value);
			editor.commit();
			return true;
		case SMPTYPE:
			editor.putInt(SMPKEY, value);
			editor.commit();
			return true;
		case BMPTYPE:
			editor.putInt(BMPKEY, value);
			editor.commit();
			return true;
		case COITYPE:
			editor.putInt(COIKEY, value);
			editor.commit();
			return true;
		case ATTTYPE:
			editor.putInt(ATTKEY, value);
			editor.commit();
			return true;
		case POWTYPE:
			editor.putInt(POWKEY, value);
			editor.commit();
			return true;
		case HEATYPE:
			editor.putInt(HEAKEY, value);
			editor.commit();
			return true;
		case MAXEXPTYPE:
			editor.putInt(MAXEXPKEY, value);
			editor.commit();
			return true;
		case LEVTYPE:
			editor.putInt(LEVKEY, value);
			editor.commit();
			return true;
		case RRPTYPE:
			editor.putInt(RRPKEY, value);
			editor.commit();
			return true;
		case GRPTYPE:
			editor.putInt(GRPKEY, value);
			editor.commit();
			return true;
		case YRPTYPE:
			editor.putInt(YRPKEY, value);
			editor.commit();
			return true;
		case BRPTYPE:
			editor.putInt(BRPKEY, value);
			editor.commit();
			return true;
		case VRPTYPE:
			editor.putInt(VRPKEY, value);
			editor.commit();
			return true;
		case SKITYPE:
			editor.putInt(SKIKEY, value);
			editor.commit();
			return true;
		case ATTLEVELTYPE:
			editor.putInt(ATTLEVELKEY, value);
			editor.commit();
			return true;
		case MANALEVELTYPE:
			editor.putInt(MANALEVELKEY, value);
			editor.commit();
			return true;
		case HEALEVELTYPE:
			editor.putInt(HEALEVELKEY, value);
			editor.commit();
			return true;
		}
		return false;
	}
}
