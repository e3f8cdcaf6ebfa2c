/*
 * Holds the game's shared state in static fields: options, both players' fields and fleets, the
 * shots placed this turn, statistics and achievement progress. It also holds the logic that moves
 * a match from turn to turn. initInstance must run first, because its constructor fills the
 * preference key arrays used by loadPass and savePass, and checkTask reaches the singleton's act.
 * gameStep recounts fleets, picks a winner, sizes the next volley and feeds statistics to
 * checkTask, while setShot and delShot fill that volley. Progress is stored by loadPass/savePass,
 * a running match by saveGame/loadGame as one pipe-separated string, and reached achievements are
 * unlocked on Google Play Games once signed in.
 */
package com.evrazo.battleships;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.StringTokenizer;

public class Global {
	/**
	 * Created once by initInstance; getInstance returns null until then.
	 */
	private static Global mInstance = null;

	/**
	 * Used for sign-in, the Play Games clients, resource strings and achievement messages;
	 * signInSilently sets it.
	 */
	public Activity act;
	/**
	 * The activity in which gameStep looks up the GameView and shows turn and result messages.
	 */
	public Activity parent;

	// Константы для общих настроек
	public static final String APP_NAME = "Battle Ships 1988 Revival";
	public static int versioncode;
	public static String versionname;
	public static final boolean PRO = false;
	public static final String APP_SETTINGS = "options";
	public static final String APP_MODE = "mode";
	public static final String APP_GAME = "game";
	public static final String APP_FIXED = "fixed";
	public static final String APP_SHOTS = "shots";
	public static final String APP_MSIZE = "msize";
	public static final String APP_LIKE = "like";

	public static final String APP_TASK = "achievement";
	/**
	 * Both stay filled with null until the constructor writes the keys task1..task17 and
	 * var1..var11, so loadPass and savePass need initInstance to have run.
	 */
	public static final String[] APP_PASS = new String[17];
	public static final String[] APP_VARS = new String[11];
	public static final String APP_HELP = "help";
	public static final String[] APP_HELPED = {"h0", "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9"};
	public static final String GAMES_URL = "https://play.google.com/store/apps/dev?id=0000000000000000000";
	public static final String FREE_URL = "https://play.google.com/store/apps/details?id="+(PRO ? "com.example.battleshipspro" : "com.example.battleships");
	public static final String BUY_URL = "https://play.google.com/store/apps/details?id="+(PRO ? "com.example.battleships" : "com.example.battleshipspro");
	public static final String PR_MH_URL = "https://play.google.com/store/apps/details?id=com.example.molehunter";
	public static final String PR_SB_URL = "https://play.google.com/store/apps/details?id=com.example.superbrain";
	public static final String PR_DPA_URL = "https://play.google.com/store/apps/details?id=com.example.lets8bit.art.free";

	public static final String FACEBOOK_URL = "https://www.facebook.com/pages/example-studio/000000000000000";
	public static final String TWITTER_URL = "https://twitter.com/example_studio";
	public static final String VK_URL = "https://vk.com/example_studio";
	public static final String BLOG_URL = "https://blog.studio.example/";
	public static final String GMAIL_URL = "studio@mail.example";

	// Константы для настроек игры
	public static final int SP = 0;
	/**
	 * Values of game. Only SP matches change the win and loss statistics in gameStep.
	 */
	public static final int MP = 1;
	public static final int BT = 2;
	/**
	 * Values of mode. In SM checkTask returns at once, and in HM defaultMode fixes the ship
	 * layout.
	 */
	public static final int NM = 0;
	public static final int HM = 1;
	public static final int SM = 2;
	public static final int NUM_SHIPS = 12;
	public static final String APP_SOUND = "sound";
	public static final String APP_VIBRO = "vibro";
	public static final String APP_MUSIC = "music";
	
	public static final int MAX_SHOTS = 48;
	/**
	 * Side of the field arrays; countOfCells must not exceed it, since saveGame and loadGame index
	 * the fields up to countOfCells.
	 */
	public static final int MAX_FIELD = 48;
	
	// Общие настройки для игры
	public static SharedPreferences mSettings;
	/**
	 * mTask stores task states and statistics through loadPass/savePass, and mSettings stores the
	 * "savegame" string.
	 */
	public static SharedPreferences mTask;
	public static SharedPreferences mHelp;

	public static boolean like; // Лайкаем игру?

	// Основные настройки для игры
	public static byte aiMode; // Режим ИИ
	public static byte aiNum; // Мощность ИИ
	public static byte aiStep; // Ход ИИ

	public static int mode;
	public static int game;
	public static byte player;
	public static byte winner;
	public static byte pass; // Пройдено %
	public static byte nm_tasks; // Заданий всего
	/**
	 * Counts down from the current player's max_shots1 or max_shots2 as shots are placed, so max
	 * minus shots is the number of filled slots in shotX/shotY.
	 */
	public static byte shots; // Мои выстрелы
	public static byte max_shots;
	public static byte countOfCells; // Размер поля
	/**
	 * Caps the volley size in gameStep, so a player is never given more shots than there are empty
	 * cells.
	 */
	public static int emptyCells; // Пустые клетки
	public static byte numberShips; // Кораблей
	public static boolean fixedShips; // Фикс расположения
	public static boolean viewFire; // Отображать огонь
	public static int step;
	public static float volume; // Звук
	public static boolean sound_enable;
	public static boolean vibro_enable;
	public static long[] test_pattern = {0, 50, 100, 50, 100, 50};
	public static long[] error_pattern = {0, 100, 50, 50};
	public static long[] hit_pattern = {0, 50, 50, 20, 50, 10};
	public static boolean music_enable;

