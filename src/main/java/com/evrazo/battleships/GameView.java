/*
 * Draws one player's target board, turns touches into panning, zooming and cell selection, and
 * runs the turn loop: the volley animation, the single-player computer's aiming and the camera.
 * The board lives in an off-screen square bitmap that redrawField repaints from the byte grid
 * field; onDraw scales that bitmap by mScaleFactor and overlays shot trails. The gameStep runnable
 * reposts itself every 1000/refreshDelay ms. Each tick it advances the phase counter ng, eases
 * mScaleFactor and the scroll toward targetScale, targetX and targetY, and handles screen shake
 * and the long-press timer. gameStart restores state and starts the loop, changePlayer swaps the
 * shooter, and gameEnd stops the loop and saves through Global.
 */
package com.evrazo.battleships;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.Arrays;

/**
 * Most fields are static, so every GameView instance shares them and they keep their values after
 * a view is discarded.
 */
public class GameView extends View {

    /**
     * Logs the fps counter and resets it, then reposts itself so it runs once a second until
     * gameEnd removes its callbacks.
     */
    private Runnable fpsCheck = new Runnable() {
        public void run() {
            Log.v("FPS", String.valueOf(fps));
            fps = 0;
            mHandler.postDelayed(fpsCheck, 1000);
        }
    };

    /**
     * While true, gameStep moves the camera along an automatic path. The zoom buttons, the first
     * tap and the start of a volley turn it off.
     */
    public static boolean viewDemo = true;
    /**
     * Number of hits that sink each ship. A field value v from 1 to 12 belongs to ship index v-1,
     * which is the index used here, in shipHits and in the survive flags.
     */
    public final static byte[] ship_count_points = {6, 5, 4, 3, 3, 2,
            6, 5, 4, 3, 2, 2};
    /**
     * Orientation index into the ship's row of ship_angles and the grid anchor for each ship
     * image. gameStart and changePlayer copy these from the Global arrays of the fleet being shot
     * at.
     */
    public static byte[] ship_num_mask = new byte[Global.NUM_SHIPS];
    public static byte[] ship_x = new byte[Global.NUM_SHIPS];
    public static byte[] ship_y = new byte[Global.NUM_SHIPS];
    /**
     * Hit cells counted per ship on the displayed board. autoGenerate rebuilds it from the Global
     * grid, and each resolved hit adds one.
     */
    public static byte[] shipHits = new byte[Global.NUM_SHIPS];

    private static Bitmap[] ship_image = new Bitmap[Global.NUM_SHIPS];
    private static Matrix[] ship_matrix = new Matrix[Global.NUM_SHIPS];

    /**
     * Single-player computer memory. aiTargetX and aiTargetY hold the first hit cell of each ship,
     * aiTargets marks ships hit but not yet finished, and aiSize selects a probe distance of 2
     * instead of 1 in TEST mode.
     */
    private static byte[] aiTargetX = new byte[Global.NUM_SHIPS];
    private static byte[] aiTargetY = new byte[Global.NUM_SHIPS];
    public static boolean[] aiTargets = new boolean[Global.NUM_SHIPS];
    private static boolean[] aiSize = new boolean[Global.NUM_SHIPS];
    private static byte aiMode;               //0 - NONE, 1 - DELTA, 2 - KILL, 3 - TEST, 4 - SMART RANDOM, other - RANDOM
    private static byte aiStep;               //Current ship num
    private static byte aiNum;               //Current ship step

    /**
     * Rotation pivots in source-image pixels, where one cell is 200 px. The constructor scales
     * them into ship_pivotX and ship_pivotY with koef/200.
     */
    final static float ship_pivotX_def[] = {250, 500, 330, 340, 340, 100,
            250, 500, 330, 340, 100, 100};
    final static float ship_pivotY_def[] = {70, 75, 80, 60, 60, 76,
            70, 75, 80, 60, 76, 76};
    private static float[] ship_pivotX = new float[Global.NUM_SHIPS];
    private static float[] ship_pivotY = new float[Global.NUM_SHIPS];

    /**
     * Allowed rotation angles per ship index. ship_num_mask picks the column, and redrawField
     * rotates by the negated angle.
     */
    final static float[][] ship_angles = {
            {0, 270},                               //0
            {0, 45, 90, 135},                       //1
            {0, 180, 270, 90},                      //2
            {0, 45, 90, 135},                       //3
            {0, 45, 90, 135},                       //4
            {0, 45, 270, 315},                      //5
            {0, 270},                               //6
            {0, 45, 90, 135},                       //7
            {0, 180, 270, 90},                      //8
            {0, 45, 90, 135},                       //9
            {0, 45, 270, 315},                      //10
            {0, 45, 270, 315}                       //11
    };

    /**
     * Usable screen area: the full width, and the height less a 60 dp bottom bar and 26 dp
     * padding. Both are set in the constructor.
     */
    private static int Width = 0;
    private static int Height = 0;

    /**
     * mScaleFactor is the zoom actually drawn, and targetScale is where it is heading. Each tick
     * closes a smoothSpeed fraction of the gap. targetX and targetY play the same role for the
     * scroll position.
     */
    private static float mScaleFactor = 1.f;
    public static float targetScale;
    public static int targetX = 0;
    public static int targetY = 0;
    private static final float minScale = 1.f;
    private static final float maxScale = 4.0f;
    /**
     * Zoom used while the camera follows a volley and while the computer aims.
     */
    private static final float aiScale = 1.8f;
    /**
     * koef is the side of one cell in unscaled bitmap pixels, and lineW is one eighth of it. With
     * viewSize 1000 and 10 cells, koef is 100 and lineW is 1000/80, which truncates to 12 because
     * both operands are integers.
     */
    private static float koef;
    private static int viewSize = 0;
    private static float lineW;

    //EMPTY - 0, SELECTED - -1, MISS - -2, HIT - 1-12
    public static byte[][] field;
    /**
     * All-zero grid that gameStart copies into field when the save holds no board.
     */
    public static byte[][] clear;

    private static final int color_error = 0xFFFF0000;
    private static final int color_grid = 0xFF1D272E;
    private static final int color_field = 0xFF384051;
    private static final int color_ship = 0xFF4D617D;
    private static final int color_select = 0xFFFF9600;

    /**
     * Off-screen RGB_565 board of viewSize by viewSize pixels. redrawField paints it through
     * mCanvas, and onDraw blits it with mBitmapPaint, whose 10 dp round stroke also draws the shot
     * trails.
     */
    private static Bitmap mBitmap;

    private static Paint mBitmapPaint;

    private static Canvas mCanvas;
    private static Paint paint;
    private static Paint ship;
    private static Paint ship_bitmap;
    private static DisplayMetrics metrics;
    private static GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    private Handler mHandler = new Handler();

