package com.renrino.photonapplock.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.renrino.photonapplock.data.PatternIntPair;

/**
 * A 3x3 grid of dots drawn as a square centred in the view. The finger adds each cell it passes,
 * once, to the pattern the SwipeInterface holds, and the PatternListener hears the start, each
 * added cell and, on lift, the finished pattern.
 */
public class ViewSwipe extends View {

    public enum DisplayMode {
        Correct,
        Wrong
    }

    public interface SwipeInterface {
        PatternIntPair pattern();
    }

    public SwipeInterface listener;
    private PatternFragment.PatternListener patternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    // Which cells are drawn as selected; kept in step with the pattern by the touch handling and
    // clearPatternDrawLookup.
    private boolean[][] patternDrawLookup = new boolean[3][3];
    private boolean drawing = false;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewSwipe(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternFragment.PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void clearPatternDrawLookup() {
        patternDrawLookup = new boolean[3][3];
        invalidate();
    }

    private float side() {
        return Math.min(getWidth(), getHeight());
    }

    /**
     * Cell centres lie in the centred square. With width 1080 and height 1920, side is 1080,
     * column 1 is centred at 0 + 1080 * 1.5 / 3 = 540, and row 0 at 420 + 180 = 600.
     */
    private float centreX(int col) {
        return (getWidth() - side()) / 2 + side() * (col + 0.5f) / 3;
    }

    private float centreY(int row) {
        return (getHeight() - side()) / 2 + side() * (row + 0.5f) / 3;
    }

    /**
     * Adds the cell within a third of a cell's size of (x, y), if it is not in the pattern yet.
     */
    private void hitCell(float x, float y) {
        // The hit radius is a third of a cell's size (side / 3 per cell, side / 9 radius). On a
        // 900 px square, a touch within 100 px of a centre counts.
        float radius = side() / 9;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Checking the lookup first keeps a cell from entering the pattern twice when the
                // finger crosses it again.
                if (!patternDrawLookup[row][col]
                        && Math.hypot(x - centreX(col), y - centreY(row)) <= radius) {
                    patternDrawLookup[row][col] = true;
                    listener.pattern().add(new PatternIntPair.Cell(row, col));
                    patternListener.onPatternCellAdded(listener.pattern());
                }
            }
        }
    }

    /**
     * Hit-tests points along the segment from the last touch point, so a fast finger does not
     * skip the cells it passes between two events.
     */
    private void moveTo(float x, float y) {
        // Samples lie at most side / 18 apart, half the hit radius. A 450 px move on a 900 px
        // square gives 1 + 450 / 50 = 10 samples. At least one sample is always taken, so a
        // zero-length move still tests the end point.
        int steps = 1 + (int) (Math.hypot(x - lastX, y - lastY) / (side() / 18));
        for (int i = 1; i <= steps; i++) {
            hitCell(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the rest of that gesture does not come here.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing replaces whatever pattern is still shown.
                listener.pattern().clear();
                clearPatternDrawLookup();
                displayMode = DisplayMode.Correct;
                drawing = true;
                patternListener.onPatternStart();
                lastX = event.getX();
                lastY = event.getY();
                hitCell(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) break;
                // Historical points are replayed first, so cells are added in the order the finger
                // crossed them.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) break;
                moveTo(event.getX(), event.getY());
                drawing = false;
                // A lift with no cell hit reports nothing, so onPatternDetected never gets an
                // empty pattern, though onPatternStart was already sent.
                if (!listener.pattern().isEmpty()) {
                    patternListener.onPatternDetected(listener.pattern());
                }
                break;
            // A cancelled gesture is not reported. The cells hit so far stay shown until the next
            // down.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = side();
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x33, 0xB5, 0xE5);

        // Lines through the drawn cells and on to the finger, unless the swipe is invisible.
        if (!inStealthMode && listener != null) {
            paint.setColor(color);
            paint.setStrokeWidth(side / 40);
            PatternIntPair pattern = listener.pattern();
            for (int i = 1; i < pattern.size(); i++) {
                PatternIntPair.Cell a = pattern.get(i - 1), b = pattern.get(i);
                canvas.drawLine(centreX(a.col), centreY(a.row), centreX(b.col), centreY(b.row), paint);
            }
            // The trailing line from the last cell to the finger is drawn only while the finger is
            // down.
            if (drawing && !pattern.isEmpty()) {
                PatternIntPair.Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centreX(last.col), centreY(last.row), lastX, lastY, paint);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // In stealth mode every dot is drawn unselected, so the grid shows nothing of the
                // pattern.
                boolean selected = patternDrawLookup[row][col] && !inStealthMode;
                paint.setColor(selected ? color : Color.GRAY);
                canvas.drawCircle(centreX(col), centreY(row), side / (selected ? 24 : 36), paint);
            }
        }
    }
}
