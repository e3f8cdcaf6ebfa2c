/*
 * Lets the player arrange a fleet on a square board before battle: each ship sits in a 5x5 box
 * whose top-left cell is ship_x/ship_y, turned to the angle indexed by ship_num_mask, and field
 * marks each of its cells with the ship index plus one. A touch picks a ship, a drag moves it cell
 * by cell and a tap turns it; every change goes through canPlace and placeShip, and redrawField
 * repaints an off-screen bitmap that onDraw only scales. Pinches, the zoom buttons and one-finger
 * drags only set a target scale and scroll, which the gameStep timer eases toward from gameStart
 * until gameEnd. Nearly all state is static, so every instance shares it and it outlives any one
 * view.
 */
package com.evrazo.battleships;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Arrays;

// Ship placement board: the twin of GameView for placing a fleet
public class LocationView extends View {

    /**
     * Angle index of each ship into GameView.ship_angles[i]; autoGenerate resets it to 0 before
     * placing.
     */
    public static byte[] ship_num_mask = new byte[Global.NUM_SHIPS];
    /**
     * Column of the top-left cell of each ship's box; it may be as low as -4 while the ship's own
     * cells still lie on the board.
     */
    public static byte[] ship_x = new byte[Global.NUM_SHIPS];
    /**
     * Row of that corner, with the same range as ship_x.
     */
    public static byte[] ship_y = new byte[Global.NUM_SHIPS];

    //EMPTY - 0, SHIP - 1-12
    public static byte[][] field;

    /**
     * Ship pictures, scaled to this board's cell size in the constructor.
     */
    private static Bitmap[] ship_image = new Bitmap[Global.NUM_SHIPS];
    /**
     * One matrix shared by all ships in redrawField and reset before each use.
     */
    private static Matrix ship_matrix = new Matrix();
    /**
     * Rotation pivots in scaled pixels, scaled by the same factor as the pictures so each stays on
     * the same point of its picture.
     */
    private static float[] ship_pivotX = new float[Global.NUM_SHIPS];
    private static float[] ship_pivotY = new float[Global.NUM_SHIPS];

    private static int Width = 0;
    private static int Height = 0;

    /**
     * mScaleFactor is the scale drawn now; targetScale is the one asked for, which gameStep
     * approaches step by step.
     */
    private static float mScaleFactor = 1.f;
    private static float targetScale;
    /**
     * Scroll offset in scaled pixels that gameStep moves toward; a negative value shifts the board
     * right or down to centre it.
     */
    private static int targetX = 0;
    private static int targetY = 0;
    private static final float minScale = 1.f;
    private static final float maxScale = 4.0f;
    private static int viewSize = 0;
    private static float lineW;

    private static final int color_grid = 0xFF1D272E;
    private static final int color_field = 0xFF384051;
    private static final int color_ship = 0xFF4D617D;
    private static final int color_select = 0xFFFF9600;

    /**
     * Picture of the board at scale 1: redrawField paints it, onDraw only copies it scaled.
     */
    private static Bitmap mBitmap;
    private static Canvas mCanvas;
    private static Paint paint;
    private static Paint ship;
    private static DisplayMetrics metrics;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    private Handler mHandler = new Handler();

    private static byte selected = -1;   // ship under the finger
    private static byte cellX, cellY;    // cell where the finger went down
    private static byte startX, startY;  // where the ship stood then
    private static int tryX, tryY;       // last place tried for it
    /**
     * Set once the finger leaves the cell it went down in, even if it comes back; a touch that
     * never leaves turns the ship on release.
     */
    private static boolean moved;

