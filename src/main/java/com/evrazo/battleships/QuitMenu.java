/*
 * Shows a full-screen popup over the given activity that lets the player toggle music, sound
 * effects and vibration, and either cancel or confirm leaving the current screen. Each call to
 * create rebuilds the popup and reassigns the static view and label fields, which the click
 * listener then updates. A shared flag `but` gates clicks: the toggles reopen it after running,
 * while "no" and "ok" leave it closed. The three toggle flags live in Global and are saved to
 * Global.mSettings whenever the popup is dismissed. Confirming ends any running game, finishes the
 * activity, opens MainMenu and switches to the other menu music track.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

public class QuitMenu {

	/**
	 * Static so the anonymous listener can restyle them; they always point at the views of the
	 * most recently created popup.
	 */
	private static Button ms_but, ss_but, vs_but;
	/**
	 * Two-line labels built in create: the feature name, a newline, then the on or off word.
	 */
	private static String MS_ON, MS_OFF, SS_ON, SS_OFF, VS_ON, VS_OFF;

	public static PopupWindow pw;
	private static boolean but = true;

	public static void create(final Activity parent) {
		// Reopened here so a new popup accepts clicks even when the previous one was closed with
		// the gate shut.
		but = true;
		Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1f);

		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pw = new PopupWindow(inflater.inflate(R.layout.quitmenu, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View popupView = pw.getContentView();
		pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
		// The popup is shown before its views are wired, so the labels, typefaces and listeners
		// below are applied to an already visible window.
		pw.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (but) {
					Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
					// Closed before the switch so a double tap on "ok" cannot finish the activity
					// or start MainMenu twice.
					but = false;
					switch (v.getId()) {
						case R.id.ms_but:
							if (Global.music_enable) {
								Global.music_enable = false;
								// Paused rather than stopped, so turning music back on resumes
								// from the same position through start.
								if (Global.music.isPlaying()) Global.music.pause();
								ms_but.setBackgroundResource(R.drawable.but_red_s);
								ms_but.setText(MS_OFF);
							} else {
								Global.music_enable = true;
								if (!Global.music.isPlaying()) Global.music.start();
								ms_but.setBackgroundResource(R.drawable.but_blue_s);
								ms_but.setText(MS_ON);
							}
							Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
							but = true;
							break;
						case R.id.ss_but:
							if (Global.sound_enable) {
								Global.sound_enable = false;
								Global.sound_set(Global.sound_enable);
								ss_but.setBackgroundResource(R.drawable.but_red_s);
								ss_but.setText(SS_OFF);
							} else {
								Global.sound_enable = true;
								Global.sound_set(Global.sound_enable);
								ss_but.setBackgroundResource(R.drawable.but_blue_s);
								ss_but.setText(SS_ON);
							}
							Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
							but = true;
							break;
						case R.id.vs_but:
							if (Global.vibro_enable) {
								Global.vibro_enable = false;
								vs_but.setBackgroundResource(R.drawable.but_red_s);
								vs_but.setText(VS_OFF);
							} else {
								Global.vibro_enable = true;
								// Vibrates the test pattern once (-1 means no repeat) as feedback
								// that vibration is now on.
								Global.vibrator.vibrate(Global.test_pattern, -1);
								vs_but.setBackgroundResource(R.drawable.but_blue_s);
								vs_but.setText(VS_ON);
							}
							but = true;
							Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
							break;
						case R.id.no_but:
							pw.dismiss();
							break;
						case R.id.ok_but:
							pw.dismiss();
							Global.gameFinish = true;
							try {
								// getLocalClassName gives the name relative to the package, so
								// only these two exact activities have their game ended; a failed
								// cast is only logged.
								if (parent.getLocalClassName().equals("GameScreen")) ((GameScreen) parent).gv.gameEnd();
								if (parent.getLocalClassName().equals("LocationMenu")) ((LocationMenu) parent).lv.gameEnd();
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
							parent.finish();
							// The old player is reset and released before being replaced at 110;
							// Global.music must not be used in between.
							Global.music.reset();
							Global.music.release();
							parent.startActivity(new Intent().setClass(parent, MainMenu.class));
							// switch to the other menu track
							byte oldId = Global.mMenuId;
							// Math.round(Math.random()) yields only 0 or 1, so with oldId 0 the
							// loop repeats until it draws 1, and the reverse.
							do {
								Global.mMenuId = (byte) Math.round(Math.random());
							} while (oldId == Global.mMenuId);
							Global.music = MediaPlayer.create(parent, Global.mMenu[Global.mMenuId]);
							Global.music.setLooping(true);
							if (Global.music_enable) Global.music.start();
							break;
					}
				}
			}
		};
		TextView text = popupView.findViewById(R.id.quit_text);
		// MainMenu gets the qg_text prompt; every other caller gets eg_text.
		text.setText((parent.getLocalClassName().equals("MainMenu")) ? R.string.qg_text : R.string.eg_text);
		text.setTypeface(Global.font);

		ms_but = popupView.findViewById(R.id.ms_but);
		ms_but.setTypeface(Global.font);

		ss_but = popupView.findViewById(R.id.ss_but);
		ss_but.setTypeface(Global.font);

		vs_but = popupView.findViewById(R.id.vs_but);
		vs_but.setTypeface(Global.font);

		MS_ON = parent.getString(R.string.ms_text) + "\n" + parent.getString(R.string.on_text);
		MS_OFF = parent.getString(R.string.ms_text) + "\n" + parent.getString(R.string.off_text);
		SS_ON = parent.getString(R.string.ss_text) + "\n" + parent.getString(R.string.on_text);
		SS_OFF = parent.getString(R.string.ss_text) + "\n" + parent.getString(R.string.off_text);
		VS_ON = parent.getString(R.string.vs_text) + "\n" + parent.getString(R.string.on_text);
		VS_OFF = parent.getString(R.string.vs_text) + "\n" + parent.getString(R.string.off_text);

		// Initial styling mirrors the current Global flags: red background with the off label,
		// blue with the on label.
		if (!Global.music_enable) {
			ms_but.setBackgroundResource(R.drawable.but_red_s);
			ms_but.setText(MS_OFF);
		} else {
			ms_but.setBackgroundResource(R.drawable.but_blue_s);
			ms_but.setText(MS_ON);
		}
		if (!Global.sound_enable) {
			ss_but.setBackgroundResource(R.drawable.but_red_s);
			ss_but.setText(SS_OFF);
		} else {
			ss_but.setBackgroundResource(R.drawable.but_blue_s);
			ss_but.setText(SS_ON);
		}
		if (!Global.vibro_enable) {
			vs_but.setBackgroundResource(R.drawable.but_red_s);
			vs_but.setText(VS_OFF);
		} else {
			vs_but.setBackgroundResource(R.drawable.but_blue_s);
			vs_but.setText(VS_ON);
		}

		ms_but.setOnClickListener(click);
		ss_but.setOnClickListener(click);
		vs_but.setOnClickListener(click);

		Button btn = popupView.findViewById(R.id.ok_but);
		btn.setTypeface(Global.font);
		btn.setOnClickListener(click);
		btn = popupView.findViewById(R.id.no_but);
		btn.setTypeface(Global.font);
		btn.setOnClickListener(click);
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, so settings changed in the popup are saved whichever
				// way it closes; apply writes in the background.
				SharedPreferences.Editor editor = Global.mSettings.edit();
				editor.putBoolean(Global.APP_MUSIC, Global.music_enable);
				editor.putBoolean(Global.APP_SOUND, Global.sound_enable);
				editor.putBoolean(Global.APP_VIBRO, Global.vibro_enable);
				editor.apply();
			}
		});
	}
}
