/*
 * Checks the generated binding for layout_ratio_container under Robolectric in two ways. The first
 * test builds RatioContainerBindingImpl straight from an inflated root. It checks that views land
 * in its fields by id and by nesting, that the tags are expected to be null afterwards, and that
 * bindings stay pending until the root is attached to the activity's window. The second test goes
 * through DataBindingUtil, whose mapper should pick the same class for the layout and throw when
 * the root's tag does not match.
 */
package com.velritia.collagemaker.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatioContainerBindingTest {

    @Test
    public void bindingMapsTaggedAndIdViewsAndRebindsOnceAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.layout_ratio_container, null);
        // Built directly with a null component instead of through DataBindingUtil, so no mapper
        // lookup takes part in this test.
        RatioContainerBinding binding = new RatioContainerBindingImpl(null, root);

        assertSame(root, binding.rootLayout);
        assertSame(root, binding.getRoot());
        assertEquals(R.id.btn_11, binding.ratio11Button.getId());
        assertEquals(R.id.iv_twitter, binding.ratioTwitterIcon.getId());
        // The 9:16 icon is expected inside the 9:16 button, so views below the root's direct
        // children must be found as well.
        assertSame(binding.ratio916Button, binding.ratio916Icon.getParent());
        assertEquals(R.id.ly_ratio_content, binding.ratioContentContainer.getId());
        // Adding or removing a child of ly_ratio_content in the layout changes this expected count
        // of twelve.
        assertEquals(12, binding.ratioContentContainer.getChildCount());
        assertEquals(R.id.tv_title, binding.titleText.getId());
        // The root's tag and the tag of the title's parent are both expected to be null once the
        // binding has been built.
        assertNull(root.getTag());
        assertNull(((View) binding.titleText.getParent()).getTag());

        // executeBindings runs only once the root is attached.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling while the root is detached must leave the binding pending, because the posted
        // rebind cannot run before the root is in a window.
        assertTrue(binding.hasPendingBindings());
        // Attaching the root lets the next idle run the queued rebind, which executes the bindings
        // and clears the pending state.
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());

        // invalidateAll marks everything dirty again; with the root already attached, a single
        // idle is enough to run it.
        binding.invalidateAll();
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void mapperPicksTheBindingByTagAndRejectsAWrongTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A null parent with attachToParent false makes DataBindingUtil bind the one inflated
        // root, so the binding class is chosen by the mapper from the layout id.
        RatioContainerBinding binding = DataBindingUtil.inflate(inflater, R.layout.layout_ratio_container, null, false, null);
        assertTrue(binding instanceof RatioContainerBindingImpl);
        assertEquals(R.id.btn_11, binding.ratio11Button.getId());

        View root = inflater.inflate(R.layout.layout_ratio_container, null);
        // The root's tag is changed to end in _1; the mapper is expected to refuse it with
        // IllegalArgumentException rather than return a binding or null.
        root.setTag("layout/layout_ratio_container_1");
        assertThrows(IllegalArgumentException.class,
                () -> DataBindingUtil.bind(null, root, R.layout.layout_ratio_container));
    }
}
