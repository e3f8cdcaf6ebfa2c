/*
 * Runs the battle screen. In onCreate it goes back to the splash screen when the shared Global
 * instance is missing. Otherwise it wires the layout, the two action buttons and the zoom buttons,
 * registers itself as Global's parent and starts the game step. Turn state lives in Global statics
 * (player, shots, viewFire, gameFinish), and the views are held in static fields. That lets the
 * static methods refreshTitle, refreshButtons and imageSet run without an instance, but
 * refreshTitle and refreshButtons dereference views that onCreate assigns. Help tips are posted on
 * a shared Handler and removed on pause. Leaving for the main menu releases the music player and
 * starts a looping menu track.
 */
package com.evrazo.battleships;

import static com.evrazo.battleships.Global.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GameScreen extends Activity {
	/**
	 * These are static so the static refresh methods can reach them, and they refer to whichever
	 * GameScreen last ran onCreate.
	 */
	private static TextView at_info;
	private static String firstTurnTitle, secondTurnTitle;
	private static String firstAttackTitle, secondAttackTitle;
	private static String firstWinTitle, secondWinTitle;
	private static String firstLoseTitle, secondLoseTitle;
	private static Button si_but;
	private static Button fr_but;
	private static Button up_but;
	private static Button dw_but;
	/**
	 * Click guard: the first tap clears it and handling sets it again, so taps arriving before
	 * then are ignored; onActivityResult also sets it again.
	 */
	private boolean but = true;
	public GameView gv;
	public static final Handler uiHandler = new Handler();
	/**
	 * Each run shows at most one tip: the first unseen one among indices 3 to 7 whose condition
	 * holds. The seen flag is then saved to preferences, so a tip appears once across launches.
	 * Tip 4 needs shots <= 0; when it is unseen but shots remain, the chain falls through to tip
	 * 5.
	 */
	public static final Runnable runHelp = new Runnable(){
		public void run() {
			if (!helped[3]){
				Message.create(getInstance().parent, 23, R.drawable.icon_help);
				helped[3] = true;
				SharedPreferences.Editor editor = Global.mHelp.edit();
				editor.putBoolean(APP_HELPED[3], helped[3]);
				editor.apply();
			} else if(!helped[4] && shots <= 0) {
				Message.create(getInstance().parent, 24, R.drawable.icon_help);
				helped[4] = true;
				SharedPreferences.Editor editor = Global.mHelp.edit();
				editor.putBoolean(APP_HELPED[4], helped[4]);
				editor.apply();
			} else if(!helped[5]) {
				Message.create(getInstance().parent, 25, R.drawable.icon_help);
				helped[5] = true;
				SharedPreferences.Editor editor = Global.mHelp.edit();
				editor.putBoolean(APP_HELPED[5], helped[5]);
				editor.apply();
			} else if(!helped[6]){
				Message.create(getInstance().parent, 26, R.drawable.icon_help);
				helped[6] = true;
				SharedPreferences.Editor editor = Global.mHelp.edit();
				editor.putBoolean(APP_HELPED[6], helped[6]);
				editor.apply();
			} else if(!helped[7]){
				Message.create(getInstance().parent, 27, R.drawable.icon_help);
				helped[7] = true;
				SharedPreferences.Editor editor = Global.mHelp.edit();
				editor.putBoolean(APP_HELPED[7], helped[7]);
				editor.apply();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen depends on the Global instance, so without it the app restarts from the
		// splash screen.
		if (Global.getInstance() == null){
    		startActivity(new Intent().setClass(this, SplashScreen.class));
    		finish();
    		} else {
		setContentView(R.layout.gamescreen);
		overridePendingTransition(R.anim.inside, R.anim.outside);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Global.getInstance().signInSilently(this);
		up_but = findViewById(R.id.up_but);
		dw_but = findViewById(R.id.dw_but);
		si_but = findViewById(R.id.si_but);
		si_but.setTypeface(Global.font);
		si_but.setOnClickListener(butList);
		fr_but = findViewById(R.id.fr_but);
		fr_but.setTypeface(Global.font);
		fr_but.setOnClickListener(butList);
		attack_image = findViewById(R.id.attack_image);
		// While firing, this shows the normal attack image; otherwise imageSet(true, false) hides
		// it at once, with no exit animation.
		imageSet(!viewFire, viewFire);
		gv = findViewById(R.id.gv);
		// Lets the view's onDraw run even if the view would otherwise skip drawing.
		gv.setWillNotDraw(false);
		// Zoom buttons are hidden on devices reporting multitouch; they are wired on every other
		// device, including API levels below the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)){
				destroyZoomButtons();
				} else {
					loadZoomButtons();
					}
			} else {
				loadZoomButtons();
				}
		at_info = findViewById(R.id.at_info);
		at_info.setTypeface(Global.font);
		// parent must be set before gameStep and before runHelp, which passes getInstance().parent
		// to Message.create.
		getInstance().parent = this;
		getInstance().gameStep();
		refreshTitleStart();
    	}
		}
	private View.OnClickListener butList = new View.OnClickListener() {
		public void onClick(View view) {
				if(but){
					Global.sounds.play(sClick, volume, volume, 0, 0, 1);
					but = false;
					switch (view.getId()){
					case R.id.si_but:
						if (!gameFinish){
							GameView.viewDemo = false;
							try { 
								ShipsMenu.create(GameScreen.this);
								} catch(Exception e) {e.printStackTrace();}
							// After the ships menu opens, tip 7 is queued once tip 6 is seen,
							// nothing is firing, and it is a human's turn: player 1 in single
							// player, or anyone in multiplayer.
							if (helped[6] && !helped[7] && !viewFire && (player == 1 && game == SP || game != SP)){
								uiHandler.postDelayed(runHelp, 2000);
							}
						} else {
							startActivity(new Intent().setClass(GameScreen.this, MainMenu.class));
							finish();
							if (Global.music != null){
								Global.music.reset();
								Global.music.release();
							}
							// Math.round(Math.random()) yields only 0 or 1, and the loop repeats
							// until it differs from the old index, so the menu track always
							// alternates.
							byte oldnum = Global.mMenuId;
							do {
								mMenuId = (byte) (Math.round(Math.random()));
							} while (oldnum == mMenuId);
							Global.music = MediaPlayer.create(GameScreen.this, mMenu[mMenuId]);
							Global.music.setLooping(true);
							if (Global.music_enable){
								Global.music.start();
							}
						}
						but = true;
						break;
					case R.id.fr_but:
						if (!gameFinish){
							// Presses during the firing sequence are dropped, but the guard is set
							// again first.
							if (viewFire) {but = true; return;}
							if (shots == 0){
								GameView.makeFire();
								} else if (shots < (player == 1 ? max_shots1 : max_shots2)){
									// a second press within 5 seconds confirms firing with unused shots
									if(uiHandler.hasMessages(-1)){
										GameView.makeFire();
										} else{
											Message.create(getInstance().parent, 6, R.drawable.icon_attack);
											// The what value -1 is only a marker; this Handler has
											// no handler code, so the message just waits 5 seconds
											// for hasMessages to see it.
											uiHandler.sendEmptyMessageDelayed(-1, 5000);
											}
									}
							} else {
								// Rematch: the turn goes back to player 1 and the sentinels -1 and
								// -5 are written before leaving. Multiplayer passes through
								// InformationMenu; single player goes straight to LocationMenu.
								player = 1;
								ship_num_mask[0] = -1;
								field[0][0] = -5;
								if (Global.game == Global.MP){
									startActivity(new Intent().setClass(GameScreen.this, InformationMenu.class));
								} else {
									startActivity(new Intent().setClass(GameScreen.this, LocationMenu.class));
								}
								finish();
								if (Global.music != null){
									Global.music.reset();
									Global.music.release();
								}
								byte oldnum = mMenuId;
								do {
									mMenuId = (byte) (Math.round(Math.random()));
								} while (oldnum == mMenuId);
								Global.music = MediaPlayer.create(GameScreen.this, mMenu[mMenuId]);
								Global.music.setLooping(true);
								if (Global.music_enable){
									Global.music.start();
								}
						}
						but = true;
						break;
					}
				}
		}
	};
	private static ImageView attack_image;
	/**
	 * When showing, makeDarker picks the pressed image. When hiding, makeDarker chooses an instant
	 * GONE, and the other path only starts outside_simple. The null check lets callers use this
	 * before onCreate.
	 */
	public static void imageSet(boolean makeDarker, boolean imageEnable) {
		if (attack_image != null){
			if (imageEnable){
				if (makeDarker){
					attack_image.setImageResource(R.drawable.attack_pr);
					} else {
						attack_image.setImageResource(R.drawable.attack);
						}
				if (attack_image.getVisibility() != View.VISIBLE){
					attack_image.startAnimation(inside_simple);
					attack_image.setVisibility(View.VISIBLE);
					}
				} else if (attack_image.getVisibility() != View.GONE){
					if (makeDarker){
						attack_image.setVisibility(View.GONE);
						} else {
							attack_image.startAnimation(outside_simple);
							}
					}
			}
					
			}
	public static void refreshTitle(){
		// Player 1 is shown in yellow and player 2 in teal.
		at_info.setTextColor(player == 1 ? 0xFFFFD200 : 0xFF00FFB4);
		if (!gameFinish){
			// The text is picked by player, then by phase. For example, player 2 with viewFire
			// true gets secondAttackTitle; once finished, player 1 with winner 2 gets
			// firstLoseTitle.
			at_info.setText(player == 1 ? viewFire ? firstAttackTitle : firstTurnTitle : viewFire ? secondAttackTitle : secondTurnTitle);
			} else {
				at_info.setText(player == 1 ? winner == 1 ? firstWinTitle : firstLoseTitle : winner == 2 ? secondWinTitle : secondLoseTitle);
				}
		// Tip 3 is queued 3 seconds after each refresh on a human turn until it is seen. Repeated
		// refreshes can queue several runs, but each run shows only the next unseen tip.
		if (!helped[3] && (player == 1 && game == SP || game != SP)){
			uiHandler.postDelayed(runHelp, 3000);
		}
		if (helped[3] && helped[5] && !helped[6] && !viewFire && (player == 1 && game == SP || game != SP)){
			uiHandler.postDelayed(runHelp, 3000);
		}
	}
	public void refreshTitleStart(){
		// In single player a non-empty player_name replaces the default first-player text, and the
		// opponent uses ai_text.
		String p1 = game == SP && !player_name.isEmpty() ? player_name : getString(R.string.first_text);
		String p2 = game == SP ? getString(R.string.ai_text) : getString(R.string.second_text);
		firstTurnTitle = String.format(getString(R.string.at_text), p1);
		secondTurnTitle = String.format(getString(R.string.at_text), p2);
		firstAttackTitle = String.format(getString(R.string.mf_text), p1);
		secondAttackTitle = String.format(getString(R.string.mf_text), p2);
		firstWinTitle = String.format(getString(R.string.wf_text), p1);
		secondWinTitle = String.format(getString(R.string.wf_text), p2);
		firstLoseTitle = String.format(getString(R.string.lf_text), p1);
		secondLoseTitle = String.format(getString(R.string.lf_text), p2);
		refreshTitle();
	}
	/**
	 * This must run after onCreate, since it dereferences the static buttons without checks.
	 */
	public static void refreshButtons(){
		if (!gameFinish){
			// On the computer's turn in single player, or while firing, every button is disabled
			// and the action buttons turn gray.
			if (game == SP && player == 2 || viewFire){
				fr_but.setClickable(false);
				fr_but.setBackgroundResource(R.drawable.but_gray_s);
				si_but.setClickable(false);
				si_but.setBackgroundResource(R.drawable.but_gray_s);
				up_but.setClickable(false);
				dw_but.setClickable(false);
			} else {
				si_but.setClickable(true);
				si_but.setBackgroundResource(R.drawable.but_blue_s);
				up_but.setClickable(true);
				dw_but.setClickable(true);
			}
			boolean canShot = (player == 1 && game == SP || game != SP);
			// With no shots left and nothing firing, the fire button turns red with fr_text and
			// can be pressed.
			if (shots <= 0 && !viewFire){
				if (!helped[4] && canShot){
					uiHandler.post(runHelp);
				}
				fr_but.setText(R.string.fr_text);
				fr_but.setClickable(true);
				fr_but.setBackgroundResource(R.drawable.but_red_s);
				} else {
					byte max_shots = player == 1 ? max_shots1 : max_shots2;
					// The else branch shows a counter, e.g. shots 2 and max 3 give "2 / 3". It
					// stays clickable while shots < max on a human turn with nothing firing, which
					// leads to the confirm path in butList.
					if (!viewFire) fr_but.setText(String.valueOf(shots) + " / " + String.valueOf(max_shots));
					fr_but.setClickable(shots < max_shots && canShot && !viewFire);
					fr_but.setBackgroundResource(R.drawable.but_gray_s);
					}
			}else {
				// After the game the labels switch to mm_text and ta_text, matching the gameFinish
				// branches of butList.
				si_but.setText(R.string.mm_text);
				si_but.setClickable(true);
				si_but.setBackgroundResource(R.drawable.but_blue_s);
				fr_but.setText(R.string.ta_text);
				fr_but.setClickable(true);
				fr_but.setBackgroundResource(R.drawable.but_lime_s);
				}
			}
	public void loadZoomButtons(){
		// Returning true consumes the touch, so normal click handling never runs. isClickable is
		// therefore checked by hand to honour refreshButtons, and zoom happens once per
		// ACTION_DOWN.
		up_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent me) {
				if(me.getAction() == MotionEvent.ACTION_DOWN && view.isClickable()){
					gv.upZoom();
				}
				return true;
        		}
			});
		dw_but.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent me) {
				if(me.getAction() == MotionEvent.ACTION_DOWN && view.isClickable()){
					gv.downZoom();
				}
				return true;
        		}
			});
		}
	public void destroyZoomButtons(){
		up_but.setVisibility(View.GONE);
		dw_but.setVisibility(View.GONE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		OptionsMenu.create(this);
		// Returning false keeps the system menu from showing; OptionsMenu is displayed instead.
		return false;
	}
	@Override
	public void onResume(){
		super.onResume();
		if (Global.getInstance() == null){
    		startActivity(new Intent().setClass(this, SplashScreen.class));
    		finish();
    		} else {
    			// If gv.gameStart() reports false, it returns to the main menu with a menu track
    			// index of 0 or 1, not forced to differ from the last. Otherwise it restarts
    			// paused music when music is enabled.
    			if (!gv.gameStart()){
    				startActivity(new Intent().setClass(this, MainMenu.class));
    				finish();
    				if (Global.music != null){
    					Global.music.reset();
    					Global.music.release();
    				}
    				Global.music = MediaPlayer.create(this, mMenu[(int) Math.round(Math.random())]);
    				Global.music.setLooping(true);
    				if (Global.music_enable){
    					Global.music.start();
    				}
    				} else {if (!Global.music.isPlaying() && Global.music_enable){ Global.music.start();};}
    }
}
	@Override
	public void onPause(){
		super.onPause();
		// Pending tips are dropped so none pops up over another screen.
		uiHandler.removeCallbacks(runHelp);
		if (Global.music.isPlaying()){ Global.music.pause(); }
		gv.gameEnd();
		Global.dismissPopups();
	}
	@Override
	public void onBackPressed() {
		// During a game, back asks for confirmation through QuitMenu; after the game it returns to
		// the main menu.
		if (!gameFinish){
			QuitMenu.create(this);
			} else {
				startActivity(new Intent().setClass(GameScreen.this, MainMenu.class));
				finish();
				if (Global.music != null){
					Global.music.reset();
					Global.music.release();
				}
				Global.music = MediaPlayer.create(this, mMenu[(int) Math.round(Math.random())]);
				Global.music.setLooping(true);
				if (Global.music_enable){
					Global.music.start();
				}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The click guard is set again for any returning result.
		but = true;
		super.onActivityResult(requestCode, resultCode, data);
		// A sign-in result passes the account to onConnected on success; an ApiException leads to
		// onDisconnected.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			  try {
				  GoogleSignInAccount acc = task.getResult(ApiException.class);
				  Global.getInstance().onConnected(acc);
			  } catch (ApiException e) {
				  e.printStackTrace();
				  Global.getInstance().onDisconnected();
			  }
		}
}
}
