/*
 * Shows one movable stamp bitmap with an outlined frame and four corner handles, and turns touches
 * into edits of a single Matrix that maps bitmap pixels to view coordinates. setBitmap resets that
 * matrix, loads the handle icons and places the stamp. onDraw maps the bitmap's four corners
 * through the matrix, draws the stamp and frame, and stores each handle's hit rectangle for
 * onTouchEvent to test. A press starts a delete, set, mirror, resize-and-rotate or drag action,
 * and later moves keep updating the matrix until the finger lifts. Owners learn of delete and set
 * presses through OperationListener.
 */
package com.almevex.playtimecoloring.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.fragments.KeyboardIconsFragment;

public class StampView extends AppCompatImageView {
    /**
     * Shrink factor for both the handle icons and a normal stamp's starting size; a 100-pixel icon
     * becomes 30.
     */
    private static final float BITMAP_SCALE = 0.3f;
    /**
     * Half the diagonal of the untransformed bitmap, e.g. 250 for a 300x400 bitmap; resize moves
     * compare touch distance against it.
     */
    private double halfDiagonalLength;
    /**
     * Resize gesture state, set on the press and updated on moves: the touch angle in degrees, the
     * touch distance from mid, and mid as the pivot for rotating and scaling.
     */
    private float lastRotateDegree;
    private float lastLength;
    private PointF mid = new PointF();
    /**
     * Gesture mode flags for resize-and-rotate and for drag; both are cleared on up or cancel.
     */
    private boolean isInResize = false;
    /**
     * Last touch position of a drag, so each move translates only by the step since the previous
     * event.
     */
    private float lastX, lastY;
    private boolean isInSide;
    /**
     * Maps bitmap pixels to view coordinates; every hit test and draw reads it, and getMyMatrix
     * hands out this same instance.
     */
    private Matrix matrix = new Matrix();

    /**
     * The stamp image; null until setBitmap, and onDraw draws nothing while it is null.
     */
    private Bitmap mBitmap;
    private Paint localPaint;
    /**
     * Hit rectangles for the four handles, refilled by onDraw from the current corners, so touches
     * are tested against the last drawn frame.
     */
    private Rect dst_delete;
    private Rect dst_resize;
    private Rect dst_flipV;
    private Rect dst_set;
    /**
     * Handle icons, decoded in initBitmaps; their scaled sizes below set how big each handle is
     * drawn.
     */
    private Bitmap deleteBitmap;
    private Bitmap resizeBitmap;
    private Bitmap flipVBitmap;
    private Bitmap setBitmap;
    private boolean isHorizonMirror = false;
    private int deleteBitmapWidth;
    private int deleteBitmapHeight;
    private int resizeBitmapWidth;
    private int resizeBitmapHeight;
    private int flipVBitmapWidth;
    private int flipVBitmapHeight;
    private int setBitmapWidth;
    private int setBitmapHeight;
    private OperationListener operationListener;
    /**
     * Translation applied after the starting scale in setBitmap; it must be set before setBitmap
     * to take effect.
     */
    private float positionX;
    private float positionY;
    /**
     * True when the stamp came from text_art; it picks the starting scale and how setPaint sets
     * alpha.
     */
    private boolean isTextArt = false;
    /**
     * Paint for the stamp bitmap itself; its alpha shows through when the bitmap is drawn, which
     * setPaint uses for text art.
     */
    private Paint mPaint;
    /**
     * Read only in the shrink limit of a resize, where the size is divided by it.
     */
    private float mScaleFactor = 1f;
    private Bitmap textArtBitmap;
    /**
     * Full display height in pixels, used for the growth limit of a resize.
     */
    private int mScreenHeight;
    public StampView(Context context) {
        super(context);
        init();
    }

