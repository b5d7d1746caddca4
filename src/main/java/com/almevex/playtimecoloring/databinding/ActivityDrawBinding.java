/*
 * Declares the typed handle for the activity_draw layout: one final field per view with an id,
 * plus the layout's root. All fields are filled once by the protected constructor, which the
 * concrete subclasses ActivityDrawBindingImpl and ActivityDrawBindingSw600dpImpl call. Callers get
 * an instance through the static bind and inflate methods, which call ViewDataBinding.bind or
 * ViewDataBinding.inflateInternal with R.layout.activity_draw and cast the result to this type.
 * The overloads without a component argument pass DataBindingUtil.getDefaultComponent() to the
 * deprecated overloads that take one, so every path ends in one of those two library calls.
 */
package com.almevex.playtimecoloring.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

/**
 * Abstract, so instances come only from subclasses, which decide which slot of the mapped view
 * array goes into each field; every field is final and assigned exactly once, in the constructor.
 */
public abstract class ActivityDrawBinding extends ViewDataBinding {
  @NonNull
  public final ImageView airBrush;

  @NonNull
  public final ImageView blur;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView brush;

  @NonNull
  public final RelativeLayout brushSize;

  @NonNull
  public final ImageView brushSizeImg;

  @NonNull
  public final ImageView clear;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView collapse;

  @NonNull
  public final ImageView color;

  @NonNull
  public final ImageView colorPicker;

  @NonNull
  public final RecyclerView colorRv;

  /**
   * The layout's root view: both subclasses fill it from slot 0 of the mapped bindings array, not
   * from an id entry.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final RelativeLayout drawLayout;

  @NonNull
  public final ImageView dynamicPen;

  @NonNull
  public final ImageView eraser;

  @NonNull
  public final ImageView eye;

  @NonNull
  public final ImageView fill;

  @NonNull
  public final ImageView filter;

  @NonNull
  public final SeekBar filterSeekBar;

  @NonNull
  public final ImageView frame;

  @NonNull
  public final ImageView frameIv;

  @NonNull
  public final ImageView marker;

  @NonNull
  public final ImageView multiplayer;

  @NonNull
  public final LinearLayout multiplayerToolbar;

  @NonNull
  public final CircularListView myCircularList;

  @NonNull
  public final VerticalSeekBar opacitySeekBar;

  @NonNull
  public final PaintView paintView;

  @NonNull
  public final ImageView pencil;

  @NonNull
  public final ImageView print;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recView;

  @NonNull
  public final ImageView redo;

  @NonNull
  public final ImageView ruler;

  @NonNull
  public final ImageView save;

  @NonNull
  public final VerticalSeekBar seekBar;

  @NonNull
  public final ImageView selectIv;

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
  public final Switch switchWatermark;

  @NonNull
  public final ImageView textArt;

  @NonNull
  public final LinearLayout toolbarBottom;

  @NonNull
  public final LinearLayout toolbarRight;

  @NonNull
  public final RelativeLayout toolbarTop;

  @NonNull
  public final ImageView transparent;

  @NonNull
  public final TextView tvWatermark;

  @NonNull
  public final ImageView undo;

  /**
   * Stores each view argument in the field of the same name. Arguments arrive in alphabetical
   * order of field name, and most share the ImageView type, so swapping two of them in a subclass
   * call still compiles but wires the wrong view to a field. _localFieldCount goes to
   * ViewDataBinding; both subclasses pass 0.
   */
  protected ActivityDrawBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView airBrush, ImageView blur, RelativeLayout bottomLayout, ImageView brush,
      RelativeLayout brushSize, ImageView brushSizeImg, ImageView clear, ImageView close,
      ImageView collapse, ImageView color, ImageView colorPicker, RecyclerView colorRv,
      RelativeLayout containerLayout, RelativeLayout drawLayout, ImageView dynamicPen,
      ImageView eraser, ImageView eye, ImageView fill, ImageView filter, SeekBar filterSeekBar,
      ImageView frame, ImageView frameIv, ImageView marker, ImageView multiplayer,
      LinearLayout multiplayerToolbar, CircularListView myCircularList,
      VerticalSeekBar opacitySeekBar, PaintView paintView, ImageView pencil, ImageView print,
      ProgressBar progress, RecyclerView recView, ImageView redo, ImageView ruler, ImageView save,
      VerticalSeekBar seekBar, ImageView selectIv, ImageView settings,
      RelativeLayout settingsLayout, ImageView share, ImageView stamp, RecyclerView stampLayout,
      Switch switchShake, Switch switchShape, Switch switchSidebar, Switch switchWatermark,
      ImageView textArt, LinearLayout toolbarBottom, LinearLayout toolbarRight,
      RelativeLayout toolbarTop, ImageView transparent, TextView tvWatermark, ImageView undo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.airBrush = airBrush;
    this.blur = blur;
    this.bottomLayout = bottomLayout;
    this.brush = brush;
    this.brushSize = brushSize;
    this.brushSizeImg = brushSizeImg;
    this.clear = clear;
    this.close = close;
    this.collapse = collapse;
    this.color = color;
    this.colorPicker = colorPicker;
    this.colorRv = colorRv;
    this.containerLayout = containerLayout;
    this.drawLayout = drawLayout;
    this.dynamicPen = dynamicPen;
    this.eraser = eraser;
    this.eye = eye;
    this.fill = fill;
    this.filter = filter;
    this.filterSeekBar = filterSeekBar;
    this.frame = frame;
    this.frameIv = frameIv;
    this.marker = marker;
    this.multiplayer = multiplayer;
    this.multiplayerToolbar = multiplayerToolbar;
    this.myCircularList = myCircularList;
    this.opacitySeekBar = opacitySeekBar;
    this.paintView = paintView;
    this.pencil = pencil;
    this.print = print;
    this.progress = progress;
    this.recView = recView;
    this.redo = redo;
    this.ruler = ruler;
    this.save = save;
    this.seekBar = seekBar;
    this.selectIv = selectIv;
    this.settings = settings;
    this.settingsLayout = settingsLayout;
    this.share = share;
    this.stamp = stamp;
    this.stampLayout = stampLayout;
    this.switchShake = switchShake;
    this.switchShape = switchShape;
    this.switchSidebar = switchSidebar;
    this.switchWatermark = switchWatermark;
    this.textArt = textArt;
    this.toolbarBottom = toolbarBottom;
    this.toolbarRight = toolbarRight;
    this.toolbarTop = toolbarTop;
    this.transparent = transparent;
    this.tvWatermark = tvWatermark;
    this.undo = undo;
  }

  /**
   * Binds an already inflated activity_draw tree using the default component; view should be the
   * layout's root, since the library is asked for the binding of R.layout.activity_draw from that
   * view.
   */
  public static ActivityDrawBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates a fresh tree with the default component; as with LayoutInflater.inflate, attachToRoot
   * takes effect only when root is non-null.
   */
  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDrawBinding bind(@NonNull View view, @Nullable Object component) {
    // The library call returns a plain ViewDataBinding; the cast succeeds only when the binding
    // built for this layout is a subclass of this type.
    return (ActivityDrawBinding)ViewDataBinding.bind(component, view, R.layout.activity_draw);
  }

  @Deprecated
  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so the caller cannot pick another layout; root and attachToRoot
    // pass through unchanged.
    return (ActivityDrawBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_draw, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the new tree stays detached. As with
    // LayoutInflater, the root's layout_ parameters have no parent to be resolved against, so the
    // caller must add the root view itself.
    return (ActivityDrawBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_draw, null, false, component);
  }
}
