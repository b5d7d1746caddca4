/*
 * Runs a sliding-tile puzzle built from one picture. The picture is cut into a near-square grid of
 * pieces. Cells saved as collected are restored, and the loose pieces are dealt so that none
 * starts in its own cell. Drags swap the pieces of two cells, and taps turn a piece when rotation
 * is on. A piece in its own cell at turn 0 becomes collected and locked. Progress is saved to the
 * in-progress list on every pause until the last piece is collected. The image then moves to the
 * completed list.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.models.Image;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Cells are numbered row by row, and piece i belongs in cell i. A loose piece is dragged onto
 * another loose cell to swap the two; with rotation on, a tap turns it by 90 degrees.
 */
public class PuzzleActivity extends AppCompatActivity {

    private static final String IN_PROGRESS = "in_progress_image_list";
    private static final String COMPLETED = "completed_image_list";

    private Image image;
    private GridLayout board;
    private TextView percentTv;
    private Bitmap[] pieces;
    /**
     * cells[c] is the piece shown in cell c. turns[c] is that piece's rotation: 0, 90, 180 or 270.
     * Turns travel with their pieces on a swap.
     */
    private int[] cells, turns;
    /**
     * Holds the indexes of locked cells. A locked cell always holds its own piece, so these are
     * piece indexes as well.
     */
    private final ArrayList<Integer> collected = new ArrayList<>();
    private int rows, columns, cellWidth, cellHeight;
    /**
     * Once this is set, onPause no longer writes the image back to the in-progress list.
     */
    private boolean isCompleted;
    /**
     * Raw screen coordinates are used because the dragged view itself moves under the finger.
     */
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        image = (Image) getIntent().getSerializableExtra("image");
        int splitSize = getIntent().getIntExtra("splitSize", 10);
        image.setSplitSize(splitSize);
        int[] grid = getGrid(splitSize);
        rows = grid[0];
        columns = grid[1];
        if (image.getCollectedPiecesList() != null) {
            collected.addAll(image.getCollectedPiecesList());
        }

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        percentTv = findViewById(R.id.percent_tv);
        board = findViewById(R.id.board);
        board.setColumnCount(columns);

        // With no path, the picture is its stored thumbnail, as on the split-size screen.
        String path = getIntent().getStringExtra("path");
        cutPieces(BitmapFactory.decodeFile(path != null ? path
                : new File(getDir("playtime", MODE_PRIVATE), "thumbnail" + image.getId()).getPath()));
        // The shuffle reads collected, so collected has to be filled first. Collected cells keep
        // their own piece at turn 0.
        shuffle(new Random());
        for (int i = 0; i < cells.length; i++) {
            board.addView(createCell(i));
            showCell(i);
        }
        showPercent();
        // This runs only after every view exists. With a single loose piece the shuffle leaves it
        // in its own cell, so without rotation it is collected right here.
        for (int i = 0; i < cells.length; i++) {
            checkCollected(i);
        }
        // A puzzle restored with all of its pieces collected stays completed.
        isCompleted = collected.size() == cells.length;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.hideSystemUI(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipping the save after completion keeps a finished image off the in-progress list.
        if (!isCompleted) {
            saveImage(IN_PROGRESS);
        }
    }

    /*
     * RULES
     * */

    /** Rows by columns nearest to square: 5 -> 1x5, 10 -> 2x5, ..., 30 -> 5x6. */
    public static int[] getGrid(int splitSize) {
        // The loop steps down from the square root to the nearest divisor. For 10: the root is 3,
        // 10 % 3 = 1, so it tries 2, which divides, giving 2x5. For 7 it falls to 1x7. splitSize
        // must be at least 1.
        int rows = (int) Math.sqrt(splitSize);
        while (splitSize % rows != 0) {
            rows--;
        }
        return new int[]{rows, splitSize / rows};
    }

    public static boolean isCollected(int cell, int piece, int turn) {
        return cell == piece && turn == 0;
    }