	public static boolean gameStart;
	public static boolean gameFinish;

	public static Vibrator vibrator;
	public static SoundPool sounds;
	public static MediaPlayer music;
	public static int sHit;
	public static int sMiss;
	public static int sShot;
	public static int sError;
	public static int sClick;
	public static int sLogo;
	public static int sMessage;
	public static int[] mMenu = {R.raw.menu1, R.raw.menu2};
	/**
	 * Starts at -1, which is not an index of mMenu; mBattleId does the same for mBattle.
	 */
	public static byte mMenuId = -1;
	public static int[] mBattle = {R.raw.battle1, R.raw.battle2, R.raw.battle3, R.raw.battle4};
	public static byte mBattleId = -1;
	public static Typeface font;
	public static Typeface font_s;
	public static Animation waves;
	public static Animation inside;
	public static Animation outside;
	public static Animation inside_simple;
	public static Animation outside_simple;
	public static Animation inside_logo;	
	public static Animation inside_c;
	public static Animation outside_c;

	public static boolean[] helped = new boolean[10];
	/**
	 * Per-achievement state, indexed like TASK_ID and APP_PASS: 0 not reached, 1 reached but not
	 * yet unlocked on Play Games, 2 unlocked there.
	 */
	public static byte[] task = new byte[17];
	public static int played_games; // Сыграно игр
	public static int played_wins; // Побед в реале
	public static int played_con_wins; // Побед подряд
	public static byte win_ships; // Выжило от разгрома
	public static long make_shots; // Сделал ходов
	public static long make_hits; // Попал точно
	public static long make_con_hits; // Попал подряд
	public static int make_kills; // Потопил кораблей
	public static int make_con_kills; // Потопил подряд
	/**
	 * fast_win and fast_find hold the lowest step counts seen; loadPass defaults them to 1000 so
	 * the first Math.min in gameStep or refreshHitsAndKills takes the real count.
	 */
	public static int fast_win; // Победил за ходов
	public static int fast_find; // Найти и победить за

	/**
	 * Shot coordinates placed this turn, sized by setShotSize; -1 marks a slot that is still free.
	 */
	public static byte[] shotX;
	public static byte[] shotY;
	public static byte numberShips1; // Игрок 1
	public static byte numberShips2; // Игрок 2

	public static byte max_shots1; // Игрок 1
	public static byte max_shots2; // Игрок 2

	/**
	 * The unsuffixed set is the one shown by the game, and the 1 and 2 sets belong to each player;
	 * gameStep copies the first six entries of player 1's set into GameView.
	 */
	public static byte[] ship_num_mask = new byte[NUM_SHIPS];
	public static byte[] ship_x = new byte[NUM_SHIPS];
	public static byte[] ship_y = new byte[NUM_SHIPS];
	public static byte[] ship_num_mask1 = new byte[NUM_SHIPS];
	public static byte[] ship_x1 = new byte[NUM_SHIPS];
	public static byte[] ship_y1 = new byte[NUM_SHIPS];
	public static byte[] ship_num_mask2 = new byte[NUM_SHIPS];
	public static byte[] ship_x2 = new byte[NUM_SHIPS];
	public static byte[] ship_y2 = new byte[NUM_SHIPS];
	public static byte[] shipHits1 = new byte[NUM_SHIPS];
	public static byte[] shipHits2 = new byte[NUM_SHIPS];
	/**
	 * Fixed at MAX_FIELD square; only the top-left countOfCells by countOfCells block is saved and
	 * restored.
	 */
	public static byte[][] field = new byte[MAX_FIELD][MAX_FIELD];
	public static byte[][] field1 = new byte[MAX_FIELD][MAX_FIELD];
	public static byte[][] field2 = new byte[MAX_FIELD][MAX_FIELD];
	/**
	 * A ship counts as lost for a player when its slot is available but false in that player's
	 * survive array; gameStep subtracts those from numberShips.
	 */
	public static boolean[] available_ships = new boolean[NUM_SHIPS]; // Доступные кораблики
	public static boolean[] survive_ships1 = new boolean[NUM_SHIPS]; // Выжившие у игрока 1
	public static boolean[] survive_ships2 = new boolean[NUM_SHIPS]; // Выжившие у игрока 2
	public static boolean[] aiTargets = new boolean[NUM_SHIPS];
	public static boolean[] aiSize = new boolean[NUM_SHIPS];

	/**
	 * gameStep recomputes fleets and the volley only while this is set, then clears it.
	 */
	public static boolean refreshSteps; // Открываем след. ход, добавляем выстрелы
	public static long refreshDelay = 60;

	public static float smoothSpeed = 0.12f;
	public static float cameraSpeed = 0.001f;
	
	/**
	 * Per-turn counters that refreshHitsAndKills passes to tasks 0–4 and then resets to zero.
	 */
	public static byte hittedShips = 0;
	public static byte killedShips = 0;

