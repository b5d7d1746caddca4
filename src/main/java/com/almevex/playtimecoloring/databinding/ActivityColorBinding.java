/*
 * Declares the abstract data-binding type for the activity_color layout: one final public field
 * per view with an id in that layout, plus static factories that produce an instance. The inflate
 * overloads build the view tree from R.layout.activity_color through
 * ViewDataBinding.inflateInternal, while the bind overloads wrap a tree that is already inflated.
 * Both paths return a subclass instance whose constructor fills every field. Overloads without a
 * component argument pass DataBindingUtil's default component on to the deprecated overloads that
 * take one, so only those name the layout id.
 */
package com.almevex.playtimecoloring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jh.circularlist.CircularListView;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.custom_views.PaintView;
import com.almevex.playtimecoloring.custom_views.VerticalSeekBar;

public abstract class ActivityColorBinding extends ViewDataBinding {

  @NonNull
  public final ImageView airBrush;
  @NonNull
  public final RelativeLayout brushSize;
  @NonNull
  public final ImageView brushSizeImg;
  @NonNull
  public final ImageView clear;
  @NonNull
  public final ImageView close;
  @NonNull
  public final ImageView color;
  @NonNull
  public final RecyclerView colorRv;
  /**
   * The layout's root view; both subclasses in this package read it from binding slot 0, which the
   * view mapping reserves for the root passed in.
   */
  @NonNull
  public final RelativeLayout contentLayout;
  @NonNull
  public final RelativeLayout drawLayout;
  @NonNull
  public final ImageView eraser;
  @NonNull
  public final ImageView fill;
  @NonNull
  public final FrameLayout frameLayout;
  @NonNull
  public final ImageView marker;
  @NonNull
  public final ImageView multiplayer;
  @NonNull
  public final RelativeLayout multiplayerToolbar;
  @NonNull
  public final CircularListView myCircularList;
  @NonNull
  public final PaintView paintView;
  @NonNull
  public final ImageView print;
  @NonNull
  public final ProgressBar progress;
  @NonNull
  public final ImageView redo;
  @NonNull
  public final ImageView save;
  @NonNull
  public final VerticalSeekBar seekBar;
  @NonNull
  public final ImageView settings;
  @NonNull
  public final RelativeLayout settingsLayout;
  @NonNull
  public final ImageView share;
  @NonNull
  public final ImageView stamp;
  @NonNull
  public final RecyclerView stampLayout;
  @NonNull
  public final Switch switchShake;
  @NonNull
  public final Switch switchShape;
  @NonNull
  public final Switch switchSidebar;
  @NonNull
  public final Switch switchSound;
  @NonNull
  public final Switch switchWatermark;
  @NonNull
  public final LinearLayout toolbarBottom;
  @NonNull
  public final LinearLayout toolbarLeft;
  @NonNull
  public final RelativeLayout toolbarRight;
  @NonNull
  public final ImageView transparent;
  @NonNull
  public final TextView tvWatermark;
  @NonNull
  public final ImageView undo;

  /**
   * Takes the binding component, the root and the count of observable local fields for
   * ViewDataBinding, then one view per field sorted by field name. Subclasses pass views pulled
   * out of their mapped bindings array. Many parameters share a type such as ImageView, so
   * swapping two arguments still compiles but silently puts a view in the wrong field.
   */
  protected ActivityColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView airBrush, RelativeLayout brushSize, ImageView brushSizeImg, ImageView clear,
      ImageView close, ImageView color, RecyclerView colorRv, RelativeLayout contentLayout,
      RelativeLayout drawLayout, ImageView eraser, ImageView fill, FrameLayout frameLayout,
      ImageView marker, ImageView multiplayer, RelativeLayout multiplayerToolbar,
      CircularListView myCircularList, PaintView paintView, ImageView print, ProgressBar progress,
      ImageView redo, ImageView save, VerticalSeekBar seekBar, ImageView settings,
      RelativeLayout settingsLayout, ImageView share, ImageView stamp, RecyclerView stampLayout,
      Switch switchShake, Switch switchShape, Switch switchSidebar, Switch switchSound,
      Switch switchWatermark, LinearLayout toolbarBottom, LinearLayout toolbarLeft,
      RelativeLayout toolbarRight, ImageView transparent, TextView tvWatermark, ImageView undo) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track; both subclasses
    // here pass 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.airBrush = airBrush;
    this.brushSize = brushSize;
    this.brushSizeImg = brushSizeImg;
    this.clear = clear;
    this.close = close;
    this.color = color;
    this.colorRv = colorRv;
    this.contentLayout = contentLayout;
    this.drawLayout = drawLayout;
    this.eraser = eraser;
    this.fill = fill;
    this.frameLayout = frameLayout;
    this.marker = marker;
    this.multiplayer = multiplayer;
    this.multiplayerToolbar = multiplayerToolbar;
    this.myCircularList = myCircularList;
    this.paintView = paintView;
    this.print = print;
    this.progress = progress;
    this.redo = redo;
    this.save = save;
    this.seekBar = seekBar;
    this.settings = settings;
    this.settingsLayout = settingsLayout;
    this.share = share;
    this.stamp = stamp;
    this.stampLayout = stampLayout;
    this.switchShake = switchShake;
    this.switchShape = switchShape;
    this.switchSidebar = switchSidebar;
    this.switchSound = switchSound;
    this.switchWatermark = switchWatermark;
    this.toolbarBottom = toolbarBottom;
    this.toolbarLeft = toolbarLeft;
    this.toolbarRight = toolbarRight;
    this.transparent = transparent;
    this.tvWatermark = tvWatermark;
    this.undo = undo;
  }

  /**
   * Delegates with the process-wide default component from DataBindingUtil, which is null unless
   * one was set through setDefaultComponent.
   */
  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout into root, attaching it only when attachToRoot is true. The cast relies
    // on the binding built for this layout id being an ActivityColorBinding, as both subclasses in
    // this package are.
    return (ActivityColorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_color, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the overload below, using the default component and no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the inflated root unattached, so its XML
    // layout params are not resolved against any parent.
    return (ActivityColorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_color, null, false, component);
  }

  /**
   * For a view already inflated from activity_color, such as one set with setContentView; no new
   * views are created.
   */
  public static ActivityColorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityColorBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind maps the existing view tree for the activity_color layout id and
    // returns the binding, cast to this type.
    return (ActivityColorBinding)ViewDataBinding.bind(component, view, R.layout.activity_color);
  }
}
