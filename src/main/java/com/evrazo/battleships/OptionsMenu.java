/*
 * Opens a full-screen popup with toggles for music, sound effects and vibration, plus a close
 * button. Each toggle writes its Global flag at once and applies a side effect: pausing or
 * starting music, calling Global.sound_set, or a test vibration. Each button's background and
 * two-line label mirror its flag: red with the off text when disabled, blue with the on text when
 * enabled. The flags are saved to Global.mSettings only when the popup is dismissed, so all
 * changes from one opening are written together. A shared guard flag ignores clicks once close has
 * been pressed.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class OptionsMenu {
    /**
     * Two-line labels rebuilt from string resources on every create call: the feature name, a line
     * break, then the on or off word.
     */
    private static String MS_ON;
    private static String MS_OFF;
    private static String SS_ON;
    private static String SS_OFF;
    private static String VS_ON;
    private static String VS_OFF;
    /**
     * Reset to true by each create call; only the close button clears it, so after close any
     * further click in that popup is ignored.
     */
    private static boolean but = true;// Защита от двойного нажатие
    /**
     * Holds only the most recently created popup.
     */
    public static PopupWindow pw;

    // Создание опций в отдельном окне
    public static void create(Activity parent) {
        but = true;
        Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1f);
        LayoutInflater layoutInflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pw = new PopupWindow(layoutInflater.inflate(R.layout.configuration, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        View container = pw.getContentView();
        pw.setFocusable(true);
        pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
        pw.setAnimationStyle(R.style.AnimationPopup);
        // Shown before the buttons are set up; they are found in the same content view, so their
        // font, labels and listeners still reach the visible popup.
        pw.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        final Button ms_but = container.findViewById(R.id.ms_but);
        ms_but.setTypeface(Global.font);
        final Button ss_but = container.findViewById(R.id.ss_but);
        ss_but.setTypeface(Global.font);
        final Button vs_but = container.findViewById(R.id.vs_but);
        vs_but.setTypeface(Global.font);
        final Button cl_but = container.findViewById(R.id.cl_but);
        cl_but.setTypeface(Global.font);
        OptionsMenu.MS_ON = parent.getString(R.string.ms_text)+"\n"+parent.getString(R.string.on_text);
        OptionsMenu.MS_OFF = parent.getString(R.string.ms_text)+"\n"+parent.getString(R.string.off_text);
        OptionsMenu.SS_ON = parent.getString(R.string.ss_text)+"\n"+parent.getString(R.string.on_text);
        OptionsMenu.SS_OFF = parent.getString(R.string.ss_text)+"\n"+parent.getString(R.string.off_text);
        OptionsMenu.VS_ON = parent.getString(R.string.vs_text)+"\n"+parent.getString(R.string.on_text);
        OptionsMenu.VS_OFF = parent.getString(R.string.vs_text)+"\n"+parent.getString(R.string.off_text);
        // The initial look comes from the current Global flags rather than the stored settings, so
        // it reflects changes made earlier while the app runs.
        if(!Global.music_enable) {
            ms_but.setBackgroundResource(R.drawable.but_red_s);
            ms_but.setText(OptionsMenu.MS_OFF);
        } else {
            ms_but.setBackgroundResource(R.drawable.but_blue_s);
            ms_but.setText(OptionsMenu.MS_ON);
        }
        if(!Global.sound_enable) {
            ss_but.setBackgroundResource(R.drawable.but_red_s);
            ss_but.setText(OptionsMenu.SS_OFF);
        } else {
            ss_but.setBackgroundResource(R.drawable.but_blue_s);
            ss_but.setText(OptionsMenu.SS_ON);
        }
        if(!Global.vibro_enable) {
            vs_but.setBackgroundResource(R.drawable.but_red_s);
            vs_but.setText(OptionsMenu.VS_OFF);
        } else {
            vs_but.setBackgroundResource(R.drawable.but_blue_s);
            vs_but.setText(OptionsMenu.VS_ON);
        }
        // слушаем нажатие
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle presses leave the guard set, so they work any number of times; each one
                // flips its flag, updates the button, then plays the click sound.
                if(OptionsMenu.but) {
                    switch(view.getId()) {
                        case R.id.cl_but:
                            // Cleared before dismiss so a second tap arriving while the popup
                            // animates out does nothing.
                            OptionsMenu.but = false;
                            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
                            pw.dismiss();
                            break;
                        case R.id.ms_but:
                            if(Global.music_enable) {
                                Global.music_enable = false;
                                // Music is paused or started only when its playing state differs
                                // from the new setting, so a second start or pause is never
                                // issued.
                                if (Global.music.isPlaying()) Global.music.pause();
                                ms_but.setBackgroundResource(R.drawable.but_red_s);
                                ms_but.setText(OptionsMenu.MS_OFF);
                            } else {
                                Global.music_enable = true;
                                if (!Global.music.isPlaying()) Global.music.start();
                                ms_but.setBackgroundResource(R.drawable.but_blue_s);
                                ms_but.setText(OptionsMenu.MS_ON);
                            }
                            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
                            break;
                        case R.id.ss_but:
                            if(Global.sound_enable) {
                                Global.sound_enable = false;
                                // Global.sound_set receives the new value right after the flag
                                // changes, before the click sound plays.
                                Global.sound_set(Global.sound_enable);
                                ss_but.setBackgroundResource(R.drawable.but_red_s);
                                ss_but.setText(OptionsMenu.SS_OFF);
                            } else {
                                Global.sound_enable = true;
                                Global.sound_set(Global.sound_enable);
                                ss_but.setBackgroundResource(R.drawable.but_blue_s);
                                ss_but.setText(OptionsMenu.SS_ON);
                            }
                            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
                            break;
                        case R.id.vs_but:
                            if(Global.vibro_enable) {
                                Global.vibro_enable = false;
                                vs_but.setBackgroundResource(R.drawable.but_red_s);
                                vs_but.setText(OptionsMenu.VS_OFF);
                            } else {
                                Global.vibro_enable = true;
                                // Enabling vibration plays the test pattern once as feedback,
                                // since -1 means no repeat; disabling does not vibrate.
                                Global.vibrator.vibrate(Global.test_pattern, -1);
                                vs_but.setBackgroundResource(R.drawable.but_blue_s);
                                vs_but.setText(OptionsMenu.VS_ON);
                            }
                            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
                            break;
                    }
                }
            }
        };
        ms_but.setOnClickListener(onClick);
        ss_but.setOnClickListener(onClick);
        vs_but.setOnClickListener(onClick);
        cl_but.setOnClickListener(onClick);
        // Runs on any dismissal of the popup, not only the close button, so the current flags are
        // saved either way.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SharedPreferences.Editor mEd = Global.mSettings.edit();
                mEd.putBoolean(Global.APP_MUSIC, Global.music_enable);
                mEd.putBoolean(Global.APP_SOUND, Global.sound_enable);
                mEd.putBoolean(Global.APP_VIBRO, Global.vibro_enable);
                // apply() updates the in-memory preferences at once and writes them to storage in
                // the background.
                mEd.apply();
            }
        });
    }
}