	/**
	 * Set by signInSilently or startSignInIntent; signOut dereferences it after isSignedIn
	 * succeeds.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	private View gps_view;
	private PlayersClient mPlayersClient;
	private LeaderboardsClient mLeaderboardsClient;
	private AchievementsClient mAchievementsClient;
	private EventsClient mEventsClient;
	public static String player_name = ""; // Имя игрока для гугл игр
	/**
	 * Request codes passed to startActivityForResult, for sign-in and the achievements screen.
	 */
	public static final int RC_SIGN_IN = 9001;
	public static final int RC_UNUSED = 5001;
	public static final int RC_ACHIEVEMENT_UI = 9003;

	public static final int TASKS = 17;
	/**
	 * Position n here is the Play Games achievement id for checkTask case n and task[n].
	 */
	public static final int[] TASK_ID = {
		R.string.achievement_direct_hit,
		R.string.achievement_intuition,
		R.string.achievement_spy,
		R.string.achievement_find_and_destroy,
		R.string.achievement_lucky,
		R.string.achievement_killer,
		R.string.achievement_ripper,
		R.string.achievement_fast_battle,
		R.string.achievement_strategist,
		R.string.achievement_first_win,
		R.string.achievement_no_loss,
		R.string.achievement_no_chance,
		R.string.achievement_winner,
		R.string.achievement_snoop,
		R.string.achievement_master,
		R.string.achievement_combo,
		R.string.achievement_cccombo
	};
	
	public static final String[] APP_SHIPS = {
		"ship1", "ship2", "ship3", "ship4", "ship5", "ship6",
		"ship7", "ship8", "ship9", "ship10", "ship11", "ship12"
	};
	
	/**
	 * Later calls keep the first instance, so the key arrays are filled only once.
	 */
	public static void initInstance() {
		if (mInstance == null) {
			// Создаем синглетон
			mInstance = new Global();
		}
	}

	public static Global getInstance() {
		return mInstance;
	}

	/**
	 * For s from 0 to 16 this writes "task"+(s+1) into APP_PASS, and only the first eleven passes
	 * write "var"+(s+1) into APP_VARS.
	 */
	private Global() {
		for (byte s=0; s < TASKS; s++){
			APP_PASS[s] = "task"+String.valueOf(s+1);
			if (s < 11) APP_VARS[s] = "var"+String.valueOf(s+1);
		}
	}

	/**
	 * Resets the setup to 4 shots per ship, a 20-cell side and the first six of the twelve ship
	 * slots, all alive for both players.
	 */
	public static void defaultMode() {
		max_shots = 4;
		countOfCells = 20;

		for(byte i = 0; i < NUM_SHIPS; i++) {
			if (i < 6) {
				Global.available_ships[i] = true;
				Global.survive_ships1[i] = true;
				Global.survive_ships2[i] = true;
			} else {
				Global.available_ships[i] = false;
				Global.survive_ships1[i] = false;
				Global.survive_ships2[i] = false;
			}
		}
		numberShips = 6;
		// With fixed ships, gameStep gives a flat max_shots per volley instead of max_shots per
		// surviving ship.
		fixedShips = (Global.mode == Global.HM);

	}

	/**
	 * New arrays every time, so earlier shot positions are dropped; -1 marks each slot as free.
	 */
	public static void setShotSize(byte size) {
		shotX = new byte[size];
		shotY = new byte[size];
		Arrays.fill(shotX, (byte)-1);
		Arrays.fill(shotY, (byte)-1);
	}

	/**
	 * Writes to the next free slot, at index max minus shots. With max_shots1 = 4 and shots = 4
	 * the first shot goes to index 0, shots drops to 3, and the next goes to index 1. Callers must
	 * check shots > 0 first.
	 */
	public static void setShot(byte x, byte y) {
		Global.shotX[(player == 1 ? Global.max_shots1 : Global.max_shots2) - Global.shots] = x;
		Global.shotY[(player == 1 ? Global.max_shots1 : Global.max_shots2) - Global.shots] = y;
		Global.shots -= 1;
	}

	/**
	 * Searches only the filled prefix (max minus shots entries) for the coordinates. On a match it
	 * shifts the later entries one place left and gives the shot back; with no match nothing
	 * changes.
	 */
	public static void delShot(byte x, byte y) {
		for (byte i = 0; i < (player == 1 ? Global.max_shots1 : Global.max_shots2) - Global.shots; i++) {
			if (Global.shotX[i] == x && Global.shotY[i] == y) {
				// Continues from the matched index, so entry i+1 overwrites i up to the last
				// filled slot.
				for (; i < (player == 1 ? Global.max_shots1 : Global.max_shots2) - Global.shots - 1; i++) {
					Global.shotX[i] = Global.shotX[i+1];
					Global.shotY[i] = Global.shotY[i+1];
				}
				Global.shots += 1;
				break;
			}
		}
	}

	/**
	 * Maps the sound switch to full volume or silence.
	 */
	public static void sound_set(boolean toggle) {
		if (toggle) volume = 1;
		else volume = 0;
	}

