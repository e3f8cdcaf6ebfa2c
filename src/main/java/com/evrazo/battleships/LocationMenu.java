/*
 * Lets one player at a time place ships on a LocationView, either by regenerating a random layout
 * or by confirming the current one. On confirm, the view's static ship arrays and field grid are
 * copied into Global's slot for the current player. Player 1 then hands over to player 2 through
 * InformationMenu. Player 2 starts GameScreen and swaps the background music for a battle track.
 * onResume and onPause start and stop both the view and the music, and a delayed handler shows two
 * one-time help messages whose flags persist in Global.mHelp.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LocationMenu extends Activity {

    public LocationView lv;
    /**
     * Click latch: each click clears it and every handled branch sets it back, so a click is
     * ignored while this is false.
     */
    private boolean but = true;

    private View.OnClickListener butList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (but) {
                Global.sounds.play(Global.sClick, Global.volume, Global.volume,0, 0, 1);
                but = false;
                switch (v.getId()) {
                    case R.id.rg_but:
                        lv.autoGenerate();
                        but = true;
                        break;
                    case R.id.ok_but:
                        but = true;
                        if (Global.player == 1) {
                            // Player 1's layout goes into the "1" arrays: NUM_SHIPS entries per
                            // ship array plus a countOfCells by countOfCells grid. The byte loop
                            // index means countOfCells must stay at most 127.
                            System.arraycopy(LocationView.ship_num_mask, 0, Global.ship_num_mask1, 0, Global.NUM_SHIPS);
                            System.arraycopy(LocationView.ship_x, 0, Global.ship_x1, 0, Global.NUM_SHIPS);
                            System.arraycopy(LocationView.ship_y, 0, Global.ship_y1, 0, Global.NUM_SHIPS);
                            for (byte i = 0; i < Global.countOfCells ; i++) {
                                System.arraycopy(LocationView.field[i], 0, Global.field1[i], 0, Global.countOfCells);
                            }
                            // SP and MP take identical steps here. For any other game value the
                            // layout is still copied, but the activity stays open.
                            switch (Global.game) {
                                case Global.SP:
                                    Global.gameStart = false;
                                    Global.player = 2;
                                    startActivity(new Intent().setClass(LocationMenu.this, InformationMenu.class));
                                    finish();
                                    break;
                                case Global.MP:
                                    Global.gameStart = false;
                                    Global.player = 2;
                                    startActivity(new Intent().setClass(LocationMenu.this, InformationMenu.class));
                                    finish();
                                    break;
                            }
                        } else {
                            // Player 2's layout goes into the "2" arrays. Both fields are then
                            // filled, so gameStart is set and the battle screen opens.
                            System.arraycopy(LocationView.ship_num_mask, 0, Global.ship_num_mask2, 0, Global.NUM_SHIPS);
                            System.arraycopy(LocationView.ship_x, 0, Global.ship_x2, 0, Global.NUM_SHIPS);
                            System.arraycopy(LocationView.ship_y, 0, Global.ship_y2, 0, Global.NUM_SHIPS);
                            for (byte i = 0 ; i < Global.countOfCells ; i++) {
                                System.arraycopy(LocationView.field[i], 0, Global.field2[i], 0, Global.countOfCells);
                            }
                            Global.gameStart = true;
                            startActivity(new Intent().setClass(LocationMenu.this, GameScreen.class));
                            finish();
                            // The menu track is reset and released before Global.music is pointed
                            // at a new player, so the old one is not left holding resources.
                            if (Global.music != null) {
                                Global.music.reset();
                                Global.music.release();
                            }
                            // pick a battle track different from the previous one
                            byte oldId = Global.mBattleId;
                            do {
                                // Rounding random()*3.0 yields 0 to 3, with 0 and 3 half as likely
                                // as 1 and 2. mBattle therefore needs at least four entries. If
                                // the previous id was 2, the loop settles on 0, 1 or 3.
                                Global.mBattleId = (byte) Math.round(Math.random() * 3.0);
                            } while (oldId == Global.mBattleId);
                            // The new track always loops but only starts when music is enabled;
                            // otherwise it is created paused.
                            Global.music = MediaPlayer.create(LocationMenu.this, Global.mBattle[Global.mBattleId]);
                            Global.music.setLooping(true);
                            if (Global.music_enable) {
                                Global.music.start();
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Global instance the screen cannot be built, so the app restarts from
        // SplashScreen and this activity closes.
        if (Global.getInstance() == null) {
            startActivity(new Intent().setClass(this, SplashScreen.class));
            finish();
        } else {
            setContentView(R.layout.locationmenu);
            overridePendingTransition(R.anim.inside, R.anim.outside);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            Button rg_but = findViewById(R.id.rg_but);
            rg_but.setTypeface(Global.font);
            rg_but.setOnClickListener(butList);

            Button ok_but = findViewById(R.id.ok_but);
            ok_but.setTypeface(Global.font);
            ok_but.setOnClickListener(butList);

            lv = findViewById(R.id.lv);
            lv.setWillNotDraw(false);

            // Zoom buttons are kept only on devices without multitouch. The multitouch feature
            // check is guarded by the ECLAIR_MR1 API level, and older devices always keep the
            // buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                    destroyZoomButtons();
                } else {
                    loadZoomButtons();
                }
            } else {
                loadZoomButtons();
            }

            TextView pf_info = findViewById(R.id.pf_info);
            pf_info.setTypeface(Global.font);
            // Player 1's label is drawn in yellow and player 2's in a cyan-green.
            pf_info.setTextColor(Global.player == 1 ? Color.rgb(255, 210, 0) : Color.rgb(0, 255, 180));
            // In SP, player 1 shows the signed-in name or the default first-player text when the
            // name is empty, and player 2 shows the AI text. In MP the two players get the first
            // and second texts.
            pf_info.setText(String.format(getString(R.string.pf_text),
                    Global.game == Global.SP ? (Global.player == 1 ?
                            (Global.player_name.isEmpty() ?
                                    getString(R.string.first_text) : Global.player_name)
                            : getString(R.string.ai_text))
                            : (Global.player == 1 ?
                            getString(R.string.first_text) : getString(R.string.second_text))));

            Global.getInstance().parent = this;

            // The first help message appears one second after the screen is built.
            uiHandler.postDelayed(runHelp, 1000);
        }
    }

    public void loadZoomButtons() {
        Button zu_but = findViewById(R.id.up_but);
        zu_but.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Zoom steps once per press on ACTION_DOWN. Returning false leaves the event to
                // the button's normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lv.upZoom();
                }
                return false;
            }
        });
        Button zd_but = findViewById(R.id.dw_but);
        zd_but.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lv.downZoom();
                }
                return false;
            }
        });
    }

    public void destroyZoomButtons() {
        Button zu_but = findViewById(R.id.up_but);
        zu_but.setVisibility(View.GONE);
        Button zd_but = findViewById(R.id.dw_but);
        zd_but.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        OptionsMenu.create(this);
        // The options dialog is shown by OptionsMenu, and returning false stops the system menu
        // from appearing.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike MainMenu, this does not null-check Global.music, so a player must already exist
        // when this screen resumes.
        if ((!Global.music.isPlaying()) && Global.music_enable) {
            Global.music.start();
        }
        lv.gameStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling pending help keeps the message chain from firing after the screen is left.
        uiHandler.removeCallbacks(runHelp);
        if (Global.music.isPlaying()) {
            Global.music.pause();
        }
        Global.dismissPopups();
        lv.gameEnd();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of closing the screen directly.
        QuitMenu.create(this);
    }

    final Handler uiHandler = new Handler();

    /**
     * Each run shows at most one message. The first run shows help 21, stores its flag and
     * schedules itself again after six seconds, and that second run shows help 22. Because the
     * flags are persisted, each message appears once per install.
     */
    final Runnable runHelp = new Runnable() {
        public void run() {
            if (!Global.helped[1]) {
                Message.create(LocationMenu.this, 21, R.drawable.icon_help);
                Global.helped[1] = true;
                SharedPreferences.Editor ed = Global.mHelp.edit();
                ed.putBoolean(Global.APP_HELPED[1], Global.helped[1]);
                ed.apply();
                uiHandler.postDelayed(runHelp, 6000);
            } else if (!Global.helped[2]) {
                Message.create(LocationMenu.this, 22, R.drawable.icon_help);
                Global.helped[2] = true;
                SharedPreferences.Editor ed = Global.mHelp.edit();
                ed.putBoolean(Global.APP_HELPED[2], Global.helped[2]);
                ed.apply();
            }
        }
    };
}
