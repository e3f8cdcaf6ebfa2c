/*
 * Opens a full-screen popup of promotion buttons. Each link button launches a view intent for a
 * URL held in Global. The share button opens a chooser that sends the free-version link as text,
 * and OK closes the popup. One listener serves every button by switching on the view id, guarded
 * by a static flag against repeated taps. The popup is shown first; then its texts and buttons are
 * looked up in its content view, given the shared font and, for buttons, wired to the listener.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PromoMenu {
    /**
     * Set to true by each create call; a click clears it, each link and share case sets it back
     * after launching its activity, and only OK leaves it cleared.
     */
    private static boolean but = true;// Защита от двойного нажатие
    /**
     * Refers only to the most recently created popup.
     */
    public static PopupWindow pw;

    // Показываем окно промо-меню
    public static void create(final Activity parent) {
        but = true;
        Global.sounds.play(Global.sMessage, Global.volume, Global.volume, 0, 0, 1f);
        LayoutInflater layoutInflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pw = new PopupWindow(layoutInflater.inflate(R.layout.promomenu, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        // Ссылка на корневой контейнер
        View container = pw.getContentView();
        pw.setFocusable(true);
        pw.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.background_inflate));
        pw.setAnimationStyle(R.style.AnimationPopup);
        // The popup is visible before its views are styled; they belong to the same content view,
        // so the font and listeners still apply.
        pw.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        // слушаем нажатие
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each accepted tap the click sound plays first, before the action is chosen.
                if(PromoMenu.but) {
                    Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1f);
                    // Cleared here; every case except OK restores it, so the user can come back
                    // and open another link, while after OK further taps are ignored.
                    PromoMenu.but = false;
                    switch (view.getId()) {
                        case R.id.rate_but:
                            // Each link case opens its Global URL with ACTION_VIEW, leaving the
                            // choice of app to the system.
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.FREE_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.pay_but:
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.BUY_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.sb_but:
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.PR_SB_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.mh_but:
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.PR_MH_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.dpa_but:
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.PR_DPA_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.all_but:
                            parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Global.GAMES_URL)));
                            PromoMenu.but = true;
                            break;
                        case R.id.share_but: // "Поделиться"
                            // Share sends share_message_text as the subject and Global.FREE_URL as
                            // the body, typed text/html, through a chooser titled share_title_text
                            // followed by a colon.
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND); // Отправка
                            intent.setType("text/html");
                            intent.putExtra(Intent.EXTRA_SUBJECT, parent.getString(R.string.share_message_text));
                            intent.putExtra(Intent.EXTRA_TEXT, Global.FREE_URL);
                            parent.startActivity(Intent.createChooser(intent, parent.getString(R.string.share_title_text)+":"));
                            PromoMenu.but = true;
                            break;
                        case R.id.ok_but:
                            // The guard stays false here, so taps arriving while the popup closes
                            // do nothing.
                            PromoMenu.pw.dismiss();
                            break;
                    }
                }
            }
        };
        // The four text views get only the shared font and no listener; each button below gets
        // both the font and the shared listener.
        final TextView pr1_text = container.findViewById(R.id.pr1_text);
        pr1_text.setTypeface(Global.font);
        final TextView pr2_text = container.findViewById(R.id.pr2_text);
        pr2_text.setTypeface(Global.font);
        final TextView pr3_text = container.findViewById(R.id.pr3_text);
        pr3_text.setTypeface(Global.font);
        final TextView pr4_text = container.findViewById(R.id.pr4_text);
        pr4_text.setTypeface(Global.font);
        final Button ok_but = container.findViewById(R.id.ok_but);
        ok_but.setTypeface(Global.font);
        ok_but.setOnClickListener(onClick);
        final Button rate_but = container.findViewById(R.id.rate_but);
        rate_but.setTypeface(Global.font);
        rate_but.setOnClickListener(onClick);
        final Button pay_but = container.findViewById(R.id.pay_but);
        pay_but.setTypeface(Global.font);
        pay_but.setOnClickListener(onClick);
        final Button sb_but = container.findViewById(R.id.sb_but);
        sb_but.setTypeface(Global.font);
        sb_but.setOnClickListener(onClick);
        final Button mh_but = container.findViewById(R.id.mh_but);
        mh_but.setTypeface(Global.font);
        mh_but.setOnClickListener(onClick);
        final Button dpa_but = container.findViewById(R.id.dpa_but);
        dpa_but.setTypeface(Global.font);
        dpa_but.setOnClickListener(onClick);
        final Button all_but = container.findViewById(R.id.all_but);
        all_but.setTypeface(Global.font);
        all_but.setOnClickListener(onClick);
        final Button share_but = container.findViewById(R.id.share_but);
        share_but.setTypeface(Global.font);
        share_but.setOnClickListener(onClick);
    }
}
