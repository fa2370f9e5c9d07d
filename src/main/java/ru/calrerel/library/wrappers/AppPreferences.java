/*
 * Static wrapper over the app's default SharedPreferences that reads and writes each setting under
 * a fixed key with a fixed default. init must run before any getter or setter, since the
 * preferences field stays null until then and any earlier call throws NullPointerException. Every
 * setter goes through putValue, which commits each write on its own. Only setShowOnlySavedAudio
 * also pushes its new value to the callbacks held in the shared static listener list.
 */
package ru.calrerel.library.wrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import auth.UserInfo;
import app.util.ResultCallback;

public class AppPreferences {

    private static SharedPreferences preferences;

    /**
     * Entries stay until removeListener drops them; addListener skips duplicates.
     */
    public static List<ResultCallback> listeners = new ArrayList<>();

    public static String getAppId()
    {
        // The first call finds no id, generates a random UUID and stores it, so later calls return
        // that same id.
        String appId = preferences.getString("app_id", "");
        if(appId.isEmpty()){
            appId = UUID.randomUUID().toString();
            setAppId(appId);
        }
        return appId;
    }

    public static void setCurrentPlayerId(Long id)
    {
        putValue("PLAYER_CURRENT_IN_PLAYER_ID", id);
    }

    public static int getDefaultDownloadMode()
    {
        return preferences.getInt("default_download_mode", 0);
    }

    public static boolean isPrayerTextHighlighting()
    {
        return preferences.getBoolean("prayer_text_highlighting", true);
    }

    public static int getPrayerTextFontSize()
    {
        return preferences.getInt("prayer_text_font_size", 30);
    }

    public static boolean isAppAlreadyLiked()
    {
        return preferences.getBoolean("IS_APP_ALREADY_LIKES", false);
    }

    public static int getPlayCount()
    {
        return preferences.getInt("PLAY_COUNT", 0);
    }

    public static long getCurrentPlayerId()
    {
        // -1 means no player id was ever stored.
        return preferences.getLong("PLAYER_CURRENT_IN_PLAYER_ID", -1);
    }

    public static int getPrayerFontType()
    {
        return preferences.getInt("prayer_font_type", 3);
    }

    public static int getAppTheme()
    {
        return preferences.getInt("app_theme", 0);
    }

    public static String getUserEmail()
    {
        return preferences.getString("user_email", "");
    }

    public static UserInfo getUserInfo()
    {
        // The null default marks a missing entry; the literal "null" check also treats a stored
        // JSON null as absent.
        String json = preferences.getString("user_info", null);
        if(json == null || json.equals("null")){
            return null;
        }
        return new Gson().fromJson(json, UserInfo.class);
    }

    public static void init(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isDatabaseFilled(){
        return preferences.getBoolean("is_database_filled", false);
    }

    public static boolean isAppNightMode(){
        return preferences.getBoolean("app_night_mode", true);
    }

    public static boolean isShowOnlySavedAudio(){
        return preferences.getBoolean("show_only_saved_audio", false);
    }

    public static boolean isShowTrebsTooltip(){return preferences.getBoolean("show_trebs_tooltip", true);}

    public static void removeListener(ResultCallback callback){
        listeners.remove(callback);
    }

    public static void setAppId(String id)
    {
        putValue("app_id", id);
    }

    public static void setPrayerFontType(int value)
    {
        putValue("prayer_font_type", value);
    }

    public static void setPrayerTextHighlighting(boolean value)
    {
        putValue("prayer_text_highlighting", value);
    }

    public static void setShowOnlySavedAudio(boolean value){
        putValue("show_only_saved_audio", value);
        // Listeners are called on the caller's thread, after the value has been committed.
        notifyListeners(value);
    }

    public static void setAppTheme(int value)
    {
        putValue("app_theme", value);
    }

    public static void setUserEmail(String email)
    {
        putValue("user_email", email);
    }

    public static void setUserInfo(UserInfo userInfo)
    {
        if(userInfo == null) {
            // Passing null reaches putValue's remove branch, so the key is deleted rather than
            // stored.
            putValue("user_info", null);
        } else {
            String json = new Gson().toJson(userInfo);
            putValue("user_info", json);
        }
    }

    public static void setDatabaseFilled(boolean status){
        putValue("is_database_filled", status);
    }

    public static void setDefaultDownloadMode(int value)
    {
        putValue("default_download_mode", value);
    }

    public static void setPrayerTextFontSize(int value)
    {
        putValue("prayer_text_font_size", value);
    }

    public static void setAppAlreadyLiked(boolean value)
    {
        putValue("IS_APP_ALREADY_LIKES", value);
    }

    /**
     * A null Boolean reaches putValue as null and removes the key, so isAppNightMode then reports
     * its default of true.
     */
    public static void setAppNightMode(Boolean value){
        putValue("app_night_mode", value);
    }

    public static void setPlayCount(int value){putValue("PLAY_COUNT", value); }

    public static void setShowTrebsTooltip(boolean value){
        putValue("show_trebs_tooltip", value);
    }

    public static void addListener(ResultCallback callback) {
        // indexOf compares with equals, so a callback already present is not added again and gets
        // one notification per change.
        if(listeners.indexOf(callback) == -1) {
            listeners.add(callback);
        }
    }

    private static void notifyListeners(Boolean result){
        // The indexed loop rereads size on each pass, so a listener appended during notification
        // is also called in the same pass.
        for(int i=0; i < listeners.size(); i++){
            listeners.get(i).onResult(result);
        }
    }

    private static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // The checks are separate ifs, but a value matches at most one type; a value of any other
        // type, such as Double, writes nothing yet still commits.
        if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        }
        if(value instanceof Long){
            editor.putLong(key, (Long)value);
        }
        if(value instanceof Integer){
            editor.putInt(key, (Integer)value);
        }
        if(value instanceof String){
            editor.putString(key, (String)value);
        }
        if(value instanceof Float){
            editor.putFloat(key, (Float) value);
        }
        // Removing the key makes the next getter fall back to its default.
        if(value == null){
            editor.remove(key);
        }
        // commit writes synchronously, so the value is persisted before the method returns.
        editor.commit();
    }
}
