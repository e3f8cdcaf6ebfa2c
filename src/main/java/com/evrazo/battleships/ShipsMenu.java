/*
 * Shows a full-screen popup listing each enabled ship for either player's fleet. Each ship's
 * button shows its remaining and total points with an NF, HIT or KILL label. create inflates the
 * layout, caches the views and label strings in static fields, then calls refreshShips, which
 * reads the hit counters, survival flags and ship points to fill the buttons. The cp_but click
 * flips change_player between 1 and 2 and refreshes; the ok_but click dismisses. The static fields
 * refer to the views of the latest create, so refreshShips must run only after create.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ShipsMenu
{
	/**
	 * Reassigned on every create; index i of the ship arrays maps to these buttons in declaration
	 * order, from ac_but for 0 to tb3_but for 11.
	 */
	private static Button ac_but, bs_but, sm_but, ds1_but, ds2_but, tb_but, ac2_but, bs2_but, sm2_but, ds3_but, tb2_but, tb3_but, cp_but;
	private static TextView ft_text;
	/**
	 * Cleared on OK so further taps while the popup dismisses do nothing; create sets it back to
	 * true.
	 */
	private static boolean but = true;
	private static String EF, YF, NF, HIT, KILL;
	/**
	 * Player whose fleet is shown, starting as Global.player and toggled by cp_but.
	 */
	private static byte change_player;
	public static PopupWindow pw;

	public static void create(final Activity parent) {
		but = true; Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1.0f);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pw = new PopupWindow(inflater.inflate(R.layout.shipsmenu, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View container = pw.getContentView(); pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
		pw.showAtLocation(container, Gravity.CENTER, 0, 0);

		// Each prefix already ends in a colon or space so refreshShips can append text directly.
		EF = parent.getString(R.string.ef_text) + ":"; YF = parent.getString(R.string.yf_text) + ":";
		NF = parent.getString(R.string.nf_text) + " "; HIT = parent.getString(R.string.hit_text) + " "; 
		KILL = parent.getString(R.string.kill_text) + " ";

		ft_text = container.findViewById(R.id.ft_text);
		ft_text.setTypeface(Global.font);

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
		ac_but.setTypeface(Global.font);
		bs_but.setTypeface(Global.font);
		sm_but.setTypeface(Global.font);
		ds1_but.setTypeface(Global.font);
		ds2_but.setTypeface(Global.font);
		tb_but.setTypeface(Global.font);
		ac2_but.setTypeface(Global.font);
		bs2_but.setTypeface(Global.font);
		sm2_but.setTypeface(Global.font);
		ds3_but.setTypeface(Global.font);
		tb2_but.setTypeface(Global.font);
		tb3_but.setTypeface(Global.font);

		cp_but = container.findViewById(R.id.cp_but);
		cp_but.setTypeface(Global.font);
		Button ok_but = container.findViewById(R.id.ok_but);
		ok_but.setTypeface(Global.font);

		change_player = Global.player;
		// The heading colour marks whose fleet is shown, with one ARGB colour for player 2 and
		// another for any other value; the same test is repeated after each toggle.
		ft_text.setTextColor(change_player == 2 ? 0xFFFFD200 : 0xFF00FFB4);
		refreshShips(); 

		OnClickListener oc = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (but) {
					switch (v.getId()) {
						case R.id.cp_but:
							Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
							// Anything other than 1 becomes 1, so the value stays within 1 and 2
							// after the first toggle.
							change_player = (byte)(change_player == 1 ? 2 : 1);
							ft_text.setTextColor(change_player == 2 ? 0xFFFFD200 : 0xFF00FFB4);
							refreshShips();
							break;
						case R.id.ok_but:
							but = false; Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1.0f);
							pw.dismiss();
							break;
					}
				}
       }};
		ok_but.setOnClickListener(oc);
		cp_but.setOnClickListener(oc);
	}

	private static void refreshShips() {
		// The heading and cp_but labels are always opposite: when the shown fleet belongs to
		// Global.player the heading uses EF and the button offers YF, and the other way round.
		ft_text.setText(change_player == Global.player ? EF : YF);
		cp_but.setText(change_player == Global.player ? R.string.yf_text : R.string.ef_text);
		Button curButton = ac_but;
		String[] str = new String[Global.NUM_SHIPS];
		for (byte i = 0; i < Global.NUM_SHIPS; i++) {
			// Remaining over total points, taking hits from the shown player's array; a ship worth
			// 4 points with 1 hit gives "3/4".
			str[i] = String.valueOf(GameView.ship_count_points[i] - (change_player == 1 ? Global.shipHits1[i] : Global.shipHits2[i])) +
			"/" + String.valueOf(GameView.ship_count_points[i]);
			switch (i) {
				case 0: curButton = ac_but; break;
				case 1: curButton = bs_but; break;
				case 2: curButton = sm_but; break;
				case 3: curButton = ds1_but; break;
				case 4: curButton = ds2_but; break;
				case 5: curButton = tb_but; break;
				case 6: curButton = ac2_but; break;
				case 7: curButton = bs2_but; break;
				case 8: curButton = sm2_but; break;
				case 9: curButton = ds3_but; break;
				case 10: curButton = tb2_but; break;
				case 11: curButton = tb3_but; break;
			}
			// KILL is tested before HIT, so a sunk ship shows KILL with the pressed red background
			// even though it also has hits; enabled ships with no hits fall through to NF and
			// gray, and disabled ships are hidden with GONE.
			if (Global.available_ships[i]) {
				if (!Global.survive_ships1[i] && change_player == 2 || !Global.survive_ships2[i] && change_player == 1) {
					curButton.setBackgroundResource(R.drawable.but_red_pr); curButton.setText(KILL + str[i]);
				} else if ((Global.shipHits1[i] > 0 && change_player == 1) || (Global.shipHits2[i] > 0 && change_player == 2)) {
					curButton.setBackgroundResource(R.drawable.but_red); curButton.setText(HIT + str[i]);
				} else {
					curButton.setBackgroundResource(R.drawable.but_gray); curButton.setText(NF + str[i]);
				}
			} else curButton.setVisibility(View.GONE);
		}
	}
}