	/**
	 * Closes each of the nine menu popups that is showing and clears its static reference; a popup
	 * that exists but is not showing keeps its reference.
	 */
	public static void dismissPopups() {
		if (QuitMenu.pw != null && QuitMenu.pw.isShowing()){
			QuitMenu.pw.dismiss();
			QuitMenu.pw = null;
		}
		if (OptionsMenu.pw != null && OptionsMenu.pw.isShowing()){
			OptionsMenu.pw.dismiss();
			OptionsMenu.pw = null;
		}
		if (SpecialMenu.pw != null && SpecialMenu.pw.isShowing()){
			SpecialMenu.pw.dismiss();
			SpecialMenu.pw = null;
		}
		if (ShipsMenu.pw != null && ShipsMenu.pw.isShowing()){
			ShipsMenu.pw.dismiss();
			ShipsMenu.pw = null;
		}
		if (RevivalMenu.pw != null && RevivalMenu.pw.isShowing()){
			RevivalMenu.pw.dismiss();
			RevivalMenu.pw = null;
		}
		if (FeedbackMenu.pw != null && FeedbackMenu.pw.isShowing()){
			FeedbackMenu.pw.dismiss();
			FeedbackMenu.pw = null;
		}
		if (BuyMenu.pw != null && BuyMenu.pw.isShowing()){
			BuyMenu.pw.dismiss();
			BuyMenu.pw = null;
		}
		if (PromoMenu.pw != null && PromoMenu.pw.isShowing()){
			PromoMenu.pw.dismiss();
			PromoMenu.pw = null;
		}
		if (WhatsNewMenu.pw != null && WhatsNewMenu.pw.isShowing()){
			WhatsNewMenu.pw.dismiss();
			WhatsNewMenu.pw = null;
		}
	}
	
	/**
	 * Must run before the counters are needed for the next turn, because it consumes and resets
	 * hittedShips and killedShips.
	 */
	public void refreshHitsAndKills() {
		/* Test Tasks */
		Global.checkTask(0, Global.hittedShips);
		Global.checkTask(1, Global.hittedShips);
		Global.checkTask(2, Global.hittedShips);
		Global.checkTask(3, Global.killedShips);
		Global.checkTask(4, Global.killedShips);
		Global.hittedShips = 0;
		Global.killedShips = 0;

		// Попадания есть по всем шести кораблям
		if (Global.shipHits1[0] > 0 && Global.shipHits1[1] > 0 && Global.shipHits1[2] > 0 &&
			Global.shipHits1[3] > 0 && Global.shipHits1[4] > 0 && Global.shipHits1[5] > 0){
			// Keeps the fewest steps needed to hit all of the first six ships, e.g. min(7, 1000) =
			// 7, and then tests tasks 13 (≤10) and 14 (≤5).
			Global.fast_find = Math.min(Global.step, Global.fast_find);
			Global.checkTask(13, Global.fast_find);
			Global.checkTask(14, Global.fast_find);
		}
	}
	
	/**
	 * Drives one refresh of the match: first-turn setup when gameStart is set, a fleet recount and
	 * volley resize when refreshSteps is set, and always a button refresh.
	 */
	public void gameStep() {
		if (Global.gameStart) {
			Global.step = 0;
			Global.gameFinish = false;
			Global.numberShips2 = Global.numberShips1 = Global.numberShips;
			Global.refreshSteps = true;
			Global.gameStart = false;
			// Прописываем расположение ячеек
			Global.field[0][0] = -5;
			// Only the six base slots are copied, matching the six ships defaultMode enables.
			System.arraycopy(Global.ship_num_mask1, 0, GameView.ship_num_mask, 0, 6);
			System.arraycopy(Global.ship_x1, 0, GameView.ship_x, 0, 6);
			System.arraycopy(Global.ship_y1, 0, GameView.ship_y, 0, 6);
			// Обнуляем попадания
			for (byte s = 0; s < Global.NUM_SHIPS; s++) {
				Global.shipHits1[s] = 0;
				Global.shipHits2[s] = 0;
			}
		}

		// Recounts from the full numberShips each time instead of decrementing, so calling it
		// twice gives the same counts.
		if (Global.refreshSteps) {
			// Загружаем заголовок с именем игрока или текущим ходом
			GameScreen.refreshTitle();
			Global.viewFire = false;
			Global.numberShips2 = Global.numberShips1 = Global.numberShips;
			for (byte s = 0; s < Global.NUM_SHIPS; s++) {
				if (!(Global.survive_ships1[s]) && Global.available_ships[s]) Global.numberShips1--;
				if (!(Global.survive_ships2[s]) && Global.available_ships[s]) Global.numberShips2--;
			}

			if (!Global.gameFinish) {
				// Player 2 without ships means player 1 wins; the same block also sets gameFinish
				// and updates the single-player statistics.
				if (Global.numberShips2 <= 0) {
					Global.winner = 1;
					Global.gameFinish = true;
					((GameView)parent.findViewById(R.id.gv)).changePlayer();
					// Статистика победы в одиночной игре
					if (Global.game == Global.SP) {
						Global.played_games += 1;
						Global.played_wins += 1;
						Global.played_con_wins += 1;
						// Records the largest surviving fleet across won games.
						Global.win_ships = (byte)Math.max(Global.numberShips1, Global.win_ships);
						Global.fast_win = Math.min(Global.step, Global.fast_win);
						/* Test Tasks */
						Global.checkTask(7, Global.step);
						Global.checkTask(8, Global.step);
						Global.checkTask(9, Global.played_wins);
						Global.checkTask(10, Global.numberShips1);
						Global.checkTask(11, Global.played_con_wins);
						Global.checkTask(12, Global.played_wins);
						Global.savePass();
					}
				}
				// Checked after the player 2 test, so if both fleets are empty, winner ends as 2.
				if (Global.numberShips1 <= 0) {
					Global.winner = 2;
					Global.gameFinish = true;
					((GameView)parent.findViewById(R.id.gv)).changePlayer();
					// Статистика поражения в одиночной игре
					if (Global.game == Global.SP) {
						Global.played_games += 1;
						Global.played_con_wins = 0;
						Global.savePass();
					}
				}
				if (Global.game == Global.SP) {
					Global.make_con_kills = 0;
					// A step counts once per round, only on player 1's turns.
					if (Global.player == 1) Global.step += 1;
				}
				// Example: max_shots 4 and 6 ships alive give min(24, emptyCells) shots without
				// fixed ships, but only 4 with fixed ships.
				if (Global.fixedShips) {
					Global.max_shots1 = (byte)Math.min(Global.max_shots, Global.emptyCells);
					Global.max_shots2 = (byte)Math.min(Global.max_shots, Global.emptyCells);
				} else {
					Global.max_shots1 = (byte)Math.min(Global.max_shots * Global.numberShips1, Global.emptyCells);
					Global.max_shots2 = (byte)Math.min(Global.max_shots * Global.numberShips2, Global.emptyCells);
				}

				if (!Global.gameFinish) {
					// Рисуем следующий ход
					Message.create(parent, 0, (player == 1 ? R.drawable.icon_1go : R.drawable.icon_2go));
				}
			} else {
				// Рисуем результат игры
				Message.create(parent, (Global.player == Global.winner ? 4 : 5),
							   (Global.player == 1 ? (Global.player == Global.winner ? R.drawable.icon_1win : R.drawable.icon_1lose) :
							   (Global.player == Global.winner ? R.drawable.icon_2win : R.drawable.icon_2lose)));
				// No shots after the game ends, so setShotSize below makes empty arrays.
				Global.max_shots1 = 0;
				Global.max_shots2 = 0;
			}
			// The volley always starts full for whoever is to move.
			Global.shots = (Global.player == 1 ? Global.max_shots1 : Global.max_shots2);
			Global.setShotSize(Global.shots);
			Global.refreshSteps = false;
		}

		if (Global.viewFire) {
			// Заголовок меняется
			GameScreen.refreshTitle();
		}
		GameScreen.refreshButtons();
	}

