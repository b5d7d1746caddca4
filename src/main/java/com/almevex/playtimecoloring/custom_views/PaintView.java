/*
 * Holds a mutable picture bitmap and lets touch input change it with freehand strokes, airbrush
 * dabs, a moving blur, flood fill, and stamp or text-art overlays that are later baked in. Tool
 * methods set a group of mode flags and configure mPaint. onTouchEvent reads those flags, divides
 * touch points by mScaleFactor and routes them to touchStart, touchMove and touchUp, to the flood
 * fill or to setStamp. Strokes are drawn into mCanvas after shifting by canvasLeft plus deltaX and
 * canvasTop plus deltaY. Most committed edits call save(), which writes a numbered PNG that
 * onClickUndo and onClickRedo reload using min, current and cacheSize. initColor or initDraw must
 * run first, because they create the picture and the scale detector that onTouchEvent uses.
 */
package com.almevex.playtimecoloring.custom_views;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.caverock.androidsvg.SVG;
import com.almevex.playtimecoloring.FloodFiller;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.activities.ColorActivity;
import com.almevex.playtimecoloring.activities.DrawActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PaintView extends View {

    /**
     * Created by initColor and initDraw. Once a picture exists, onTouchEvent passes every event to
     * it, so touch handling needs one of those calls first.
     */
    private ScaleGestureDetector mScaleDetector;

    /**
     * Largest number of undo steps kept on disk. cacheToInternalStorage compares it with cacheSize
     * minus min and drops the oldest file once the gap reaches it.
     */
    public static int CACHE_SIZE = 30;
    /**
     * Suffix of every undo file name; step 3 is stored as "3image.png" in the private imageDir
     * directory.
     */
    public static String FILE_NAME = "image.png";

    /**
     * Minimum movement, in scaled canvas units on either axis, before touchMove adds a curve
     * segment. Smaller moves are ignored, which keeps the path from collecting jitter.
     */
    private final static float TOUCH_TOLERANCE = 5;
    /**
     * Half the side of the square around each ruler grid point inside which a screen point counts
     * as lying on the ruler body.
     */
    private static final float RULER_TOLERANCE = 10;

    /**
     * Zoom factor for the large SVG raster used while zoomed in. onDraw lowers it by 0.5 after
     * each failed draw while zoomed, so later renders are smaller.
     */
    private static float maxScale = 3f;

    private String path;

    /**
     * initColor sets these to maxWidth and maxHeight divided by its factor e; setAppName uses them
     * to place the watermark.
     */
    private int width;
    private int height;
    
    /**
     * Pixel size of the working picture and of the drawing area; new pictures are created at
     * exactly this size.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Static, so every PaintView shares one value. The code checks "none", "temp", "custom" and
     * "my"; openNew sets "blank", which turns off all template handling.
     */
    private static String type;

    /**
     * Stroke in progress, in view coordinates divided by mScaleFactor. onDraw previews it
     * unshifted, and commits draw it into mCanvas shifted back by the pan offset.
     */
    private Path mPath;
    
    /**
     * Used for drawing whole bitmaps (picture, template, logo, blur patch) with filtering and
     * dithering.
     */
    private Paint mBitmapPaint;
    /**
     * Stroke paint; the tool methods set its style, and onDraw sets its width, colour and alpha
     * again on every frame.
     */
    private Paint mPaint;
    /**
     * Stamp paint, tinted by changeColor and handed to each StampView and to onStampSet.
     */
    private Paint paint;

    /**
     * The working picture. mCanvas draws into it, so every place that replaces mBitmap also builds
     * a new Canvas.
     */
    private Bitmap mBitmap;

    private Bitmap textArtBitmap; 
    /**
     * Scratch patch for blur(), recycled by touchUp when the blur stroke ends.
     */
    private Bitmap tempBitmap; 
    /**
     * Copy of the picture that the background save thread writes out; it is set under the same
     * lock as the write.
     */
    private Bitmap tempBitmapInternal; 
    /**
     * Snapshot taken at the last export. dontNeedSave and saveToExternalStorage compare the
     * picture with it through sameAs to detect changes since then.
     */
    private Bitmap tempBitmapExternal; 

    private Canvas mCanvas;

    /**
     * Frame overlay drawn at 0,0 over the picture only when exporting, printing or sharing.
     */
    private Bitmap frameBitmap;

    /**
     * Last accepted stroke point; blur() also updates it, and the airbrush gradient is centred on
     * it.
     */
    private float mX;
    private float mY;
    /**
     * Finger position at the previous pan step, in scaled units; each ACTION_MOVE while dragging
     * adds the difference to deltaX and deltaY.
     */
    private float nX;
    private float nY;
    /**
     * Offset between the raw touch and the ruler's left and top margins at ACTION_DOWN, so the
     * ruler keeps its grab point while dragged.
     */
    private float xDelta;
    private float yDelta;

    /**
     * Stroke and fill colour, with its alpha already scaled by the opacity passed to changeColor.
     */
    private int currentColor;
    private int strokeWidth;
    /**
     * Opacity setting of the active tool. onDraw turns it into paint alpha: 1 gives 255 and 50
     * gives 130.
     */
    private int strokeOpacity;
    /**
     * Running width of the variable-width pen; dynamicPen grows it, and touchUp resets it to
     * strokeWidth.
     */
    private int strokeSize;

    /**
     * Saved per-tool settings. Choosing a tool copies its value into strokeWidth or strokeOpacity,
     * and each setter also updates the active value.
     */
    private int brushSize;
    private int airBrushSize;
    private int brushOpacity;
    private int eraserSize;
    private int pencilOpacity;
    private int markerSize;
    private int markerOpacity;
    private int transparentSize;

    /**
     * Watermark scale, set to the factor e by initColor and left at 1.0 by initDraw.
     */
    private double scale = 1.0;
    private boolean blank;

    /**
     * Host screens; initColor sets the first and initDraw the second, and every use checks for
     * null.
     */
    private ColorActivity colorActivity;
    private DrawActivity drawActivity;

    /**
     * Line art of a template, centred on the picture at templateLeft and templateTop.
     */
    private Bitmap templateBitmap;

    private int templateTop = 0;
    private int templateLeft = 0;

    /**
     * Base offset of the picture in scaled canvas units; the picture is drawn at canvasLeft plus
     * deltaX and canvasTop plus deltaY.
     */
    private float canvasTop = 0f;
    private float canvasLeft = 0f;
    /**
     * Pan offset from two-finger dragging; holdImage animates it back into range when the gesture
     * ends.
     */
    private float deltaX = 0f;
    private float deltaY = 0f;
    /**
     * Current zoom, kept between minScale and MAX_ZOOM by ScaleListener.
     */
    private float mScaleFactor = 1f;
    private float MAX_ZOOM = 5f;
    /**
     * Lowest zoom allowed; switchSidebars sets it, and openNew and resetPaintView start the view
     * at it.
     */
    private float minScale = 1f;
    /**
     * Multiplies maxWidth and maxHeight for the area holdImage keeps the picture in and the size
     * filter() fits a new picture to.
     */
    private double frameScale = 1f;

    /**
     * Tool and gesture flags. onTouchEvent and onDraw test them, and each tool method sets the
     * whole group.
     */
    private boolean twoFingers;
    private boolean drag;
    private boolean draw;
    private boolean airBrush;
    private boolean stamp;
    private boolean blur;
    private boolean dynamicPen;
    private boolean textArt;
    private boolean fill;

    /**
     * Parent layout that the ruler and stamp overlays are added to; several tool methods replace
     * it.
     */
    private RelativeLayout drawLayout;
    /**
     * Stamp overlay waiting to be set. While it is attached to drawLayout, onTouchEvent ignores
     * touches and setStamp refuses a second overlay.
     */
    public StampView mCurrentView;
    private Bitmap stampBitmap;

    /**
     * Current blur patch size, which touchStart sets to 150 and touchMove shrinks.
     */
    private int tempBitmapWidth;
    private int tempBitmapHeight;

    /**
     * Target pan values that holdImage animates deltaX and deltaY to.
     */
    private float endX = 0f;
    private float endY = 0f;

    /**
     * True until onDraw first burns the template into the picture and saves that as a step.
     */
    private boolean firstTime = true;

    /**
     * Set by undo and cleared by the next touch down; redo needs it.
     */
    private boolean canRedo = false;
    /**
     * Number of the newest step file written. It drops to current when a new edit starts after an
     * undo.
     */
    private int cacheSize = 0;
    /**
     * Number of the step now shown. Undo lowers it and redo raises it.
     */
    private int current = 0;
    /**
     * Number of the oldest step file still kept. For example, after three saves cacheSize is 3,
     * current is 3 and min is 1, and two undos reach min, where undo stops.
     */
    private int min = 1;

    /**
     * True while a one-finger stroke is under way, so ACTION_POINTER_DOWN can commit it before the
     * gesture switches to zoom and pan.
     */
    private boolean drawing = false;
    /**
     * True when the template could not be decoded as a raster and was parsed as SVG instead.
     */
    private boolean isSvg = false;
    private SVG svg;
    private SVG stampSvg;
    private String stampPath;

    /**
     * Ruler sample points in screen coordinates, each a map with keys "x" and "y". These hold the
     * top edge, the bottom edge and the interior grid, rebuilt by calculateCoordinatesOfRuler.
     */
    private final ArrayList<HashMap<String, Float>> topLineCoordinatesOfRuler = new ArrayList<>();
    private final ArrayList<HashMap<String, Float>> bottomLineCoordinatesOfRuler = new ArrayList<>();
    private final ArrayList<HashMap<String, Float>> allCoordinatesOfRuler = new ArrayList<>();

    private static final int NONE = -1;
    private static final int DRAW = 0;
    private static final int DRAG = 1;
    private static final int ROTATE = 2;
    /**
     * State of the current ruler touch in onTouchListener: drawing along it, moving it, or
     * rotating it.
     */
    private int mode = NONE;

    /**
     * True when a ruler stroke snaps every point to the nearest point of one edge rather than only
     * when it strays.
     */
    private boolean isDrawStraightLine;
    /**
     * Which ruler edge the current stroke follows.
     */
    private boolean isDrawTopLineOfRuler;
    private RelativeLayout mRulerView;
    public boolean ruler = false;
    /**
     * SVG template rendered at maxScale, shown instead of the normal template while zoomed in.
     */
    private Bitmap scaledBitmap;
    /**
     * Ruler angle in degrees, kept from 0 up to 360 by onTouchListener.
     */
    private float rotation = 0;
    /**
     * Pointer angle when a two-finger ruler rotation began.
     */
    float startRotation = 0f;

    /**
     * Widths used by the variable-width pen on recent moves, at most 25 entries.
     */
    private ArrayList<Integer> strokeSizes = new ArrayList<>();

    /**
     * Goes through the two-argument constructor, which sets up the paints and defaults.
     */
    public PaintView(Context c) {
        this(c, null);
        drawActivity = null;
        colorActivity = null;
    }

    /**
     * Multiplies only the alpha channel by factor and rounds. For example, alpha 255 with factor
     * 0.5 gives round(127.5) = 128.
     */
    private int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Uses a square test, both axis distances within RULER_TOLERANCE, against every interior grid
     * point. An empty grid, as after the ruler is hidden, gives false.
     */
    private boolean allCoordinatesOfRulerIsContains(float x, float y) {
        for (HashMap<String, Float> coordinates : allCoordinatesOfRuler) {
            float ax = Math.abs(coordinates.get("x") - x);
            float ay = Math.abs(coordinates.get("y") - y);

            if (ax <= RULER_TOLERANCE && ay <= RULER_TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blurs a width by height patch of the picture centred on the touch and writes it back in
     * place; touchMove calls it on every move of a blur stroke.
     */
    private void blur(float x, float y, int width, int height) {
        Point p;
        p = new Point();
        // Converts scaled view units to picture pixels; touches outside the picture do nothing.
        p.x = Math.round(x - deltaX - canvasLeft);
        p.y = Math.round(y - deltaY - canvasTop);

        if (p.x < 0 || p.x >= mBitmap.getWidth() || p.y < 0 || p.y >= mBitmap.getHeight()) {
            return;
        }

        // Top-left of the patch, centred on the touch point.
        int left = p.x - (width / 2);
        int top = p.y - (height / 2);

        // Shifts the patch one pixel against the direction of travel compared with the previous
        // point; on the first call the previous point is the touch itself.
        if (mX > x) {
            left = left + 1;
        } else {
            left = left - 1;
        }

        if (mY > y) {
            top = top + 1;
        } else {
            top = top - 1;
        }

        // Records this point so the next call can compare the direction against it.
        mX = x;
        mY = y;

        // A fresh scratch bitmap is made for each call; the one from the previous call is
        // replaced, and touchUp frees the last one.
        tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tempBitmap);
        Rect rect1 = new Rect(left, top, left + width, top + height);
        Rect rect2 = new Rect(0, 0, width, height);
        c.drawBitmap(mBitmap, rect1, rect2, mBitmapPaint);

        // The RenderScript context is made from drawActivity and destroyed again after each patch.
        RenderScript rs = RenderScript.create(drawActivity);

        Allocation tmpIn = Allocation.createFromBitmap(rs, tempBitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(0.01f);
        theIntrinsic.forEach(tmpIn);
        tmpIn.copyTo(tempBitmap);

        rs.destroy();
        // The blurred patch goes back at the same top-left it was copied from.
        mCanvas.drawBitmap(tempBitmap, left, top, mBitmapPaint);
    }

    /**
     * Runs on the save thread under the view's lock and writes tempBitmapInternal as a
     * full-quality PNG. Once the gap between cacheSize and min reaches CACHE_SIZE, the oldest step
     * is deleted first. With min 1 and cacheSize 31 the gap is 30, so "1image.png" goes and min
     * becomes 2.
     */
    @SuppressLint("WrongThread")
    private void cacheToInternalStorage(String fileName) {
        File directory = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
        if (cacheSize - min >= CACHE_SIZE) {
            deleteFromInternalStorage();
        }
        File imagePath = new File(directory, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            tempBitmapInternal.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the three ruler point lists from the ruler view's on-screen location, size and
     * rotation, in 10 px steps. With width 1000, height 200 and rotation 0 the top and bottom
     * edges get 101 points each and the grid gets 19 rows of 101 points.
     */
    private void calculateCoordinatesOfRuler(View view) {
        int rulerWidth = view.getWidth();
        int rulerHeight = view.getHeight();
        int XY[] = new int[2];
        view.getLocationOnScreen(XY);
        // The start point sits 3 dp left of and above the reported screen location.
        float[] startPoint = {XY[0] - convertDpToPixel(3), XY[1] - convertDpToPixel(3)};

        topLineCoordinatesOfRuler.clear();
        bottomLineCoordinatesOfRuler.clear();
        allCoordinatesOfRuler.clear();
       
        // Before layout the view reports zero size, so the layout params margins and size are used
        // instead and the angle is treated as 0.
        if (rulerWidth == 0 || rulerHeight == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            startPoint[0] = params.leftMargin;
            startPoint[1] = params.topMargin;
            rulerWidth = params.width;
            rulerHeight = params.height;
            rotation = 0;
        }
      
        float p1x = startPoint[0];
        float p1y = startPoint[1];

        // Angle rotation minus 270 points perpendicular to the ruler; at rotation 0 the cosine is
        // 0 and the sine is 1, so the bottom edge starts rulerHeight straight below.
        float p2x = (float) (startPoint[0] + rulerHeight * Math.cos(Math.toRadians(rotation - 270)));
        float p2y = (float) (startPoint[1] + rulerHeight * Math.sin(Math.toRadians(rotation - 270)));

        HashMap<String, Float> coordinatesHashMap1 = new HashMap<>();
        coordinatesHashMap1.put("x", p1x);
        coordinatesHashMap1.put("y", p1y);
        topLineCoordinatesOfRuler.add(coordinatesHashMap1);

        HashMap<String, Float> coordinatesHashMap2 = new HashMap<>();
        coordinatesHashMap2.put("x", p2x);
        coordinatesHashMap2.put("y", p2y);
        bottomLineCoordinatesOfRuler.add(coordinatesHashMap2);

        // One step more than rulerWidth divided by 10 along the ruler direction, so the last point
        // can pass the far end by up to 10 px.
        for (int i = 0; i < rulerWidth / 10f; i++) {
            p1x = (float) (p1x + 10 * Math.cos(Math.toRadians(rotation)));
            p1y = (float) (p1y + 10 * Math.sin(Math.toRadians(rotation)));

            HashMap<String, Float> coordinatesHashMap = new HashMap<>();
            coordinatesHashMap.put("x", p1x);
            coordinatesHashMap.put("y", p1y);
            topLineCoordinatesOfRuler.add(coordinatesHashMap);

            p2x = (float) (p2x + 10 * Math.cos(Math.toRadians(rotation)));
            p2y = (float) (p2y + 10 * Math.sin(Math.toRadians(rotation)));

            HashMap<String, Float> coordinatesHashMap3 = new HashMap<>();
            coordinatesHashMap3.put("x", p2x);
            coordinatesHashMap3.put("y", p2y);
            bottomLineCoordinatesOfRuler.add(coordinatesHashMap3);
        }

        // Interior rows every 10 px from the top edge, stopping short of the bottom edge, so edge
        // points are not in allCoordinatesOfRuler.
        for (int i = 10; i < rulerHeight; i = i + 10) {
            float x1 = (float) (startPoint[0] + i * Math.cos(Math.toRadians(rotation - 270)));
            float y1 = (float) (startPoint[1] + i * Math.sin(Math.toRadians(rotation - 270)));

            HashMap<String, Float> coordinatesHashMap = new HashMap<>();
            coordinatesHashMap.put("x", x1);
            coordinatesHashMap.put("y", y1);
            allCoordinatesOfRuler.add(coordinatesHashMap);

            for (int k = 0; k < rulerWidth / 10f; k++) {
                x1 = (float) (x1 + 10 * Math.cos(Math.toRadians(rotation)));
                y1 = (float) (y1 + 10 * Math.sin(Math.toRadians(rotation)));

                HashMap<String, Float> coordinatesHashMap4 = new HashMap<>();
                coordinatesHashMap4.put("x", x1);
                coordinatesHashMap4.put("y", y1);
                allCoordinatesOfRuler.add(coordinatesHashMap4);
            }
        }
    }

    /**
     * Deletes step files from the given number up to cacheSize. onTouchEvent calls it with current
     * plus 1 to discard redo steps.
     */
    private void clearImages(int current) {
        File directory = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
        for (int i = current; i <= cacheSize; i++) {
            File file = new File(directory, i + FILE_NAME);
            file.delete();
        }
    }

    /**
     * Uses densityDpi over 160; for example, 3 dp at 480 dpi gives 9 px.
     */
    private float convertDpToPixel(float dp) {
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Deletes the oldest kept step and moves min forward, so undo can no longer reach that step.
     */
    private void deleteFromInternalStorage() {
        File directory = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, min + FILE_NAME);
        min++;
        myPath.delete();
    }

    /**
     * Draws a widening, trimmed copy of the current path straight into the picture on each
     * accepted move, so the line grows thicker as it goes. Each entry of strokeSizes grows by one
     * per call. The segment runs from 2×strokeSize percent to (100 − strokeSize) percent of the
     * path length, and a tail then tapers from strokeWidth up.
     */
    private void dynamicPen() {
        Path segment = new Path();
        PathMeasure pm;
        int realStrokeWidth = strokeWidth;
        float length;
        pm = new PathMeasure(mPath, false);
        length = pm.getLength();
        // Records this move; the loop below needs at least two entries, so the first call draws
        // only the tail.
        strokeSizes.add(strokeWidth);

        float start, stop;
        // Each segment uses strokeSize left by the previous pass. With strokeSize 6 it runs from
        // 12% to 94% of the length and is drawn with that entry plus one.
        for (int i = 1; i < strokeSizes.size(); i++) {
            pm = new PathMeasure(mPath, false);
            segment.reset();
            // Here start and stop are percentages of the path length, so a large strokeSize can
            // put start beyond stop.
            start = (strokeSize * length * 2f) / 100f;
            stop = ((100 - strokeSize) * length) / 100f;
            pm.getSegment(start, stop, segment, true);
            segment.rLineTo(0f, 0f);
            // The entry is stored back enlarged, so an older move is drawn wider each time.
            strokeSize = strokeSizes.get(i) + 1;
            mPaint.setStrokeWidth(strokeSize);
            strokeSizes.set(i, strokeSize);
            mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
            mCanvas.drawPath(segment, mPaint);
            mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);
        }

        // The second entry, the oldest still growing, sets the width the tail tapers up to.
        if (strokeSizes.size() > 1) {

            strokeSize = strokeSizes.get(1);
        }

        float percent = 100;

        // Draws strokeSize minus strokeWidth tail pieces. Each piece ends one percent earlier and
        // is one pixel wider; with strokeWidth 5 and strokeSize 6 there is one piece from 94% to
        // 100% at width 5.
        for (int i = realStrokeWidth; i < strokeSize; i++) {
            segment.reset();
            start = ((100 - strokeSize) * length) / 100f;
            stop = (percent * length) / 100f;
            pm.getSegment(start, stop, segment, true);
            segment.rLineTo(0f, 0f);
            mPaint.setStrokeWidth(i);
            mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
            mCanvas.drawPath(segment, mPaint);
            mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);

            percent--;
        }

        // Keeps the history to 25 entries by dropping the oldest.
        if (strokeSizes.size() > 25) {
            strokeSizes.remove(0);
        }
    }

    /**
     * Snaps a free ruler stroke. The point is kept when it is off the ruler body and no farther
     * from the current edge than from the other; otherwise it moves to the nearest point of the
     * current edge.
     */
    private HashMap<String, Float> findCoordinates(float x, float y) {
        HashMap<String, Float> currentCoordinatesHashMap = new HashMap<>();
        currentCoordinatesHashMap.put("x", x);
        currentCoordinatesHashMap.put("y", y);

        // noktayı bul
        if (!allCoordinatesOfRulerIsContains(x, y) && isNearCurrentLine(x, y)) {
            return currentCoordinatesHashMap;

        }

        return findNearCoordinates(x, y, isDrawTopLineOfRuler);
    }

    /**
     * Checks top-edge points before bottom-edge points, so a point near both ends up on the top
     * edge. The chosen edge is recorded, and null means no point was within error on both axes.
     */
    private HashMap<String, Float> findCoordinatesInRuler(float x, float y, float error) {
        for (HashMap<String, Float> coordinatesHashMap : topLineCoordinatesOfRuler) {
            HashMap<String, Float> coord = findCoordinatesInRuler(x, y, coordinatesHashMap, error);
            if (coord != null) {
                isDrawTopLineOfRuler = true;
                return coord;
            }
        }

        for (HashMap<String, Float> coordinatesHashMap : bottomLineCoordinatesOfRuler) {
            HashMap<String, Float> coord = findCoordinatesInRuler(x, y, coordinatesHashMap, error);
            if (coord != null) {
                isDrawTopLineOfRuler = false;
                return coord;
            }
        }

        return null;
    }

    /**
     * Nearest point of one edge, measured by the larger axis distance; on ties the earlier point
     * wins. The list must hold at least one point, because get(0) throws on an empty list.
     */
    private HashMap<String, Float> findNearCoordinates(float x, float y, boolean isTopLine) {
        ArrayList<HashMap<String, Float>> coordinates;
        if (isTopLine) {
            coordinates = topLineCoordinatesOfRuler;
        } else {
            coordinates = bottomLineCoordinatesOfRuler;
        }
        // The first point seeds the search, so the loop only replaces it with a strictly closer
        // one.
        HashMap<String, Float> min = coordinates.get(0);
        float cx = min.get("x");
        float cy = min.get("y");
        // Larger of the two axis gaps; for example, gaps 3 and 8 give 8.
        float dist = Math.max(Math.abs(x - cx), Math.abs(y - cy));
        for (HashMap<String, Float> coordinatesHashMap : coordinates) {
            cx = coordinatesHashMap.get("x");
            cy = coordinatesHashMap.get("y");
            float ax = Math.abs(x - cx);
            float ay = Math.abs(y - cy);
            float max = Math.max(ax, ay);
            if (max < dist) {
                dist = max;
                min = coordinatesHashMap;
            }
        }
        return min;
    }

    /**
     * Reads an SVG file as text, parses it into stampSvg or svg by isRender, and rasterises it at
     * factor 1. Any exception is logged and null is returned.
     */
    private Bitmap getBitmapFromSvg(String surl, boolean isRender) {
        try {
            File file = new File(surl);
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader mInputSR = new InputStreamReader(fIn);
            // The number of characters read is the value Global.loadIntegerValue stores for this
            // path.
            int size = Global.loadIntegerValue(getContext(), surl);
            char[] chars = new char[size];
            mInputSR.read(chars);
            mInputSR.close();
            String encodedstring = new String(chars);

            // Both documents are set to 100% width and height before rendering.
            if (isRender) {
                stampSvg = SVG.getFromString(encodedstring);
                stampSvg.setDocumentWidth("100%");
                stampSvg.setDocumentHeight("100%");
            } else {
                svg = SVG.getFromString(encodedstring);
                svg.setDocumentWidth("100%");
                svg.setDocumentHeight("100%");
            }

            return getScaledBitmap(1f, isRender);
        } catch (Exception e) {
            Log.d("Tag", "Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Rasterises the stamp or template SVG at factor times its size, or returns null if that
     * document is not loaded.
     */
    private Bitmap getScaledBitmap(float factor, boolean isRender) {

        if (isRender && stampSvg == null) {
            return null;
        } else if (!isRender && svg == null) {
            return null;
        }

        SVG tempsvg = svg;

        if (isRender)
            tempsvg = stampSvg;

        Bitmap bmp;
        // Uses the document's own size when it reports one. Otherwise the bitmap is maxWidth by
        // maxHeight times factor, so factor 3 on a 1000 px wide view gives 3000 px.
        if (tempsvg.getDocumentWidth() != -1) {
            bmp = Bitmap.createBitmap((int) Math.ceil(tempsvg.getDocumentWidth() * factor), (int) Math.ceil(tempsvg.getDocumentHeight() * factor), Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap((int) (maxWidth * factor), (int) (maxHeight * factor), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        tempsvg.renderToCanvas(canvas);
        return bmp;
    }

    /**
     * Runs when a two-finger gesture ends. It picks where the pan should settle (endX, endY),
     * often resets canvasLeft and canvasTop, and animates deltaX and deltaY there over 200 ms.
     * When no branch matches, endX and endY keep the values from the previous call.
     */
    private void holdImage() {
        // Visible area in scaled units is the area divided by mScaleFactor; left is the area width
        // times minScale.
        int areaHeight = (int) (maxHeight * frameScale);
        int areaWidth = (int) (maxWidth * frameScale);
        // Visible width used by the right-edge checks: maxWidth times frameScale times minScale.
        float left = (int) (maxWidth * frameScale);
        left = left * minScale;
        float imageWidth = mBitmap.getWidth();
        float imageHeight = mBitmap.getHeight();

        // Below zoom 1 the picture is recentred horizontally and the pan is cleared.
        if (mScaleFactor < 1) {
            canvasLeft = (((areaWidth) / mScaleFactor) - (areaWidth)) / 2f;
            canvasTop = 0f;
            endX = 0f;
            endY = 0f;

        } else if (deltaX > 0 && deltaY > 0) {

            // A pan past the top-left on both axes snaps back to the origin. With area width 1000,
            // minScale 0.8 and zoom 2, canvasLeft becomes (1000 − 800) / 2 / 2 = 50.
            canvasLeft = ((areaWidth) - (areaWidth * minScale)) / 2f / mScaleFactor;
            canvasTop = 0f;
            endX = 0f;
            endY = 0f;

        } else if (deltaX > 0) {

            // Panned right only: x returns to 0 and y is kept unless the bottom edge would leave a
            // gap.
            canvasLeft = ((areaWidth) - (areaWidth * minScale)) / 2f / mScaleFactor;
            canvasTop = 0f;
            endX = 0f;
            endY = deltaY;

            // Aligns the picture bottom with the visible bottom. With height 1000 at zoom 2 the
            // visible height is 500; deltaY −600 leaves the bottom at 400, so endY becomes −600 +
            // 500 − 400 = −500.
            if (deltaY + imageHeight < areaHeight / mScaleFactor)
                endY = deltaY + (areaHeight / mScaleFactor) - (deltaY + imageHeight);

        } else if (deltaY > 0) {

            // Panned down only: y returns to 0 and x is kept unless the right edge would leave a
            // gap.
            canvasLeft = ((areaWidth) - (areaWidth * minScale)) / 2f / mScaleFactor;
            canvasTop = 0f;
            endX = deltaX;
            endY = 0f;

            if (deltaX + imageWidth < (left / mScaleFactor))
                endX = deltaX + (left / mScaleFactor) - (deltaX + imageWidth);

        } else if (deltaX < 0 && deltaY < 0 && deltaX + imageWidth > (left / mScaleFactor) && deltaY + imageHeight > areaHeight / mScaleFactor) {

            // Panned up and left with the picture still covering the visible area: the pan stays
            // as it is.
            endX = deltaX;
            endY = deltaY;

        } else if (deltaX + imageWidth < (left / mScaleFactor)) {

            // Right edge pulled inside the view: x is shifted so it lines up, and y is clamped the
            // same way.
            canvasLeft = ((areaWidth) - (areaWidth * minScale)) / 2f / mScaleFactor;
            canvasTop = 0f;
            endX = deltaX + (left / mScaleFactor) - (deltaX + imageWidth);
            endY = deltaY;

            if (deltaY > 0) {
                endY = 0;
            } else if (deltaY + imageHeight < areaHeight / mScaleFactor)
                endY = deltaY + (areaHeight / mScaleFactor) - (deltaY + imageHeight);

        } else if (deltaY + imageHeight < areaHeight / mScaleFactor) {

            // Bottom edge pulled inside the view: y is shifted so it lines up, and x is clamped
            // the same way.
            canvasLeft = ((areaWidth) - (areaWidth * minScale)) / 2f / mScaleFactor;
            canvasTop = 0f;
            endY = deltaY + (areaHeight / mScaleFactor) - (deltaY + imageHeight);
            endX = deltaX;

            if (deltaX > 0) {
                endX = 0;

            } else if (deltaX + imageWidth < (left / mScaleFactor)) {

                endX = deltaX + (left / mScaleFactor) - (deltaX + imageWidth);
            }
        }

        // The property names tie each holder to the getAnimatedValue calls in the listener.
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("MOVE_X", deltaX, endX);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("MOVE_Y", deltaY, endY);
        ValueAnimator animator = new ValueAnimator();
        animator.setValues(propertyX, propertyY);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            deltaX = (float) animation.getAnimatedValue("MOVE_X");
            deltaY = (float) animation.getAnimatedValue("MOVE_Y");
            invalidate();
        });
        animator.start();
    }

    /**
     * True only when the nearest point of the current edge is no farther on either axis than the
     * nearest point of the other edge.
     */
    private boolean isNearCurrentLine(float ax, float ay) {
        HashMap<String, Float> cxy1 = findNearCoordinates(ax, ay, isDrawTopLineOfRuler);
        HashMap<String, Float> cxy2 = findNearCoordinates(ax, ay, !isDrawTopLineOfRuler);
        float bx = Math.abs(cxy1.get("x") - ax);
        float by = Math.abs(cxy1.get("y") - ay);
        float cx = Math.abs(cxy2.get("x") - ax);
        float cy = Math.abs(cxy2.get("y") - ay);
        return bx <= cx && by <= cy;
    }

    /**
     * Same test as isNearCurrentLine with the top edge fixed as the reference; ties go to the top
     * edge.
     */
    private boolean isNearTopLine(float x, float y) {
        HashMap<String, Float> cxy1 = findNearCoordinates(x, y, true);
        HashMap<String, Float> cxy2 = findNearCoordinates(x, y, false);
        float bx = Math.abs(cxy1.get("x") - x);
        float by = Math.abs(cxy1.get("y") - y);
        float cx = Math.abs(cxy2.get("x") - x);
        float cy = Math.abs(cxy2.get("y") - y);
        return bx <= cx && by <= cy;
    }

    /**
     * Returns the list's own point map when it is within error on both axes, or null otherwise.
     */
    private HashMap<String, Float> findCoordinatesInRuler(float x, float y, HashMap<String, Float> coordinatesHashMap, float error) {

        float cx = coordinatesHashMap.get("x");
        float cy = coordinatesHashMap.get("y");
        float ax = Math.abs(x - cx);
        float ay = Math.abs(y - cy);
        if (ax <= error && ay <= error) {
            // These puts store back the values just read, so the point is unchanged.
            coordinatesHashMap.put("x", cx);
            coordinatesHashMap.put("y", cy);
            return coordinatesHashMap;
        }
        return null;
    }

    /**
     * Switches to stamp mode and reloads stampBitmap from the last stamp path, trying a raster
     * decode before the SVG parser. The blur flag is left as it was.
     */
    public void stamp(RelativeLayout drawLayout) {
        this.drawLayout = drawLayout;
        stamp = true;
        airBrush = false;
        dynamicPen = false;
        textArt = false;
        fill = false;
        draw = false;
        // With no path chosen yet, stampBitmap keeps whatever it held.
        if (stampPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            stampBitmap = BitmapFactory.decodeFile(stampPath, options);

            if (stampBitmap == null) {
                stampBitmap = getBitmapFromSvg(stampPath, true);
            }
        }
    }

    /**
     * Blur uses the stroke path through touchStart, touchMove and touchUp, so draw must be true.
     */
    public void blur() {
        draw = true;
        stamp = false;
        airBrush = false;
        dynamicPen = false;
        fill = false;
        textArt = false;
        blur = true;
    }

    /**
     * Reads step index from imageDir and returns a mutable ARGB_8888 copy.
     */
    private Bitmap loadImageFromStorage(int index) {
        File directory = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, index + FILE_NAME);
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in).copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException, such as a step deleted by cache trimming, the current picture is
            // returned, so undo or redo leaves it unchanged.
            return mBitmap;
        }
    }

    // angle in degrees of the line through the first two pointers
    private float rotation(MotionEvent event) {
        // Needs two pointers. atan2 gives −180 to 180; with pointer 0 at (0,0) and pointer 1 at
        // (10,10), dx and dy are −10 and the angle is −135.
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    // stores the current state as the next undo step on a background thread
    private void save() {
        // The counters move, and the step's picture and file name are taken, on the calling
        // thread, so undo and redo see the new step count at once and a later stroke cannot
        // change this step. The writes run one at a time.
        cacheSize++;
        current++;
        Bitmap step = mBitmap.copy(mBitmap.getConfig(), mBitmap.isMutable());
        // After a reset the first save gets number 1, so the first step is stored as "1image.png".
        String fileName = cacheSize + FILE_NAME;
        new Thread(() -> {
            synchronized (this) {
                // cacheToInternalStorage reads the field, so it is set inside the same lock just
                // before the write.
                tempBitmapInternal = step;
                cacheToInternalStorage(fileName);
            }
        }).start();
    }

    /**
     * Bakes the frame, the template of a "temp" picture and, if enabled, the watermark into the
     * working picture itself, not into a copy. It then records the result as the last export and
     * writes a PNG named with the current millisecond time into a folder under the public Pictures
     * directory. Returns true after asking the media scanner to index the file.
     */
    @SuppressLint("WrongThread")
    private boolean saveToStorage() {
        // Drawing into mCanvas means the picture keeps the frame and template after the export.
        if (frameBitmap != null) {
            mCanvas.drawBitmap(frameBitmap, 0, 0, null);
        }

        if (templateBitmap != null && type.equals("temp")) {
            mCanvas.drawBitmap(templateBitmap, templateLeft, templateTop, mBitmapPaint);
        }

        if (Global.getWatermark(getContext()))
            setAppName(mBitmap);

        // Snapshot taken before the write, so later sameAs checks compare against exactly what was
        // exported.
        tempBitmapExternal = mBitmap.copy(mBitmap.getConfig(), mBitmap.isMutable());

        // mkdirs has no effect when the folder already exists.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/PlayTime Coloring/");
        directory.mkdirs();
        Date date = new Date();
        File imageFile = new File(directory, "plt_image" + date.getTime() + ".png");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was exported, so the picture still needs saving.
            tempBitmapExternal = null;
            return false;
        }

        // Broadcasts a scan request for the new file so gallery apps can find it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(imageFile));
        getContext().sendBroadcast(scanIntent);
        return true;
    }

    // fits the bitmap into the given size keeping its aspect ratio
    private Bitmap scaleBitmap(Bitmap bitmap, int targetHeight, int targetWidth) {
        // Fits a height-first target box. A 400 by 800 image in a 1000 by 1000 box becomes 500 by
        // 1000, and 2000 by 500 becomes 1000 by 250.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        float width = targetWidth;
        float height = targetHeight;
        if (width / height > ratio) {
            // When the box is wider than the image and the image ratio is 2 or more, both targets
            // are kept as given. A 3000 by 1000 image in a 4000 by 1000 box comes out 4000 by
            // 1000.
            if (ratio < 2) {
                targetWidth = (int) (height * ratio);
            }
        } else {
            // Box no wider than the image: the height shrinks to the width over the ratio.
            targetHeight = (int) (width / ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * Decodes a raster stamp, trying again every 100 ms while decoding gives null. There are six
     * attempts for iter 0 to 5, and each one assigns its result to stampBitmap.
     */
    private void setStampBitmap(String filePath, int iter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        stampBitmap = BitmapFactory.decodeFile(filePath, options);

        // A decoded bitmap or the sixth attempt ends the retries.
        if (stampBitmap != null || iter > 4)
            return;

        // The Handler is built without a looper argument, so it uses the calling thread's looper.
        new Handler().postDelayed(() -> setStampBitmap(filePath, iter + 1), 100);
    }

    /**
     * Extends the current stroke by one touch point: snaps it to the ruler when that is shown,
     * then applies a blur patch, a smoothed curve segment or an airbrush dab by mode.
     */
    private void touchMove(float x, float y) {
        float xx = x;
        float yy = y;

        // With the ruler shown, a straight stroke snaps every point to the chosen edge; a free
        // stroke snaps only when findCoordinates decides to.
        if (ruler) {
            if (isDrawStraightLine) {
                HashMap<String, Float> xxyy = findNearCoordinates(xx, yy, isDrawTopLineOfRuler);
                xx = xxyy.get("x");
                yy = xxyy.get("y");
            } else {
                HashMap<String, Float> xxyy = findCoordinates(x, y);
                if (xxyy != null) {
                    xx = xxyy.get("x");
                    yy = xxyy.get("y");
                }
            }
        }

        if (!airBrush) {
            // The patch shrinks by 30 per move and wraps back to 150 once it reaches 0, so the
            // sizes after touchStart run 120, 90, 60, 30, 150, 120.
            if (blur) {
                tempBitmapWidth -= 30;
                tempBitmapHeight -= 30;

                // Both sizes shrink together, so they reach 0 on the same move.
                if (tempBitmapWidth <= 0 && tempBitmapHeight <= 0) {
                    tempBitmapWidth = 150;
                    tempBitmapHeight = 150;
                }

                blur(xx, yy, tempBitmapWidth, tempBitmapHeight);
            } else {
                float dx = Math.abs(xx - mX);
                float dy = Math.abs(yy - mY);

                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Quadratic curve with the previous point as control and the midpoint as end;
                    // touchUp adds the final straight piece to the last point.
                    mPath.quadTo(mX, mY, (xx + mX) / 2, (yy + mY) / 2);

                    mX = xx;
                    mY = yy;
                    if (dynamicPen) {
                        dynamicPen();
                    }
                }

            }
        } else {
            // The dab radius is half the width, raised to 15 when the width is below 80 and half
            // is below 20. Width 38 gives 15, width 40 gives 20 and width 100 gives 50.
            int radius = strokeWidth / 2;
            if (strokeWidth < 80) {
                if (radius < 20)
                    radius = 15;
            }
            // The dab goes straight into the picture; translating by minus the offset maps scaled
            // view units to picture pixels, and the second call undoes it.
            mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
            mCanvas.drawCircle(xx, yy, radius, mPaint);
            mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);
        }
        drawing = true;
    }

    /**
     * Begins a stroke at a touch point in scaled units, and begins the first blur patch when in
     * blur mode.
     */
    private void touchStart(float x, float y) {
        if (ruler) {
            // A start within 100 px of an edge point on both axes snaps there and makes the whole
            // stroke straight along that edge; otherwise the nearer edge is only remembered.
            HashMap<String, Float> xxyy = findCoordinatesInRuler(x, y, 100);
            if (xxyy != null) {
                x = xxyy.get("x");
                y = xxyy.get("y");
                isDrawStraightLine = true;
            } else {
                isDrawStraightLine = false;
                isDrawTopLineOfRuler = isNearTopLine(x, y);
            }
        }
        // A new Path each time, so the preview in onDraw never shows the previous stroke.
        mPath = new Path();
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        // The blur patch starts at 150 by 150; touchMove then shrinks it.
        if (blur) {
            tempBitmapWidth = 150;
            tempBitmapHeight = 150;
            blur(x, y, tempBitmapWidth, tempBitmapHeight);
        }
    }

    /**
     * Ends a stroke. Path tools draw the finished path into the picture; the blur tool frees its
     * scratch patch; the airbrush has nothing left to draw, since its dabs went in during
     * touchMove.
     */
    private void touchUp() {
        if (!airBrush) {
            if (!blur) {
                // Variable-width pen: width and history go back to the base width before the path
                // is drawn at that width.
                if (dynamicPen) {
                    strokeSize = strokeWidth;
                    mPaint.setStrokeWidth(strokeSize);
                    strokeSizes.clear();
                }
                // Finishes with a straight piece to the last accepted point, which the midpoint
                // curves stop short of.
                mPath.lineTo(mX, mY);
                mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
                mCanvas.drawPath(mPath, mPaint);
                mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);
                mPath.reset();

            } else {
                // The scratch patch is only needed during the stroke.
                if (tempBitmap != null) {
                    tempBitmap.recycle();
                    tempBitmap = null;
                }
            }
        } else {
            // This translation pair cancels out and leaves the canvas as it was.
            mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
            mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);
        }
        drawing = false;
    }

    /**
     * Airbrush mode: strokeWidth becomes the saved airbrush size, opacity 1, square then round
     * caps and a soft blur mask. Dabs are drawn as circles by touchMove.
     */
    public void airBrush() {
        strokeWidth = airBrushSize;
        strokeOpacity = 1;
        draw = true;
        stamp = false;
        fill = false;
        textArt = false;
        airBrush = true;
        dynamicPen = false;
        blur = false;

        mPaint.setColor(currentColor);
        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setPathEffect(null);

        // A gradient whose two stops are the same colour at alpha 5 gives an even, faint tint over
        // strokeWidth around the last point; onDraw rebuilds it at the latest point on each frame.
        mPaint.setShader(new RadialGradient(mX, mY, strokeWidth, Color.argb(5, Color.red(currentColor), Color.green(currentColor),
                Color.blue(currentColor)), Color.argb(5, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)),
                Shader.TileMode.CLAMP));

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.NORMAL));
        mPaint.setAntiAlias(false);
    }

    /**
     * Moves the pan to 0 and canvasLeft, canvasTop and zoom to the given values. With 1 ms
     * duration this is an almost immediate jump that still goes through the same update listener.
     */
    public void animateSwitchSideBars(float scaleFactor, float _canvasLeft, float _canvasTop) {
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("MOVE_X", deltaX, 0);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("MOVE_Y", deltaY, 0);
        PropertyValuesHolder left = PropertyValuesHolder.ofFloat("LEFT", canvasLeft, _canvasLeft);
        PropertyValuesHolder top = PropertyValuesHolder.ofFloat("TOP", canvasTop, _canvasTop);
        PropertyValuesHolder scale = PropertyValuesHolder.ofFloat("scale", mScaleFactor, scaleFactor);
        ValueAnimator animator = new ValueAnimator();
        animator.setValues(propertyX, propertyY, left, top, scale);
        // The property names must match the keys read in the listener.
        animator.setDuration(1);
        animator.addUpdateListener(animation -> {
            deltaX = (float) animation.getAnimatedValue("MOVE_X");
            deltaY = (float) animation.getAnimatedValue("MOVE_Y");
            canvasLeft = (float) animation.getAnimatedValue("LEFT");
            canvasTop = (float) animation.getAnimatedValue("TOP");
            mScaleFactor = (float) animation.getAnimatedValue("scale");
            invalidate();
        });
        animator.start();
    }

    /**
     * Brush mode: saved brush size and opacity with round caps and a 4 px soft edge.
     */
    public void brush() {
        strokeWidth = brushSize;
        strokeOpacity = brushOpacity;
        draw = true;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        stamp = false;
        fill = false;
        textArt = false;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Blur masks on mPaint are cleared again by the tools that need hard edges.
        mPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
        mPaint.setPathEffect(null);
        mPaint.setShader(null);
    }

    /**
     * Sets the stroke colour with its alpha scaled by opacity, and retints the stamp paint.
     */
    public void changeColor(int color, float opacity) {
        currentColor = adjustAlpha(color, opacity);
        // SRC_IN with the unscaled colour repaints every stamp pixel in that colour while keeping
        // the stamp's own alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        if (mCurrentView != null)
            mCurrentView.setPaint(paint);
    }


    /**
     * True when there is no picture, when only the first step exists, or when the picture equals
     * the last export.
     */
    public boolean dontNeedSave() {
        if (mBitmap == null)
            return true;

        // sameAs returns false for a null snapshot, so before any export a picture with more than
        // one step needs saving.
        return cacheSize == 1 || mBitmap.sameAs(tempBitmapExternal);
    }

    /**
     * Variable-width pen: it starts at width 5 with opacity 1, round caps and joins, and no
     * effects.
     */
    public void dynamic_pen() {
        strokeWidth = 5;
        strokeOpacity = 1;
        draw = true;
        airBrush = false;
        dynamicPen = true;
        blur = false;
        stamp = false;
        fill = false;
        textArt = false;

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setPathEffect(null);
        mPaint.setMaskFilter(null);
        mPaint.setShader(null);
    }

    /**
     * Eraser mode: saved eraser size with a plain round-capped stroke. Anti-aliasing and join stay
     * as the previous tool set them.
     */
    public void erase() {
        strokeWidth = eraserSize;
        strokeOpacity = 1;
        draw = true;
        stamp = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        fill = false;
        textArt = false;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(null);
        mPaint.setPathEffect(null);
        mPaint.setShader(null);
    }

    /**
     * Fill mode: draw is false, so one-finger moves do nothing and ACTION_UP runs the flood fill.
     */
    public void fill() {
        fill = true;
        airBrush = false;
        dynamicPen = false;
        draw = false;
        stamp = false;
        blur = false;
    }

    /**
     * Replaces the picture with a copy of filterBitmap fitted into the frame area, then saves it
     * as a step. A null bitmap only changes the mode flags.
     */
    public void filter(Bitmap filterBitmap, RelativeLayout drawLayout) {
        this.drawLayout = drawLayout;
        stamp = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        textArt = false;
        fill = false;
        draw = false;
        if (filterBitmap != null) {
            // Copied as mutable ARGB_8888 so mCanvas can draw into it.
            mBitmap = filterBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The fitted size can be smaller than maxWidth by maxHeight, which changes the picture
            // bounds used by fill and blur.
            mBitmap = scaleBitmap(mBitmap, (int) (maxHeight * frameScale), (int) (maxWidth * frameScale));
            mCanvas = new Canvas(mBitmap);
            invalidate();
            save();
        }
    }

    /**
     * Stores a frame that is composited only on export, print and share, and records a step.
     */
    public void frame(Bitmap frameBmp, RelativeLayout drawLayout) {
        this.drawLayout = drawLayout;
        stamp = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        textArt = false;
        fill = false;
        draw = false;
        // The step saved next holds the picture without the frame.
        frameBitmap = frameBmp;
        save();
    }

    /**
     * Sets up a colouring session. The picture size is maxWidth by maxHeight, and the watermark
     * uses that size divided by e and scaled back by e. openImage runs before the scale detector
     * is created.
     */
    public void initColor(ColorActivity c, int maxHeight, int maxWidth, String type, String path, boolean blank, double e) {
        colorActivity = c;
        this.path = path;
        this.blank = blank;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        // With maxWidth 1080 and e 1.5, width is 720.
        height = (int) (maxHeight / e);
        width = (int) (maxWidth / e);
        PaintView.type = type;
        scale = e;

        openImage();

        mScaleDetector = new ScaleGestureDetector(getContext(), new PaintView.ScaleListener());
    }

    /**
     * Same setup as initColor with no watermark scaling: width and height equal the maximum sizes
     * and scale stays 1.0.
     */
    public void initDraw(DrawActivity c, int maxHeight, int maxWidth, String type, String path, boolean blank) {
        drawActivity = c;
        this.path = path;
        this.blank = blank;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        height = maxHeight;
        width = maxWidth;
        PaintView.type = type;
        openImage();
        mScaleDetector = new ScaleGestureDetector(getContext(), new PaintView.ScaleListener());
    }

    /**
     * Marker mode: saved marker size and opacity, square caps, no anti-aliasing and no effects.
     */
    public void marker() {
        strokeWidth = markerSize;
        strokeOpacity = markerOpacity;
        draw = true;
        stamp = false;
        fill = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        textArt = false;
        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setMaskFilter(null);
        mPaint.setPathEffect(null);
        mPaint.setShader(null);
    }

    /**
     * Moves forward one step only after an undo and while newer step files remain.
     */
    public void onClickRedo() {
        if (canRedo && current != cacheSize) {
            current++;
            mBitmap = loadImageFromStorage(current);
            mCanvas = new Canvas(mBitmap);
            invalidate();
        }
    }

    /**
     * Moves back one step, stopping at the oldest kept step or when only one step exists, and
     * enables redo.
     */
    public void onClickUndo() {
        if (cacheSize == 1 || current == min) {
            return;
        }
        current--;
        mBitmap = loadImageFromStorage(current);
        canRedo = true;
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }

    /**
     * Paints the zoomed and panned picture, the stroke preview, the template overlay and, for SVG
     * templates, a resolution that suits the zoom. On the first frame with a template it also
     * burns the template into the picture and saves.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap == null) {
            return;
        }

        try {
            canvas.save();
            // Below zoom 1 drawing is clipped to a centred band. With maxWidth 1000, maxHeight
            // 1600 and zoom 0.8 the clip is x 100 to 900 and y 0 to 1280.
            if (mScaleFactor <= 1) {
                canvas.clipRect((maxWidth - (maxWidth * mScaleFactor)) / 2f,
                        0, maxWidth - ((maxWidth - (maxWidth * mScaleFactor)) / 2), maxHeight - (maxHeight - (maxHeight * mScaleFactor)));
            }
            // Everything after this is in scaled units, which is why touch points are divided by
            // mScaleFactor.
            canvas.scale(mScaleFactor, mScaleFactor);
           
            // The picture itself is drawn at the base offset plus the pan.
            canvas.drawBitmap(mBitmap, canvasLeft + deltaX, canvasTop + deltaY, mBitmapPaint);

            if (draw) {
                if (!airBrush) {
                    if (!blur) {
                        if (mPath != null) {
                            mPaint.setStrokeWidth(strokeWidth);
                            mPaint.setColor(currentColor);
                            // Opacity setting to alpha: (101 − opacity) / 100 × 255, so 1 gives
                            // 255, 50 gives 130 and 100 gives 3.
                            int alpha = Math.round((101 - strokeOpacity) / 100f * 255f);
                            mPaint.setAlpha(alpha);
                            canvas.drawPath(mPath, mPaint);
                        }
                    }
                } else {
                    // For the airbrush only the paint is refreshed; its dabs are already in the
                    // picture.
                    mPaint.setStrokeWidth(airBrushSize);
                    mPaint.setColor(currentColor);
                    mPaint.setShader(new RadialGradient(mX, mY, strokeWidth, Color.argb(5, Color.red(currentColor), Color.green(currentColor),
                            Color.blue(currentColor)), Color.argb(5, Color.red(currentColor), Color.green(currentColor),
                            Color.blue(currentColor)), Shader.TileMode.CLAMP));
                }
            }

            // A raster "temp" template is drawn over the picture on every frame, so strokes appear
            // under the line art unless shapes are editable.
            if (!isSvg && type.equals("temp") && !Global.getEditableShape(getContext())) {
                canvas.drawBitmap(templateBitmap, canvasLeft + (float) (templateLeft) + deltaX, canvasTop + (float) (templateTop) + deltaY, mBitmapPaint);
            }

            // Burned in once on the first frame and saved, so step 1 holds the template.
            if (firstTime && templateBitmap != null) {
                mCanvas.drawBitmap(templateBitmap, templateLeft, templateTop, mBitmapPaint);
                firstTime = false;
                invalidate();
                save();

                // The burned version was the recoloured line art; from here on the overlay is a
                // fresh factor-1 render of the SVG.
                if (isSvg) {
                    templateBitmap = getScaledBitmap(1, false);
                }
            }

            if (isSvg) {
                // The large render is made once, on the first frame of a two-finger gesture.
                if (twoFingers && scaledBitmap == null) { //if two finger touch 
                    scaledBitmap = getScaledBitmap(maxScale, false);
                }

                // The SVG overlay is stretched over maxWidth by maxHeight at the current offset.
                Rect bounds = new Rect((int) (canvasLeft + deltaX), (int) (canvasTop + deltaY), (int) (maxWidth + canvasLeft + deltaX), (int) (maxHeight + canvasTop + deltaY));

                // The large render is used only while zoomed in beyond 1.
                if (scaledBitmap != null && mScaleFactor > 1) {
                    canvas.drawBitmap(scaledBitmap, null, bounds, mBitmapPaint);
                } else {
                    canvas.drawBitmap(templateBitmap, null, bounds, mBitmapPaint);
                }
            }
            canvas.restore();
        } catch (Exception e) {
            // A failure while zoomed in on an SVG drops the large render and falls back to the
            // normal template.
            if (isSvg) {
                if (mScaleFactor > 1) { //if zoom image

                    scaledBitmap = null;
                    // Each failure lowers the next large render by 0.5; from 3 that gives 2.5,
                    // then 2.
                    maxScale -= 0.5f;
                    Rect bounds = new Rect((int) (canvasLeft + deltaX), (int) (canvasTop + deltaY), (int) (maxWidth + canvasLeft + deltaX), (int) (maxHeight + canvasTop + deltaY));
                    canvas.drawBitmap(templateBitmap, null, bounds, mBitmapPaint);
                }
            }

        }
    }

    /**
     * Detaching the overlay and clearing the reference lets touches reach the picture again.
     */
    public void onStampRemove(StampView view) {
        drawLayout.removeView(view);
        mCurrentView = null;
    }

    /**
     * Bakes the current stamp overlay into the picture using its matrix, saves a step and removes
     * the overlay. Without a bitmap nothing happens and the overlay stays.
     */
    public void onStampSet(StampView view) {
        Matrix tempMatrix = mCurrentView.getMyMatrix();
        Bitmap bitmap = mCurrentView.getBitmap();

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // At zoom 1 the overlay matrix is used unchanged, with no offset applied.
            if (mScaleFactor != 1) {// for zoom image
                float x = width / 2f;
                float y = height / 2f;
                tempMatrix.postScale(1 / mScaleFactor, 1 / mScaleFactor, x, y);
                // Shrinks the stamp about its centre and moves that centre to the overlay position
                // in scaled units minus the offsets. At zoom 2, view x 400 and bitmap width 100,
                // the shift is (400 + 50) / 2 − 50 = 175.
                tempMatrix.postTranslate(((mCurrentView.getX() + x) / mScaleFactor) - canvasLeft - x - deltaX, ((mCurrentView.getY() + y) / mScaleFactor) - canvasTop - y - deltaY);
            }

            // Drawn with the tinted stamp paint, so the chosen colour is applied here.
            mCanvas.drawBitmap(bitmap, tempMatrix, paint);
            invalidate();
            save();
            drawLayout.removeView(view);
            mCurrentView = null;
        }
    }

    /**
     * Main touch handler. It feeds the scale detector, converts to scaled units, then handles
     * strokes, panning, fill taps and stamp placement. Any exception is logged and returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }

        try {
            if (mCurrentView != null && mCurrentView.getParent() == drawLayout) {
                return false; // a placed stamp is waiting to be set
            }

            float x = event.getX();
            float y = event.getY();

            int action = event.getAction();

            // The detector gets the raw event before the coordinates are divided.
            mScaleDetector.onTouchEvent(event);

            // Scaled units; picture pixels are these minus canvasLeft plus deltaX and canvasTop
            // plus deltaY.
            x = x / mScaleFactor;
            y = y / mScaleFactor;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Any new touch closes the host's pop-up windows and seek bars.
                    if (drawActivity != null) {
                        drawActivity.hideWindows();
                        drawActivity.hideSeekBar(DrawActivity.binding.seekBar);
                        drawActivity.hideSeekBar(DrawActivity.binding.opacitySeekBar);

                        if (!DrawActivity.collapse)
                            DrawActivity.binding.color.setVisibility(GONE);
                    }

                    if (colorActivity != null) {
                        colorActivity.hideWindows();
                        colorActivity.hideSeekBar();
                    }

                    // Starting any touch after an undo discards the redo steps. With cacheSize 5
                    // and current 3, files 4 and 5 are deleted and the next save writes step 4.
                    if (canRedo && current < cacheSize) {
                        clearImages(current + 1);
                        cacheSize = current;
                    }

                    // A stroke starts only with one finger in a drawing mode.
                    if (!twoFingers && draw) {
                        touchStart(x, y);
                    }
                    canRedo = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    //move one finger    
                    if (!twoFingers && draw) {
                        touchMove(x, y);
                        invalidate();
                    } else if (drag) {
                        // Pans by the finger's movement since the last event, in scaled units.
                        deltaX = deltaX + (x - nX);
                        deltaY = deltaY + (y - nY);
                        invalidate();
                        nX = x;
                        nY = y;
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: // second finger
                    if (drawing) { // not miss the line
                        if (!airBrush && !blur) {
                            // Commits the partial stroke and saves it as a step before the second
                            // finger turns the gesture into zoom and pan.
                            mCanvas.translate(-canvasLeft - deltaX, -canvasTop - deltaY);
                            mCanvas.drawPath(mPath, mPaint);
                            mCanvas.translate(+canvasLeft + deltaX, +canvasTop + deltaY);

                            mPath.reset();
                            save();
                        }
                        drawing = false;
                    }

                    // scaling canvas
                    twoFingers = true;
                    // Enables ScaleListener and panning; twoFingers stays set until ACTION_UP.
                    drag = true;
                    // event.getX gives the first pointer, so panning follows that finger.
                    nX = x;
                    nY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    if (drawActivity != null) {
                        drawActivity.activateUndoBtn();
                    }

                    if (colorActivity != null) {
                        colorActivity.activateUndoBtn();
                    }

                    // A two-finger gesture only settles the pan; no step is saved.
                    if (twoFingers) {
                        holdImage();
                        twoFingers = false; // end
                        invalidate();
                    } else {
                        // The raster template is burned back into the picture before the tool
                        // acts, so a stroke or fill cannot cover the line art.
                        if (!isSvg && type.equals("temp") && !Global.getEditableShape(getContext())) {
                            mCanvas.drawBitmap(templateBitmap, templateLeft, templateTop, mBitmapPaint);
                        }

                        if (draw) {
                            touchUp();
                            invalidate();
                            save();
                        } else if (fill) {
                            if (mScaleFactor < 1) {
                                // When zoomed out, the picture is drawn from the top, and a fill
                                // tap in the empty band below it is ignored. With maxHeight 1000
                                // and scale 0.8, only view y from 0 to 800 fills.
                                if (y * mScaleFactor > maxHeight * mScaleFactor) {
                                    return false;
                                }
                            }

                            Point p;
                            p = new Point();
                            // Same picture-pixel conversion as blur(); taps outside the picture do
                            // nothing.
                            p.x = Math.round(x - deltaX - canvasLeft);
                            p.y = Math.round(y - deltaY - canvasTop);
                            if (p.x < 0 || p.x >= mBitmap.getWidth() || p.y < 0 || p.y >= mBitmap.getHeight()) {
                                return false;
                            }

                            // The fill replaces the tapped pixel's colour and nearby colours
                            // within the tolerance set below.
                            int targetColor = mBitmap.getPixel(p.x, p.y);

                            // The fill writes directly into mBitmap; SVG templates use a tolerance
                            // of 16, others 20.
                            FloodFiller ff = new FloodFiller(mBitmap, targetColor, currentColor);
                            if (isSvg)
                                ff.setTolerance(16);
                            else
                                ff.setTolerance(20);
                            ff.floodFill(p.x, p.y);

                            invalidate();
                            save();
                        } else if (stamp) {
                            if (stampBitmap != null) {
                                // The overlay lives in view coordinates, so the scaled point is
                                // multiplied back by the zoom.
                                setStamp(getContext(), (x * mScaleFactor), (y * mScaleFactor));
                                invalidate();
                            } else {
                                Log.d("Tag", "stampPath " + stampPath);
                                // A missing stamp bitmap gets one more try through the SVG parser
                                // before placing.
                                stampBitmap = getBitmapFromSvg(stampPath, true);
                                if (stampBitmap != null) {
                                    setStamp(getContext(), (x * mScaleFactor), (y * mScaleFactor));
                                    invalidate();
                                }
                            }
                        } else if (textArt) {
                            setStamp(getContext(), (x * mScaleFactor), (y * mScaleFactor));
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP: // end two finger touch
                    // Ends panning; twoFingers is cleared only at the next ACTION_UP.
                    drag = false;
                    break;
            }
        } catch (Exception e) {
            // Errors are swallowed here, so the event is reported as not handled.
            Log.d("Tag", "Exception onTouchEvent " + e.getMessage());
            return false;
        }

        return true;

    }

    /**
     * Builds the starting picture from type and path: a blank white sheet, a white sheet with a
     * centred template, or a saved picture. Only the blank and saved-picture cases save step 1
     * here.
     */
    public void openImage() {
        try {
            // Blank "none" pictures are white at full size and saved as step 1.
            if (blank && type.equals("none")) {
                mBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                mCanvas.drawColor(Color.WHITE);
                invalidate();
                save();
            } else {
                // The template is decoded as a raster first; a null result means the file is
                // parsed as SVG.
                if (type.equals("temp") || type.equals("custom")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    templateBitmap = BitmapFactory.decodeFile(path, options);

                    // A raster template is fitted to the view; an SVG one is rendered at the view
                    // size.
                    if (templateBitmap == null) {
                        isSvg = true;
                        templateBitmap = getBitmapFromSvg(path, false);
                    } else {
                        isSvg = false;
                        templateBitmap = scaleBitmap(templateBitmap, maxHeight, maxWidth);
                    }

                    // Only "temp" SVG templates are reduced to line art by replaceColor.
                    if (isSvg && type.equals("temp"))
                        templateBitmap = replaceColor(templateBitmap);

                    // No save here: the first onDraw burns the template in and saves step 1.
                    mBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                    mCanvas.drawColor(Color.WHITE);
                    // Centres the template; with maxWidth 1000 and template width 800,
                    // templateLeft is 100.
                    templateTop = (maxHeight / 2) - (templateBitmap.getHeight() / 2);
                    templateLeft = (maxWidth / 2) - (templateBitmap.getWidth() / 2);
                    invalidate();

                } else if (type.equals("my")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    // A previously saved picture is loaded as mutable and fitted to the view.
                    mBitmap = BitmapFactory.decodeFile(path, options);
                    mBitmap = scaleBitmap(mBitmap, maxHeight, maxWidth);
                    mCanvas = new Canvas(mBitmap);
                    invalidate();
                    save();
                }
            }

        } catch (Exception e) {
            // On any failure the hosts are told the picture did not load.
            if (colorActivity != null) {
                colorActivity.isLoadImage = false;
            }
            if (drawActivity != null) {
                drawActivity.isLoadImage = false;
            }
        }

    }

    /**
     * Starts a fresh white picture: clears the undo counters, recentres the view at minScale and
     * saves step 1, replacing any earlier step 1 file.
     */
    public void openNew() {
        // "blank" matches none of the type checks, so no template is drawn or burned in
        // afterwards.
        type = "blank";
        canRedo = false;
        cacheSize = 0;
        current = 0;
        min = 1;
        deltaX = 0f;
        deltaY = 0f;
        // Centres the picture at minScale; with maxWidth 1000 and minScale 0.8 this is (1250 −
        // 1000) / 2 = 125.
        canvasLeft = ((maxWidth / minScale) - maxWidth) / 2f;
        canvasTop = 0f;
        tempBitmapInternal = null;
        mBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
        mScaleFactor = minScale;
        invalidate();
        save();
    }

    /**
     * Pencil mode: fixed width 3 and the saved pencil opacity, drawn as a 3-on, 3-off dash for a
     * grainy line.
     */
    public void pencil() {
        strokeWidth = 3;
        strokeOpacity = pencilOpacity;
        draw = true;
        stamp = false;
        fill = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        textArt = false;

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Dash pattern of 3 px drawn, 3 px gap, starting 1 px into the pattern.
        DashPathEffect dashPath = new DashPathEffect(new float[]{3, 3}, 1);
        mPaint.setPathEffect(dashPath);
        mPaint.setMaskFilter(null);
        mPaint.setShader(null);
    }

    /**
     * Prints a composited copy of the picture, scaled to fit the page.
     */
    public void print() {
        Bitmap b = mBitmap.copy(mBitmap.getConfig(), mBitmap.isMutable());
        // The frame and template go onto the copy only, so the working picture stays as it is.
        Canvas copyCanvas = new Canvas(b);

        if (frameBitmap != null) {
            copyCanvas.drawBitmap(frameBitmap, 0, 0, null);
        }

        if (templateBitmap != null && type.equals("temp")) {
            copyCanvas.drawBitmap(templateBitmap, templateLeft, templateTop, mBitmapPaint);
        }

        if (Global.getWatermark(getContext()))
            setAppName(b);
        // The print job title is the fixed string below.
        PrintHelper printHelper = new PrintHelper(getContext());
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap("playtime.jpg - print", b);
    }

    /**
     * Frees the bitmaps this view made or copied and drops the host references. After this onDraw
     * and onTouchEvent return early because mBitmap is null.
     */
    public void recycleBitmaps() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (templateBitmap != null) {
            templateBitmap.recycle();
            templateBitmap = null;
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (stampBitmap != null) {
            stampBitmap.recycle();
            stampBitmap = null;
        }

        if (tempBitmapInternal != null) {
            tempBitmapInternal.recycle();
            tempBitmapInternal = null;
        }

        if (tempBitmapExternal != null) {
            tempBitmapExternal.recycle();
            tempBitmapExternal = null;
        }

        // The hosts are no longer reachable, so later null checks skip them.
        drawActivity = null;
        colorActivity = null;
    }

    /**
     * Turns a rendered SVG template into line-art-only form and returns a new bitmap; null gives
     * null.
     */
    public Bitmap replaceColor(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        // Reads every pixel into one array, processes it in place, and builds a new bitmap from
        // it.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;

        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            // Fully transparent pixels stay as they are. Pixels exactly equal to Color.BLACK take
            // the stroke colour and all others become transparent, leaving only the line art.
            if (pixels[i] == Color.TRANSPARENT) {
                continue;
            } else if (pixels[i] == Color.BLACK) {
                // Black only matches opaque pure black. With no host set, those pixels stay black.
                if (drawActivity != null) {
                    pixels[i] = ContextCompat.getColor(drawActivity, R.color.strokeColor);
                } else if (colorActivity != null) {
                    pixels[i] = ContextCompat.getColor(colorActivity, R.color.strokeColor);
                }
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }

        // The returned bitmap is new; the input is left as it was.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Resets undo counters and view position for the current picture without replacing it or its
     * type.
     */
    public void resetPaintView() {
        // With firstTime set again, the next onDraw burns the template in and saves step 1.
        firstTime = true;
        canRedo = false;
        cacheSize = 0;
        current = 0;
        min = 1;
        deltaX = 0;
        deltaY = 0;
        // Same centring as openNew: (maxWidth / minScale − maxWidth) / 2.
        canvasLeft = (maxWidth / minScale - maxWidth) / 2f;
        canvasTop = 0;
        tempBitmapInternal = null;
        mScaleFactor = minScale;
    }

    /**
     * Toggles the ruler overlay. Showing it adds the ruler view, builds its point grid and
     * attaches the drag, rotate and draw listener; hiding it clears the grid and removes the view.
     * The ruler flag flips even without a layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void ruler(Context context, RelativeLayout drawLayout) {
        this.drawLayout = drawLayout;
        if (!ruler) { //show ruler
            if (drawLayout != null) {

                // The inflated layout must contain ruler_layout, rotate_iv and angle_degree, which
                // this code and onTouchListener look up.
                View rulerView = LayoutInflater.from(context).inflate(R.layout.ruler, null);
                mRulerView = rulerView.findViewById(R.id.ruler_layout);
                // The ruler is as wide as the picture and 200 px tall, centred vertically; with
                // maxHeight 1600 its top margin is 700.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, 200);
                params.topMargin = (maxHeight - params.height) / 2;

                this.drawLayout.addView(mRulerView, params);
                // The view is not laid out yet, so the grid comes from the layout params at angle
                // 0.
                calculateCoordinatesOfRuler(mRulerView);

                mRulerView.setOnTouchListener(onTouchListener());

                ImageView rotate = rulerView.findViewById(R.id.rotate_iv);
                rotate.setOnTouchListener(onTouchListener());
            }
            ruler = true;
        } else { //hide ruler

            // Clearing the lists makes the ruler-body test false and turns off snapping data.
            if (mRulerView != null) {
                if (drawLayout != null) {
                    topLineCoordinatesOfRuler.clear();
                    bottomLineCoordinatesOfRuler.clear();
                    allCoordinatesOfRuler.clear();
                    drawLayout.removeView(mRulerView);
                }
                mRulerView = null;
            }
            ruler = false;
        }
    }

    public boolean saveToExternalStorage() {
        // Custom images are always written. Others are written only if something was drawn after
        // the first step and the picture differs from the last export.
        // False also when the file could not be written.
        if (type.equals("custom") || (cacheSize != 1 && !mBitmap.sameAs(tempBitmapExternal))) {
            return saveToStorage();
        }
        return false;
    }

    /**
     * Also changes the active width at once, whichever tool is selected; the other setters below
     * behave the same way.
     */
    public void setAirBrushSize(int airBrushSize) {
        this.airBrushSize = airBrushSize;
        strokeWidth = airBrushSize;
    }

    /**
     * Draws the logo into the given bitmap near its bottom-right corner, scaled by scale.
     */
    public void setAppName(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.play_time);
        // With width 720, logo width 200 and scale 1.5, x is (720 − 200 − 50) × 1.5 = 705.
        int ax = (int) ((width - logo.getWidth() - 50) * scale);
        int ay = (int) ((height - logo.getHeight() - 25) * scale);
        // The target box has the logo's own ratio, so the logo is scaled evenly by scale.
        Bitmap scaled = scaleBitmap(logo, (int) (logo.getHeight() * scale), (int) (logo.getWidth() * scale));
        canvas.drawBitmap(scaled, ax, ay, mBitmapPaint);
        scaled.recycle();
    }

    /**
     * Also changes the active opacity at once, as the other opacity setters do.
     */
    public void setBrushOpacity(int brushOpacity) {
        this.brushOpacity = brushOpacity;
        strokeOpacity = brushOpacity;
    }

    /**
     * Also changes the active width at once, as the other size setters do.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        strokeWidth = brushSize;
    }

    public void setEraserSize(int eraserSize) {
        this.eraserSize = eraserSize;
        strokeWidth = eraserSize;
    }

    public void setMarkerOpacity(int markerOpacity) {
        this.markerOpacity = markerOpacity;
        strokeOpacity = markerOpacity;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        strokeWidth = markerSize;
    }

    public void setPencilOpacity(int pencilOpacity) {
        this.pencilOpacity = pencilOpacity;
        strokeOpacity = pencilOpacity;
    }

    /**
     * Adds one stamp or text-art overlay centred on a view point. Its delete action removes it,
     * and its set action bakes it in through onStampSet.
     */
    public void setStamp(Context context, float x, float y) {
        if (mCurrentView != null && mCurrentView.getParent() == drawLayout) {
            return; // prevent multiple views
        }
        StampView stampView = new StampView(context);
        if (stamp) {
            if (stampBitmap != null) {
                // Offsets by half the bitmap so its centre lands on the tap.
                stampView.setPosition(x - (stampBitmap.getWidth() / 2f), y - (stampBitmap.getHeight() / 2f));
                stampView.setBitmap(stampBitmap);
            }
        } else if (textArt) {
            if (textArtBitmap == null) {
                return;
            }
            stampView.setTextArtBitmap(textArtBitmap);
            stampView.setPosition(x - (textArtBitmap.getWidth() / 2f), y - (textArtBitmap.getHeight() / 2f));
            stampView.setImageResource(R.drawable.text_art);
        }

        // The overlay shows the stamp in the current tint and at the current zoom.
        stampView.setPaint(paint);
        // The overlay needs the zoom so its size on screen matches the picture.
        stampView.setScale(mScaleFactor);
        // Setting the overlay bakes it in and saves a step; deleting it only removes it.
        stampView.setOperationListener(new StampView.OperationListener() {
            @Override
            public void onDeleteClick() {
                drawLayout.removeView(stampView);
                mCurrentView = null;
            }

            @Override
            public void onSet(StampView view) {
                onStampSet(view);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The overlay fills drawLayout; while it is attached onTouchEvent ignores touches.
        drawLayout.addView(stampView, params);
        mCurrentView = stampView;
    }

    public void setTransparentSize(int transparentSize) {
        this.transparentSize = transparentSize;
        strokeWidth = transparentSize;
    }

    /**
     * Writes a composited copy to the app cache, then offers it to other apps through a
     * FileProvider content URI with read permission. The copy is recycled afterwards; the cache
     * file stays for the receiving app.
     */
    @SuppressLint("WrongThread")
    public void share() {
        Bitmap b = mBitmap.copy(mBitmap.getConfig(), mBitmap.isMutable());
        // The frame and template go onto the copy only, so the working picture stays as it is.
        Canvas copyCanvas = new Canvas(b);

        if (frameBitmap != null) {
            copyCanvas.drawBitmap(frameBitmap, 0, 0, null);
        }

        if (templateBitmap != null && type.equals("temp")) {
            copyCanvas.drawBitmap(templateBitmap, templateLeft, templateTop, mBitmapPaint);
        }

        if (Global.getWatermark(getContext()))
            setAppName(b);
        try {
            File cachePath = new File(getContext().getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File imagePath = new File(getContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority string must match the FileProvider declared for the app.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.almevex.playtimecoloring.provider", newFile);

        // If writing failed, whatever file already exists at that path is offered.
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContext().getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/png");
            getContext().startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
        // The chooser has already been started, so the copy is no longer needed.
        b.recycle();
    }

    /**
     * Chooses a stamp file and switches to stamp mode. The raster decode is retried for a while,
     * and an immediate failure falls back to the SVG parser.
     */
    public void stamp(String path, RelativeLayout drawLayout) {
        Log.d("Tag", "stamp path = " + path);
        this.drawLayout = drawLayout;
        stampPath = path;
        stamp = true;
        blur = false;
        airBrush = false;
        dynamicPen = false;
        fill = false;
        textArt = false;
        draw = false;
        // Starts the first decode attempt now; later retries run on the calling thread's looper.
        setStampBitmap(path, 0);
        if (stampBitmap == null)
            stampBitmap = getBitmapFromSvg(stampPath, true);
    }

    /**
     * Sets the lowest zoom and jumps the view to it, clearing the pan and the base offsets.
     */
    public void switchSidebars(float sf) {
        minScale = sf;
        animateSwitchSideBars(minScale, 0, 0);
    }

    /**
     * Switches to text-art mode and at once places an overlay for bmp centred at view point 1000,
     * 500.
     */
    public void textArt(Bitmap bmp, RelativeLayout drawLayout) {
        this.drawLayout = drawLayout;
        fill = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        draw = false;
        stamp = false;
        textArt = true;
        textArtBitmap = bmp;
        // The overlay can be moved and set by the user afterwards.
        setStamp(getContext(), 1000, 500);
    }
 
    /**
     * Semi-transparent pen using the saved transparent size.
     */
    public void transparent() {
        strokeWidth = transparentSize;
        // Fixed opacity setting 50, which onDraw turns into alpha 130.
        strokeOpacity = 50;
        draw = true;
        stamp = false;
        fill = false;
        airBrush = false;
        dynamicPen = false;
        blur = false;
        textArt = false;

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(null);
        mPaint.setPathEffect(null);
        mPaint.setShader(null);
    }

    /**
     * Builds the three paints and the per-tool defaults. The starting stroke is width 3, opacity 1
     * and the pencil dash effect.
     */
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        mPaint = new Paint();

        paint = new Paint();
        paint.setAntiAlias(true); //smooth when change stamp color 
        paint.setDither(true);
        paint.setXfermode(null);
        paint.setFilterBitmap(true);

        // Default colour, stored as a packed ARGB int.
        currentColor = -16750539;
        strokeWidth = 3;
        strokeOpacity = 1;
        brushSize = 15;
        airBrushSize = 40;
        markerSize = 15;
        transparentSize = 15;
        eraserSize = 15;
        brushOpacity = 1;
        pencilOpacity = 1;
        markerOpacity = 1;
        twoFingers = false;
        drag = false;
        draw = true;
        stamp = false;
        blur = false;
        fill = false;

        strokeSize = strokeWidth;
        mPaint.setColor(currentColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(null);
        // Opacity 1 gives alpha 255, the same mapping onDraw uses.
        mPaint.setAlpha(Math.round((101 - strokeOpacity) / 100f * 255f));

        mPaint.setMaskFilter(null);
        // Dashed like the pencil tool until another tool clears the effect.
        mPaint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 1));
        drawActivity = null;
        colorActivity = null;
    }

    /**
     * One listener for both the ruler body and its rotate handle, working in raw screen
     * coordinates, the same space as the point lists. It chooses drawing along an edge, dragging,
     * or two-finger rotating, and rebuilds the grid when the touch ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onTouchListener() {
        return (v, event) -> {
            // The rotate handle always rotates with two fingers; the body rotates only when the
            // second finger is near its centre.
            boolean isRotateEvent = false;
            if (v.getId() == R.id.rotate_iv)
                isRotateEvent = true;

            float ofsetX, ofsetY, rotateOffsetX, rotateOffsetY;
            TextView angleOfRotation = mRulerView.findViewById(R.id.angle_degree);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRulerView.getLayoutParams();
            // raw touch coordinates
            float rawX = (int) event.getRawX();
            float rawY = (int) event.getRawY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the grab offset so the ruler does not jump to the finger.
                    xDelta = rawX - layoutParams.leftMargin;
                    yDelta = rawY - layoutParams.topMargin;

                    // Probes 50 px to either side of the touch, across the ruler. At rotation 0
                    // the probes are straight above and below.
                    rotateOffsetX = rawX + (float) (50 * Math.cos(Math.toRadians(rotation - 270)));
                    rotateOffsetY = rawY + (float) (50 * Math.sin(Math.toRadians(rotation - 270)));

                    ofsetX = rawX - (float) (50 * Math.cos(Math.toRadians(rotation - 270)));
                    ofsetY = rawY - (float) (50 * Math.sin(Math.toRadians(rotation - 270)));

                    // Both probes inside the body means a drag. On a 200 px ruler a touch near
                    // mid-height drags, while one within 50 px of an edge draws.
                    if (allCoordinatesOfRulerIsContains(rotateOffsetX, rotateOffsetY) && allCoordinatesOfRulerIsContains(ofsetX, ofsetY)) {
                        mode = DRAG;
                    } else {
                        // Starts a straight stroke from the nearest point of the nearer edge.
                        mode = DRAW;
                        isDrawStraightLine = true;

                        HashMap<String, Float> xxyy;
                        isDrawTopLineOfRuler = isNearTopLine(rawX, rawY);
                        xxyy = findNearCoordinates(rawX, rawY, isDrawTopLineOfRuler);
                        mX = xxyy.get("x");
                        mY = xxyy.get("y");
                        mPath = new Path();
                        mPath.reset();
                        mPath.moveTo(mX, mY);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Only ruler strokes are finished here; no undo step is saved for them.
                    if (mode == DRAW) {
                        touchUp();
                    }
                    mode = NONE;
                    // Rebuilds the grid for the ruler's new position and angle.
                    calculateCoordinatesOfRuler(mRulerView);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels a ruler stroke that has not been committed.
                    if (mode == DRAW) {
                        mPath.reset();
                    }
                    mode = DRAG;
                    // The start angle is taken from the two pointers when rotation begins.
                    if (isRotateEvent) {
                        mode = ROTATE;
                        startRotation = rotation(event);
                    } else {
                        // Second finger within 20 px of the view's horizontal centre, in view
                        // coordinates.
                        float scx = event.getX(1);
                        int r = v.getWidth() / 2;
                        float ax;
                        ax = Math.abs(scx - r);
                        if (ax < 20) {
                            mode = ROTATE;
                            startRotation = rotation(event);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == ROTATE && event.getPointerCount() == 2) {
                        // Turns the ruler by the rounded-up change in pointer angle, and turns the
                        // label the other way so it stays level.
                        float rotationDegree = (float) Math.ceil(rotation(event) - startRotation);
                        mRulerView.animate().rotationBy(rotationDegree).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                        angleOfRotation.animate().rotationBy(-rotationDegree).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                        // Normalises to 0 up to 360; −30 becomes 330.
                        rotation = mRulerView.getRotation() % 360;
                        if (rotation < 0) {
                            rotation = rotation + 360;
                        }
                        String angleOfRotationString = String.valueOf((int) rotation).concat(" °");
                        angleOfRotation.setText(angleOfRotationString);
                    }

                    // Moves the ruler by setting its margins from the raw touch minus the grab
                    // offset.
                    if (mode == DRAG) {
                        // Right and bottom margins are set 5 widths and 10 heights past the left
                        // and top margins.
                        float right = 5 * (layoutParams.width);
                        float bot = 10 * (layoutParams.height);
                        layoutParams.leftMargin = (int) (rawX - xDelta);
                        layoutParams.topMargin = (int) (rawY - yDelta);
                        layoutParams.rightMargin = layoutParams.leftMargin + (int) (right);
                        layoutParams.bottomMargin = layoutParams.topMargin + (int) (bot);
                        mRulerView.setLayoutParams(layoutParams);
                    }

                    // Strokes along the ruler go through the same touchMove as normal strokes, so
                    // they snap to the chosen edge.
                    if (mode == DRAW) {
                        touchMove(rawX, rawY);
                        invalidate();
                    }
                    break;
            }
            return true;
        };
    }

    /**
     * Returns the working picture itself, not a copy.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getAirBrushSize() {
        return airBrushSize;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public int getEraserSize() {
        return eraserSize;
    }

    public int getMarkerOpacity() {
        return markerOpacity;
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public int getPencilOpacity() {
        return pencilOpacity;
    }

    public int getTransparentSize() {
        return transparentSize;
    }

    /**
     * Zooms only during a two-finger gesture, so a stroke cannot change the zoom.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!twoFingers)
                return false;
            // Multiplies by the gesture's scale step and clamps; 4.8 × 1.1 = 5.28 becomes 5.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, MAX_ZOOM));
            invalidate();
            return true;
        }
    }

    /**
     * Deletes every kept step file from min to cacheSize; the counters are left unchanged.
     */
    public void clearImages() {
        File directory = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
        for (int i = min; i <= cacheSize; i++) {
            File file = new File(directory, i + FILE_NAME);
            file.delete();
        }
    }
}
