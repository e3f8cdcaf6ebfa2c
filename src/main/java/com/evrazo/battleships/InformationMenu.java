/*
 * Shows the notice between screens, and its text and button depend on mode and player. In
 * multiplayer it announces which player places ships next and continues to LocationMenu. In single
 * player with player 2, it places the AI's ships once, copies them into Global's second board, and
 * starts the battle after 1.5 seconds. Global.gameStart records that this happened, so if the
 * screen opens again with gameStart set, it only shows a button that starts the game. The delay
 * runs on a Timer that is cancelled on pause and rebuilt on resume.
 */
package com.evrazo.battleships;

import static com.evrazo.battleships.Global.*;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class InformationMenu extends Activity {
		private Button ok_but;
		private Button stat_but;
		private TextView info_text;
		private Timer timer = new Timer();
		private boolean but = true;
		private boolean paused = false;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (Global.getInstance() == null){
	    		startActivity(new Intent().setClass(this, SplashScreen.class));
	    		finish();
	    		// Creating the Timer field starts its thread, so it is cancelled here because no
	    		// task will be scheduled.
	    		timer.cancel();
	    		} else {
	    			setContentView(R.layout.information);
	    			overridePendingTransition(R.anim.inside, R.anim.outside);
	    			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    			ok_but = findViewById(R.id.ok_but);
	    			ok_but.setTypeface(font);
	    			ok_but.setOnClickListener(butList);
	    			info_text = findViewById(R.id.info_text);
	    			info_text.setTypeface(font);
	    			if (game == MP && player == 1) { 
	    				info_text.setText(R.string.fpf_text);
	    				ok_but.setText(R.string.ok_text);
	    				}
	    			if (game == MP && player == 2) {
	    				info_text.setText(R.string.spf_text);
	    				ok_but.setText(R.string.ok_text);
	    				}
	    			if (game == SP && player == 2){
	    				if (!gameStart){
	    				ok_but.setVisibility(View.INVISIBLE);
	    				info_text.setText(R.string.aif_text);
	    				// place the AI's ships and copy them into the second player's board
	    				ship_num_mask[0] = -1;
	    				LocationView aiBoard = new LocationView(this, null);
	    				aiBoard.gameStart();
	    				System.arraycopy(LocationView.ship_num_mask, 0, Global.ship_num_mask2, 0, Global.NUM_SHIPS);
						System.arraycopy(LocationView.ship_x, 0, Global.ship_x2, 0, Global.NUM_SHIPS);
						System.arraycopy(LocationView.ship_y, 0, Global.ship_y2, 0, Global.NUM_SHIPS);
						for (byte i = 0; i < countOfCells; i++){
		    				System.arraycopy(LocationView.field[i], 0, Global.field2[i], 0, countOfCells);
		    				}
						aiBoard.gameEnd();
						loadPass();
						TimerTask task = new TimerTask() { 
			    			public void run() { 
			    				runOnUiThread(runQuestBar);
			    				timer.purge();
			    				}
			    			};
			    			timer.schedule(task, 1500L);
	    				} else {
	    					info_text.setVisibility(View.GONE);
		    				ok_but.setVisibility(View.VISIBLE);
		    				ok_but.setText(R.string.sg_text);
	    				}
	    				
	    				}
	    			}
			}
		private void startGame(){
			startActivity(new Intent().setClass(InformationMenu.this, GameScreen.class));
			finish();
			if (Global.music != null){
				Global.music.reset();
				Global.music.release();
			}
			byte oldnum = mBattleId;
			do {
				// Math.round(Math.random() * 3) yields 0 to 3, where 0 and 3 each have about a
				// one-in-six chance and 1 and 2 one-in-three. The loop repeats until the index
				// differs from the previous track.
				mBattleId = (byte) Math.round(Math.random() * 3);
			} while (oldnum == mBattleId);
			Global.music = MediaPlayer.create(InformationMenu.this, mBattle[mBattleId]);
			Global.music.setLooping(true);
			if (Global.music_enable){
				Global.music.start();
			}
		}
		private View.OnClickListener butList = new View.OnClickListener() {
			public void onClick(View view) {
					if(but){
						Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
						but = false;
						switch (view.getId()){
						case R.id.ok_but:
							// The guard is set again at once, and the branches below cover the
							// three modes that show this button.
							but = true;
							if (game == MP && player == 1) {
								player = 1;
								startActivity(new Intent().setClass(InformationMenu.this, LocationMenu.class));
								finish();
								}
    						if (game == MP && player == 2) {
    							// Before player 2 places ships, the -1 sentinel is written into
    							// ship_num_mask.
    							ship_num_mask[0] = -1;
    							startActivity(new Intent().setClass(InformationMenu.this, LocationMenu.class));
								finish();
    							}
    						if (game == SP && player == 2){
    							startGame();
    						}
							break;
						}
					}	
			}
		};
		@Override
		public void onResume(){
			super.onResume();
		    if (!Global.music.isPlaying() && Global.music_enable){ Global.music.start();}
		    if (paused && game == SP && player == 2 && !gameStart){
		    	// the countdown to the battle, stopped on pause, starts again
		    	timer = new Timer();
		    	timer.schedule(new TimerTask() {
		    		public void run() {
		    			runOnUiThread(runQuestBar);
		    			timer.purge();
		    			}
		    		}, 1500L);
		    }
		}
		@Override
		public void onPause(){
			super.onPause();
			if (Global.music.isPlaying()){ Global.music.pause(); }
			Global.dismissPopups();
		    // Cancelling the timer stops a pending start; paused lets onResume schedule it again.
		    timer.cancel();
		    timer.purge();
		    paused = true;
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu){
			super.onCreateOptionsMenu(menu);
			OptionsMenu.create(this);
			return false;
		}
		@Override
		public void onBackPressed() {
			QuitMenu.create(this);
			}
		public Runnable runQuestBar = new Runnable() {
   			public void run() {
   				// gameStart is set first so that returning here does not place the AI's ships
   				// again or restart the countdown.
   				gameStart = true;
   				startGame();
   				}
   			};
    };