	/**
	 * Compares value with task n's threshold (at least, or at most for 7, 8, 13 and 14). It moves
	 * task[n] from 0 to 1 with a message, and from 1 to 2 once Play Games accepts the unlock.
	 * Returns whether the task was ever reached.
	 */
	public static boolean checkTask(int n, int value){
		// Tasks never progress in SM mode, and the return value reports them as not reached.
		if (Global.mode == Global.SM) return false;

		boolean status = false;
		switch (n){
			case 0 :
				if (value >= 1) status = true;
				break;
			case 1 :
				if (value >= 3) status = true;
				break;
			case 2 :
				if (value >= 5) status = true;
				break;
			case 3 :
				if (value >= 1) status = true;
				break;
			case 4 :
				if (value >= 2) status = true;
				break;
			case 5 :
				if (value >= 3) status = true;
				break;
			case 6 :
				if (value >= 5) status = true;
				break;
			case 7 :
				if (value <= 15) status = true;
				break;
			case 8 :
				if (value <= 10) status = true;
				break;
			case 9 :
				if (value >= 1) status = true;
				break;
			case 10 :
				if (value >= 6) status = true;
				break;
			case 11 :
				if (value >= 5) status = true;
				break;
			case 12 :
				if (value >= 20) status = true;
				break;
			case 13 :
				if (value <= 10) status = true;
				break;
			case 14 :
				if (value <= 5) status = true;
				break;
			case 15 :
				if (value >= 10) status = true;
				break;
			case 16 :
				if (value >= 15) status = true;
				break;
		}
		// The message id is n + 40, e.g. task 3 shows message 43, and it appears only on the first
		// reach.
		if (task[n] == 0 && status)
		{
			task[n] = 1;
			Message.create(getInstance().act, n + 40, R.drawable.icon_task);
		}
		// Retried on every call while the state is 1, so a task reached while signed out is
		// unlocked on a later check or by pushAccomplishments() after connecting.
		if (task[n] == 1 && getInstance().pushAccomplishments(n)){
			task[n] = 2;
		}
		Log.d("Task", String.valueOf(n)+" ["+String.valueOf(value)+"]: "+String.valueOf(task[n]));

		// States 1 and 2 both count as reached.
		return (task[n] != 0);
	}

