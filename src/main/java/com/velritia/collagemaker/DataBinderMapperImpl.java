/*
 * Resolves data binding classes for ten layouts of this module. A layout resource id is first
 * mapped through layoutIdMap to a local number from 1 to 10. The inflated root's tag must then
 * equal the expected "layout/..._0" string before the matching binding is constructed. LayoutTags
 * holds the reverse map from tag string to layout id for getLayoutId, and BindingNames turns
 * binding ids into names. Unknown layouts give null or 0, and the base adapters mapper is declared
 * as the one dependency.
 */
package com.velritia.collagemaker;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velritia.collagemaker.databinding.ActivityPhotoEditBindingImpl;
import com.velritia.collagemaker.databinding.ActivityStoryCollectionBindingImpl;
import com.velritia.collagemaker.databinding.FragmentHomePosterBindingImpl;
import com.velritia.collagemaker.databinding.FragmentImageFilterBindingImpl;
import com.velritia.collagemaker.databinding.FragmentImageFitBindingImpl;
import com.velritia.collagemaker.databinding.FragmentImageSpriteBinding;
import com.velritia.collagemaker.databinding.FragmentImageStickerBinding;
import com.velritia.collagemaker.databinding.FragmentImageTextBindingImpl;
import com.velritia.collagemaker.databinding.RatioContainerBindingImpl;
import com.velritia.collagemaker.databinding.TextFunctionViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYPHOTOEDIT = 1;

  private static final int LAYOUT_ACTIVITYSTORYCOLLECTION = 2;

  private static final int LAYOUT_FRAGMENTHOMEPOSTER = 3;

  private static final int LAYOUT_FRAGMENTIMAGEFILTER = 4;

  private static final int LAYOUT_FRAGMENTIMAGEFIT = 5;

  private static final int LAYOUT_FRAGMENTIMAGESPRITE = 6;

  private static final int LAYOUT_FRAGMENTIMAGESTICKER = 7;

  private static final int LAYOUT_FRAGMENTIMAGETEXT = 8;

  private static final int LAYOUT_LAYOUTRATIOCONTAINER = 9;

  private static final int LAYOUT_LAYOUTTEXTFUNCTIONVIEW = 10;

  /**
   * Keys are layout resource ids and values are the local numbers above. SparseIntArray returns 0
   * for a missing key, which the callers read as a layout not handled here.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(10);

  static {
    layoutIdMap.put(R.layout.activity_photo_edit, LAYOUT_ACTIVITYPHOTOEDIT);
    layoutIdMap.put(R.layout.activity_story_collection, LAYOUT_ACTIVITYSTORYCOLLECTION);
    layoutIdMap.put(R.layout.fragment_home_poster, LAYOUT_FRAGMENTHOMEPOSTER);
    layoutIdMap.put(R.layout.fragment_image_filter, LAYOUT_FRAGMENTIMAGEFILTER);
    layoutIdMap.put(R.layout.fragment_image_fit, LAYOUT_FRAGMENTIMAGEFIT);
    layoutIdMap.put(R.layout.fragment_image_sprite, LAYOUT_FRAGMENTIMAGESPRITE);
    layoutIdMap.put(R.layout.fragment_image_sticker, LAYOUT_FRAGMENTIMAGESTICKER);
    layoutIdMap.put(R.layout.fragment_image_text, LAYOUT_FRAGMENTIMAGETEXT);
    layoutIdMap.put(R.layout.layout_ratio_container, LAYOUT_LAYOUTRATIOCONTAINER);
    layoutIdMap.put(R.layout.layout_text_function_view, LAYOUT_LAYOUTTEXTFUNCTIONVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the data binding library's base adapters mapper as the single dependency this mapper
    // is combined with.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is mapped, to "_all"; SparseArray gives null for any other id.
    return BindingNames.names.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A lookup result of 0 means this mapper does not know the layout, so the method falls through
    // to null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root with no tag fails with a RuntimeException, and a tag for a different layout fails
      // with an IllegalArgumentException, so a view is never bound to a binding class for another
      // layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPHOTOEDIT: {
          if ("layout/activity_photo_edit_0".equals(tag)) {
            return new ActivityPhotoEditBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTORYCOLLECTION: {
          if ("layout/activity_story_collection_0".equals(tag)) {
            return new ActivityStoryCollectionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_story_collection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEPOSTER: {
          if ("layout/fragment_home_poster_0".equals(tag)) {
            return new FragmentHomePosterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_poster is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGEFILTER: {
          if ("layout/fragment_image_filter_0".equals(tag)) {
            return new FragmentImageFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGEFIT: {
          if ("layout/fragment_image_fit_0".equals(tag)) {
            return new FragmentImageFitBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_fit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGESPRITE: {
          if ("layout/fragment_image_sprite_0".equals(tag)) {
            return new FragmentImageSpriteBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_sprite is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGESTICKER: {
          if ("layout/fragment_image_sticker_0".equals(tag)) {
            return new FragmentImageStickerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_sticker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGETEXT: {
          if ("layout/fragment_image_text_0".equals(tag)) {
            return new FragmentImageTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_text is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRATIOCONTAINER: {
          if ("layout/layout_ratio_container_0".equals(tag)) {
            return new RatioContainerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_ratio_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTEXTFUNCTIONVIEW: {
          if ("layout/layout_text_function_view_0".equals(tag)) {
            return new TextFunctionViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_text_function_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Handles layouts inflated as several root views; null or empty input gives null before any
    // lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The switch holds no cases, so a known layout with a
      // tagged first view also ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The reverse of the tag check: maps a tag string to its layout resource id, giving 0 for a
    // null or unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTags.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutTags {
    /**
     * Each key is the exact tag string that getDataBinder compares against, so this table and
     * layoutIdMap must change together when a layout is added.
     */
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(10);

    static {
      layoutIds.put("layout/activity_photo_edit_0", R.layout.activity_photo_edit);
      layoutIds.put("layout/activity_story_collection_0", R.layout.activity_story_collection);
      layoutIds.put("layout/fragment_home_poster_0", R.layout.fragment_home_poster);
      layoutIds.put("layout/fragment_image_filter_0", R.layout.fragment_image_filter);
      layoutIds.put("layout/fragment_image_fit_0", R.layout.fragment_image_fit);
      layoutIds.put("layout/fragment_image_sprite_0", R.layout.fragment_image_sprite);
      layoutIds.put("layout/fragment_image_sticker_0", R.layout.fragment_image_sticker);
      layoutIds.put("layout/fragment_image_text_0", R.layout.fragment_image_text);
      layoutIds.put("layout/layout_ratio_container_0", R.layout.layout_ratio_container);
      layoutIds.put("layout/layout_text_function_view_0", R.layout.layout_text_function_view);
    }
  }

  private static class BindingNames {
    static final SparseArray<String> names = new SparseArray<String>(1);

    static {
      names.put(0, "_all");
    }
  }
}
