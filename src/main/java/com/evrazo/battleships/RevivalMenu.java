/*
 * Shows a full-screen popup over the given activity with two styled text lines and three buttons.
 * One button closes the popup, and the other two open store pages through ACTION_VIEW intents. A
 * static flag `but` is reset on each create and cleared on the first click. The two link buttons
 * set it back so they can be pressed again, but closing leaves it cleared, so later clicks on that
 * popup do nothing.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class RevivalMenu {

	public static PopupWindow pw;
	private static boolean but = true;

	public static void create(final Activity parent) {
		but = true;
		Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1f);

		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// MATCH_PARENT in both directions covers the whole screen; the final true makes the window
		// focusable.
		pw = new PopupWindow(inflater.inflate(R.layout.revival, null, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		View popupView = pw.getContentView();
		pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
		pw.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (but) {
					Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
					but = false;
					switch (v.getId()) {
						case R.id.ok_but:
							pw.dismiss();
							break;
						case R.id.rate_but:
							// Reopens the gate after launching, since the popup stays up while the
							// store page is shown.
							parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evrazo.battleships")));
							but = true;
							break;
						case R.id.pay_but:
							parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evrazo.battleshipspro")));
							but = true;
							break;
					}
				}
			}
		};
		TextView text = popupView.findViewById(R.id.r1_text);
		text.setTypeface(Global.font);
		text = popupView.findViewById(R.id.r2_text);
		text.setTypeface(Global.font);

		Button btn = popupView.findViewById(R.id.ok_but);
		btn.setTypeface(Global.font);
		btn.setOnClickListener(click);
		btn = popupView.findViewById(R.id.rate_but);
		btn.setTypeface(Global.font);
		btn.setOnClickListener(click);
		btn = popupView.findViewById(R.id.pay_but);
		btn.setTypeface(Global.font);
		btn.setOnClickListener(click);
	}
}