    public static double getPercent(int collectedCount, int total) {
        // For example, 3 of 10 gives 30.0.
        return collectedCount * 100.0 / total;
    }

    public static List<Image> removeImage(List<Image> list, String id) {
        // Walking backwards means a removal never shifts an index still to be visited, so every
        // copy with the id is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId().equals(id)) {
                list.remove(i);
            }
        }
        return list;
    }

    /** Puts the image first in the list, replacing any copy with the same id. */
    public static List<Image> putImage(List<Image> list, Image image) {
        // The list passed in is changed in place and also returned.
        removeImage(list, image.getId());
        list.add(0, image);
        return list;
    }

    /*
     * METHODS
     * */
    private void cutPieces(Bitmap bitmap) {
        // Integer division drops leftover edge pixels. For example, a width of 1003 over 5 columns
        // gives pieces 200 wide, and the last 3 pixel columns are unused.
        int width = bitmap.getWidth() / columns;
        int height = bitmap.getHeight() / rows;
        pieces = new Bitmap[rows * columns];
        for (int i = 0; i < pieces.length; i++) {
            // Piece i comes from column i % columns and row i / columns, the same row-major order
            // the cells use.
            pieces[i] = Bitmap.createBitmap(bitmap, i % columns * width, i / columns * height, width, height);
        }
        // The board keeps the picture's proportions and fits 95% of the width and 80% of the height.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels * 0.95f / (width * columns), metrics.heightPixels * 0.8f / (height * rows));
        cellWidth = (int) (width * scale);
        cellHeight = (int) (height * scale);
    }

    /** Deals the loose pieces to the loose cells so that none lands in its own cell. */
    private void shuffle(Random random) {
        cells = new int[rows * columns];
        turns = new int[cells.length];
        List<Integer> loose = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i;
            if (!collected.contains(i)) {
                loose.add(i);
            }
        }
        List<Integer> order = new ArrayList<>(loose);
        // Zero or one loose pieces cannot be rearranged, so the loop is skipped and a lone loose
        // piece stays in its own cell.
        boolean isFixedPoint = loose.size() > 1;
        // Reshuffles until no loose cell gets its own piece back.
        while (isFixedPoint) {
            Collections.shuffle(order, random);
            isFixedPoint = false;
            for (int i = 0; i < loose.size(); i++) {
                isFixedPoint |= loose.get(i).equals(order.get(i));
            }
        }
        for (int i = 0; i < loose.size(); i++) {
            cells[loose.get(i)] = order.get(i);
            if (image.isRotation()) {
                // Each loose cell gets a random turn of 0, 90, 180 or 270.
                turns[loose.get(i)] = random.nextInt(4) * 90;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private ImageView createCell(int cell) {
        ImageView view = new ImageView(this);
        // Views are added in cell order, so a view's child index always equals its cell. Swaps
        // exchange bitmaps, never views.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(cell / columns), GridLayout.spec(cell % columns));
        params.width = cellWidth;
        params.height = cellHeight;
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setBackgroundResource(R.color.puzzle_piece_border);
        // The touch handler consumes every event. A tap reaches the click listener only through
        // performClick when a piece is dropped back on its own cell.
        view.setOnTouchListener(this::onTouchPiece);
        if (image.isRotation()) {
            view.setOnClickListener(v -> turn(board.indexOfChild(v)));
        }
        return view;
    }

    /** The cell's view shows its piece and turn; loose pieces get a thin border. */
    private void showCell(int cell) {
        ImageView view = (ImageView) board.getChildAt(cell);
        view.setImageBitmap(pieces[cells[cell]]);
        view.setTag(cells[cell]);
        view.setRotation(turns[cell]);
        // A piece turned sideways is stretched to fill its cell.
        boolean isSideways = turns[cell] % 180 != 0;
        // For a 200x300 cell turned 90 degrees, scaleX is 1.5 and scaleY is about 0.67. The piece
        // spans 300 by 200 before it is turned, so after the quarter turn it fills the 200x300
        // cell.
        view.setScaleX(isSideways ? cellHeight / (float) cellWidth : 1f);
        view.setScaleY(isSideways ? cellWidth / (float) cellHeight : 1f);
        // The padding lets the border colour of the background show around a loose piece.
        int padding = collected.contains(cell) ? 0 : 2;
        view.setPadding(padding, padding, padding, padding);
    }

    private boolean onTouchPiece(View v, MotionEvent event) {
        // A collected cell swallows every touch and cannot be dragged or turned.
        if (collected.contains(board.indexOfChild(v))) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Raises the dragged piece above its neighbours while it moves.
                v.setTranslationZ(10);
                break;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(event.getRawX() - downX);
                v.setTranslationY(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = board.indexOfChild(v);
                // The target cell comes from the dragged view's centre. For example, with
                // cellWidth 200, left 400, translation +150 and width 200: (400 + 150 + 100) / 200
                // = 3.25, which gives column 3. floor keeps off-board positions negative, so the
                // range check below rejects them.
                int column = (int) Math.floor((v.getLeft() + v.getTranslationX() + v.getWidth() / 2f) / cellWidth);
                int row = (int) Math.floor((v.getTop() + v.getTranslationY() + v.getHeight() / 2f) / cellHeight);
                // The view snaps back before any swap, because a swap changes the bitmaps in place
                // rather than moving views.
                v.setTranslationX(0);
                v.setTranslationY(0);
                v.setTranslationZ(0);
                int to = row * columns + column;
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    break;
                } else if (to == from) {
                    // Dropping a piece back on its own cell counts as a tap, which turns it when
                    // rotation is on.
                    v.performClick();
                } else if (row >= 0 && row < rows && column >= 0 && column < columns) {
                    swap(from, to);
                }
                break;
        }
        return true;
    }

    /** Swaps the pieces of two loose cells, each keeping its turn. */
    private void swap(int from, int to) {
        // A swap involving a locked cell is refused.
        if (collected.contains(from) || collected.contains(to)) {
            return;
        }
        int piece = cells[from];
        cells[from] = cells[to];
        cells[to] = piece;
        int turn = turns[from];
        turns[from] = turns[to];
        turns[to] = turn;
        showCell(from);
        showCell(to);
        checkCollected(from);
        checkCollected(to);
    }

    private void turn(int cell) {
        if (collected.contains(cell)) {
            return;
        }
        // The turn wraps from 270 back to 0.
        turns[cell] = (turns[cell] + 90) % 360;
        showCell(cell);
        checkCollected(cell);
    }

    private void checkCollected(int cell) {
        // The contains check stops a cell from being added twice.
        if (collected.contains(cell) || !isCollected(cell, cells[cell], turns[cell])) {
            return;
        }
        collected.add(cell);
        showCell(cell);
        showPercent();
        // collected never grows past the cell count, so finishPuzzle runs at most once.
        if (collected.size() == cells.length) {
            finishPuzzle();
        }
    }

    private void showPercent() {
        // The format shows up to two decimals. For example, 1 of 3 gives "33.33 %" and 5 of 10
        // gives "50 %".
        DecimalFormat df = new DecimalFormat("#.##");
        percentTv.setText(df.format(getPercent(collected.size(), cells.length)).concat(" %"));
    }

    private void saveImage(String key) {
        image.setCompletedPer(getPercent(collected.size(), cells.length));
        // A copy is stored, so later changes to collected do not alter the saved image.
        image.setCollectedPiecesList(new ArrayList<>(collected));
        // putImage removes any copy with the same id and puts the image at the front of the stored
        // list.
        Global.setImageList(this, putImage(Global.getImageList(this, key), image), key);
    }

    /** A finished puzzle leaves the in-progress list for the completed list. */
    private void finishPuzzle() {
        isCompleted = true;
        // The image is taken off the in-progress list before it is added to the completed one.
        Global.setImageList(this, removeImage(Global.getImageList(this, IN_PROGRESS), image.getId()), IN_PROGRESS);
        saveImage(COMPLETED);
        Global.showToast(this, getString(R.string.puzzle_completed));
    }
}