	// Загрузка прогресса игры
	public static void loadPass(){
		// Reads task states and statistics from mTask, counts reached tasks and then re-checks the
		// tasks that depend only on stored totals.
		nm_tasks = 0;
		byte game_task = 0;

		try {
			for (byte s=0; s < TASKS; s++){
				// A stored value of another type throws ClassCastException, which ends the loop
				// early; the fields not yet read keep their current values.
				game_task = (byte)mTask.getInt(APP_PASS[s], 0);
				task[s] = game_task;
				switch (s){
					case 0 : make_shots = mTask.getLong(APP_VARS[s], 0); break;
					case 1 : make_hits = mTask.getLong(APP_VARS[s], 0); break;
					case 2 : make_con_hits = mTask.getLong(APP_VARS[s], 0); break;
					case 3 : make_kills = mTask.getInt(APP_VARS[s], 0); break;
					case 4 : make_con_kills = mTask.getInt(APP_VARS[s], 0); break;
					// 1000 acts as "no record yet" for the two fewest-steps values.
					case 5 : fast_win = mTask.getInt(APP_VARS[s], 1000); break;
					case 6 : fast_find = mTask.getInt(APP_VARS[s], 1000); break;
					case 7 : played_games = mTask.getInt(APP_VARS[s], 0); break;
					case 8 : played_wins = mTask.getInt(APP_VARS[s], 0); break;
					case 9 : played_con_wins = mTask.getInt(APP_VARS[s], 0); break;
					case 10 : win_ships = (byte)mTask.getInt(APP_VARS[s], 0); break;
				}
				if (game_task > 0) nm_tasks++;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		// Integer percentage, e.g. 5 of 17 tasks gives 500/17 = 29.
		pass = (byte)(nm_tasks*100/TASKS);

		/* Test Tasks */
		Global.checkTask(9, Global.played_wins);
		// Lets tasks already earned by the saved totals be unlocked right after loading.
		Global.checkTask(11, Global.played_con_wins);
		Global.checkTask(12, Global.played_wins);
		Global.checkTask(13, Global.fast_find);
		Global.checkTask(14, Global.fast_find);
	}

	// Сохранение прогресса игры
	public static void savePass(){
		// Writes the same keys loadPass reads and recomputes pass the same way.
		nm_tasks = 0;

		SharedPreferences.Editor editor = mTask.edit();
		for (byte s=0; s < TASKS; s++){
			editor.putInt(APP_PASS[s], task[s]);
			switch (s){
				case 0 : editor.putLong(APP_VARS[s], make_shots); break;
				case 1 : editor.putLong(APP_VARS[s], make_hits); break;
				case 2 : editor.putLong(APP_VARS[s], make_con_hits); break;
				case 3 : editor.putInt(APP_VARS[s], make_kills); break;
				case 4 : editor.putInt(APP_VARS[s], make_con_kills); break;
				case 5 : editor.putInt(APP_VARS[s], fast_win); break;
				case 6 : editor.putInt(APP_VARS[s], fast_find); break;
				case 7 : editor.putInt(APP_VARS[s], played_games); break;
				case 8 : editor.putInt(APP_VARS[s], played_wins); break;
				case 9 : editor.putInt(APP_VARS[s], played_con_wins); break;
				case 10 : editor.putInt(APP_VARS[s], win_ships); break;
			}
			if (task[s] > 0) nm_tasks++;
		}
		// apply writes to storage in the background; the in-memory SharedPreferences sees the
		// values at once.
		editor.apply();
		pass =(byte)(nm_tasks*100/TASKS);
	}

	// Сохранение текущей игры
	public static void saveGame(){

		// Progress is stored even when no match is saved.
		savePass();

		// A finished match leaves nothing to resume, so the stored string is removed and loadGame
		// then finds an empty string.
		if (gameFinish){
			SharedPreferences.Editor editor = mSettings.edit();
			editor.remove("savegame");
			editor.apply();
		} else {
			StringBuilder game = new StringBuilder();

			game.append(String.valueOf(Global.game)); // Режим игры [0]
			game.append("|");
			game.append(String.valueOf(Global.mode)); // Сложность [1]
			game.append("|");
			game.append(String.valueOf(Global.player)); // Ход [2]
			game.append("|");
			game.append(String.valueOf(Global.shots)); // Мои выстрелы [3]
			game.append("|");
			game.append(String.valueOf(Global.max_shots1)); // Мои выстрелы (всего) [4]
			game.append("|");
			game.append(String.valueOf(Global.max_shots2)); // Выстрелы оппонента [5]
			game.append("|");
			game.append(String.valueOf(Global.aiNum)); // Мозги AI [6]
			game.append("|");
			game.append(String.valueOf(Global.aiMode)); // Режим AI [7]
			game.append("|");
			game.append(String.valueOf(Global.aiStep)); // Ход AI [8]
			game.append("|");
			game.append(String.valueOf(Global.countOfCells)); // Размер поля [9]
			game.append("|");
			game.append(String.valueOf(Global.max_shots)); // Выстрелы [10]
			game.append("|");
			game.append(String.valueOf(Global.numberShips)); // Корабли [11]
			game.append("|");
			game.append(String.valueOf(Global.numberShips1)); // Корабли №1 [12]
			game.append("|");
			game.append(String.valueOf(Global.numberShips2)); // Корабли №2 [13]
			game.append("|");
			game.append(String.valueOf(Global.hittedShips)); // Поджег кораблей [14]
			game.append("|");
			game.append(String.valueOf(Global.killedShips)); // Утопил кораблей [15]
			game.append("|");
			game.append(Global.fixedShips ? "1" : "0"); // Фикс. расположение игрока [16]
			game.append("|");
			game.append(Global.viewFire ? "1" : "0"); // Отображение выстрела [17]

			// countOfCells² triples follow the header, e.g. 20 cells give 1200 tokens, in the same
			// row order loadGame reads.
			for (byte i = 0; i < Global.countOfCells; i++) {
				for (byte j = 0; j < Global.countOfCells; j++) {
					game.append("|");
					// Клетки поля [18]
					game.append(String.valueOf(Global.field[i][j]));
					game.append("|");
					// Клетки поля №1
					game.append(String.valueOf(Global.field1[i][j]));
					game.append("|");
					// Клетки поля №2
					game.append(String.valueOf(Global.field2[i][j]));
				}
			}
			// Sixteen tokens per ship slot, 192 in all, in a fixed order that loadGame must
			// mirror.
			for (byte s = 0; s < Global.NUM_SHIPS; s++) {
				game.append("|");
				// Цели для автоматики
				game.append(Global.aiTargets[s] ? "1" : "0");
				game.append("|");
				// Тип целей для автоматики
				game.append(Global.aiSize[s] ? "1" : "0");
				game.append("|");
				// Доступность корабля
				game.append(Global.available_ships[s] ? "1" : "0");
				game.append("|");
				// Выживший корабль
				game.append(Global.survive_ships1[s] ? "1" : "0");
				game.append("|");
				// Выживший корабль
				game.append(Global.survive_ships2[s] ? "1" : "0");
				game.append("|");
				// Попадания по кораблю
				game.append(Global.shipHits1[s]);
				game.append("|");
				// Попадания по кораблю
				game.append(Global.shipHits2[s]);
				game.append("|");
				// Размер корабля
				game.append(Global.ship_num_mask[s]);
				game.append("|");
				// Размер корабля игрока 1
				game.append(Global.ship_num_mask1[s]);
				game.append("|");
				// Размер корабля игрока 2
				game.append(Global.ship_num_mask2[s]);
				game.append("|");
				// X корабля
				game.append(Global.ship_x[s]);
				game.append("|");
				// X корабля игрока 1
				game.append(Global.ship_x1[s]);
				game.append("|");
				// X корабля игрока 2
				game.append(Global.ship_x2[s]);
				game.append("|");
				// Y корабля
				game.append(Global.ship_y[s]);
				game.append("|");
				// Y корабля игрока 1
				game.append(Global.ship_y1[s]);
				game.append("|");
				// Y корабля игрока 2
				game.append(Global.ship_y2[s]);
			}
			// Two tokens per slot for the current player's whole volley, free slots included as
			// -1.
			for (byte s = 0; s < (player == 1 ? max_shots1 : max_shots2); s++) {
				game.append("|");
				// Позиции выстрелов
				game.append(String.valueOf(Global.shotX[s]));
				game.append("|");
				// Позиции выстрелов (Y)
				game.append(String.valueOf(Global.shotY[s]));
			}

			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("savegame", game.toString());
			editor.apply();
		}

	}

	// Загрузка текущей игры
	public static boolean loadGame(){

		// Progress is loaded first, so it is restored even if the match string fails to parse.
		loadPass();

		String gamed = Global.mSettings.getString("savegame", "");
		// Returns true with nothing restored when no match is stored, just as after a finished
		// game.
		if (gamed.isEmpty()) return true;

		try {
			StringTokenizer token;
			token = new StringTokenizer(gamed, "|");

			Global.game = Integer.parseInt(token.nextToken());
			Global.mode = Integer.parseInt(token.nextToken());
			Global.player = Byte.parseByte(token.nextToken());
			Global.shots = Byte.parseByte(token.nextToken());
			Global.max_shots1 = Byte.parseByte(token.nextToken());
			Global.max_shots2 = Byte.parseByte(token.nextToken());
			Global.aiNum = Byte.parseByte(token.nextToken());
			Global.aiMode = Byte.parseByte(token.nextToken());
			Global.aiStep = Byte.parseByte(token.nextToken());
			// Must be read before the field loop, which uses it as the count of cells to parse.
			Global.countOfCells = Byte.parseByte(token.nextToken());
			Global.max_shots = Byte.parseByte(token.nextToken());
			Global.numberShips = Byte.parseByte(token.nextToken());
			Global.numberShips1 = Byte.parseByte(token.nextToken());
			Global.numberShips2 = Byte.parseByte(token.nextToken());
			Global.hittedShips = Byte.parseByte(token.nextToken());
			Global.killedShips = Byte.parseByte(token.nextToken());
			Global.fixedShips = token.nextToken().equals("1");
			Global.viewFire = token.nextToken().equals("1");

			for (byte col = 0; col < Global.countOfCells; col++) {
				for (byte row = 0; row < Global.countOfCells; row ++) {
					Global.field[col][row] = Byte.parseByte(token.nextToken());
					Global.field1[col][row] = Byte.parseByte(token.nextToken());
					Global.field2[col][row] = Byte.parseByte(token.nextToken());
				}
			}
			for (byte i = 0; i < Global.NUM_SHIPS; i++) {
				Global.aiTargets[i] = token.nextToken().equals("1");
				Global.aiSize[i] = token.nextToken().equals("1");
				Global.available_ships[i] = token.nextToken().equals("1");
				Global.survive_ships1[i] = token.nextToken().equals("1");
				Global.survive_ships2[i] = token.nextToken().equals("1");
				Global.shipHits1[i] = Byte.parseByte(token.nextToken());
				Global.shipHits2[i] = Byte.parseByte(token.nextToken());
				Global.ship_num_mask[i] = Byte.parseByte(token.nextToken());
				Global.ship_num_mask1[i] = Byte.parseByte(token.nextToken());
				Global.ship_num_mask2[i] = Byte.parseByte(token.nextToken());
				Global.ship_x[i] = Byte.parseByte(token.nextToken());
				Global.ship_x1[i] = Byte.parseByte(token.nextToken());
				Global.ship_x2[i] = Byte.parseByte(token.nextToken());
				Global.ship_y[i] = Byte.parseByte(token.nextToken());
				Global.ship_y1[i] = Byte.parseByte(token.nextToken());
				Global.ship_y2[i] = Byte.parseByte(token.nextToken());
			}

			// Resized for the player to move, matching the number of pairs saveGame wrote.
			Global.setShotSize(Global.player == 1 ? Global.max_shots1 : Global.max_shots2);
			for (byte i = 0; i < (Global.player == 1 ? Global.max_shots1 : Global.max_shots2); i++) {
				Global.shotX[i] = Byte.parseByte(token.nextToken());
				Global.shotY[i] = Byte.parseByte(token.nextToken());
			}

		}
		catch (Exception e) {
			// A missing token or a bad number lands here and returns false; fields already parsed
			// keep their new values.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// Проверка состояния авторизации
	public  boolean isSignedIn() {
		// Any exception from the sign-in lookup counts as not signed in.
		boolean isSigned;
		try {
			isSigned = (GoogleSignIn.getLastSignedInAccount(act) != null);
		} catch (Exception e) {
			isSigned = false;
		}
		return isSigned;
	}
	
	// Пытаемся авторизоваться без окна входа
	public void signInSilently(Activity _act) {
		// Stores the activity that later callbacks, popups and resource lookups use.
		act = _act;
		// Задаем вью, чтобы всплывающее окно работало адекватно
		ViewGroup ml = act.findViewById(R.id.MainGameView);
		// A full-width frame at the top centre of MainGameView, which onConnected hands to Play
		// Games as the place where its popups appear.
		FrameLayout gps = new FrameLayout(act);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		gps.setLayoutParams(lp);
		// Добавляем на экран
		ml.addView(gps);
		// Задаем значение
		gps_view = gps;
		Log.d("Resign ACT", act.getLocalClassName());
		Log.d("Resign LAY", ml.toString());
		Log.d("Resign VIEW", gps_view.toString());

		mGoogleSignInClient = GoogleSignIn.getClient(act,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		// The listener is bound to act, so it does not run after that activity stops.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(act,
														new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					onConnected(task.getResult());
				} else {
					onDisconnected();
				}
			}
		});
	}

	// Запускаем окно входа в аккаунт
	private void startSignInIntent() {
		// Its result goes to act's onActivityResult under RC_SIGN_IN.
		mGoogleSignInClient = GoogleSignIn.getClient(act,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		Intent intent = mGoogleSignInClient.getSignInIntent();
		act.startActivityForResult(intent, RC_SIGN_IN);
	}
	
	// Отключение аккаунта
	public void signOut() {
		// Returns without doing anything when no account is signed in.
		if (!isSignedIn()) {
			return;
		}

		mGoogleSignInClient.signOut().addOnCompleteListener(act,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						onDisconnected();

					}
				});
	}

