/*
 * Shows a short, centred toast whose body is one styled button carrying a message text and an
 * icon, both chosen by a numeric code. Each call inflates a fresh message layout and cancels the
 * previous toast only when that toast's code was below 6. It then shows the new toast and fills in
 * the text, text size, colour and left-hand icon. Codes 0 to 5 are turn and shot reports, 6 to 11
 * and 30 to 31 are placement and notice texts, 20 to 29 are tutorial pages, and 40 and above index
 * the tutorial task table. The player name and the text colour come from the shared Global game
 * state.
 */
package com.evrazo.battleships;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Message {
    private static Toast toast; // уведомление
    /**
     * Code of the last shown message; it decides whether the next call may cancel the toast still
     * on screen.
     */
    private static int msg_old; // сообщения
    // Массив номеров строк обучалки
    private static int[] task_id = {R.string.task01, R.string.task02, R.string.task03, R.string.task04,
            R.string.task05, R.string.task06, R.string.task07, R.string.task08, R.string.task09,
            R.string.task10, R.string.task11, R.string.task12, R.string.task13, R.string.task14,
            R.string.task15, R.string.task16, R.string.task17};

    // Создание спецсообщений
    public static void create(Activity parent, int msg, int image) {
        LayoutInflater layoutInflater = parent.getLayoutInflater();
        // Создаем компоновку и привязываем к нужной разметке
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.message, parent.findViewById(R.id.layout_root));
        Button button = view.findViewById(R.id.msg_but);
        button.setTypeface(Global.font);
        // Убиваем старое сообщение
        if((Message.msg_old < 6) && (Message.toast != null)) Message.toast.cancel();
        Message.msg_old = msg;
        // Text and icon are set after show() on the same view object the toast holds, so they
        // still appear in it.
        Message.toast = new Toast(parent.getApplicationContext());
        Message.toast.setGravity(Gravity.CENTER, 0, 0);
        Message.toast.setDuration(Toast.LENGTH_SHORT);
        Message.toast.setView(view);
        Message.toast.show();
        switch(msg) {
            case 0: // Ход и имя игрока
                button.setTextSize(20);
                // Picks the name for the format string. In a Global.SP game, player 1 is the
                // stored player name, or first_text when that name is empty, and any other player
                // is ai_text. In any other game mode, player 1 is first_text and any other player
                // is second_text. Example: single player, player 1, empty name gives msg0_text
                // formatted with first_text.
                button.setText(String.format(parent.getString(R.string.msg0_text),((Global.game == Global.SP)?
                        ((Global.player == 1)?((Global.player_name.isEmpty())?
                                parent.getString(R.string.first_text):Global.player_name):
                                parent.getString(R.string.ai_text)):
                        ((Global.player == 1)?parent.getString(R.string.first_text):
                                parent.getString(R.string.second_text)))));
                break;
            case 1: // Стрел больше нет
                button.setTextSize(20);
                button.setText(String.format(parent.getString(R.string.msg1_text), ((Global.game == Global.SP)?
                        ((Global.player == 1)?((Global.player_name.isEmpty())?
                                parent.getString(R.string.first_text):Global.player_name):
                                parent.getString(R.string.ai_text)):
                        ((Global.player == 1)?parent.getString(R.string.first_text):
                                parent.getString(R.string.second_text)))));
                break;
            case 2: // Выстрел по свободному месту и дополнительный ход
                button.setTextSize(20);
                // Codes 2 and 3 use fixed texts with no player name.
                button.setText(R.string.msg2_text);
                break;
            case 3: // Выстрел по чужому месту
                button.setTextSize(20);
                button.setText(R.string.msg3_text);
                break;
            case 4: // Выстрел ранил + имя игрока
                button.setTextSize(20);
                button.setText(String.format(parent.getString(R.string.msg4_text), ((Global.game == Global.SP)?
                        ((Global.player == 1)?((Global.player_name.isEmpty())?
                                parent.getString(R.string.first_text):Global.player_name):
                                parent.getString(R.string.ai_text)):
                        ((Global.player == 1)?parent.getString(R.string.first_text):
                                parent.getString(R.string.second_text)))));
                break;
            case 5: // Выстрел убил + имя игрока
                button.setTextSize(20);
                button.setText(String.format(parent.getString(R.string.msg5_text), ((Global.game == Global.SP)?
                        ((Global.player == 1)?((Global.player_name.isEmpty())?
                                parent.getString(R.string.first_text):Global.player_name):
                                parent.getString(R.string.ai_text)):
                        ((Global.player == 1)?parent.getString(R.string.first_text):
                                parent.getString(R.string.second_text)))));
                break;
            case 6: // Размещение кораблей
                // Placement and notice codes 6 to 11 use size 16, smaller than the size 20 of the
                // turn reports.
                button.setTextSize(16);
                button.setText(R.string.msg6_text);
                break;
            case 7: // Слишком близко к кораблю
                button.setTextSize(16);
                button.setText(R.string.msg7_text);
                break;
            case 8: // Перемещение корабля к свободной клетке
                button.setTextSize(16);
                button.setText(R.string.msg8_text);
                break;
            case 9: // Короткие корабли
                button.setTextSize(16);
                button.setText(R.string.msg9_text);
                break;
            case 10: // Длинные корабли
                button.setTextSize(16);
                button.setText(R.string.msg10_text);
                break;
            case 11: // Код ошибки
                button.setTextSize(16);
                button.setText(R.string.sign_error);
                break;
            case 20: // Обучение
                // Tutorial codes 20 to 29 map one to one onto help0_text to help9_text, at size
                // 18.
                button.setTextSize(18);
                button.setText(R.string.help0_text);
                break;
            case 21: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help1_text);
                break;
            case 22: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help2_text);
                break;
            case 23: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help3_text);
                break;
            case 24: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help4_text);
                break;
            case 25: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help5_text);
                break;
            case 26: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help6_text);
                break;
            case 27: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help7_text);
                break;
            case 28: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help8_text);
                break;
            case 29: // Обучение
                button.setTextSize(18);
                button.setText(R.string.help9_text);
                break;
            // Codes 30 and 31 show msg11_text and msg12_text, so the string numbers here differ
            // from the code numbers.
            case 30: // Потопил все и ждет выстрелов
                button.setTextSize(20);
                button.setText(R.string.msg11_text);
                break;
            case 31: // Защита обучалки
                button.setTextSize(20);
                button.setText(R.string.msg12_text);
                break;
        }
        // Handled after the switch: codes from 40 take a task text, and the array has 17 entries,
        // so 40 to 56 map to a string. Codes below 40 that match no case, such as 12 or 35, keep
        // the text the layout gives the button.
        if(msg >= 40) {
            button.setTextSize(18);
            button.setText(task_id[(msg - 40)]);
        }
        // image is a drawable resource id, drawn at its intrinsic size to the left of the text.
        Drawable ic = parent.getResources().getDrawable(image);
        // Player 1 gets one fixed colour and any other player value gets the other, whatever the
        // message code.
        button.setTextColor((Global.player == 1)?0xffffd200:0xff00ffb4);
        button.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
    }
}