    public StampView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public StampView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    /**
     * Builds the paints and empty handle rectangles for all constructors; the handle icons are not
     * loaded until setBitmap.
     */
    private void init() {
        dst_delete = new Rect();
        dst_resize = new Rect();
        dst_flipV = new Rect();
        dst_set = new Rect();
        localPaint = new Paint();
        localPaint.setColor(ContextCompat.getColor(getContext(), R.color.backgroundColor));
        localPaint.setAntiAlias(true);
        localPaint.setDither(true);
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setStrokeWidth(2);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenHeight = dm.heightPixels;
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.backgroundColor));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

    }

    /**
     * Decodes the four handle icons and stores their sizes at BITMAP_SCALE; setBitmap calls it
     * each time, so the icons exist whenever a stamp is drawn.
     */
    private void initBitmaps() {
        setBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp_set);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp_delete);
        flipVBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp_flip);
        resizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stamp_resize);

        deleteBitmapWidth = (int) (BITMAP_SCALE * deleteBitmap.getWidth());
        deleteBitmapHeight = (int) (BITMAP_SCALE * deleteBitmap.getHeight());
        resizeBitmapWidth = (int) (BITMAP_SCALE * resizeBitmap.getWidth());
        resizeBitmapHeight = (int) (BITMAP_SCALE * resizeBitmap.getHeight());
        flipVBitmapWidth = (int) (BITMAP_SCALE * flipVBitmap.getWidth());
        flipVBitmapHeight = (int) (BITMAP_SCALE * flipVBitmap.getHeight());
        setBitmapWidth = (int) (BITMAP_SCALE * setBitmap.getWidth());
        setBitmapHeight = (int) (BITMAP_SCALE * setBitmap.getHeight());
    }


    /**
     * Maps the bitmap's corners through the matrix (x = v0*px + v1*py + v2, y = v3*px + v4*py +
     * v5) and tests the first pointer against that possibly rotated quadrilateral.
     */
    private boolean isInBitmap(MotionEvent event) {
        float[] valuse = new float[9];
        matrix.getValues(valuse);
        float x1 = valuse[0] * 0 + valuse[1] * 0 + valuse[2];
        float y1 = valuse[3] * 0 + valuse[4] * 0 + valuse[5];
        float x2 = valuse[0] * mBitmap.getWidth() + valuse[1] * 0 + valuse[2];
        float y2 = valuse[3] * mBitmap.getWidth() + valuse[4] * 0 + valuse[5];
        float x3 = valuse[0] * 0 + valuse[1] * mBitmap.getHeight() + valuse[2];
        float y3 = valuse[3] * 0 + valuse[4] * mBitmap.getHeight() + valuse[5];
        float x4 = valuse[0] * mBitmap.getWidth() + valuse[1] * mBitmap.getHeight() + valuse[2];
        float y4 = valuse[3] * mBitmap.getWidth() + valuse[4] * mBitmap.getHeight() + valuse[5];

        // Corners go in order around the edge (top-left, top-right, bottom-right, bottom-left), as
        // pointInRect expects.
        float[] pointX = {x1, x2, x4, x3};
        float[] pointY = {y1, y2, y4, y3};
        return pointInRect(pointX, pointY, event.getX(0), event.getY(0));
    }

    /**
     * Inclusive bounds test of the first pointer against a handle rectangle.
     */
    private boolean isInButton(MotionEvent event, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        return event.getX(0) >= left && event.getX(0) <= right && event.getY(0) >= top && event.getY(0) <= bottom;
    }

    /**
     * Like isInButton for the resize handle, but with a 20-pixel margin on every side so the
     * handle is easier to grab.
     */
    private boolean isInResize(MotionEvent event) {
        int left = dst_resize.left - 20;
        int right = dst_resize.right + 20;
        int top = dst_resize.top - 20;
        int bottom = dst_resize.bottom + 20;
        return event.getX(0) >= left && event.getX(0) <= right && event.getY(0) >= top && event.getY(0) <= bottom;
    }

    /**
     * Sets point to the centre of the mapped bitmap, halfway along the diagonal from top-left to
     * bottom-right.
     */
    private void midDiagonalPoint(PointF point) {
        float valuse[] = new float[9];
        matrix.getValues(valuse);
        float x1 = valuse[0] * 0 + valuse[1] * 0 + valuse[2];
        float y1 = valuse[3] * 0 + valuse[4] * 0 + valuse[5];
        float x3 = valuse[0] * mBitmap.getWidth() + valuse[1] * mBitmap.getHeight() + valuse[2];
        float y3 = valuse[3] * mBitmap.getWidth() + valuse[4] * mBitmap.getHeight() + valuse[5];
        point.set((x1 + x3) / 2, (y1 + y3) / 2);
    }


    /**
     * Sets mid halfway between the mapped top-left corner and the touch; e.g. corner (70,35) and
     * touch (170,135) give mid (120,85).
     */
    private void midPointToStartPoint(MotionEvent event) {
        float valuse[] = new float[9];
        matrix.getValues(valuse);
        float x = valuse[0] * 0 + valuse[1] * 0 + valuse[2];
        float y = valuse[3] * 0 + valuse[4] * 0 + valuse[5];
        float sumX = x + event.getX(0);
        float sumY = y + event.getY(0);
        mid.set(sumX / 2, sumY / 2);
    }

    // The point is inside when the four triangles it forms with the edges add up to the rectangle's area (Heron's formula)
    private boolean pointInRect(float[] pointX, float[] pointY, float x, float y) {
        // oa, ob, oc and od are the sides and ao to doo the point's distances to the corners; oa
        // and ob are adjacent sides, so oa*ob is the area, outside points give a larger sum, and a
        // gap under 0.5 counts as inside.
        double oa, ob, oc, od, ao, bo, co, doo, p, ss;
        oa = Math.hypot(pointX[0] - pointX[1], pointY[0] - pointY[1]);
        ob = Math.hypot(pointX[1] - pointX[2], pointY[1] - pointY[2]);
        oc = Math.hypot(pointX[3] - pointX[2], pointY[3] - pointY[2]);
        od = Math.hypot(pointX[0] - pointX[3], pointY[0] - pointY[3]);
        ao = Math.hypot(x - pointX[0], y - pointY[0]);
        bo = Math.hypot(x - pointX[1], y - pointY[1]);
        co = Math.hypot(x - pointX[2], y - pointY[2]);
        doo = Math.hypot(x - pointX[3], y - pointY[3]);
        p = (oa + ao + bo) / 2;
        ss = Math.sqrt(p * (p - oa) * (p - ao) * (p - bo));
        p = (ob + bo + co) / 2;
        ss = ss + Math.sqrt(p * (p - ob) * (p - bo) * (p - co));
        p = (oc + co + doo) / 2;
        ss = ss + Math.sqrt(p * (p - oc) * (p - co) * (p - doo));
        p = (od + doo + ao) / 2;
        ss = ss + Math.sqrt(p * (p - od) * (p - doo) * (p - ao));
        return (Math.abs(oa * ob - ss) < 0.5);
    }

    /**
     * 触点到开始点的角度。
     */
    private float rotationToStartPoint(MotionEvent event) {
        // The angle is taken around the mapped top-left corner, not around mid, and atan2 keeps it
        // between -180 and 180 degrees.
        float[] valuse = new float[9];
        matrix.getValues(valuse);
        float x = valuse[0] * 0 + valuse[1] * 0 + valuse[2];
        float y = valuse[3] * 0 + valuse[4] * 0 + valuse[5];

        double x1 = event.getX(0) - x;
        double y1 = event.getY(0) - y;

        // 计算该弧度
        float radians = (float) Math.atan2(y1, x1);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance from the first pointer to mid, the pivot set on the resize press.
     */
    private float diagonalLength(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - mid.x, event.getY(0) - mid.y);
    }

    /**
     * Uses the raw bitmap size, so it ignores the matrix scale.
     */
    private void setDiagonalLength() {
        halfDiagonalLength = Math.hypot(mBitmap.getWidth(), mBitmap.getHeight()) / 2;
    }

    /**
     * Reused by onDraw for the matrix values instead of a new array on each frame.
     */
    float[] f = new float[9];

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) return;
        // Corners in bitmap space: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, mapped
        // as in isInBitmap.
        matrix.getValues(f);
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * mBitmap.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * mBitmap.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * mBitmap.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * mBitmap.getHeight() + f[5];
        float x4 = f[0] * mBitmap.getWidth() + f[1] * mBitmap.getHeight() + f[2];
        float y4 = f[3] * mBitmap.getWidth() + f[4] * mBitmap.getHeight() + f[5];

        //画图
        canvas.save();
        canvas.drawBitmap(mBitmap, matrix, mPaint);

        //画4个小图片
        dst_delete.left = (int) (x2 - deleteBitmapWidth / 2.5);
        dst_delete.right = (int) (x2 + deleteBitmapWidth / 2.5);
        dst_delete.top = (int) (y2 - deleteBitmapHeight / 2.5);
        dst_delete.bottom = (int) (y2 + deleteBitmapHeight / 2.5);

        dst_resize.left = (int) (x4 - resizeBitmapWidth / 2.5);
        dst_resize.right = (int) (x4 + resizeBitmapWidth / 2.5);
        dst_resize.top = (int) (y4 - resizeBitmapHeight / 2.5);
        dst_resize.bottom = (int) (y4 + resizeBitmapHeight / 2.5);

        dst_set.left = (int) (x1 - setBitmapWidth / 2.5);
        dst_set.right = (int) (x1 + setBitmapWidth / 2.5);
        dst_set.top = (int) (y1 - setBitmapHeight / 2.5);
        dst_set.bottom = (int) (y1 + setBitmapHeight / 2.5);

        dst_flipV.left = (int) (x3 - flipVBitmapWidth / 2.5);
        dst_flipV.right = (int) (x3 + flipVBitmapWidth / 2.5);
        dst_flipV.top = (int) (y3 - flipVBitmapHeight / 2.5);
        dst_flipV.bottom = (int) (y3 + flipVBitmapHeight / 2.5);

        canvas.drawLine(x1, y1, x2, y2, localPaint);
        canvas.drawLine(x2, y2, x4, y4, localPaint);
        canvas.drawLine(x3, y3, x4, y4, localPaint);
        canvas.drawLine(x3, y3, x1, y1, localPaint);

        // Handles are drawn last so they sit on top of the stamp and frame.
        canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
        canvas.drawBitmap(resizeBitmap, null, dst_resize, null);
        canvas.drawBitmap(flipVBitmap, null, dst_flipV, null);
        canvas.drawBitmap(setBitmap, null, dst_set, null);
        canvas.restore();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles are tested before the body, so a press on a corner handle that overlaps the
        // stamp picks the handle.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                if (isInButton(event, dst_delete)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;


                } else if (isInResize(event)) {
                    // Records the starting angle, pivot and distance that each later move compares
                    // against.
                    isInResize = true;
                    lastRotateDegree = rotationToStartPoint(event);
                    midPointToStartPoint(event);
                    lastLength = diagonalLength(event);
                    return true;

                } else if (isInButton(event, dst_flipV)) {

                    // The bitmap itself is replaced by a horizontally mirrored copy; the matrix is
                    // unchanged, so the stamp keeps its place, size and rotation.
                    Matrix matrix1 = new Matrix();
                    matrix1.preScale(-1, 1);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix1, true);
                    isHorizonMirror = !isHorizonMirror;
                    invalidate();
                    return true;

                } else if (isInButton(event, dst_set)) {
                    if (operationListener != null) {
                        operationListener.onSet(this);
                    }
                    return true;

                } else if (isInBitmap(event)) {
                    isInSide = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    return true;

                }

                // A press outside the stamp and its handles is not consumed, so the rest of that
                // gesture does not come here.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isInResize) {
                    float scale = 1;
                    // Rotates about mid by twice the change in the touch angle, then stores the
                    // new angle so the next move uses only its own step.
                    matrix.postRotate(2 * (rotationToStartPoint(event) - lastRotateDegree), mid.x, mid.y);
                    lastRotateDegree = rotationToStartPoint(event);

                    // Ratio of new to last touch distance; e.g. 150 after 100 gives 1.5, the scale
                    // applied around mid.
                    float ds = diagonalLength(event) / lastLength;
                    // Stop shrinking below the minimum size and growing beyond two thirds of the screen height
                    if ((diagonalLength(event) / halfDiagonalLength * mBitmap.getHeight() / mScaleFactor < resizeBitmap.getWidth() * 0.6 && ds < 1)
                            || (diagonalLength(event) / halfDiagonalLength * mBitmap.getHeight() >= mScreenHeight * 2 / 3 && ds > 1)) {
                        // At a limit the scale stays 1 and lastLength is kept; the growth limit
                        // uses integer math, e.g. 1920*2/3 = 1280. If the finger has also left the
                        // enlarged resize area, resize mode ends until a new press.
                        if (!isInResize(event)) {
                            isInResize = false;
                        }
                    } else {
                        scale = ds;
                        lastLength = diagonalLength(event);
                    }

                    // Runs on every move, with scale 1 when a limit blocked the step.
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    invalidate();
                    return true;

                } else if (isInSide) {

                    float x = event.getX(0);
                    float y = event.getY(0);
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;

                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends any gesture, so the next press must pick a mode again.
                isInSide = false;
                isInResize = false;
                break;

            default:
                break;
        }
        // Other events of a gesture are still consumed.
        return true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns the matrix field itself, so changes made by the caller move the stamp on the next
     * draw.
     */
    public Matrix getMyMatrix() {
        return matrix;
    }

    /**
     * Drops earlier moves, then scales a normal stamp by 0.3 or text art by 0.5 about its centre
     * and shifts it by the stored position; e.g. a 200x100 bitmap at 0.3 about (100,50) puts its
     * top-left at (70,35) before the shift.
     */
    public void setBitmap(Bitmap bitmap) {
        matrix.reset();
        mBitmap = bitmap;
        setDiagonalLength();
        initBitmaps();
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (!isTextArt) {
            matrix.postScale(BITMAP_SCALE, BITMAP_SCALE, width / 2, height / 2);
        } else {
            matrix.postScale(0.5f, 0.5f, width / 2, height / 2);
        }

        matrix.postTranslate(positionX, positionY);
        invalidate();
    }

    @Override
    public void setImageResource(int res) {
        // The flag is set before setBitmap so text art gets the 0.5 scale, and setTextArtBitmap
        // must come first since that bitmap is used; other ids only clear the flag and are not
        // passed to the superclass.
        if (res == R.drawable.text_art) {
            isTextArt = true;
            setBitmap(textArtBitmap);
        } else {
            isTextArt = false;
        }

    }

    /**
     * Keeps the given Paint itself; for text art its alpha becomes
     * KeyboardIconsFragment.getTextArtAlpha() while red, green and blue stay, otherwise its colour
     * is left as it was.
     */
    public void setPaint(Paint p) {
        mPaint = p;
        int color = mPaint.getColor();
        if (isTextArt) {
            mPaint.setColor(
                    Color.argb(KeyboardIconsFragment.getTextArtAlpha(),
                            Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            mPaint.setColor(color);
        }
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Read only by setBitmap, so call it before setting the bitmap.
     */
    public void setPosition(float positionX, float positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public void setScale(float scaleFactor) {
        this.mScaleFactor = scaleFactor;
    }

    public void setTextArtBitmap(Bitmap textArtBitmap) {
        this.textArtBitmap = textArtBitmap;
    }

    /**
     * Callbacks for the set and delete handles; each fires on the press itself.
     */
    public interface OperationListener {
        void onSet(StampView stampView);

        void onDeleteClick();
    }
}