    /**
     * Sizes the board to the smaller of the screen width and the height above a 60 dp strip, less
     * 26 dp of padding, and scales each picture by koef/200, so art made at 200 pixels per cell
     * fits a cell koef pixels wide.
     */
    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        metrics = res.getDisplayMetrics();
        float padding = convertDpToPixel(26);
        float bottom = convertDpToPixel(60) + padding;
        Width = metrics.widthPixels;
        Height = (int)(metrics.heightPixels - bottom);
        viewSize = (int)Math.min(Width - padding, Height - padding);
        // A new empty field replaces the old one, while ship positions stay in the static arrays
        // until gameStart rebuilds the field from them.
        field = new byte[Global.countOfCells][Global.countOfCells];
        targetScale = mScaleFactor;
        // A grid line is one eighth of a cell wide.
        lineW = viewSize / (Global.countOfCells * 8);
        float koef = viewSize / Global.countOfCells;
        // Picture of each ship by index; the twelve entries must cover Global.NUM_SHIPS.
        int[] shipRes = {R.drawable.ship_ac, R.drawable.ship_bs, R.drawable.ship_sm, R.drawable.ship_ds,
                R.drawable.ship_ds, R.drawable.ship_tb, R.drawable.ship_ac, R.drawable.ship_bs,
                R.drawable.ship_sm, R.drawable.ship_ds, R.drawable.ship_tb, R.drawable.ship_tb};
        for (int i = 0; i < Global.NUM_SHIPS; i++) {
            ship_pivotX[i] = GameView.ship_pivotX_def[i] * (koef / 200.f);
            ship_pivotY[i] = GameView.ship_pivotY_def[i] * (koef / 200.f);
            Bitmap bitmap = ((BitmapDrawable) res.getDrawable(shipRes[i])).getBitmap();
            ship_image[i] = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * koef / 200.f),
                    (int)(bitmap.getHeight() * koef / 200.f), true);
        }
        mBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        paint = new Paint();
        paint.setColor(color_grid);
        paint.setStrokeWidth(lineW);
        ship = new Paint();
        gestureDetector = new GestureDetector(context, new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The View's scroll offset already moves the canvas, so only the scale is applied here;
        // restore keeps it from reaching later drawing.
        canvas.save();
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Converts density-independent pixels: 160 dpi is one pixel per dp, so 26 dp is 52 px at 320
     * dpi.
     */
    private float convertDpToPixel(float dp){
        return dp * (metrics.densityDpi / 160f);
    }

    private int getScaledSize() {
        return (int)(viewSize * targetScale);
    }

    /**
     * The buttons step the target scale by whole units within 1 to 4; 2.5 goes up to 3.5, then to
     * 4.
     */
    public void upZoom() {
        zoom(Math.min(maxScale, targetScale + 1.f));
    }

    public void downZoom() {
        zoom(Math.max(minScale, targetScale - 1.f));
    }

    /**
     * Rescales the target scroll so the point at the screen centre stays there: with targetX 0,
     * Width 1000 and a scale going from 1 to 2, the centre point 500 becomes 1000 and targetX
     * becomes 500. limitZoom clamps the result on the next tick.
     */
    private void zoom(float scale) {
        targetX = (int) ((targetX + Width / 2) * (scale / targetScale) - Width / 2);
        targetY = (int) ((targetY + Height / 2) * (scale / targetScale) - Height / 2);
        targetScale = scale;
    }

    /**
     * A board larger than the screen scrolls from 0 to its overhang; a smaller one is centred with
     * a negative offset, so size 900 on width 1000 gives targetX -50.
     */
    private void limitZoom() {
        if (getScaledSize() > Width) targetX = Math.max(0, Math.min(targetX, getScaledSize() - Width));
        else targetX = (getScaledSize() - Width) / 2;
        if (getScaledSize() > Height) targetY = Math.max(0, Math.min(targetY, getScaledSize() - Height));
        else targetY = (getScaledSize() - Height) / 2;
    }

    // Cells of ship i at angle number a in its 5x5 box: a line along the angle, for the aircraft
    // carriers (6) a second line beside it, for the submarines (4) one cell beside the middle
    public static byte[][] shipCells(int i, int a) {
        // Angles are in degrees counterclockwise. Rounding cos and sin gives a step of -1, 0 or 1
        // on each axis, and sin is negated because rows grow downward, so 90 degrees steps up.
        double angle = Math.toRadians(GameView.ship_angles[i][a]);
        int dx = (int)Math.round(Math.cos(angle));
        int dy = -(int)Math.round(Math.sin(angle));
        int points = GameView.ship_count_points[i];
        // The carrier (two lines) and the submarine (line plus one cell) use a line of three; any
        // other ship uses a line as long as its point count.
        int length = (points == 6 || points == 4) ? 3 : points;
        byte[][] cells = new byte[points][];
        int n = 0;
        // k runs around the centre cell (2,2): -1..1 for three cells, 0..1 for two, -2..2 for
        // five, so every cell stays within 0..4. For a carrier at angle 0 this gives
        // (1,2),(2,2),(3,2) and then (1,1),(2,1),(3,1).
        for (int k = -(length - 1) / 2; k <= length / 2; k++) {
            cells[n++] = new byte[]{(byte)(2 + k * dx), (byte)(2 + k * dy)};
            // (dy, -dx) is a quarter turn from the line's direction, giving the neighbouring row
            // on one side.
            if (points == 6) cells[n++] = new byte[]{(byte)(2 + k * dx + dy), (byte)(2 + k * dy - dx)};
        }
        // The three line cells fill slots 0 to 2, so the cell beside the middle one takes slot 3.
        if (points == 4) cells[n] = new byte[]{(byte)(2 + dy), (byte)(2 - dx)};
        return cells;
    }

    // A ship fits where its cells are on the board and no cell around them holds another ship
    public static boolean canPlace(int i, int a, int x, int y) {
        // Cells next to the ship's own number i+1 count as free, so a ship may move or turn into
        // part of its old place.
        for (byte[] cell : shipCells(i, a)) {
            int cx = x + cell[0];
            int cy = y + cell[1];
            // Only the ship's cells must be on the board; the rest of its box may hang over an
            // edge.
            if (cx < 0 || cy < 0 || cx >= Global.countOfCells || cy >= Global.countOfCells) return false;
            // The 3x3 neighbourhood is clipped to the board, and the upper bounds are exclusive,
            // hence +2.
            for (int bx = Math.max(0, cx - 1); bx < Math.min(Global.countOfCells, cx + 2); bx++) {
                for (int by = Math.max(0, cy - 1); by < Math.min(Global.countOfCells, cy + 2); by++) {
                    if (field[bx][by] != 0 && field[bx][by] != i + 1) return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes value into ship i's cells at its stored angle and place, so 0 erases it; the stored
     * place must keep every cell on the board, or the array index fails.
     */
    private static void putShip(int i, int value) {
        for (byte[] cell : shipCells(i, ship_num_mask[i])) {
            field[ship_x[i] + cell[0]][ship_y[i] + cell[1]] = (byte)value;
        }
    }

    // Turns or moves ship i; refused where it would not fit
    private static boolean placeShip(int i, int a, int x, int y) {
        // The old cells are erased while the old angle and place are still stored, because putShip
        // reads them; only then is the new place stored and written.
        if (!canPlace(i, a, x, y)) return false;
        putShip(i, 0);
        ship_num_mask[i] = (byte)a;
        ship_x[i] = (byte)x;
        ship_y[i] = (byte)y;
        putShip(i, i + 1);
        return true;
    }

    // A random angle and a random place where the ship fits, or another angle where it has none
    private static boolean randomPlace(int i) {
        int angles = GameView.ship_angles[i].length;
        // Angles are tried from a random one onward, wrapping round, so a ship with no room at one
        // angle falls back to the next.
        int first = (int)(Math.random() * angles);
        for (int n = 0; n < angles; n++) {
            int a = (first + n) % angles;
            int count = 0;
            // Corners start 4 cells left of and above the board, since a ship's cells may sit at
            // any edge of its box.
            for (int x = -4; x < Global.countOfCells; x++) {
                for (int y = -4; y < Global.countOfCells; y++) {
                    // Reservoir sampling: the k-th fitting place replaces the chosen one with
                    // probability 1/k, so every fitting place ends up equally likely in a single
                    // pass. The first fit is always taken, since random() * 1 is below 1.
                    if (canPlace(i, a, x, y) && Math.random() * ++count < 1) {
                        ship_num_mask[i] = (byte)a;
                        ship_x[i] = (byte)x;
                        ship_y[i] = (byte)y;
                    }
                }
            }
            // The field stays untouched during the scan, and the ship is written only after its
            // place is final.
            if (count > 0) {
                putShip(i, i + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Places the available ships in index order on a cleared board; if any finds no room, the
     * whole fleet is discarded and placed again until one pass succeeds.
     */
    public void autoGenerate() {
        boolean placed = false;
        while (!placed) {
            for (byte[] column : field) Arrays.fill(column, (byte)0);
            placed = true;
            for (byte i = 0; i < Global.NUM_SHIPS && placed; i++) {
                ship_num_mask[i] = 0;
                if (Global.available_ships[i]) placed = randomPlace(i);
            }
        }
        redrawField();
    }

    /**
     * A first saved angle of -1 means no fleet is stored, so a random one is made; otherwise the
     * saved fleet is copied in and the field rebuilt from it. In both cases the easing timer
     * starts, and gameEnd must stop it.
     */
    public void gameStart() {
        if (Global.ship_num_mask[0] == -1) {
            // a new fleet starts with all its ships afloat
            System.arraycopy(Global.available_ships, 0, Global.player == 2 ? Global.survive_ships2 : Global.survive_ships1, 0, Global.NUM_SHIPS);
            autoGenerate();
        } else {
            System.arraycopy(Global.ship_num_mask, 0, ship_num_mask, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_x, 0, ship_x, 0, Global.NUM_SHIPS);
            System.arraycopy(Global.ship_y, 0, ship_y, 0, Global.NUM_SHIPS);
            for (byte[] column : field) Arrays.fill(column, (byte)0);
            for (byte i = 0; i < Global.NUM_SHIPS; i++) {
                if (Global.available_ships[i]) putShip(i, i + 1);
            }
            redrawField();
        }
        mHandler.postDelayed(gameStep, 1000L / Global.refreshDelay);
    }

    /**
     * Saves the fleet to Global for later screens and for the next gameStart, and stops the timer.
     */
    public void gameEnd() {
        System.arraycopy(ship_num_mask, 0, Global.ship_num_mask, 0, Global.NUM_SHIPS);
        System.arraycopy(ship_x, 0, Global.ship_x, 0, Global.NUM_SHIPS);
        System.arraycopy(ship_y, 0, Global.ship_y, 0, Global.NUM_SHIPS);
        mHandler.removeCallbacks(gameStep);
    }

    /**
     * Adds the scroll, undoes the scale and divides by the cell size: with viewSize 800, 10 cells,
     * scale 2 and scroll 100, x 300 gives 400 / 2 = 200 px, which is cell 2. floor keeps points
     * just left of or above the board negative instead of 0.
     */
    private byte toCell(float position, int scroll) {
        return (byte)Math.floor((position + scroll) / mScaleFactor * Global.countOfCells / viewSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        byte cX = toCell(event.getX(), getScrollX());
        byte cY = toCell(event.getY(), getScrollY());

        if (actionCode == MotionEvent.ACTION_DOWN) {
            boolean onBoard = cX >= 0 && cX < Global.countOfCells && cY >= 0 && cY < Global.countOfCells;
            // The field holds the ship index plus one, so this gives the ship's index, or -1 on an
            // empty cell.
            selected = (byte)(onBoard ? field[cX][cY] - 1 : -1);
            if (selected >= 0) {
                cellX = cX;
                cellY = cY;
                startX = ship_x[selected];
                startY = ship_y[selected];
                tryX = startX;
                tryY = startY;
                moved = false;
            }
        } else if (event.getPointerCount() > 1) {
            // A second finger drops the selection, so a pinch does not drag a ship.
            selected = -1;
        } else if (selected >= 0 && actionCode == MotionEvent.ACTION_MOVE) {
            // a drag moves the ship cell by cell after the finger
            moved |= cX != cellX || cY != cellY;
            // The target is the start place plus the finger's travel in cells. It is tried once
            // per new target, so a refused spot sounds one error, not one per move event, and the
            // ship stays at its last accepted place.
            if (startX + cX - cellX != tryX || startY + cY - cellY != tryY) {
                tryX = startX + cX - cellX;
                tryY = startY + cY - cellY;
                shipChanged(placeShip(selected, ship_num_mask[selected], tryX, tryY));
            }
        } else if (selected >= 0 && actionCode == MotionEvent.ACTION_UP) {
            // a tap turns the ship to its next angle
            if (!moved) {
                // A refused turn leaves the ship as it was.
                shipChanged(placeShip(selected, (ship_num_mask[selected] + 1) % GameView.ship_angles[selected].length,
                        ship_x[selected], ship_y[selected]));
            }
            selected = -1;
        }
        redrawField();
        // Both detectors see every event; onScroll ignores drags while a ship is selected.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Click sound for an accepted change; error sound, plus vibration if enabled, for a refused
     * one.
     */
    private void shipChanged(boolean done) {
        if (done) {
            Global.sounds.play(Global.sClick, Global.volume, Global.volume, 0, 0, 1);
        } else {
            Global.sounds.play(Global.sError, Global.volume, Global.volume, 0, 0, 1);
            if (Global.vibro_enable) Global.vibrator.vibrate(Global.error_pattern, -1);
        }
    }

    public void redrawField() {
        mCanvas.drawColor(color_field);
        for (byte i = 0; i < Global.countOfCells; i++) {
            // Lines at each cell's left and top edge; the board's right and bottom edges are drawn
            // after the loop.
            mCanvas.drawLine(viewSize*(float)i/Global.countOfCells, 0, viewSize*(float)i/Global.countOfCells, viewSize, paint);
            mCanvas.drawLine(0, viewSize*(float)i/Global.countOfCells, viewSize, viewSize*(float)i/Global.countOfCells, paint);
            for (byte j = 0; j < Global.countOfCells; j++) {
                if (field[i][j] != 0) {
                    ship.setColor(field[i][j] == selected + 1 ? color_select : color_ship);
                    // Cells are inset by half a line width so the grid stays visible; the selected
                    // ship's cells take the select colour.
                    mCanvas.drawRect(viewSize*(float)i/Global.countOfCells+lineW/2, (float)j*viewSize/Global.countOfCells+lineW/2,
                            (float)(i+1)*viewSize/Global.countOfCells-lineW/2, (float)(j+1)*viewSize/Global.countOfCells-lineW/2, ship);
                }
            }
        }
        mCanvas.drawLine(viewSize, 0, viewSize, viewSize, paint);
        mCanvas.drawLine(0, viewSize, viewSize, viewSize, paint);
        for (byte i = 0; i < Global.NUM_SHIPS; i++) {
            if (Global.available_ships[i]) {
                ship_matrix.reset();
                // Puts the picture's pivot on the centre of the box, 2.5 cells from its corner,
                // with the default pivot turned from 200-per-cell units into cells.
                ship_matrix.postTranslate((float)(ship_x[i] + 2.5 - GameView.ship_pivotX_def[i]/200.f)*viewSize/Global.countOfCells,
                        (float)(ship_y[i] + 2.5 - GameView.ship_pivotY_def[i]/200.f)*viewSize/Global.countOfCells);
                // Canvas rotation is clockwise for positive degrees, so the angle is negated to
                // match shipCells; turning about the pivot keeps it on the box centre.
                ship_matrix.preRotate(-GameView.ship_angles[i][ship_num_mask[i]], ship_pivotX[i], ship_pivotY[i]);
                mCanvas.drawBitmap(ship_image[i], ship_matrix, null);
            }
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
            // A drag that began on a ship moves the ship, not the view.
            if (selected >= 0) return false;
            targetX += (int)dX;
            targetY += (int)dY;
            return true;
        }

    }

    public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        }

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scale = targetScale * scaleGestureDetector.getScaleFactor();
            // A pinch that would leave the 1 to 4 range is ignored, not clamped.
            if (scale >= minScale && scale <= maxScale) {
                targetScale = scale;
                // Keeps the focus point fixed: its content position, targetX plus focus, scales by
                // this step's factor, less the focus.
                targetX = (int)((targetX+scaleGestureDetector.getFocusX())*scaleGestureDetector.getScaleFactor() - scaleGestureDetector.getFocusX());
                targetY = (int)((targetY+scaleGestureDetector.getFocusY())*scaleGestureDetector.getScaleFactor() - scaleGestureDetector.getFocusY());
            }
            return true;
        }
    }

    private Runnable gameStep = new Runnable() {
        public void run() {
            // Each tick clamps the targets, then moves scale and scroll the fraction smoothSpeed
            // of the way toward them.
            limitZoom();
            mScaleFactor += (targetScale-mScaleFactor)*Global.smoothSpeed;
            // The added signum moves at least one pixel, so int truncation cannot leave the scroll
            // stuck short of its target.
            scrollTo((int)(getScrollX()+(targetX-getScrollX())*Global.smoothSpeed+Math.signum(targetX-getScrollX())),
                    (int)(getScrollY()+(targetY-getScrollY())*Global.smoothSpeed+Math.signum(targetY-getScrollY())));
            invalidate();
            // Re-posts itself, so it runs until gameEnd removes it.
            mHandler.postDelayed(gameStep, 1000L / Global.refreshDelay);
        }
    };

}
