/*
 * Shows the splash layout while loading app-wide state into Global: saved settings and help flags
 * from SharedPreferences, the sound pool, fonts, animations and the installed version. After
 * splashDelay, or earlier on a touch or Back, goToMenu chooses the next step. If the stored
 * version code differs from the installed one, it records the new code and shows WhatsNewMenu,
 * except on a first run. Otherwise it starts a looping music track and opens MainMenu, or
 * GameScreen when a saved game string exists. The TimerTask's cancel result lets only the first of
 * the three triggers navigate.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {
    
	/**
	 * Milliseconds passed to timer.schedule before goToMenu runs on its own.
	 */
	private long splashDelay = 2000; // 2 sec
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Created during activity construction on the main thread, so posted runnables run there; the
     * timer thread hands goToMenu over through it because goToMenu starts activities and media.
     */
    private final Handler uiHandler = new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        
        overridePendingTransition(R.anim.inside, R.anim.outside);
        // Volume keys then adjust the music stream, which the SoundPool below also plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        findViewById(R.id.loader).invalidate();
        
		Global.initInstance();
		
		Global.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Global.mSettings = getSharedPreferences(Global.APP_SETTINGS, MODE_PRIVATE);
		// Missing keys fall back to music, sound and vibration on, mode NM and game SP.
		Global.music_enable = Global.mSettings.getBoolean(Global.APP_MUSIC, true);
        Global.sound_enable = Global.mSettings.getBoolean(Global.APP_SOUND, true);
		Global.vibro_enable = Global.mSettings.getBoolean(Global.APP_VIBRO, true);
		Global.mode = Global.mSettings.getInt(Global.APP_MODE, Global.NM);
		Global.game = Global.mSettings.getInt(Global.APP_GAME, Global.SP);
        
		Global.sound_set(Global.sound_enable);
		
		Global.mHelp = getSharedPreferences(Global.APP_HELP, MODE_PRIVATE);
		Global.like = Global.mHelp.getBoolean(Global.APP_LIKE, false);
		// Reads exactly ten help flags, indices 0 to 9, so both APP_HELPED and helped need at
		// least ten entries.
		for(byte i = 0; i<10; i++){
			Global.helped[i] = Global.mHelp.getBoolean(Global.APP_HELPED[i], false);
		}
		Global.mTask = getSharedPreferences(Global.APP_TASK, MODE_PRIVATE);
		
		// Allows up to 10 simultaneous streams; each load returns a sample ID kept in Global for
		// later play calls.
		Global.sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		Global.sClick = Global.sounds.load(getBaseContext(), R.raw.click, 1);
		Global.sMessage = Global.sounds.load(getBaseContext(), R.raw.message, 1);
		Global.sError = Global.sounds.load(getBaseContext(), R.raw.error, 1);
		Global.sMiss = Global.sounds.load(getBaseContext(), R.raw.miss, 1);
		Global.sHit = Global.sounds.load(getBaseContext(), R.raw.hit, 1);
		Global.sShot = Global.sounds.load(getBaseContext(), R.raw.shot, 1);
	
		Global.font_s = Typeface.createFromAsset(getAssets(), "font.ttf");
		Global.font = Typeface.create(Global.font_s, Typeface.BOLD);
		
		Global.inside = AnimationUtils.loadAnimation(this, R.anim.inside);
		Global.inside_c = AnimationUtils.loadAnimation(this, R.anim.inside_c);
		Global.inside_logo = AnimationUtils.loadAnimation(this, R.anim.inside_logo);
		Global.waves = AnimationUtils.loadAnimation(this, R.anim.waves);
		Global.outside = AnimationUtils.loadAnimation(this, R.anim.outside);
		Global.outside_c = AnimationUtils.loadAnimation(this, R.anim.outside_c);
		Global.inside_simple = AnimationUtils.loadAnimation(this, R.anim.inside_simple);
		Global.outside_simple = AnimationUtils.loadAnimation(this, R.anim.outside_simple);
		
		if (Global.sound_enable){
	    	Global.sounds.play(Global.sLogo, Global.volume, Global.volume, 0, 0, 1f);
	    }
		findViewById(R.id.imageLogo).startAnimation(Global.inside_logo);
        
        // These defaults stay in place when the package lookup throws.
        Global.versioncode = 0;
        Global.versionname = "n/a";
        try {
            Global.versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Global.versionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;            
            } 
        catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
        
        Global.player = -1;
        
        // The task fires once on the timer thread, queues goToMenu on the UI thread, then stops
        // the timer so its thread ends.
        task = new TimerTask(){
            public void run(){
                uiHandler.post(new Runnable(){ public void run(){ goToMenu(); } });
                timer.cancel();
            }
        };
        timer.schedule(task, splashDelay);
    }
    
  	/**
  	 * TimerTask.cancel returns true only while the task is still pending, so a touch after the
  	 * timer fired does nothing; every event is consumed.
  	 */
  	public boolean onTouchEvent(MotionEvent event) {
  		if(event.getAction()==MotionEvent.ACTION_DOWN && task.cancel()) {
  			goToMenu();
  			timer.cancel();
            timer.purge();
  		}
  		return true;
  	}
    
  	@Override
	public void onBackPressed(){
		if (task.cancel()) goToMenu();
		timer.cancel();
        timer.purge();
	}

  	/**
  	 * If the popup cannot be built, it falls back to goToMenu, which then takes the normal path
  	 * because the new version code was already saved before this runs.
  	 */
  	class runWhatsNewMenu implements Runnable {
		public void run() {
			try {
				WhatsNewMenu.create(SplashScreen.this);
			} catch (Exception e) {
				e.printStackTrace();
				goToMenu();
			}
		}
	}
	
  	/**
  	 * Example: stored 0 and installed 12 writes 12 and recurses; stored 11 and installed 12 shows
  	 * the popup; stored 12 goes straight to the menu or the game.
  	 */
  	private void goToMenu(){	        
        if (Global.mSettings.getInt("versioncode", 0) != Global.versioncode){
        	if (Global.mSettings.getInt("versioncode", 0) == 0){
        		SharedPreferences.Editor editor = Global.mSettings.edit();
    			editor.putInt("versioncode", Global.versioncode);
    			editor.apply();
    			// apply updates the in-memory preferences at once, so this second call sees equal
    			// codes and cannot recurse again.
    			goToMenu();
        	} else {
        		// The popup's dismiss listener starts the music and the next screen, so this
        		// branch does neither and does not finish the activity.
        		uiHandler.post(new runWhatsNewMenu());
        		SharedPreferences.Editor editor = Global.mSettings.edit();
    			editor.putInt("versioncode", Global.versioncode);
    			editor.apply();
        	}
    	} else {
    		// An empty or missing savegame string means there is no game to resume.
    		if (Global.mSettings.getString("savegame", "").isEmpty()){
    	        byte oldId = Global.mMenuId;
    	        // Math.round(Math.random()) yields 0 or 1, and the loop repeats until the ID
    	        // differs from the previous one, so menu tracks alternate.
    	        do{
    	        	Global.mMenuId = (byte)Math.round(Math.random());
    	        } while (oldId == Global.mMenuId);
    	        Global.music = MediaPlayer.create(SplashScreen.this, Global.mMenu[Global.mMenuId]);
    	    	Global.music.setLooping(true);
    	    	if (Global.music_enable){
    	    		Global.music.start();
    	    	}    	        
    	        startActivity(new Intent().setClass(SplashScreen.this, MainMenu.class));
                // Finishing keeps the splash off the back stack.
                finish();
    		} else {
            	Intent intent = new Intent().setClass(this, GameScreen.class);
            	byte oldId = Global.mBattleId;
    	        do{
    	        	// Yields 0 to 3, with 0 and 3 half as likely as 1 and 2; the loop guarantees a
    	        	// different battle track than last time.
    	        	Global.mBattleId = (byte)Math.round(Math.random()*3);
    	        } while (oldId == Global.mBattleId);
            	Global.music = MediaPlayer.create(this, Global.mBattle[Global.mBattleId]);
            	Global.music.setLooping(true);
            	if (Global.music_enable){
            		Global.music.start();
            	}
            	startActivity(intent);
            	finish();
    		}
    	}
    }
}
