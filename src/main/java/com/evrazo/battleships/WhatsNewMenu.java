/*
 * Shows a full-screen what's-new popup over the given activity and, when it closes, replaces that
 * activity with the next screen. create plays the message sound, inflates and shows the popup and
 * wires the OK button. It also registers a dismiss listener that works like SplashScreen.goToMenu:
 * it picks a music track different from the previous one, starts it if music is on, finishes the
 * parent, and opens MainMenu or GameScreen depending on whether a saved game string exists.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

public class WhatsNewMenu {
	/**
	 * Static so the click handler can dismiss it; each create replaces it.
	 */
	public static PopupWindow pw;
	/**
	 * Reset to true on each create so a new popup accepts one click.
	 */
	private static boolean but = true;
	
	public static void create(final Activity parent) {
		final View.OnClickListener handler;
		
		but = true;
		
		Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1f);
		
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.whatsnew, null, false);
		// MATCH_PARENT in both directions covers the screen; the last argument makes the popup
		// focusable.
		pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        View v = pw.getContentView();
		pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
        pw.setAnimationStyle(R.style.AnimationPopup);
        pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        
        handler = new View.OnClickListener() {	
			public void onClick(View v) {
				// Cleared on the first click, so further taps during the dismiss animation neither
				// replay the click sound nor dismiss again.
				if (but){
		            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
		            but = false;
	                switch (v.getId()){
	                    case R.id.ok_but:
	                        pw.dismiss();
	                        break;   
	                }
				}
			}
		};
        
        ((TextView) v.findViewById(R.id.w1_text)).setTypeface(Global.font);
        ((TextView) v.findViewById(R.id.w2_text)).setTypeface(Global.font);
        Button butOk = v.findViewById(R.id.ok_but);
        butOk.setTypeface(Global.font);
        butOk.setOnClickListener(handler);
        
        
        // Runs on any dismissal, not only the OK button.
        pw.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				if (Global.mSettings.getString("savegame", "").isEmpty()){
            		byte oldId = Global.mMenuId;
        	        // Gives 0 or 1, repeating until it differs from the previous ID, so menu
        	        // tracks alternate.
        	        do{
        	        	Global.mMenuId = (byte)Math.round(Math.random());
        	        } while (oldId == Global.mMenuId);
        	        Global.music = MediaPlayer.create(parent, Global.mMenu[Global.mMenuId]);
        	    	Global.music.setLooping(true);
        	    	if (Global.music_enable){
        	    		Global.music.start();
        	    	}    	        
        	    	// The next intent still uses the parent as its context after finish is
        	    	// requested.
        	    	parent.finish();
        	    	parent.startActivity(new Intent().setClass(parent, MainMenu.class));                
            	} else {
            		byte oldId = Global.mBattleId;
        	        do{
        	        	// Gives 0 to 3, repeating until it differs from the previous battle ID.
        	        	Global.mBattleId = (byte)Math.round(Math.random()*3);
        	        } while (oldId == Global.mBattleId);
                	Global.music = MediaPlayer.create(parent, Global.mBattle[Global.mBattleId]);
                	Global.music.setLooping(true);
                	if (Global.music_enable){
                		Global.music.start();
                	}
                	parent.finish();
                	parent.startActivity(new Intent().setClass(parent, GameScreen.class));
            	}
			}
		});
        
	}
}