    /**
     * fireImageSpacing is the horizontal offset of the two trail origins from the screen centre.
     * shaker counts shake ticks down, shakeZ is pixels of offset per remaining tick, and shakeX
     * and shakeY are the current board offset.
     */
    public static float fireImageSpacing;
    private static short shakeX;
    private static short shakeY;
    private static float shakeZ;
    private static short shaker;
    private static short fps = 0;
    /**
     * Subtracted before rounding when a touch is turned into a cell, so that at 0.5 the rounding
     * behaves like a floor. onScaleEnd retunes it. aiFast makes the phase counters step by 2 per
     * tick instead of 1.
     */
    private static float scaleError = 0.5f;
    private static boolean aiFast = false;

    /**
     * Ticks since the finger went down, with 0 meaning no pending press. Reaching refreshDelay,
     * one second of ticks, turns the press into a long press. longCell is the value of the pressed
     * cell at touch-down, and only cells still holding that value get toggled.
     */
    private static byte longTimer = 0;
    private static byte longCell;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        metrics = res.getDisplayMetrics();
        // Example at 480 dpi with a 1080x1920 screen, a factor of 3: padding is 78, bottom is 258,
        // Height is 1662 and viewSize is min(1002, 1584), which is 1002.
        float padding = convertDpToPixel(26);
        float bottom = convertDpToPixel(60) + padding;
        Width = metrics.widthPixels;
        Height = (int)(metrics.heightPixels - bottom);
        viewSize = (int)Math.min(Width - padding, Height - padding);
        // The game is loaded before the grids are allocated because their size comes from
        // Global.countOfCells.
        Global.loadGame();
        field = new byte[Global.countOfCells][Global.countOfCells];
        clear = new byte[Global.countOfCells][Global.countOfCells];
        fireImageSpacing = convertDpToPixel(20);
        shakeZ = convertDpToPixel(0.2f);
        shakeX = 0;
        shakeY = 0;
        shaker = 0;
        targetX = getScrollX();
        targetY = getScrollY();
        targetScale = mScaleFactor;
        lineW = viewSize / (Global.countOfCells * 8);
        koef = viewSize / Global.countOfCells;
        for (int i = 0; i < Global.NUM_SHIPS; i++) {
            ship_matrix[i] = new Matrix();
            if (ship_image[i] != null) ship_image[i] = null;
            // Pivots are scaled by the same koef/200 factor as the images, so each pivot stays on
            // the same spot of its picture.
            ship_pivotX[i] = ship_pivotX_def[i] * (koef / 200.f);
            ship_pivotY[i] = ship_pivotY_def[i] * (koef / 200.f);
        }
        // Resource order follows ship indexes, so both fleets reuse the same five ship pictures by
        // type.
        int[] shipRes = {R.drawable.ship_ac, R.drawable.ship_bs, R.drawable.ship_sm, R.drawable.ship_ds,
                R.drawable.ship_ds, R.drawable.ship_tb, R.drawable.ship_ac, R.drawable.ship_bs,
                R.drawable.ship_sm, R.drawable.ship_ds, R.drawable.ship_tb, R.drawable.ship_tb};
        Bitmap[] bitmaps = new Bitmap[Global.NUM_SHIPS];
        double scale = koef / 200.f;
        for (int i = 0; i < Global.NUM_SHIPS; i++) {
            bitmaps[i] = ((BitmapDrawable) res.getDrawable(shipRes[i])).getBitmap();
            ship_image[i] = Bitmap.createScaledBitmap(bitmaps[i], (int)(bitmaps[i].getWidth() * scale),
                    (int)(bitmaps[i].getHeight() * scale), true);
        }
        // Drops the array's references to the source bitmaps, except where createScaledBitmap
        // returned the source object itself.
        for (int i = 0; i < Global.NUM_SHIPS; i++) {
            if (bitmaps[i] != ship_image[i]) bitmaps[i] = null;
        }
        for (byte x = 0; x < Global.countOfCells; x++) {
            for (byte y = 0; y < Global.countOfCells; y++) {
                clear[x][y] = 0;
            }
        }
        mBitmapPaint = new Paint();
        mBitmapPaint.setStrokeWidth(convertDpToPixel(10));
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setColor(Color.rgb(255, 250, 220));
        // The board has no alpha channel, and redrawField repaints every pixel of it.
        mBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setColor(color_grid);
        paint.setStrokeWidth(lineW);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        ship = new Paint();
        ship.setAntiAlias(false);
        ship.setDither(false);
        ship.setColor(color_ship);
        ship_bitmap = new Paint();
        ship_bitmap.setAntiAlias(false);
        ship_bitmap.setDither(false);
        gestureDetector = new GestureDetector(context, new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());
        scroller = new Scroller(context);
        // Builds field for the current shooter before anything is drawn.
        autoGenerate();
    }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Any real scroll cancels a pending long press. Camera easing calls scrollTo every
            // tick, but only an actual change triggers this, so a long press completes only while
            // the view holds still.
            if (longTimer > 0) longTimer = 0;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Computes a starting scroll from the scaled board size. When the board is narrower
            // than w, the half difference is negative and is clamped to 0. When it is wider, half
            // its size is clamped to at most scaled minus Width: with scaled 2004 and Width 1080,
            // 1002 becomes 924.
            int sx;
            int sy;
            if (getScaledWidth() < w) {
                sx = -(w-getScaledWidth());
            }
            else {
                sx = getScaledWidth();
            }
            if (getScaledHeight() < h) {
                sy = -(h-getScaledHeight());
            }
            else {
                sy = getScaledHeight();
            }
            sx /= 2;
            sy /= 2;
            if (sx < 0) sx = 0;
            else if (sx > getScaledWidth()-Width) sx = getScaledWidth()-Width;
            if (sy < 0) sy = 0;
            else if (sy > getScaledHeight()-Height) sy = getScaledHeight()-Height;
            scrollTo(sx, sy);
            if (longTimer > 0) longTimer = 0;
        }

    @Override
    protected void onDraw(Canvas canvas) {
        // The board is drawn under the zoom, then the zoom is undone so the trails use pixel
        // coordinates of the scaled content. The View's scroll translation is already applied to
        // the canvas.
        canvas.save();

        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.drawBitmap(mBitmap, shakeX, shakeY, mBitmapPaint);
        canvas.scale(1.f/mScaleFactor, 1.f/mScaleFactor);

        // two shot trails from the bottom of the screen to the target cell
        if (Global.viewFire && ng <= 20 && ng > 3) {
            float cX = (cellX+0.5f)/Global.countOfCells*viewSize*mScaleFactor;
            float cY = (cellY+0.5f)/Global.countOfCells*viewSize*mScaleFactor;

            // The origins are two points fireImageSpacing either side of the bottom centre of the
            // visible area, in content coordinates.
            float fX = getScrollX() + Width/2.0f - fireImageSpacing;
            float fY = getScrollY() + Height - fireImageSpacing;
            float ff = (float)Math.pow(ng/20f, 3);
            float fStart = Math.max(0, ff-0.3f);
            canvas.drawLine(cX + (fX-cX)*fStart, cY + (fY-cY)*fStart, cX + (fX-cX)*ff, cY + (fY-cY)*ff, mBitmapPaint);
            fX = getScrollX() + Width/2.0f + fireImageSpacing;
            canvas.drawLine(cX + (fX-cX)*fStart, cY + (fY-cY)*fStart, cX + (fX-cX)*ff, cY + (fY-cY)*ff, mBitmapPaint);
        }

        canvas.restore();
    }

    private float convertDpToPixel(float dp){
        // At 160 dpi one dp is one pixel. At 480 dpi, 26 dp becomes 78 px.
        return dp * (metrics.densityDpi / 160f);
    }

    private int getScaledWidth() {
        // Uses targetScale rather than mScaleFactor, so the limits apply to where the zoom is
        // heading. Height matches width because the board is square.
        return (int)(viewSize * targetScale);
    }

    private int getScaledHeight() {
        return (int)(viewSize * targetScale);
    }

    public void upZoom() {
        viewDemo = false;
        // The guard tests the current zoom, while the step applies to the target. The scroll
        // target is rescaled around the screen centre so the centre stays put: targetX 0 with
        // Width 1080 going from scale 1 to 2 gives (0+540)*2-540 = 540.
        if (mScaleFactor < maxScale) {
            float oldScale = targetScale;
            targetScale = Math.min(maxScale, targetScale + 1.f);
            targetX = (int) ((targetX + Width / 2) * (targetScale / oldScale) - Width / 2);
            targetY = (int) ((targetY + Height / 2) * (targetScale / oldScale) - Height / 2);
        }
    }

    public void downZoom() {
        viewDemo = false;
        // Mirrors upZoom: one zoom step down, floored at minScale, with the screen centre kept
        // fixed.
        if (mScaleFactor > minScale) {
            float oldScale = targetScale;
            targetScale = Math.max(minScale, targetScale - 1.f);
            targetX = (int) ((targetX + Width / 2) * (targetScale / oldScale) - Width / 2);
            targetY = (int) ((targetY + Height / 2) * (targetScale / oldScale) - Height / 2);
        }
    }

    private void limitZoom() {
        // A board larger than the screen has its target scroll clamped to [0, scaled - Width]. A
        // smaller board is centred with a negative scroll: scaled 1002 and Width 1080 give targetX
        // -39.
        if (getScaledWidth() > Width) {
            if (targetX < 0) targetX = 0;
            else if (targetX > getScaledWidth() - Width) targetX = getScaledWidth() - Width;
        } else targetX = (getScaledWidth() - Width) / 2;
        if (getScaledHeight() > Height) {
            if (targetY < 0) targetY = 0;
            else if (targetY > getScaledHeight() - Height) targetY = getScaledHeight() - Height;
        } else targetY = (getScaledHeight() - Height) / 2;
    }

    /**
     * Returns true when the computer should reject a cell. This happens when the cell is off the
     * board, when it holds a ship on fleet 1's grid and a random draw goes against it, or when its
     * 3x3 neighbourhood holds a cell of a ship already sunk on the displayed board. DELTA and
     * SMART RANDOM use it.
     */
    public boolean nearCheck(byte x, byte y) {
        if (x < 0 || x >= Global.countOfCells || y < 0 || y >= Global.countOfCells) return true;
        if (Global.field1[x][y] > 0 && Math.random() > 1.f - Global.numberShips2 / Global.numberShips * 0.8f) return true;
        for (byte bx = (byte)Math.max(0, x - 1); bx < (byte)Math.min(Global.countOfCells, x + 2); bx++) {
            for (byte by = (byte)Math.max(0, y - 1); by < (byte)Math.min(Global.countOfCells, y + 2); by++) {
                if (field[bx][by] > 0 && shipHits[field[bx][by]-1] == ship_count_points[field[bx][by]-1]) return true; //check dead ships
            }
        }
        return false;
    }

    public static void makeFire() {
        // Starts a volley. viewFire switches gameStep to the firing branch, and ng -20 makes it
        // count a 20-tick lead-in before the first shot.
        if (!Global.gameFinish) Message.create(Global.getInstance().parent, 1, R.drawable.icon_attack);
        Global.viewFire = true;
        viewDemo = false;
        ng = -20;
        // Prepends Global.shots entries of -1 to both shot arrays and drops as many from the end,
        // so the length is unchanged. With length 5 and shots 2, [a,b,c,d,e] becomes
        // [-1,-1,a,b,c].
        int len = Global.shotX.length;
        byte[] arrX = new byte[Global.shots];
        Arrays.fill(arrX, (byte)-1);
        byte[] arrX2 = Arrays.copyOf(Global.shotX, len-Global.shots);
        byte[] arrY2 = Arrays.copyOf(Global.shotY, len-Global.shots);
        Global.shotX = ArrayUtils.concatByteArrays(arrX, arrX2);
        Global.shotY = ArrayUtils.concatByteArrays(arrX, arrY2);
        Global.getInstance().gameStep();
    }

    /**
     * scX and scY are the touch-down point, used for tap tolerance. ng is the phase counter of
     * gameStep, and its meaning depends on the phase. gg is the demo camera phase in [0,1). cellX
     * and cellY are the cell tapped, fired at or chosen by the computer. aiBug counts computer
     * picks in a row that landed on a used cell.
     */
    private static float scX = 0;
    private static float scY = 0;
    private static short ng = 0;
    private static float gg = 0;
    public static byte cellX;
    public static byte cellY;
    private static byte aiBug;

    private static Scroller scroller;

    public void autoGenerate() {
        // A finished game sets a 1000-tick countdown before the next automatic player switch,
        // unless viewFire is also set, in which case ng is overwritten with -1 below.
        if (Global.gameFinish) {ng = 1000; gg = 0;}
        if (!Global.viewFire) {
            viewDemo = true;
            gg = 0;
        } else {
            viewDemo = false;
            ng = -1;
        }
        targetScale = minScale;
        Global.emptyCells = 0;
        for (byte i = 0; i < Global.NUM_SHIPS; i++) shipHits[i] = 0;
        // Reads the Global grid of the fleet under fire: fleet 1 when player 2 shoots, fleet 2
        // otherwise. Shooting adds 20 to a cell, so 20 is a miss (-2 here), 20+v is a hit on ship
        // v, and lower values are hidden as 0. For example 23 becomes 3 and 5 becomes 0. Empty
        // cells are counted and hits tallied per ship along the way.
        for (byte x = 0; x < Global.countOfCells; x++) {
            for (byte y = 0; y < Global.countOfCells; y++) {
                field[x][y] = (byte)(Global.player == 2 ? (Global.field1[x][y] > 20 ? Global.field1[x][y] - 20 : Global.field1[x][y] == 20 ? -2 : 0) : (Global.field2[x][y] > 20 ? Global.field2[x][y] - 20 : Global.field2[x][y] == 20 ? -2 : 0));
                if (field[x][y] == 0) {
                    Global.emptyCells++;
                } else if (field[x][y] > 0) {
                    shipHits[field[x][y] - 1]++;
                }
            }
        }
    }

    public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Pinch zoom is refused during the computer's turn in single player, during a volley
            // and after the game ends.
            return !((Global.game == Global.SP && Global.player == 2) || Global.viewFire) && !Global.gameFinish;
        }

        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Widens the tap offset slightly at high zoom: 0.5 at scale 1 and about 0.66 at scale
            // 4.
            scaleError = (float)(0.5 * Math.pow(mScaleFactor, 0.2)); //0.5 - 0.66
        }

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if ((Global.game == Global.SP && Global.player == 2) || Global.viewFire) return false;
            if (Global.gameFinish) return false;
            // A step is applied only if the result stays within [1, 4]. Results just above 1 snap
            // to exactly 1.
            if (targetScale * scaleGestureDetector.getScaleFactor() >= minScale &&
                    (targetScale * scaleGestureDetector.getScaleFactor() <= maxScale)) {
                targetScale *= scaleGestureDetector.getScaleFactor();
                if (targetScale < 1.02) targetScale = 1.f;

                // Keeps the pinch focus fixed on screen: new scroll = (scroll + focus) * factor -
                // focus. With targetX 100, focus 500 and factor 1.1, that is 600 * 1.1 - 500 =
                // 160.
                targetX = (int)((targetX+scaleGestureDetector.getFocusX())*scaleGestureDetector.getScaleFactor() - scaleGestureDetector.getFocusX());
                targetY = (int)((targetY+scaleGestureDetector.getFocusY())*scaleGestureDetector.getScaleFactor() - scaleGestureDetector.getFocusY());
            }
            return true;
        }
    }

    public void gameEnd() {
        // Copies the board and the computer memory back into Global, stops both runnables and
        // saves. The loop runs again only after gameStart.
        viewDemo = false;
        for (byte x = 0; x < Global.countOfCells; x++) {
            System.arraycopy(field[x], 0, Global.field[x], 0, Global.countOfCells);
        }
        System.arraycopy(aiTargets, 0, Global.aiTargets, 0, Global.NUM_SHIPS);
        System.arraycopy(aiSize, 0, Global.aiSize, 0, Global.NUM_SHIPS);
        Global.aiNum = aiNum;
        Global.aiMode = aiMode;
        Global.aiStep = aiStep;
        mHandler.removeCallbacks(gameStep);
        mHandler.removeCallbacks(fpsCheck);
        Global.saveGame();
    }

    public void changePlayer() {
        // Ends a turn. The shooter's hit counts go into their own Global slot before Global.player
        // flips.
        Global.viewFire = false;
        GameScreen.imageSet(true, false);

        if (Global.player == 1) System.arraycopy(shipHits, 0, Global.shipHits1, 0, Global.NUM_SHIPS);
        else System.arraycopy(shipHits, 0, Global.shipHits2, 0, Global.NUM_SHIPS);
        Global.player = (byte)(Global.player == 1 ? 2 :1);

        // Has to follow the flip, because autoGenerate picks the grid from Global.player.
        autoGenerate();
        Global.refreshSteps = true;

        // The new shooter sees the other fleet's placement, so player 1 gets fleet 2's ship
        // images.
        if (Global.player == 1) {
            System.arraycopy(Global.ship_num_mask2, 0, ship_num_mask, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_x2, 0, ship_x, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_y2, 0, ship_y, 0, Global.NUM_SHIPS);
        } else {
            System.arraycopy(Global.ship_num_mask1, 0, ship_num_mask, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_x1, 0, ship_x, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_y1, 0, ship_y, 0, Global.NUM_SHIPS);
        }
        redrawField();
        Global.getInstance().gameStep();
    }

    public boolean gameStart() {
        // Returns false without starting the loop when loading fails.
        if (Global.loadGame()) {
            if (Global.player == 1) {
                System.arraycopy(Global.ship_num_mask2, 0, ship_num_mask, 0, Global.NUM_SHIPS);
                System.arraycopy(Global.ship_x2, 0, ship_x, 0, Global.NUM_SHIPS);
                System.arraycopy(Global.ship_y2, 0, ship_y, 0, Global.NUM_SHIPS);
            } else {
                System.arraycopy(Global.ship_num_mask1, 0, ship_num_mask, 0, Global.NUM_SHIPS);
                System.arraycopy(Global.ship_x1, 0, ship_x, 0, Global.NUM_SHIPS);
                System.arraycopy(Global.ship_y1, 0, ship_y, 0, Global.NUM_SHIPS);
            }
            // When the loaded volley has already used all its shots, the demo camera runs instead.
            if (Global.viewFire && (Global.shots >= (Global.player == 1 ? Global.max_shots1 : Global.max_shots2))) {
                viewDemo = true;
            }
            // -5 in the first cell marks a saved game without a field
            if (Global.field[0][0] == -5) {
                // With no saved board, the board starts empty and the computer forgets every
                // target. aiSize starts true for every ship except index 5, which gets the short
                // TEST probe.
                for (byte x = 0; x < Global.countOfCells; x++) {
                    System.arraycopy(clear[x], 0, field[x], 0, Global.countOfCells);
                }
                for (byte i = 0; i < Global.NUM_SHIPS; i++) {
                    aiTargets[i] = false;
                    aiSize[i] = (i != 5);
                }
                aiNum = 0;
                aiBug = 0;
            } else {
                for (byte x = 0; x < Global.countOfCells; x++) {
                    System.arraycopy(Global.field[x], 0, field[x], 0, Global.countOfCells);
                }
                System.arraycopy(Global.aiTargets, 0, aiTargets, 0, Global.NUM_SHIPS);
                System.arraycopy(Global.aiSize, 0, aiSize, 0, Global.NUM_SHIPS);
                aiNum = Global.aiNum;
                aiMode = Global.aiMode;
                aiStep = Global.aiStep;
            }
            redrawField();
            GameScreen.imageSet(!Global.viewFire, Global.viewFire);
            // Starts the tick chain at 1000/refreshDelay ms per tick: with refreshDelay 30, about
            // 33 ms.
            mHandler.postDelayed(gameStep, 1000L / Global.refreshDelay);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        try {
            if (actionCode == MotionEvent.ACTION_DOWN) {
                // a tap during the enemy turn or the attack toggles fast mode
                if (((Global.game == Global.SP && Global.player == 2) || Global.viewFire) && !Global.gameFinish) {
                    aiFast = !aiFast;
                    // 30 and 31 are the message ids for fast mode on and off.
                    Message.create(Global.getInstance().parent, aiFast ? 30 : 31, aiFast ? R.drawable.zoom_up_pr : R.drawable.zoom_up);
                    return true;
                }
                if (Global.gameFinish) {
                    // Tapping after the game ends switches player at once instead of waiting for
                    // the countdown.
                    changePlayer();
                } else {
                    if (viewDemo) {
                        // The first tap during the demo only stops the camera and selects nothing.
                        viewDemo = false;
                        return true;
                    }
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    scX = event.getX();
                    scY = event.getY();
                    // Screen plus scroll, divided by the zoom, gives content pixels. Times cells
                    // over viewSize, that gives a fractional cell. With viewSize 1000, 10 cells,
                    // scale 2, scroll 300 and x 250: 550/2 = 275 px, 2.75 cells, and round(2.25) =
                    // 2.
                    cellX = (byte)(Math.round((event.getX()+getScrollX())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                    cellY = (byte)(Math.round((event.getY()+getScrollY())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                    cellX = (byte)Math.min(Math.max(cellX, 0), Global.countOfCells-1);
                    cellY = (byte)Math.min(Math.max(cellY, 0), Global.countOfCells-1);
                    // Starts the long-press counter that gameStep advances.
                    longTimer = 1;
                    longCell = field[cellX][cellY];
                }
            }
            // Once a long press has fired, dragging toggles each cell passed whose value still
            // equals longCell. A toggled cell no longer matches, so one pass does not flip it
            // back.
            if (longTimer >= Global.refreshDelay && actionCode == MotionEvent.ACTION_MOVE) {
                cellX = (byte)(Math.round((event.getX()+getScrollX())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                cellY = (byte)(Math.round((event.getY()+getScrollY())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                if (cellX >= 0 && cellX < Global.countOfCells && cellY >= 0 && cellY < Global.countOfCells && field[cellX][cellY] == longCell) {
                    changeCell();
                }
            }
            // After the game ends, touches neither pan nor zoom.
            if (Global.gameFinish) return true;
            // A short tap toggles a cell only if the release falls in the pressed cell and the
            // finger moved less than 1.5 unscaled cell sizes on each axis.
            if (longTimer < Global.refreshDelay && actionCode == MotionEvent.ACTION_UP) {
                byte cX = (byte)(Math.round((event.getX()+getScrollX())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                byte cY = (byte)(Math.round((event.getY()+getScrollY())/mScaleFactor*Global.countOfCells/viewSize-scaleError));
                if (cellX >= 0 && cellX < Global.countOfCells && cellY >= 0 && cellY < Global.countOfCells && cX == cellX && cY == cellY &&
                        Math.abs(scX-event.getX()) < koef*1.5 && Math.abs(scY-event.getY()) < koef*1.5) {
                    changeCell();
                }
                longTimer = 0;
            }
            // The scale detector sees every event. If the gesture detector consumes a scroll, the
            // event stops there.
            scaleGestureDetector.onTouchEvent(event);
            if (gestureDetector.onTouchEvent(event)) return true;

            // On a single-finger release, a board narrower than the view is centred, and a wider
            // one is pulled back inside its edges through an animated scroll.
            if (event.getPointerCount() == 1 && actionCode == MotionEvent.ACTION_UP) {
                int sx = getScrollX();
                if (getScaledWidth() < getWidth()) {
                    sx = -(getWidth()-getScaledWidth())/2;
                } else if (getScrollX() < 0) {
                    sx = 0;
                } else if (getScrollX() > getScaledWidth() - getWidth()) {
                    sx = getScaledWidth() - getWidth();
                }
                int sy = getScrollY();
                if (getScaledHeight() < getHeight()) {
                    sy = -(getHeight()-getScaledHeight())/2;
                } else if (getScrollY() < 0) {
                    sy = 0;
                } else if (getScrollY() > getScaledHeight() - getHeight()) {
                    sy = getScaledHeight() - getHeight();
                }
                if (sx != getScrollX() || sy != getScrollY()) {
                    scroller.startScroll(getScrollX(), getScrollY(), sx - getScrollX(), sy - getScrollY());
                }
            }

        } catch (Exception ex){
            // Any exception while handling the event is reported as the event not being consumed.
            return false;
        }

        return true;
    }

    public void redrawField() {
        // Repaints the whole bitmap. Each nonzero cell becomes a square inset by half a grid line:
        // red for a hit, orange for a selection (-1), and ship colour for a miss.
        mCanvas.drawColor(color_field);
        for (byte i = 0; i < Global.countOfCells; i++) {
            mCanvas.drawLine(viewSize*(float)i/Global.countOfCells, 0, viewSize*(float)i/Global.countOfCells, viewSize, paint);
            mCanvas.drawLine(0, viewSize*(float)i/Global.countOfCells, viewSize, viewSize*(float)i/Global.countOfCells, paint);
            for (byte j = 0; j < Global.countOfCells; j++) {
                if (field[i][j] != 0) {
                    ship.setColor((field[i][j] > 0 ? color_error : (field[i][j] == -1 ? color_select : color_ship)));
                    mCanvas.drawRect(viewSize*(float)i/Global.countOfCells+lineW/2, (float)j*viewSize/Global.countOfCells+lineW/2,
                            (float)(i+1)*viewSize/Global.countOfCells-lineW/2, (float)(j+1)*viewSize/Global.countOfCells-lineW/2, ship);
                }
            }
        }
        // The loop draws only the left and top lines of each column and row, so the right and
        // bottom edges are drawn here.
        mCanvas.drawLine(viewSize, 0, viewSize, viewSize, paint);
        mCanvas.drawLine(0, viewSize, viewSize, viewSize, paint);
        // A ship image appears only if the ship is available and sunk in the fleet under fire, or
        // for every available ship once the game ends.
        for (byte i = 0; i < Global.NUM_SHIPS; i++) {
            if ((Global.available_ships[i]) && ((!Global.survive_ships1[i] && Global.player == 2) || (!Global.survive_ships2[i] && Global.player == 1) || Global.gameFinish)) {
                ship_matrix[i].reset();
                // The translation puts the image's pivot at cell coordinate ship_x + 2.5. For ship
                // 0, pivot 250/200 is 1.25 cells, so ship_x 3 translates by 4.25 cells and the
                // pivot lands at 5.5. The rotation then turns the image about that pivot.
                ship_matrix[i].postTranslate((float)(ship_x[i] + 2.5 - ship_pivotX_def[i]/200.f)*viewSize/Global.countOfCells,
                        (float)(ship_y[i] + 2.5 - ship_pivotY_def[i]/200.f)*viewSize/Global.countOfCells);
                ship_matrix[i].preRotate(-ship_angles[i][ship_num_mask[i]], ship_pivotX[i], ship_pivotY[i]);
                mCanvas.drawBitmap(ship_image[i], ship_matrix[i], ship_bitmap);
            }
        }
    }

    private void changeCell() {
        // Toggles one cell. An empty cell becomes selected only while Global.shots is above zero,
        // and a selected cell is cleared. Hits and misses are left alone. Both changes are
        // reported to Global and the board is repainted.
        if (field[cellX][cellY] == 0 && Global.shots > 0) {
            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
            field[cellX][cellY] = -1;
            Global.setShot(cellX, cellY);
            redrawField();
            GameScreen.refreshButtons();
        } else if (field[cellX][cellY] == -1) {
            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
            field[cellX][cellY] = 0;
            Global.delShot(cellX, cellY);
            redrawField();
            GameScreen.refreshButtons();
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
            // Dragging is blocked under the same conditions as pinch zoom. It moves only the
            // target scroll, and gameStep eases the view toward it.
            if ((Global.game == Global.SP && Global.player == 2) || Global.viewFire
                    || Global.gameFinish) return false;
            targetX += (int)dX;
            targetY += (int)dY;
            return true;
        }

    }

    /**
     * One tick, in this order: demo camera, game-over countdown, volley, computer aiming, then
     * camera easing, shake and the long-press check, then a repaint and the next post.
     */
    private Runnable gameStep = new Runnable() {
        public void run() {
            if (viewDemo) {
                // The phase gg wraps at 1. In each cycle the pan circles the board three times
                // while the zoom swings from 1 at gg 0 to 2 at gg 0.5 and back to 1.
                gg += Global.cameraSpeed;
                if (gg >= 1) gg = 0;
                targetX = (int)((getScaledWidth()-Width)*(0.5 - Math.sin(gg*6*Math.PI) * 0.5));
                targetY = (int)((getScaledHeight()-Height)*(0.5 + Math.cos(gg*6*Math.PI) * 0.5));
                targetScale = 1.5f-(float)Math.cos(gg*2*Math.PI)*0.5f;
            }
            if (Global.gameFinish) {
                // changePlayer calls autoGenerate, which sets ng back to 1000 while the game is
                // finished, so the view alternates between the players every 1000 ticks.
                if (ng > 0) ng--;
                if (ng <= 0) changePlayer();
            }
            if (Global.viewFire) {
                // A volley is in progress while fewer than the shooter's maximum shots have been
                // fired.
                if (Global.shots < (Global.player == 1?Global.max_shots1:Global.max_shots2)) {
                    if (cellX < 0 || cellY < 0) {
                        // no shot here, go to the next one at once
                        Global.shots++;
                        // Posting without a delay keeps a single chain of ticks, because the
                        // return skips the delayed repost below.
                        mHandler.post(gameStep);
                        return;
                    }
                    // ng runs from 20 down, by 2 in fast mode. Both step sizes land exactly on 12,
                    // where the shot resolves, and ng then restarts at 10 so the trail keeps
                    // shrinking before the next aim.
                    if (ng >= 0) {
                        ng--;
                        if (aiFast) ng--;
                        if (ng <= 12 && ng > 11) {
                            Global.shots++;

                            GameScreen.imageSet(false, true);
                            // Adds 20 to the cell in the opponent's grid if it was selected, then
                            // decodes it as autoGenerate does: a hit becomes the ship number and
                            // water becomes -2.
                            if (Global.player == 1) Global.field2[cellX][cellY] += field[cellX][cellY] == -1 ? 20 : 0;
                            else Global.field1[cellX][cellY] += field[cellX][cellY] == -1 ? 20 : 0;
                            field[cellX][cellY] = (byte)(Global.player == 2?(Global.field1[cellX][cellY] > 20?Global.field1[cellX][cellY]-20:(Global.field1[cellX][cellY]==20?-2:0)):(Global.field2[cellX][cellY] > 20?Global.field2[cellX][cellY]-20:(Global.field2[cellX][cellY]==20?-2:0)));
                            // Single-player statistics count only the human player's shots.
                            if (Global.game == Global.SP && Global.player == 1) Global.make_shots++;
                            if (field[cellX][cellY] > 0) {
                                // Chooses the hit icon by ship number, following the same type
                                // order as the ship images.
                                int resId = R.drawable.icon_error;
                                switch (field[cellX][cellY]) {
                                    case 1: case 7: resId = R.drawable.icon_ac; break;
                                    case 2: case 8: resId = R.drawable.icon_bs; break;
                                    case 3: case 9: resId = R.drawable.icon_sm; break;
                                    case 4: case 5: case 10: resId = R.drawable.icon_ds; break;
                                    case 6: case 11: case 12: resId = R.drawable.icon_tb; break;
                                }
                                int msgData;
                                if (Global.game == Global.SP && Global.player == 1) {
                                    Global.make_hits++;
                                    Global.make_con_hits++;
                                    Global.checkTask(15, (int)Global.make_con_hits);
                                    Global.checkTask(16, (int)Global.make_con_hits);
                                    if (Global.shipHits1[field[cellX][cellY] - 1] == 0) {
                                        Global.hittedShips++;
                                        Global.shipHits1[field[cellX][cellY]-1] = -1; //avoid repeat score
                                    }
                                }
                                // A hit shakes the board for 15 ticks and a sinking for 20.
                                shaker = 15;
                                shipHits[field[cellX][cellY]-1]++;
                                // A sunk ship loses its survive flag, which makes redrawField draw
                                // its image.
                                if (shipHits[field[cellX][cellY] - 1] >= ship_count_points[field[cellX][cellY]-1]) {
                                    if (Global.player == 2) {
                                        Global.survive_ships1[field[cellX][cellY]-1] = false;
                                        shaker = 20;
                                        // On the last ship, the shot count jumps to the maximum so
                                        // the volley ends after this shot, and fast mode turns on.
                                        if (Global.numberShips1 <= 1) {
                                            Global.shots = Global.max_shots2;
                                            ng = -19;
                                            aiFast = true;
                                        }
                                    } else {
                                        if (Global.game == Global.SP) {
                                            Global.make_kills++;
                                            Global.make_con_kills++;
                                            Global.checkTask(5, Global.make_con_kills);
                                            Global.checkTask(6, Global.make_con_kills);
                                            if (Global.shipHits1[field[cellX][cellY]-1] <= 0) Global.killedShips++;
                                        }
                                        Global.survive_ships2[field[cellX][cellY]-1] = false;
                                        shaker = 20;
                                        if (Global.numberShips2 <= 1) {
                                            Global.shots = Global.max_shots1;
                                            ng = -19;
                                            aiFast = true;
                                        }
                                    }
                                    // 3 is the sink message id and 2 the hit message id.
                                    msgData = 3;
                                } else {
                                    msgData = 2;
                                }
                                if (Global.vibro_enable) {
                                    Global.vibrator.vibrate(Global.hit_pattern, -1);
                                }
                                Global.sounds.play(Global.sHit, Global.volume, Global.volume, 0, 0, 1);
                                // During the computer's turn, records the first hit on each ship
                                // for TEST and KILL.
                                if (Global.game == Global.SP && Global.player == 2 && !aiTargets[field[cellX][cellY] - 1]) {
                                    aiTargetX[field[cellX][cellY]-1] = cellX;
                                    aiTargetY[field[cellX][cellY]-1] = cellY;
                                    aiTargets[field[cellX][cellY]-1] = true;
                                }
                                Message.create(Global.getInstance().parent, msgData, resId);
                            } else {
                                Global.sounds.play(Global.sMiss, Global.volume, Global.volume, 0, 0, 1);
                                // A miss resets the human player's run of consecutive hits.
                                if (Global.game == Global.SP && Global.player == 1) Global.make_con_hits = 0;
                            }
                            redrawField();
                            ng = 10;
                        }
                    } else if (ng >= -1) {
                        // Aims at the next shot: the zoom goes to aiScale and the camera centres
                        // the cell. With viewSize 1000, 10 cells, scale 1.8, cell 4 and Width
                        // 1080: 4.5/10 * 1000 * 1.8 - 540 = 270.
                        if (targetScale != aiScale) {
                            targetScale = aiScale;
                        }
                        cellX = Global.shotX[Global.shots];
                        cellY = Global.shotY[Global.shots];

                        targetX = (int)((cellX+0.5)/Global.countOfCells*viewSize*targetScale - Width/2);
                        targetY = (int)((cellY+0.5)/Global.countOfCells*viewSize*targetScale - Height/2);

                        GameScreen.imageSet(true, true);
                        Global.sounds.play(Global.sShot, Global.volume, Global.volume, 0, 0, 1);
                        ng = 20;
                    } else {
                        // The lead-in counts from -20 up to -1 and sets the button images once at
                        // its start.
                        if (ng == -20) GameScreen.imageSet(false, true);
                        ng++;
                    }
                } else {
                    // After the last shot, ng keeps falling. Passing -1 starts the demo camera and
                    // may show help after 1.5 s. Passing -20 resets the images and refreshes the
                    // hit and kill totals. Below -200, or -50 in fast mode, the turn passes.
                    ng--;
                    if (aiFast) ng--;
                    if (ng <= -1 && ng > -3) {
                        gg = 0;
                        viewDemo = true;
                        if (Global.helped[4] && !Global.helped[5] && (Global.player == 1 || Global.game != Global.SP)) GameScreen.uiHandler.postDelayed(GameScreen.runHelp, 1500);
                        ng = -3;
                    }
                    if (ng <= -20 && ng > -22) {
                        GameScreen.imageSet(false, false);
                        Global.getInstance().refreshHitsAndKills();
                        ng = -22;
                    }
                    if (ng < -200 || (aiFast && ng < -50)) {
                        changePlayer();
                    }
                }
            }

            // The single-player computer picks targets one per cycle while it has shots left, then
            // fires.
            if (Global.game == Global.SP && Global.player == 2 && !Global.viewFire && !Global.gameFinish) {
                if (Global.shots > 0) {
                    // The first tick of its turn switches from the demo to the aiming zoom, with a
                    // random starting cell and mode NONE.
                    if (viewDemo) {
                        targetScale = aiScale;
                        viewDemo = false;
                        ng = -1;
                        aiMode = 0;
                        cellX = (byte)(Math.random()*Global.countOfCells);
                        cellY = (byte)(Math.random()*Global.countOfCells);
                    }
                    // ng counts down from 10, and at 6 the chosen cell is selected. Then ng drops
                    // from 4 past 0 and a new pick starts.
                    if (ng >= 0) {
                        ng--;
                        if (aiFast) ng--;
                        if (ng <= 6 && ng > 5) {
                            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
                            field[cellX][cellY] = -1;
                            Global.setShot(cellX, cellY);
                            redrawField();
                            GameScreen.refreshButtons();
                            ng = 4;
                        }
                    } else {
                        try {
                            // NONE tries up to 126 random ship indexes to find a remembered target
                            // and forgets it if already sunk. A target with at least 3 hits gets
                            // KILL, otherwise TEST. Without a target the mode is SMART RANDOM when
                            // max_shots2 is at most 10 or with 30% chance, and DELTA otherwise.
                            if (aiMode == 0) { //NONE
                                Log.d("AI", "  Select mode...");
                                byte bug = 0;
                                while (true) {
                                    aiStep = (byte) (Math.random() * Global.NUM_SHIPS);
                                    if (aiTargets[aiStep]) break;
                                    else bug++;
                                    if (bug >= 126) break;
                                }
                                if (shipHits[aiStep] == ship_count_points[aiStep]) aiTargets[aiStep] = false;

                                if (aiTargets[aiStep]) {
                                    aiMode = (byte) (shipHits[aiStep] >= 3 ? 2 : 3);
                                    aiNum = 0;
                                } else {
                                    if (Global.max_shots2 <= 10) {
                                        aiMode = 4;

                                    } else if (Math.random() < 0.3) {
                                        aiMode = 4;
                                    } else {
                                        aiMode = 1;
                                    }
                                }
                            } else if (aiMode == 1) { //DELTA
                                Log.d("AI", "Start DELTA");
                                if (Math.random() < 0.2) aiMode = 4;
                                else {
                                    byte tXX = 0;
                                    byte tYY = 0;
                                    byte bug = 0;
                                    while (true) {
                                        // The cast truncates toward zero, so each offset comes out
                                        // as -1, 0, 1 or 2, with 0 twice as likely as each other
                                        // value. Offsets are redrawn until nearCheck accepts the
                                        // cell, for at most 126 tries.
                                        tXX = (byte) (Math.random() * 5 - 2);
                                        tYY = (byte) (Math.random() * 5 - 2);
                                        if (!nearCheck((byte)(cellX + tXX), (byte)(cellY + tYY))) break;
                                        else bug++;
                                        if (bug >= 126) break;
                                    }
                                    if (bug >= 125) {
                                        aiMode = 4;
                                    } else {
                                        cellX += tXX;
                                        cellY += tYY;
                                        cellX = (byte) (cellX >= Global.countOfCells ? Global.countOfCells - 1 : (cellX < 0 ? 0 : cellX));
                                        cellY = (byte) (cellY >= Global.countOfCells ? Global.countOfCells - 1 : (cellY < 0 ? 0 : cellY));
                                    }
                                }
                            } else if (aiMode == 2) { //KILL
                                Log.d("AI", "Start KILL");
                                // Scans a 9x9 window around the first hit, column by column, for
                                // an unmarked cell of the same ship on fleet 1's grid. Once the
                                // hits plus the planned cells cover the ship, the target is
                                // dropped and the mode returns to NONE.
                                for (byte x = (byte) Math.max(aiTargetX[aiStep] - 4, 0); x <= (byte) Math.min(aiTargetX[aiStep] + 4, Global.countOfCells - 1); x++) {
                                    byte y;
                                    for (y = (byte) Math.max(aiTargetY[aiStep] - 4, 0); y <= (byte) Math.min(aiTargetY[aiStep] + 4, Global.countOfCells - 1); y++) {
                                        if (Global.field1[x][y] == aiStep + 1 && field[x][y] == 0) {
                                            cellX = x;
                                            cellY = y;
                                            aiNum++;
                                            if (shipHits[aiStep] + aiNum == ship_count_points[aiStep]) {
                                                aiTargets[aiStep] = false;
                                                aiMode = 0;
                                            }
                                            break;
                                        }
                                    }
                                    if ((cellX == x && cellY == y) || !aiTargets[aiStep]) break;
                                }
                            } else if (aiMode == 3) { //TEST
                                Log.d("AI", "Start TEST");
                                byte t;
                                // Probes the four straight neighbours, then the four diagonals, at
                                // distance 2 when aiSize is set and 1 otherwise, clamped to the
                                // board. The first empty cell wins.
                                for (t = 0; t < 8; t++) {
                                    byte aiTX = 0;
                                    byte aiTY = 0;
                                    switch (t) {
                                        case 0:
                                            aiTX = 0;
                                            aiTY = -1;
                                            break;
                                        case 1:
                                            aiTX = 1;
                                            aiTY = 0;
                                            break;
                                        case 2:
                                            aiTX = 0;
                                            aiTY = 1;
                                            break;
                                        case 3:
                                            aiTX = -1;
                                            aiTY = 0;
                                            break;
                                        case 4:
                                            aiTX = -1;
                                            aiTY = -1;
                                            break;
                                        case 5:
                                            aiTX = 1;
                                            aiTY = -1;
                                            break;
                                        case 6:
                                            aiTX = 1;
                                            aiTY = 1;
                                            break;
                                        case 7:
                                            aiTX = -1;
                                            aiTY = 1;
                                            break;
                                    }
                                    cellX = (byte) (aiTargetX[aiStep] + aiTX * (aiSize[aiStep] ? 2 : 1));
                                    cellY = (byte) (aiTargetY[aiStep] + aiTY * (aiSize[aiStep] ? 2 : 1));
                                    cellX = (byte) (cellX >= Global.countOfCells ? Global.countOfCells - 1 : (cellX < 0 ? 0 : cellX));
                                    cellY = (byte) (cellY >= Global.countOfCells ? Global.countOfCells - 1 : (cellY < 0 ? 0 : cellY));
                                    if (field[cellX][cellY] == 0) {
                                        break;
                                    }
                                }
                                // With no empty probe, the distance first falls back to 1, and the
                                // next time the target is dropped.
                                if (t >= 8) {
                                    if (aiSize[aiStep]) aiSize[aiStep] = false;
                                    else aiTargets[aiStep] = false;
                                    aiMode = 0;
                                }
                            } else if (aiMode == 4) { //SMART RANDOM
                                Log.d("AI", "Start SMART RANDOM");
                                short num = 0;
                                // Draws up to 1500 random cells until one is empty and passes
                                // nearCheck. If none does, plain random (mode 5) runs next.
                                while (true) {
                                    cellX = (byte) (Math.random() * Global.countOfCells);
                                    cellY = (byte) (Math.random() * Global.countOfCells);
                                    if (nearCheck(cellX, cellY) || field[cellX][cellY] != 0) num++;
                                    else break;
                                    if (num >= 1500) break;
                                }
                                if (num >= 1500) aiMode = 5;
                                else aiMode = 0;
                            } else {
                                Log.d("AI", "Start RANDOM");
                                short num = 0;
                                while (true) {
                                    cellX = (byte) (Math.random() * Global.countOfCells);
                                    cellY = (byte) (Math.random() * Global.countOfCells);
                                    // A random cell is redrawn only when it is already marked and
                                    // holds a fleet 1 ship, and then only with 60% chance. Any
                                    // other draw is taken.
                                    if (field[cellX][cellY] != 0 && Global.field1[cellX][cellY] > 0 &&
                                            Math.random() > 0.4f) num++;
                                    else break;
                                    if (num >= 1000) break;
                                }
                                aiMode = 0;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // An index error in any mode is logged, and the tick continues with
                            // the clamped cell.
                            e.printStackTrace();
                        }
                        cellX = (byte)Math.min(Math.max(cellX, 0), Global.countOfCells-1);
                        cellY = (byte)Math.min(Math.max(cellY, 0), Global.countOfCells-1);
                        // A usable cell moves the camera there and starts the 10-tick selection
                        // countdown. Twenty unusable picks in a row set aiMode to -1, which runs
                        // the plain random branch next.
                        if (field[cellX][cellY] == 0) {
                            targetX = (int)((cellX+0.5)/Global.countOfCells*viewSize*targetScale - Width/2);
                            targetY = (int)((cellY+0.5)/Global.countOfCells*viewSize*targetScale - Height/2);
                            ng = 10;
                            aiBug = 0;
                        } else {
                            aiBug++;
                            if (aiBug >= 20) {
                                aiBug = 0;
                                aiMode = -1;
                            }
                        }
                    }
                } else if (!viewDemo) {
                    // Out of selections: the zoom resets and the volley fires.
                    targetScale = 1;
                    makeFire();
                    Global.getInstance().gameStep();
                }
            }
            // The targets are clamped first, then each value closes a smoothSpeed fraction of its
            // gap. The extra one pixel in the target's direction lets the truncated scroll reach
            // its target: with speed 0.2, going from 0 toward 3 gives 0.6 + 1, which is 1, where a
            // plain 0.6 would truncate to 0.
            limitZoom();
            mScaleFactor += (targetScale-mScaleFactor)*Global.smoothSpeed;
            scrollTo((int)(getScrollX()+(targetX-getScrollX())*Global.smoothSpeed+Math.signum(targetX-getScrollX())),
                    (int)(getScrollY()+(targetY-getScrollY())*Global.smoothSpeed+Math.signum(targetY-getScrollY())));

            // The shake offset is random within plus or minus shakeZ times the remaining ticks, so
            // it fades out. The tick after it reaches 0 sets both offsets back to 0.
            if (shaker > 0) {
                shaker--;
                shakeX = (short)((Math.random()*2-1) * shakeZ * shaker);
                shakeY = (short)((Math.random()*2-1) * shakeZ * shaker);
            } else if (shaker > -1) {
                shaker = 0;
                shakeX = 0;
                shakeY = 0;
            }
            // long press: after refreshDelay ticks the held cell is toggled
            if (longTimer > 0 && longTimer < Global.refreshDelay) longTimer++;
            // Toggles once, because the toggle changes the cell away from longCell.
            if (longTimer == Global.refreshDelay && cellX >= 0 && cellX < Global.countOfCells && cellY >= 0 && cellY < Global.countOfCells &&
                    field[cellX][cellY] == longCell) {
                changeCell();
            }
            invalidate();
            mHandler.postDelayed(gameStep, 1000L / Global.refreshDelay);
        }
    };

}
