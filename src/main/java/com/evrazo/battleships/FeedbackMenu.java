/*
 * Shows a full-screen feedback popup with an OK button, a mail button and four buttons that open
 * web pages. create plays a message sound, inflates and shows the popup, then wires every button
 * to one listener. The listener plays a click sound and acts only while the static flag but is
 * true. OK dismisses the popup and leaves the flag false, while every other button re-enables it
 * after starting its activity.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

public class FeedbackMenu {

	/**
	 * Set to true by create, so each new popup accepts taps again after an earlier OK left it
	 * false.
	 */
	private static boolean but = true;
	public static PopupWindow pw;

	public static void create(final Activity parent) {
		but = true;
		Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pw = new PopupWindow(inflater.inflate(R.layout.feedback, null, false),
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		View layout = pw.getContentView();
		pw.setFocusable(true);
		pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
		pw.setAnimationStyle(R.style.AnimationPopup);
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
					case R.id.rp_but:
						// The message/rfc822 type asks the chooser for apps that handle mail. The
						// recipient, a subject built from the app name and version, and an empty
						// body are prefilled.
						Intent mailer = new Intent(Intent.ACTION_SEND);
						mailer.setType("message/rfc822");
						mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
						mailer.putExtra(Intent.EXTRA_SUBJECT,
								Global.APP_NAME + " | v"
										+ Global.versionname);
						mailer.putExtra(Intent.EXTRA_TEXT, "");
						try {
							parent.startActivity(Intent.createChooser(mailer,
									parent.getString(R.string.sr_text)));
						} catch (ActivityNotFoundException ex) {
							Message.create(parent, 10, R.drawable.icon_error);
						}
						// Taps are re-enabled after either outcome, so the popup stays usable.
						but = true;
						break;
					case R.id.bl_but:
						parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://blog.examplegames.example/")));
						but = true;
						break;
					case R.id.vk_but:
						parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://vk.com/examplegames")));
						but = true;
						break;
					case R.id.fb_but:
						parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://www.facebook.com/examplegames")));
						but = true;
						break;
					case R.id.tw_but:
						parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://twitter.com/examplegames")));
						but = true;
						break;
					}
				}
			}
		};

		((TextView) layout.findViewById(R.id.dev_text)).setTypeface(Global.font);
		((TextView) layout.findViewById(R.id.mus_text)).setTypeface(Global.font);
		Button ok = layout.findViewById(R.id.ok_but);
		ok.setTypeface(Global.font);
		ok.setOnClickListener(pw_clickListener);
		Button rpbut = layout.findViewById(R.id.rp_but);
		rpbut.setTypeface(Global.font);
		rpbut.setOnClickListener(pw_clickListener);
		// These link buttons get the shared listener but keep their default typeface.
		layout.findViewById(R.id.bl_but)
				.setOnClickListener(pw_clickListener);
		layout.findViewById(R.id.vk_but)
				.setOnClickListener(pw_clickListener);
		layout.findViewById(R.id.fb_but)
				.setOnClickListener(pw_clickListener);
		layout.findViewById(R.id.tw_but)
				.setOnClickListener(pw_clickListener);
	}
}
