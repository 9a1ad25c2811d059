/*
 * Static helpers for Android views: layout-param edits (margins, size, bounds), visibility, toasts
 * and alert dialogs, inflation, location queries, rounded backgrounds and click debouncing. The
 * margin helpers all go through getMarginLayoutParams, which returns null unless the view's params
 * are MarginLayoutParams, so they do nothing for other param types. Inflation ends in
 * initLifecycleView, which calls onAttached on ViewLifecycle views, and releaseViews walks a
 * hierarchy calling onRecycle. The only shared state is the static last-click timestamp used by
 * isRapidClick.
 */
package com.velritia.collage.util.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ViewUtils {

    /**
     * Time in milliseconds of the last click that isRapidClick accepted. It is static, so every
     * caller shares one debounce window.
     */
    private static long lastClickTime = 0;

    public static void setLeftMarginPosted(final View v, final int leftMargin) {
        // Posting defers the change until the view's message queue runs it. The params are read
        // then, not at call time.
        v.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParams(v);
                if (null != params) {
                    params.leftMargin = leftMargin;
                    v.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * A null view is a no-op here, because getMarginLayoutParams returns null for it.
     */
    public static void setRightMargin(View v, int rightMargin) {
        ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParams(v);
        if (null != params) {
            params.rightMargin = rightMargin;
            v.setLayoutParams(params);
        }
    }

    /**
     * @param view 支持有边距的布局
     * @param topMargin 上边距 在是相对于父容器布局的边距值
     */
    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParams(view);
        if (null != params) {
            params.topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    /**
     * The rect's size becomes width and height, and its left and top become margins; the right and
     * bottom margins are left unchanged. For example, Rect(10, 20, 110, 70) gives a 100x50 view at
     * margins 10 and 20.
     */
    public static void setBounds(View view, Rect r) {
        if (null == view || null == r) return;
        ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParams(view);
        if (params != null) {
            params.width = r.width();
            params.height = r.height();
            params.leftMargin = r.left;
            params.topMargin = r.top;
            view.setLayoutParams(params);
        }
    }

    /**
     * Unlike the margin helpers, this works with any LayoutParams type, but it does nothing if the
     * view has no params yet.
     */
    public static void setWidth(View v, int width) {
        if (null == v) return;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (null != params) {
            params.width = width;
            v.setLayoutParams(params);
        }
    }

    public static void setVisible(View v, boolean visible) {
        if (v != null) {
            // GONE frees the view's layout space, while setVisibleOrInvisible below uses
            // INVISIBLE, which keeps it.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibleOrInvisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 当布局绑定/回收图片时, 调用这个方法
    public static void releaseViews(final View v) {
        if (v == null) return;

        // Depth-first: a parent gets onRecycle before its children, and non-lifecycle groups are
        // still descended into.
        if (v instanceof ViewLifecycle) {
            ((ViewLifecycle) v).onRecycle();
        }

        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16, hence the target annotation.
     */
    @TargetApi(16)
    private static void removeLayoutListener (ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
        observer.removeOnGlobalLayoutListener(victim);
    }

    public static void showAlertDialog(Context ctx, String title, String message, String negativeButtonTitle) {
        AlertDialog d = new AlertDialog.Builder(ctx).create();
        if (null != title) {
            d.setTitle(title);
        }
        if (null != message) {
            d.setMessage(message);
        }
        // The listener body is empty. The button still closes the dialog, since AlertDialog
        // buttons dismiss it by default.
        d.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.show();
    }

    /**
     * Callers must implement onPositive; onNegative does nothing unless overridden. Both receive
     * the dialog that was shown.
     */
    public abstract static class DialogCallback {
        public abstract void onPositive(AlertDialog dialog);

        public void onNegative(AlertDialog dialog) {

        }
    }

    public static void showAlertDialogRes(DialogCallback callback, Context ctx, int titleTextRes, int messageTextRes, int negativeTextRes, int positiveTextRes) {
        if (null == ctx) return;
        Resources r = ctx.getResources();
        // A resource id of 0 becomes null, so showConfirmDialog skips that title or message.
        showConfirmDialog(callback, ctx, titleTextRes == 0 ? null : r.getString(titleTextRes), messageTextRes == 0 ? null : r.getString(messageTextRes),
                negativeTextRes == 0 ? null : r.getString(negativeTextRes),
                positiveTextRes == 0 ? null : r.getString(positiveTextRes));
    }

    // 双按钮对话框
    public static void showConfirmDialog(final DialogCallback callback, Context ctx, String title, String message, String negativeButton, String positiveButton) {
        final AlertDialog d = new AlertDialog.Builder(ctx).create();
        // Back presses and outside touches do not close the dialog, so it closes only through its
        // buttons.
        d.setCancelable(false);
        if (null != title) {
            d.setTitle(title);
        }
        if (null != message) {
            d.setMessage(message);
        }
        // One listener serves both buttons and tells them apart by which. It passes the captured
        // dialog d, not the callback's argument, and a null callback makes button presses report
        // nothing.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != callback) {
                    switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        callback.onNegative(d);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        callback.onPositive(d);
                        break;
                    }
                }
            }
        };
        d.setButton(DialogInterface.BUTTON_POSITIVE, positiveButton, listener);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButton, listener);
        d.show();
    }

    public interface TextInputCallback {
        void onInputConfirmed(AlertDialog dialog, String text);
    }

    /**
     * Builds params for a full-screen, translucent application-panel window that keeps the screen
     * on, centered, with the given title.
     */
    public static WindowManager.LayoutParams createFullScreenLayoutParams(String title) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.setTitle(title);

        return lp;
    }

    public static <T extends View> T inflateView(Context context, int layoutId) {
        return inflateViewInGroup(context, layoutId, null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflateViewInGroup(Context context, int layoutId, ViewGroup parent) {
        // A layout id of 0 yields null without inflating.
        if (layoutId == 0) return null;
        if (parent != null && parent.getContext() != null) {
            // The parent's context wins over the argument, so the view is inflated with the
            // parent's theme.
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the parent only supplies layout params; the caller must add the
        // view itself.
        View view = inflater.inflate(layoutId, parent, false);
        return initLifecycleView(view);
    }

    public static Rect getVisibleFrame(Activity activity) {
        Rect visibleFrame = new Rect();
        Window window = activity.getWindow();
        // The visible display frame is the window area not covered by system decorations such as
        // the status bar or the soft keyboard.
        window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame;
    }

    public static ViewGroup.MarginLayoutParams getMarginLayoutParams(View v) {
        if (null == v) return null;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // instanceof is already false for null, so plain LayoutParams and missing params both
        // return null.
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) params;
        }
        return null;
    }

    public static String getTextString(TextView textView) {
        // Returns null, not an empty string, when the view or its text is null.
        return (null == textView || null == textView.getText()) ? null : textView.getText().toString();
    }

    /**
     * 获取View的边界,基于父控件
     */
    public static Rect getMarginBounds(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.MarginLayoutParams params = ViewUtils.getMarginLayoutParams(view);
        if (params == null) {
            return null;
        }
        // Width and height come from the params, not the measured size. Views sized with
        // MATCH_PARENT or WRAP_CONTENT therefore carry those negative constants into the rect.
        Rect rect = new Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
        return rect;
    }

    public static boolean isRapidClick() {
        return isRapidClick(500);
    }

    // Returns true while within delta ms of the last accepted click; only accepted clicks reset the timer.
    public static boolean isRapidClick(long delta) {
        long now = System.currentTimeMillis();
        // A negative difference, from the clock going backwards, counts as not rapid and resets
        // the timer. With delta 500 and an accepted click at 1000: a call at 1300 returns true and
        // keeps 1000, and a call at 1600 returns false and stores 1600.
        if (now - lastClickTime < delta && now - lastClickTime >= 0) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /*
    *   如果是ViewLifecycle实现类，自动回调onAttached方法
    * */
    @SuppressWarnings("unchecked")
    public static <T extends View> T initLifecycleView(View v) {
        if (v == null) return null;
        if (v instanceof ViewLifecycle) {
            ((ViewLifecycle) v).onAttached();
        }
        // The cast is unchecked; a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) v;
    }

    public static Rect getLocationBounds(View view) {
        if (view == null) return null;

        int pos[] = new int[2];
        // The coordinates are relative to the window, not the screen.
        view.getLocationInWindow(pos);

        // For example, position (30, 40) with size 100x50 gives Rect(30, 40, 130, 90).
        return new Rect(pos[0], pos[1], view.getWidth() + pos[0], view.getHeight() + pos[1]);
    }

    public static int getScreenX(View view) {
        Rect r = getLocationBounds(view);
        // Returns the left edge in window coordinates, or 0 for a null view; getScreenY does the
        // same for the top edge.
        return  (r == null) ? 0 : r.left;
    }

    public static int getScreenY(View view) {
        Rect r = getLocationBounds(view);
        return  (r == null) ? 0 : r.top;
    }

    public static void removeGlobalLayoutListener(ViewTreeObserver o, ViewTreeObserver.OnGlobalLayoutListener l) {
        if (o == null || l == null) {
            return;
        }
        // A null observer or listener is ignored instead of reaching the API call.
        removeLayoutListener(o, l);
    }

    @TargetApi(16)
    public static void setBackgroundCompat(View v, Drawable d) {
        if (v != null) {
            v.setBackground(d);
        }
    }

    public static void setCornerRadius(View v, int radiusPx) {
        if (v == null) {
            return;
        }

        Drawable bg = v.getBackground();
        GradientDrawable gd;
        // An existing GradientDrawable is reused and keeps its fill. Any other background is
        // replaced by a new shape.
        if (bg != null && bg instanceof GradientDrawable) {
            gd = (GradientDrawable) bg;
        } else {
            gd = new GradientDrawable();
        }

        gd.setCornerRadius(radiusPx);

        // Only a ColorDrawable's color carries over; other drawables, such as bitmaps, are
        // replaced by an uncolored shape.
        if (bg != null && bg instanceof ColorDrawable) {
            int color = ((ColorDrawable) bg).getColor();
            gd.setColor(color);
        }

        setBackgroundCompat(v, gd);
    }

    public static void setCornerRadiusRes(View v, int radiusResId) {
        if (v != null) {
            // The dimension resource passes through DimenResolver.getDimenPx and then into
            // setCornerRadius.
            setCornerRadius(v, DimenResolver.getDimenPx(v.getContext(), radiusResId));
        }
    }

    public static void setTextSafe(TextView view, String text) {
        if (view == null) return;
        // Null shows as an empty string, so old text is always cleared.
        view.setText(text == null ? "" : text);
    }

    public static void setHeight(View v, int height) {
        if (null == v) return;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (null != params) {
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    public static void setHeightToWidth(View v) {
        if (null != v) {
            // Uses the current width, which is 0 before the view has been laid out.
            setHeight(v, v.getWidth());
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            // Replaces all four margins at once.
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void setBottomMargin(View view, int bottom) {
        ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
        if (params != null) {
            params.bottomMargin = bottom;
            view.setLayoutParams(params);
        }
    }
}
