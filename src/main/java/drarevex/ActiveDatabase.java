/*
 * Persists one activation flag in the private shared-preferences file "activedata": isActive reads
 * it as false until active() stores true, and commit writes it synchronously before returning.
 */
package drarevex;

import android.content.Context;
import android.content.SharedPreferences;

public final class ActiveDatabase {

	public static final String GAME_ID = "KIEMKHACH";
	
	public static final String GAME_NUMBER = "8733";
	
	private SharedPreferences preferences;

	public ActiveDatabase(Context context) {
		preferences = context.getSharedPreferences("activedata", Context.MODE_PRIVATE);
	}
	
	public boolean isActive() {
		return preferences.getBoolean("active", false);
	}
	
	public void active() {
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean("active", true);
		e.commit();
	}
}
