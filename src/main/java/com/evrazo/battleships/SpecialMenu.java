/*
 * Shows a full-screen setup popup for choosing which ships take part, the field size, the shots
 * per turn, and whether that shot count is fixed or divided among the ships. create loads the
 * saved choices into static fields. refresh recomputes the ship count, seek-bar ranges and labels
 * from those fields, and the click and seek-bar listeners edit the fields and call refresh again.
 * The choices stay local until the popup is dismissed: the dismiss listener writes each one to
 * mSettings and copies it into Global. The Go button sets Global.player to 1, opens a message and
 * BuyMenu, then dismisses.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class SpecialMenu
{
	private static Button ac_but, bs_but, sm_but, ds1_but, ds2_but, tb_but, ac2_but, bs2_but, sm2_but, ds3_but, tb2_but, tb3_but, fs_but;
	private static TextView ms_text, sh_text, st_text;
	/**
	 * but blocks further clicks once Go is pressed; fixedShips decides whether the shot limit is
	 * divided by the ship count.
	 */
	private static boolean but = true, fixedShips;
	/**
	 * Working values edited in the popup; numberShips is recounted by every refresh and used there
	 * as a divisor.
	 */
	private static byte max_shots, countOfCells, numberShips;
	/**
	 * Working copy of the enabled-ship flags, copied into Global.available_ships only on dismiss.
	 */
	private static final boolean[] available_ships = new boolean[Global.NUM_SHIPS];
	private static SeekBar ms_bar, st_bar;
	private static Activity parent;
	public static PopupWindow pw;

	public static void create(Activity activity_parent) {
		parent = activity_parent; but = true; Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1.0f);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pw = new PopupWindow(inflater.inflate(R.layout.specialmenu, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View container = pw.getContentView(); pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
		pw.showAtLocation(container, Gravity.CENTER, 0, 0);

		ms_text = container.findViewById(R.id.ms_text);
		ms_text.setTypeface(Global.font);
		sh_text = container.findViewById(R.id.sh_text);
		sh_text.setTypeface(Global.font);
		st_text = container.findViewById(R.id.st_text);
		st_text.setTypeface(Global.font);
		ms_bar = container.findViewById(R.id.ms_bar);
		st_bar = container.findViewById(R.id.st_bar);
		ac_but = container.findViewById(R.id.ac_but);
		bs_but = container.findViewById(R.id.bs_but);
		sm_but = container.findViewById(R.id.sm_but);
		ds1_but = container.findViewById(R.id.ds1_but);
		ds2_but = container.findViewById(R.id.ds2_but);
		tb_but = container.findViewById(R.id.tb_but);
		ac2_but = container.findViewById(R.id.ac2_but);
		bs2_but = container.findViewById(R.id.bs2_but);
		sm2_but = container.findViewById(R.id.sm2_but);
		ds3_but = container.findViewById(R.id.ds3_but);
		tb2_but = container.findViewById(R.id.tb2_but);
		tb3_but = container.findViewById(R.id.tb3_but);
		fs_but = container.findViewById(R.id.fs_but);
		fs_but.setTypeface(Global.font);
		Button go_but = container.findViewById(R.id.go_but);
		go_but.setTypeface(Global.font);

		// defaultMode runs before the reads below, so the Global values used as fallbacks are
		// those present after it.
		Global.defaultMode();
		countOfCells = (byte)Global.mSettings.getInt(Global.APP_MSIZE, Global.countOfCells);
		max_shots = (byte)Global.mSettings.getInt(Global.APP_SHOTS, Global.max_shots);
		fixedShips = Global.mSettings.getBoolean(Global.APP_FIXED, Global.fixedShips);

		// true makes refresh load the ship flags from mSettings; every later call passes false so
		// edits are kept.
		refresh(true);

		OnClickListener oc = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (but) {
					switch (v.getId()) {
						// Each ship button passes its index in the ship arrays, in the same order
						// that refresh maps indices to buttons.
						case R.id.ac_but:
							changeShip(0);
							break;
						case R.id.bs_but:
							changeShip(1);
							break;
						case R.id.sm_but:
							changeShip(2);
							break;
						case R.id.ds1_but:
							changeShip(3);
							break;
						case R.id.ds2_but:
							changeShip(4);
							break;
						case R.id.tb_but:
							changeShip(5);
							break;
						case R.id.ac2_but:
							changeShip(6);
							break;
						case R.id.bs2_but:
							changeShip(7);
							break;
						case R.id.sm2_but:
							changeShip(8);
							break;
						case R.id.ds3_but:
							changeShip(9);
							break;
						case R.id.tb2_but:
							changeShip(10);
							break;
						case R.id.tb3_but:
							changeShip(11);
							break;
						case R.id.fs_but:
							Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
							fixedShips = !fixedShips; refresh(false);
							break;
						case R.id.go_but:
							but = false; Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
							Global.player = 1;
							Message.create(parent, 7, R.drawable.but_pay);
							BuyMenu.create(parent);
							// Dismissing triggers the dismiss listener, which saves and applies
							// the choices.
							pw.dismiss();
							break;
					}
				}
			}
		};

		OnSeekBarChangeListener oscbl = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
				// refresh calls setProgress itself; the fromUser check keeps those programmatic
				// changes from re-entering refresh.
				if (fromUser) {
					switch(s.getId()) {
						case R.id.ms_bar:
							// The minimum size is 4 plus numberShips rounded up to even, and each
							// bar step adds 2 cells; with 5 ships the minimum is 4+6=10, so value
							// 3 gives 16.
							countOfCells = (byte)(4 + ((numberShips+1)/2*2) + value*2);
							refresh(false);
							break;
						case R.id.st_bar:
							// Progress 0 means one shot, so the bar range is the shot limit minus
							// 1.
							max_shots = (byte)(1 + value);
							refresh(false);
							break;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
			}
		};

		ms_bar.setOnSeekBarChangeListener(oscbl); st_bar.setOnSeekBarChangeListener(oscbl);
		ac_but.setOnClickListener(oc); bs_but.setOnClickListener(oc); sm_but.setOnClickListener(oc);
		ds1_but.setOnClickListener(oc); ds2_but.setOnClickListener(oc); tb_but.setOnClickListener(oc);
		ac2_but.setOnClickListener(oc); bs2_but.setOnClickListener(oc); sm2_but.setOnClickListener(oc);
		ds3_but.setOnClickListener(oc); tb2_but.setOnClickListener(oc); tb3_but.setOnClickListener(oc);
		fs_but.setOnClickListener(oc); go_but.setOnClickListener(oc);

		// After half a second, shows help message 29 unless it was already seen, and records that
		// in mHelp so later openings skip it.
		final Handler uiHandler = new Handler(); final Runnable runHelp = new Runnable() {
			@Override
			public void run() {
				if (!Global.helped[9]) {
					Message.create(parent, 29, R.drawable.icon_help);
					Global.helped[9] = true;
					SharedPreferences.Editor editor = Global.mHelp.edit();
					editor.putBoolean(Global.APP_HELPED[9], Global.helped[9]);
					editor.apply();
				}
			}
		}; uiHandler.postDelayed(runHelp, 500);

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Cancels the pending help message if the popup closes before the delay ends.
				uiHandler.removeCallbacks(runHelp);
				SharedPreferences.Editor ed = Global.mSettings.edit();
				ed.putInt(Global.APP_MSIZE, countOfCells);
				ed.putInt(Global.APP_SHOTS, max_shots);
				ed.putBoolean(Global.APP_FIXED, fixedShips);
				for (byte i = 0; i < Global.NUM_SHIPS; i++) ed.putBoolean(Global.APP_SHIPS[i], available_ships[i]);
				ed.apply();
				// Applied to Global after saving so the running game uses the same values that
				// were stored.
				Global.max_shots = max_shots; Global.countOfCells = countOfCells;
				System.arraycopy(available_ships, 0, Global.available_ships, 0, Global.NUM_SHIPS);
				Global.numberShips = numberShips;
				Global.fixedShips = fixedShips;
			}
		});
	}

	private static void changeShip(int ship_num) {
		Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
		if (available_ships[ship_num]) {
			// A ship can be turned off only while numberShips, as counted by the last refresh, is
			// above 1, so toggling cannot leave none enabled.
			if (numberShips > 1) available_ships[ship_num] = false;
		} else {
			available_ships[ship_num] = true;
		}
		refresh(false);
	}

	private static void refresh(boolean read_only) {
		numberShips = 0;
		Button curButton = ac_but;
		for (byte i = 0; i < Global.NUM_SHIPS; i++) {
			// On the first call each flag comes from mSettings, falling back to the current Global
			// flag.
			if (read_only) available_ships[i] = Global.mSettings.getBoolean(Global.APP_SHIPS[i], Global.available_ships[i]);
			if (available_ships[i])
				numberShips++;
			switch (i) {
				case 0:
					curButton = ac_but;
					break;
				case 1:
					curButton = bs_but;
					break;
				case 2:
					curButton = sm_but;
					break;
				case 3:
					curButton = ds1_but;
					break;
				case 4:
					curButton = ds2_but;
					break;
				case 5:
					curButton = tb_but;
					break;
				case 6:
					curButton = ac2_but;
					break;
				case 7:
					curButton = bs2_but;
					break;
				case 8:
					curButton = sm2_but;
					break;
				case 9:
					curButton = ds3_but;
					break;
				case 10:
					curButton = tb2_but;
					break;
				case 11:
					curButton = tb3_but;
					break;
			}
			curButton.setBackgroundResource(available_ships[i] ? R.drawable.but_blue_s : R.drawable.but_red_s);
		}

		// The shot limit is the smaller of MAX_SHOTS and half the cells, divided by the ship count
		// unless fixedShips is set. For example, a 10x10 field gives 50; with MAX_SHOTS at least
		// 50 and 5 ships not fixed, the limit is 10 and the bar maximum is 9.
		st_bar.setMax((fixedShips ? Math.min(Global.MAX_SHOTS, countOfCells*countOfCells/2) : Math.min(Global.MAX_SHOTS, countOfCells*countOfCells/2)/numberShips) - 1);
		st_bar.setProgress(max_shots - 1);
		// setProgress clamps to the new range, so reading the progress back lowers max_shots when
		// the limit fell below it.
		st_bar.invalidate(); max_shots = (byte)(1 + st_bar.getProgress());

		// Uses the same minimum size as onProgressChanged, and the bar counts steps of 2 cells
		// above it.
		ms_bar.setMax((Global.MAX_FIELD - (4+((numberShips+1)/2)*2))/2);
		ms_bar.setProgress((countOfCells - (4+((numberShips+1)/2)*2))/2);
		// Re-derived from the clamped progress, so the size grows to the minimum when more ships
		// are enabled and snaps down to a whole step. With a minimum of 10, a size of 8 gives
		// progress -1, clamped to 0, so the size becomes 10, and a size of 13 becomes 12.
		ms_bar.invalidate(); countOfCells = (byte)(4+((numberShips+1)/2*2) + ms_bar.getProgress()*2);
		ms_text.setText(String.format(parent.getString(R.string.mapsize_text), String.valueOf(countOfCells)));
		sh_text.setText(String.format(parent.getString(R.string.ships_text), String.valueOf(numberShips), String.valueOf(Global.NUM_SHIPS)));
		st_text.setText(String.format(parent.getString(R.string.steps_text), fixedShips ? '=' : 'x', String.valueOf(max_shots)));

		fs_but.setBackgroundResource(fixedShips ? R.drawable.but_blue_s : R.drawable.but_red_s);
	}
}
