/*
 * Stores four integer settings, plus a speed value, in the given SharedPreferences under fixed
 * keys. Each getter and setter goes through one generic integer read and one generic write.
 * SaveSattings and GetSattings move the four settings in a fixed order: background music, sleep,
 * voice type, magnifying glass. That order matches the indexes SettingsAdapter reads, and speed is
 * not part of it.
 */
package com.dravalin.vbookz_pdf.ui.settings;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

public class SettingsHelper {
    private String BACKGROUND_MUSIC = "BACKGROUND_MUSIC";
    private String ENABLE_SLEEP = "ENABLE_SLEEP";
    private String VOICE_TYPE = "VOICE_TYPE";
    private String MAGNIFYING_GLASS = "MAGNIFYING_GLASS";
    private String SPEED = "SPEED";
    SharedPreferences sharedPreferences = null;

    public SettingsHelper(SharedPreferences sharedPreferences){
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns defValue when the key is absent. getInt throws ClassCastException if the value
     * stored under the key is not an int.
     */
    public int getSharedPreferences(String key, int defValue) {
        if(sharedPreferences.contains(key))
            return sharedPreferences.getInt(key, defValue);
        else
            return defValue;
    }

    public void setSharedPreferences(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // apply writes asynchronously and only exists on versions after Froyo, so older versions
        // use the blocking commit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            editor.apply();
        else
            editor.commit();
    }

    public int getBackgroundMusic() {
        // Background music defaults to 1 when never set; the other settings default to 0.
        return getSharedPreferences(BACKGROUND_MUSIC, 1);
    }

    public void setBackgroundMusic(int value) {
        setSharedPreferences(BACKGROUND_MUSIC, value);
    }

    public int getSleep() {
        return getSharedPreferences(ENABLE_SLEEP, 0);
    }

    public void setSleep(int value) {
        setSharedPreferences(ENABLE_SLEEP, value);
    }

    public int getVoiceTipe() {
        return getSharedPreferences(VOICE_TYPE, 0);
    }

    public void setVoiceTipe(int value) {
        setSharedPreferences(VOICE_TYPE, value);
    }

    public int getMagnifyingGlass() {
        return getSharedPreferences(MAGNIFYING_GLASS, 0);
    }

    public void setMagnifyingGlass(int value) {
        setSharedPreferences(MAGNIFYING_GLASS, value);
    }

    public void setSpeed(int speed) {
        setSharedPreferences(SPEED, speed);
    }

    public int getSpeed(){return getSharedPreferences(SPEED, 0);}

    /**
     * values needs at least four entries. A shorter list throws IndexOutOfBoundsException after
     * the earlier entries have already been written.
     */
    public void SaveSattings(ArrayList<Integer> values){
        setBackgroundMusic(values.get(0));
        setSleep(values.get(1));
        setVoiceTipe(values.get(2));
        setMagnifyingGlass(values.get(3));
    }

    /**
     * Appends rather than replaces, so an empty list comes back holding exactly four entries at
     * indexes 0 to 3.
     */
    public void GetSattings(ArrayList<Integer> values){
        values.add(getBackgroundMusic());
        values.add(getSleep());
        values.add(getVoiceTipe());
        values.add(getMagnifyingGlass());
    }


}
