/*
 * Main menu where the player picks a mode (NM, HM, SM) and a game type (SP, MP), opens side
 * dialogs and starts the placement flow with the Go button. Choices live in Global.mode and
 * Global.game and are written to Global.mSettings on every pause. The title and help texts explain
 * the last choice; after ten seconds without a new choice, runStat replaces them with statistics.
 * Game-services sign-in is attempted silently on create, finished in onActivityResult and undone
 * by long-pressing the achievements button.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class MainMenu extends Activity {

    private TextView title_text, help_text;
    private Button nm_but, hm_but, sm_but, sp_but, mp_but, go_but;
    /**
     * Click latch: a click clears it and a successful branch sets it back. If a dialog's create
     * throws, it stays false until onActivityResult resets it. The normal Go path leaves it false
     * because the activity finishes.
     */
    private boolean but = true;

    private View.OnClickListener butList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (but) {
                Global.sounds.play(Global.sClick, Global.volume, Global.volume,0, 0, 1);
                but = false;
                switch (v.getId()) {
                    case R.id.go_but:
                        // This marker is written before any branch, even when the BT message stops
                        // the start.
                        Global.ship_num_mask[0] = -1;
                        if (Global.game == Global.BT) {
                            Message.create(MainMenu.this, 6, R.drawable.icon_bt);
                            but = true;
                        } else if (Global.mode == Global.SM) {
                            try {
                                SpecialMenu.create(MainMenu.this);
                                but = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Global.defaultMode();
                            gameCheckAndStart();
                        }
                        break;
                    case R.id.nm_but:
                        but = true;
                        // Mode buttons left-align the help text and game-type buttons right-align
                        // it, so the two kinds of explanation sit on different sides.
                        help_text.setGravity(Gravity.LEFT);
                        title_text.setText(R.string.nm_text);
                        help_text.setText(R.string.nm_help_text);
                        Global.mode = Global.NM;
                        refreshItems();
                        break;
                    case R.id.hm_but:
                        but = true;
                        help_text.setGravity(Gravity.LEFT);
                        title_text.setText(R.string.hm_text);
                        help_text.setText(R.string.hm_help_text);
                        Global.mode = Global.HM;
                        refreshItems();
                        break;
                    case R.id.sm_but:
                        but = true;
                        help_text.setGravity(Gravity.LEFT);
                        title_text.setText(R.string.sm_text);
                        help_text.setText(R.string.sm_help_text);
                        Global.mode = Global.SM;
                        refreshItems();
                        break;
                    case R.id.sp_but:
                        but = true;
                        help_text.setGravity(Gravity.RIGHT);
                        title_text.setText(R.string.sp_text);
                        // The SP help ends with the loaded pass value, so a pass of 75 shows as "…
                        // 75%".
                        help_text.setText(getString(R.string.sp_help_text) + " " + String.valueOf(Global.pass) + "%");
                        Global.game = Global.SP;
                        refreshItems();
                        break;
                    case R.id.mp_but:
                        but = true;
                        help_text.setGravity(Gravity.RIGHT);
                        title_text.setText(R.string.mp_text);
                        help_text.setText(R.string.mp_help_text);
                        Global.game = Global.MP;
                        refreshItems();
                        break;
                    case R.id.cdg_but:
                        try {
                            FeedbackMenu.create(MainMenu.this);
                            but = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.share_but:
                        try {
                            PromoMenu.create(MainMenu.this);
                            but = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.cfg_but:
                        try {
                            OptionsMenu.create(MainMenu.this);
                            but = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.gpg_but:
                        Global.getInstance().showAchievements();
                        but = true;
                        break;
                    case R.id.pay_but:
                        try {
                            BuyMenu.create(MainMenu.this);
                            but = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.revival_but:
                        try {
                            RevivalMenu.create(MainMenu.this);
                            but = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Global.getInstance() == null) {
            startActivity(new Intent().setClass(this, SplashScreen.class));
            finish();
        } else {
            setContentView(R.layout.mainmenu);
            overridePendingTransition(R.anim.inside, R.anim.outside);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Sign-in is tried without UI on every create; an explicit sign-in result arrives in
            // onActivityResult.
            Global.getInstance().signInSilently(this);

            TextView ver_text = findViewById(R.id.ver_text);
            ver_text.setTypeface(Global.font);
            ver_text.setText(Global.APP_NAME + " | v" + Global.versionname);

            go_but = findViewById(R.id.go_but);
            go_but.setTypeface(Global.font);
            go_but.setOnClickListener(butList);
            go_but.setAnimation(Global.waves);

            Button cfg_but = findViewById(R.id.cfg_but);
            cfg_but.setOnClickListener(butList);
            Button share_but = findViewById(R.id.share_but);
            share_but.setOnClickListener(butList);
            Button cdg_but = findViewById(R.id.cdg_but);
            cdg_but.setOnClickListener(butList);

            Button gpg_but = findViewById(R.id.gpg_but);
            gpg_but.setOnClickListener(butList);
            // Long-press signs out only when signed in, clears the name and redraws the greeting,
            // returning true to consume the press. When not signed in it returns false, which lets
            // the normal click, and so the achievements screen, follow.
            gpg_but.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Global.getInstance().isSignedIn()) {
                        Global.getInstance().signOut();
                        Global.player_name = "";
                        refreshTitle();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            Button pay_but = findViewById(R.id.pay_but);
            pay_but.setOnClickListener(butList);
            Button rev_but = findViewById(R.id.revival_but);
            rev_but.setOnClickListener(butList);

            nm_but = findViewById(R.id.nm_but);
            nm_but.setOnClickListener(butList);

            hm_but = findViewById(R.id.hm_but);
            hm_but.setOnClickListener(butList);

            sm_but = findViewById(R.id.sm_but);
            sm_but.setOnClickListener(butList);

            sp_but = findViewById(R.id.sp_but);
            sp_but.setOnClickListener(butList);

            mp_but = findViewById(R.id.mp_but);
            mp_but.setOnClickListener(butList);

            title_text = findViewById(R.id.title_text);
            title_text.setTypeface(Global.font);
            title_text.setAnimation(Global.inside_c);

            help_text = findViewById(R.id.help_text);
            help_text.setTypeface(Global.font);
            help_text.setAnimation(Global.inside_c);

            refreshTitle();

            // Loads pass before any text uses it, both in the SP help and in the statistics.
            Global.loadPass();
            refreshItems();

            // refreshTitle and refreshItems have just started the animations, so clearing them
            // here leaves the texts unanimated when the screen first appears.
            title_text.clearAnimation();
            help_text.clearAnimation();

            // Help is scheduled only when Global.player is non-zero, as after a game flow set it
            // to 1. Resetting it to 0 makes the help run once per such arrival.
            if (Global.player != 0) {
                uiHandler.postDelayed(runHelp, 500);
                Global.player = 0;
            }
        }
    }

    /**
     * The selected mode and game buttons get the lime background and the rest blue. The texts
     * re-animate, and the statistics timer restarts, so statistics appear only after ten seconds
     * without a new choice.
     */
    private void refreshItems() {
        nm_but.setBackgroundResource(Global.mode == Global.NM ? R.drawable.but_lime_s : R.drawable.but_blue_s);
        hm_but.setBackgroundResource(Global.mode == Global.HM ? R.drawable.but_lime_s : R.drawable.but_blue_s);
        sm_but.setBackgroundResource(Global.mode == Global.SM ? R.drawable.but_lime_s : R.drawable.but_blue_s);
        sp_but.setBackgroundResource(Global.game == Global.SP ? R.drawable.but_lime_s : R.drawable.but_blue_s);
        mp_but.setBackgroundResource(Global.game == Global.MP ? R.drawable.but_lime_s : R.drawable.but_blue_s);
        title_text.startAnimation(Global.inside_c);
        help_text.startAnimation(Global.inside_c);
        uiHandler.removeCallbacks(runStat);
        uiHandler.postDelayed(runStat, 10000);
    }

    /**
     * Each game starts with player 1 and with these markers set. MP passes through InformationMenu
     * first, while SP goes straight to ship placement.
     */
    private void gameCheckAndStart() {
        Global.player = 1;
        Global.ship_num_mask[0] = -1;
        Global.field[0][0] = -5;
        if (Global.game == Global.MP) {
            startActivity(new Intent().setClass(this, InformationMenu.class));
        } else {
            startActivity(new Intent().setClass(this, LocationMenu.class));
        }
        finish();
    }

    public void refreshTitle() {
        // A non-empty name becomes the ", name" suffix of the greeting, and an empty one adds
        // nothing.
        title_text.setText(String.format(getString(R.string.hello_text),
                (Global.player_name.isEmpty() ? "" : ", " + Global.player_name)));
        help_text.setText(R.string.hello_help_text);
        help_text.setGravity(Gravity.CENTER_HORIZONTAL);
        title_text.startAnimation(Global.inside_c);
        help_text.startAnimation(Global.inside_c);
        // Like refreshItems, this restarts the ten-second countdown to the statistics view.
        uiHandler.removeCallbacks(runStat);
        uiHandler.postDelayed(runStat, 10000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            OptionsMenu.create(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music can be null here because onBackPressed releases and clears it.
        if ((Global.music != null) && (!Global.music.isPlaying()) && Global.music_enable) {
            Global.music.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHandler.removeCallbacks(runHelp);
        uiHandler.removeCallbacks(runStat);
        if (Global.music != null && Global.music.isPlaying()) {
            Global.music.pause();
        }
        Global.dismissPopups();
        // Mode and game type are saved on every pause, so the last choice survives a restart.
        SharedPreferences.Editor ed = Global.mSettings.edit();
        ed.putInt(Global.APP_MODE, Global.mode);
        ed.putInt(Global.APP_GAME, Global.game);
        ed.apply();
    }

    @Override
    public void onBackPressed() {
        // The shared player is released and set to null before leaving, which is why the other
        // music calls in this class check for null.
        if(Global.music != null) {
            Global.music.reset();
            Global.music.release();
            Global.music = null;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // Returning from any other activity re-enables the buttons.
        but = true;
        super.onActivityResult(req, res, data);

        // A successful sign-in connects Global and shows achievements. A failure shows error
        // message 11 and marks Global as disconnected.
        if (req == Global.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Global.getInstance().onConnected(account);
                Global.getInstance().showAchievements();
            } catch (ApiException e) {
                e.printStackTrace();
                Message.create(this , 11, R.drawable.icon_error);
                Global.getInstance().onDisconnected();
            }
        }
    }

    final Handler uiHandler = new Handler();

    /**
     * Each scheduled run shows at most one item, in priority order: help 20, then help 28, then
     * the promo dialog. Its flag is persisted, so each item appears once per install.
     */
    final Runnable runHelp = new Runnable() {
        public void run() {
            if (!Global.helped[0]) {
                Message.create(MainMenu.this, 20, R.drawable.icon_help);
                Global.helped[0] = true;
                SharedPreferences.Editor ed = Global.mHelp.edit();
                ed.putBoolean(Global.APP_HELPED[0], Global.helped[0]);
                ed.apply();
            } else if (!Global.helped[8]) {
                Message.create(MainMenu.this, 28, R.drawable.icon_help);
                Global.helped[8] = true;
                SharedPreferences.Editor ed = Global.mHelp.edit();
                ed.putBoolean(Global.APP_HELPED[8], Global.helped[8]);
                ed.apply();
            } else if (!Global.like) {
                try {
                    PromoMenu.create(MainMenu.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Global.like = true;
                SharedPreferences.Editor ed = Global.mHelp.edit();
                ed.putBoolean(Global.APP_LIKE, Global.like);
                ed.apply();
            }
        }
    };

    final Runnable runStat = new Runnable() {
        public void run() {
            // If statistics are already shown nothing happens, so the screen is not rebuilt again
            // and again.
            if (!title_text.getText().toString().equals(getString(R.string.stat_text))) {
                help_text.setGravity(Gravity.RIGHT);
                title_text.setText(R.string.stat_text);
                // Fastest-win and fastest-find values of 1000 or more are shown as "∞".
                help_text.setText(getString(R.string.stat_help_text) + " " + String.valueOf(
                        Global.pass) + "% \n\n" +
                        String.format(getString(R.string.vars1_text), String.valueOf(Global.make_shots)) + "\n" +
                        String.format(getString(R.string.vars2_text), String.valueOf(Global.make_hits)) + "\n" +
                        String.format(getString(R.string.vars3_text), String.valueOf(Global.make_kills)) + "\n" +
                        String.format(getString(R.string.vars4_text), String.valueOf(Global.played_games)) + "\n" +
                        String.format(getString(R.string.vars5_text), String.valueOf(Global.played_wins)) + "\n" +
                        String.format(getString(R.string.vars6_text), String.valueOf(Global.win_ships)) + "\n" +
                        String.format(getString(R.string.vars7_text), (Global.fast_win >= 1000) ? "∞" : String.valueOf(Global.fast_win)) + "\n" +
                        String.format(getString(R.string.vars8_text), (Global.fast_find < 1000) ? String.valueOf(Global.fast_find) : "∞"));
                // Calling refreshItems schedules this runnable again after ten seconds. That run
                // finds the statistics title already set and stops, so the statistics stay until
                // another button is pressed.
                refreshItems();
            }
        }
    };
}
