/*
 * Shows a full-screen purchase popup over the given activity, playing a message sound when it
 * opens and a click sound on each accepted tap. Both buttons share one listener guarded by the
 * static flag but. OK dismisses the popup and leaves the flag false. Pay opens Global.BUY_URL in a
 * viewer activity and re-enables taps.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BuyMenu {

	/**
	 * Cleared on each accepted tap and set again by create and after the pay button, so once OK
	 * dismisses the popup no further tap is handled.
	 */
	private static boolean but = true;
	public static PopupWindow pw;

	public static void create(final Activity parent) {
		but = true;
		Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pw = new PopupWindow(inflater.inflate(R.layout.buymenu, null, false),
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		View layout = pw.getContentView();
		pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
		// The popup is anchored to its own content view at the bottom with no offset, and its
		// match-parent size makes it cover the screen.
		pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		
		OnClickListener pw_clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (but) {
					Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
					but = false;
					switch (v.getId()) {
					case R.id.ok_but:
						pw.dismiss();
						break;
					case R.id.pay_but:
						parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(Global.BUY_URL)));
						but = true;
						break;
					}
				}
			}
		};
		
		((TextView) layout.findViewById(R.id.buy1_text)).setTypeface(Global.font);
		((TextView) layout.findViewById(R.id.buy2_text)).setTypeface(Global.font);
		((TextView) layout.findViewById(R.id.buy3_text)).setTypeface(Global.font);
		
		Button ok = layout.findViewById(R.id.ok_but);
		ok.setTypeface(Global.font);
		ok.setOnClickListener(pw_clickListener);
		Button pay = layout.findViewById(R.id.pay_but);
		pay.setTypeface(Global.font);
		pay.setOnClickListener(pw_clickListener);
	}
}