	// Подключение и отключение клиента
	public void onConnected(GoogleSignInAccount googleSignInAccount) {
		// Popups use gps_view, so signInSilently must have run on this activity.
		Games.getGamesClient(act, googleSignInAccount).setViewForPopups(gps_view);
		mAchievementsClient = Games.getAchievementsClient(act, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(act, googleSignInAccount);
		mEventsClient = Games.getEventsClient(act, googleSignInAccount);
		mPlayersClient = Games.getPlayersClient(act, googleSignInAccount);

		// Stores the display name, or an empty string on failure, then refreshes the title of
		// whichever of MainMenu or GameScreen is act.
		mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(Task<Player> task) {
				String playerName;
				if (task.isSuccessful()) {
					playerName = task.getResult().getDisplayName();
				} else {
					Exception e = task.getException();
					e.printStackTrace();
					playerName = "";
				}
				player_name = playerName;
				String localName = act.getLocalClassName();
				if (localName.equals("MainMenu")) ((MainMenu)act).refreshTitle();
				if (localName.equals("GameScreen")) ((GameScreen)act).refreshTitleStart();
			}
		});

		// Sends tasks reached while disconnected.
		pushAccomplishments();
		Log.d("Resign AC", mAchievementsClient.toString());
	}

	/**
	 * Clearing the achievements client makes pushAccomplishments(int) return false until the next
	 * connection.
	 */
	public void onDisconnected() {

		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;

	}
	
	// Отправка на сервер достижения
	public void pushAccomplishments() {
		// Retries every task in state 1 and marks those accepted as 2.
		for (byte s=0; s < TASKS; s++){
			if (task[s] == 1){
				if (pushAccomplishments(s)) task[s] = 2;
			}
		}
	}

	/**
	 * Returns true as soon as the unlock request is issued; the task result is not awaited.
	 */
	public boolean pushAccomplishments(int taskID) {
		if (!isSignedIn()) {
			return false;
		}

		if (mAchievementsClient != null) {
			// TASK_ID[taskID] is read as a string resource, so taskID must be 0..16.
			mAchievementsClient.unlockImmediate(act.getString(TASK_ID[taskID]));
			return true;
		}

		return false;
	}

	public void showAchievements() {
		// A signed-out player gets the sign-in screen instead.
		if (!isSignedIn()) {
			startSignInIntent();
			return;
		}

		// A null account reaches here as a NullPointerException and also falls back to sign-in.
		try {
			Games.getAchievementsClient(act, GoogleSignIn.getLastSignedInAccount(act))
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							act.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
						}
					});
		} catch (NullPointerException e) {
			e.printStackTrace();
			// Нет аккаунта, запустим вход в аккаунт
			startSignInIntent();
		}

	}
}
