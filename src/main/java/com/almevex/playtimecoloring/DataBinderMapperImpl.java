/*
 * Maps layout resource ids and view tags to the binding classes for the color and draw screens. A
 * layout id is first turned into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, and then the
 * root view's tag chooses between the default and the sw600dp binding of that layout. getLayoutId
 * works the other way, turning a tag string back into a layout resource id. collectDependencies
 * adds the base adapters mapper so that its bindings are looked up as well.
 */
package com.almevex.playtimecoloring;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.almevex.playtimecoloring.databinding.ActivityColorBindingImpl;
import com.almevex.playtimecoloring.databinding.ActivityColorBindingSw600dpImpl;
import com.almevex.playtimecoloring.databinding.ActivityDrawBindingImpl;
import com.almevex.playtimecoloring.databinding.ActivityDrawBindingSw600dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an unknown key, and the
   * lookups below read 0 as a layout not handled here.
   */
  private static final int LAYOUT_ACTIVITYCOLOR = 1;

  private static final int LAYOUT_ACTIVITYDRAW = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    // The default and sw600dp variants share one resource id, so the tag, not the id, selects the
    // variant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_color, LAYOUT_ACTIVITYCOLOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_draw, LAYOUT_ACTIVITYDRAW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An id from another module maps to 0 here and skips straight to returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the resource folder and layout name, for example
      // layout-sw600dp/activity_color_0 on a wide screen.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCOLOR: {
          if ("layout/activity_color_0".equals(tag)) {
            return new ActivityColorBindingImpl(bindingComponent, view);
          }
          if ("layout-sw600dp/activity_color_0".equals(tag)) {
            return new ActivityColorBindingSw600dpImpl(bindingComponent, view);
          }
          // A known layout with an unmatched tag throws instead of returning null.
          throw new IllegalArgumentException("The tag for activity_color is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRAW: {
          if ("layout-sw600dp/activity_draw_0".equals(tag)) {
            return new ActivityDrawBindingSw600dpImpl(bindingComponent, view);
          }
          if ("layout/activity_draw_0".equals(tag)) {
            return new ActivityDrawBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_draw is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag yields 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout only the first view's tag is checked, and a null tag throws; every path
    // then ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, and SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds four tags, two per layout, and each maps to the resource id its layout variants share.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_color_0", com.almevex.playtimecoloring.R.layout.activity_color);
      sKeys.put("layout-sw600dp/activity_color_0", com.almevex.playtimecoloring.R.layout.activity_color);
      sKeys.put("layout-sw600dp/activity_draw_0", com.almevex.playtimecoloring.R.layout.activity_draw);
      sKeys.put("layout/activity_draw_0", com.almevex.playtimecoloring.R.layout.activity_draw);
    }
  }
}
