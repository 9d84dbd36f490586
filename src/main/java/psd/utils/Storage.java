/*
 * Persists values in a single libGDX preferences store named "Preferences", either as typed
 * key/value pairs or as whole objects serialized to JSON under their class's simple name. Every
 * write flushes at once, so each save reaches storage before it returns. save(Object), load and
 * remove share that key scheme, so an object is read back by passing its own class. Two classes
 * with the same simple name in different packages would share one entry.
 */
package psd.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotix.util.json.Json;

public class Storage {
    /**
     * Errors from serialization or writing are printed and swallowed, so the caller gets no signal
     * that nothing was stored.
     */
    public static final void save(Object object){
    	try {
    		String json = new Json(object).toString();
       		save(object.getClass().getSimpleName(), json);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns null when the key is missing, the stored text is empty, or parsing fails; a parse
     * failure is printed, not thrown.
     */
    public static final<T> T load(Class<T> clazz){
    	String string = getString(clazz.getSimpleName());
    	if(string != null && string.length() > 0){
    		try {
    			Json json = new Json(string);
    			return json.toObject(clazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    /**
     * Accepts either a Class or an instance; both resolve to the class's simple name, which
     * matches the key used by save(Object). Null is ignored.
     */
    public static final void remove(Object object){
        if(object != null)try {
            if(object instanceof Class){
                delete(((Class) object).getSimpleName());
            }else{
                delete(object.getClass().getSimpleName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static final void save(String key, String val) {
        Preferences prefs = getSharedPreferences();
        prefs.putString(key, val);
        prefs.flush();
    }
    
    public static final String getString(String key) {
        Preferences prefs = getSharedPreferences();
        return prefs.getString(key);
    }
    
    public static final void delete(String key){
        Preferences prefs = getSharedPreferences();
        prefs.remove(key);
        prefs.flush();
    }
    
    public static final void save(String key, boolean val) {
        Preferences prefs = getSharedPreferences();
        prefs.putBoolean(key, val);
        prefs.flush();
    }
    
    /**
     * For missing keys, the single-argument getters fall back to libGDX's defaults of false, 0 and
     * 0f; use the overloads that take def to choose a different default.
     */
    public static final boolean getBoolean(String key) {
        Preferences prefs = getSharedPreferences();
        return prefs.getBoolean(key);
    }
    
    public static final void save(String key, int val) {
        Preferences prefs = getSharedPreferences();
        prefs.putInteger(key, val);
        prefs.flush();
    }
    
    public static final int getInt(String key) {
        Preferences prefs = getSharedPreferences();
        return prefs.getInteger(key);
    }
    
    public static final int getInt(String key, int def) {
        Preferences prefs = getSharedPreferences();
        return prefs.getInteger(key, def);
    }
    
    public static final void save(String key, long val) {
        Preferences prefs = getSharedPreferences();
        prefs.putLong(key, val);
        prefs.flush();
    }
    
    public static final long getLong(String key) {
        Preferences prefs = getSharedPreferences();
        return prefs.getLong(key);
    }
    
    public static final long getLong(String key, long def) {
        Preferences prefs = getSharedPreferences();
        return prefs.getLong(key, def);
    }
    
    public static final void save(String key, float val) {
        Preferences prefs = getSharedPreferences();
        prefs.putFloat(key, val);
        prefs.flush();
    }
    
    public static final float getFloat(String key) {
        Preferences prefs = getSharedPreferences();
        return prefs.getFloat(key);
    }
    
    public static final float getFloat(String key, float def) {
        Preferences prefs = getSharedPreferences();
        return prefs.getFloat(key, def);
    }
    
    private static final Preferences getSharedPreferences(){
    	return Gdx.app.getPreferences("Preferences");
    }
    
}
