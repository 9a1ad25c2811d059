/*
 * Hosts a stack of text sticker child views and lets a single finger select, drag, scale (through
 * the rotate handle) and delete them, with text entry routed through an external EditText and
 * input row. Touch events flow through onTouchDown, onTouchMove and onTouchUp, which share
 * selectedView, editMode, touchState and the downPoint and lastPoint anchors. A lazily added
 * TextStickerActionView overlay is repositioned from the selected sticker's corner points after
 * each change, and its cancel, edit and rotate areas are hit-tested only while it is visible. The
 * host must call setTextInput and setInputLayout before input is shown or hidden, and setDelegate
 * to receive callbacks. Style setters act on the selected sticker and fall back to the first one
 * in the list.
 */
package com.velritia.collage.ui.custom.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class TextStickerComposeView extends FrameLayout {
    /**
     * Callbacks to the host; every call site checks delegate for null, so the host may leave it
     * unset.
     */
    public interface ComposeDelegate {
        void onStickerSelected(TextStickerView view);

        void onSelectionCleared();

        void onStickerEdit(TextStickerView view);

        void onStickerDragStart(TextStickerView view);

        void onTouchFinished();

        void onStickerCountChanged(int count);

        void onTextCommitted(String text);
    }

    String logTag = "TextStickerComposeView";
    private ComposeDelegate delegate;

    /**
     * Single_Start is set by a press while a sticker is selected, Single_Move by the first move
     * that passes the tap threshold, and Single_default by a release or by a second pointer.
     */
    private enum TouchState {
        Single_default,
        Single_Start,
        Single_Move,
        Single_End
    }

    private TouchState touchState = TouchState.Single_default;

    /**
     * Edit_Tap means the press has not yet moved 6dp and may still end as a handle tap;
     * Edit_Rotate means it began on the rotate handle, so moves scale the sticker; Edit_Default
     * means a plain drag.
     */
    public enum EditMode {
        Edit_Default,
        Edit_Rotate,
        Edit_Tap,
    }

    private EditMode editMode = EditMode.Edit_Default;

    public TextStickerComposeView(Context context) {
        super(context);
    }

    public TextStickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText inputEditText;

    private ImageView cancelButton;
    private ImageView completeButton;
    private FrameLayout inputLayout;

    /**
     * downPoint is reset to the latest event on every move, so drags apply incremental deltas;
     * lastPoint keeps the point where the drag phase began and is the reference for rotate-handle
     * scaling.
     */
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();

    private TextStickerView selectedView = null;
    /**
     * Holds the most recently selected sticker at index 0, and hit tests walk from index 0, so
     * overlapping stickers resolve to the one last brought to front.
     */
    private ArrayList<TextStickerView> stickerViews = new ArrayList<>();
    /**
     * Counts the stickers ever added and is never decremented in this class; addText uses it to
     * stagger placement.
     */
    private int stickerCount = 0;
    private TextStickerActionView actionView = null;
    private boolean inputVisible = false;
    private long lastTouchTime = 0;
    /**
     * Set on ACTION_DOWN and returned for the whole gesture; false tells Android not to deliver
     * the rest of that gesture to this view.
     */
    private boolean touchConsumed = false;

    /**
     * Skipped while the input row is visible, so the overlay does not reappear over the editor;
     * bringToFront keeps the overlay above the sticker that setTextViewSelect has just raised.
     */
    private void updateActionView() {
        if (isInputShowing()) {
            return;
        }

        if (selectedView != null) {
            TextStickerActionView action = getActionView();
            action.setCornerPoints(
                    selectedView.getLTpt(),
                    selectedView.getRTpt(),
                    selectedView.getRBpt(),
                    selectedView.getLBpt());
            action.setVisibility(View.VISIBLE);
            action.bringToFront();
        } else {
            getActionView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the EditText exactly over the selected sticker with matching font, color, alignment,
     * spacing and rotation, so editing appears in place; the width falls back to 100 px when the
     * sticker has no layout info.
     */
    private void applyStickerLayout() {
        if (selectedView == null) {
            return;
        }

        TextStickerLayoutInfo textInfo = selectedView.getStickerLayoutInfo();
        int layoutWidth = 100;
        if (textInfo != null) {
            layoutWidth = textInfo.getRealTextLayoutWidth();
            inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textInfo.fontSize);
            inputEditText.setTextColor(textInfo.textColor);
            inputEditText.setGravity(textInfo.getGravityFromAlignment());
            inputEditText.setTextAlignment(textInfo.getTextViewAlignment());
            inputEditText.setLetterSpacing(textInfo.letterSpacing);
            inputEditText.setLineSpacing(textInfo.lineSpacing, textInfo.lineSpacingMult);
            Typeface selType = textInfo.getTypeface(getContext());
            inputEditText.setTypeface(selType);

            // Rotation is applied only for angles above 0.005 degrees, so an unrotated sticker
            // resets the editor rotation to zero.
            if (Math.abs(textInfo.rotateAngle) > 0.005) {
                inputEditText.setRotation(textInfo.rotateAngle);
            } else {
                inputEditText.setRotation(0);
            }
        }

        PointF lbPt = selectedView.getCenterPt();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) inputEditText.getLayoutParams();
        // Centers the editor on the sticker: with center (540, 900), width 800 and text layout
        // height 200, left = 540 - 400 = 140 and top = 900 - 100 = 800.
        lp.leftMargin = (int) (lbPt.x - (layoutWidth / 2.0f));
        lp.topMargin = (int) (lbPt.y - (selectedView.getTextLayoutH() / 2.0f));
        lp.width = layoutWidth;

        if (textInfo != null) {
            inputEditText.setPadding(textInfo.textLayoutPaddingH, textInfo.textLayoutPaddingV, textInfo.textLayoutPaddingH, textInfo.textLayoutPaddingV);
        }
        inputEditText.requestLayout();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x3 = x1 - x2;
        float y3 = y1 - y2;
        return (float) Math.sqrt(x3 * x3 + y3 * y3);
    }

    /**
     * Same scan as findViewAt, but it also selects the hit sticker, which moves it to index 0.
     */
    private boolean selectViewAt(MotionEvent event) {
        for (int i = 0; i < stickerViews.size(); i++) {
            TextStickerView tmpTextView = stickerViews.get(i);
            if (tmpTextView.hitTest((int) event.getX(), (int) event.getY())) {
                setTextViewSelect(tmpTextView);
                return true;
            }
        }

        return false;
    }

    private void updateActionBounds(TextStickerView view) {
        if (view != null) {
            TextStickerActionView actionView = getActionView();
            actionView.setCornerPoints(view.getLTpt(), view.getRTpt(), view.getRBpt(), view.getLBpt());
        }
    }

    /**
     * Used by the style setters so a change lands on a sticker even when nothing is selected;
     * index 0 is the last selected one.
     */
    private void ensureSelection() {
        if (selectedView == null && stickerViews != null && stickerViews.size() > 0) {
            setTextViewSelect(stickerViews.get(0));
            updateActionView();
        }
    }

    /**
     * After removal the sticker at the end of the list becomes the selection and moves to index 0;
     * with none left the keyboard is hidden and setTextViewSelect(null) clears the selection and
     * reports onSelectionCleared. The count callback fires even when nothing was selected.
     */
    private void deleteSelectedView() {
        if (selectedView != null) {
            stickerViews.remove(selectedView);
            removeView(selectedView);
            if (stickerViews.size() > 0) {
                selectedView = stickerViews.get(stickerViews.size() - 1);
            } else {
                hideInput();
                selectedView = null;
            }

            setTextViewSelect(selectedView);
            updateActionView();
        }

        if (delegate != null) {
            delegate.onStickerCountChanged(stickerViews != null ? stickerViews.size() : 0);
        }
    }

    /**
     * Created on first use and added as a child then; stickers added later sit above it, which is
     * why updateActionView calls bringToFront.
     */
    private TextStickerActionView getActionView() {
        if (actionView == null) {
            actionView = new TextStickerActionView(getContext());
            addView(actionView);
        }

        return actionView;
    }

    private TextStickerView findViewAt(MotionEvent event) {
        for (int i = 0; i < stickerViews.size(); i++) {
            TextStickerView tmpTextView = stickerViews.get(i);
            if (tmpTextView.hitTest((int) event.getX(), (int) event.getY())) {
                return tmpTextView;
            }
        }
        return null;
    }

    /**
     * Each of the three handle tests returns false while the overlay is hidden, so taps on stale
     * handle positions are ignored.
     */
    private boolean isDeleteHit(MotionEvent event) {
        if (actionView == null || actionView.getVisibility() != View.VISIBLE) {
            return false;
        }
        return actionView.isInCancelArea((int) event.getX(), (int) event.getY());
    }

    private boolean isEditHit(MotionEvent event) {
        if (actionView == null || actionView.getVisibility() != View.VISIBLE) {
            return false;
        }

        return actionView.isInEditArea((int) event.getX(), (int) event.getY());
    }

    private boolean isRotateHit(MotionEvent event) {
        if (actionView == null || actionView.getVisibility() != View.VISIBLE) {
            return false;
        }

        return actionView.isInRotateArea((int) event.getX(), (int) event.getY());
    }

    /**
     * Leaving a sticker first runs removeEmptyText on it. A null argument hides the overlay and
     * reports onSelectionCleared; otherwise the view is raised in z-order, moved to index 0 of
     * stickerViews to match, and its text is copied into the editor.
     */
    private void setTextViewSelect(TextStickerView textView) {
        if (selectedView != textView) {
            removeEmptyText();
        }

        if (textView == null) {
            if (actionView != null) {
                actionView.setVisibility(View.INVISIBLE);
            }
            if (delegate != null) {
                delegate.onSelectionCleared();
            }
            selectedView = null;
            return;
        }

        textView.bringToFront();
        selectedView = textView;
        stickerViews.remove(textView);
        stickerViews.add(0, textView);
        syncInputText();
    }

    /**
     * commitTransform runs at both the start and the end of every gesture on the selection. Any
     * press outside the rotate handle starts as Edit_Tap and becomes a drag once the finger
     * travels 6dp.
     */
    private void onTouchDown(MotionEvent event) {
        if (selectedView == null) {
            return;
        }
        selectedView.commitTransform();
        if (isRotateHit(event)) {
            editMode = EditMode.Edit_Rotate;
        } else if (isDeleteHit(event)) {
            editMode = EditMode.Edit_Tap;
        } else {
            editMode = EditMode.Edit_Tap;
        }
        downPoint.x = event.getX();
        downPoint.y = event.getY();
        lastPoint.x = downPoint.x;
        lastPoint.y = downPoint.y;
        touchState = TouchState.Single_Start;
    }

    /**
     * A press that never reached Single_Move refreshes the overlay and reports the current
     * selection, which the ACTION_UP branch of onTouchEvent may have just changed. Handle actions
     * fire only while still Edit_Tap: the delete area removes the sticker, and the edit area
     * reselects the sticker under the finger and reports onStickerEdit only if one is there.
     */
    private void onTouchUp(MotionEvent event) {
        if (selectedView != null) {
            selectedView.commitTransform();
        }
        boolean deleteHit = isDeleteHit(event);
        if (touchState != TouchState.Single_Move && !deleteHit && delegate != null) {
            updateActionView();
            delegate.onStickerSelected(selectedView);
        }
        if (editMode == EditMode.Edit_Tap) {
            if (deleteHit) {
                deleteSelectedView();
            } else if (isEditHit(event)) {
                if (selectViewAt(event) && delegate != null) {
                    delegate.onStickerEdit(selectedView);
                }
            }
        }

        editMode = EditMode.Edit_Default;
        touchState = TouchState.Single_default;
        if (delegate != null) {
            delegate.onTouchFinished();
        }
    }

    private void onTouchMove(MotionEvent event) {
        if (selectedView == null) {
            return;
        }
        PointF currentPt = new PointF(event.getX(), event.getY());
        // Moves inside a 6dp radius of the press are ignored; crossing it drops Edit_Tap, so
        // handle taps can no longer fire, and reports onStickerDragStart.
        if (editMode == EditMode.Edit_Tap) {
            double moveLen = Math.sqrt((currentPt.x - downPoint.x) * (currentPt.x - downPoint.x) + (currentPt.y - downPoint.y) * (currentPt.y - downPoint.y));
            if (moveLen < DensityUtil.dp2px(6)) {
                return;
            }
            editMode = EditMode.Edit_Default;
            if (delegate != null) {
                delegate.onStickerDragStart(selectedView);
            }
        }

        // The first move of the drag only resets both anchors; later moves apply the difference
        // from the previous event. For example, events at x 100, 110 and 125 move the center by 10
        // and then by 15.
        if (touchState == TouchState.Single_default || touchState == TouchState.Single_Start) {
            touchState = TouchState.Single_Move;
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            lastPoint.x = downPoint.x;
            lastPoint.y = downPoint.y;
        } else if (touchState == TouchState.Single_Move) {
            if (selectedView == null) {
                return;
            }

            if (editMode != EditMode.Edit_Rotate) {
                int dx = (int) (currentPt.x - downPoint.x);
                int dy = (int) (currentPt.y - downPoint.y);
                selectedView.moveCenter(dx, dy);
                selectedView.syncLayoutParams();
                updateActionBounds(selectedView);
            } else {
                // scale relative to the distance from the center at the gesture start
                PointF centerPt = selectedView.getCenterPoint();
                double lastDis = distance(lastPoint.x, lastPoint.y, centerPt.x, centerPt.y);
                double curDis = distance(currentPt.x, currentPt.y, centerPt.x, centerPt.y);

                // Zero distances are clamped to 1 to avoid dividing by zero or passing a zero
                // scale.
                if (curDis == 0) {
                    curDis = 1;
                }
                if (lastDis == 0) {
                    lastDis = 1;
                }
                // Example: the drag began 100 px from the center and the finger is now 150 px
                // away, so scale is 1.5; the reference stays at the start point for the whole
                // drag.
                float scale = (float) (curDis / lastDis);

                if (selectedView != null) {
                    selectedView.setImageScale(scale);
                    selectedView.refresh();
                    selectedView.syncLayoutParams();
                    updateActionBounds(selectedView);
                }
            }
        }

        // Makes the next move delta relative to this event.
        downPoint.set(event.getX(), event.getY());
    }

    // 删除空的文本view
    private void removeEmptyText() {
        // The view stays in stickerViews and on screen; only its text is cleared and redrawn.
        if (selectedView != null) {
            if (TextUtils.isEmpty(selectedView.getText())) {
                selectedView.clearText();
                selectedView.refreshAll();
            }
        }
    }

    /**
     * Hides the selected sticker and its overlay while the input row is shown in their place;
     * setInputLayout must have been called first. showSelection reverses this.
     */
    public void hideSelection() {
        if (selectedView != null) {
            selectedView.setVisibility(View.INVISIBLE);
            getActionView().setVisibility(View.INVISIBLE);
        }
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs setTextInput first. Positions the editor with applyStickerLayout, asks for the soft
     * keyboard only if the EditText actually takes focus, and then copies the sticker text in;
     * inputVisible tells hideInput it has work to do.
     */
    public void showInput() {
        if (inputEditText == null) {
            return;
        }

        if (inputLayout != null) {
            inputVisible = true;
            applyStickerLayout();
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.findFocus();

            if (inputEditText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
            }

            syncInputText();
        }
    }

    public void addDefaultText() {
        addText(null);
    }

    /**
     * Each sticker starts with 500x500 layout params. With null info it gets a default style sized
     * to the view width minus 50dp and empty text, then becomes selected and the editor opens.
     * With given info it keeps its stored center unless both coordinates are zero or less, and it
     * is not selected.
     */
    public void addText(TextStickerLayoutInfo textInfo) {
        TextStickerView textView = new TextStickerView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(500, 500);
        addView(textView, lp);

        // Staggers new stickers 50 px lower each time and wraps past a limit. On a 1080 px wide
        // view the limit is 540 - 290 = 250, so counts 0 to 5 give offsets 0 to 250, and count 8
        // wraps to -300 + 0 * 50 = -300 above the vertical center.
        int ii = stickerCount % 8;
        float py = stickerCount * 50;
        if (py > (getWidth() / 2.0f - 240 - 50)) {
            py = -getWidth() / 2.0f + 240 + ii * 50;
        }
        float px = getWidth() / 2.0f;
        py = getHeight() / 2.0f + py;

        if (textInfo == null) {
            // 新创建的TextView
            TextStickerLayoutInfo newTextInfo = TextStickerLayoutInfo.createDefaultLayoutInfo();
            int initTextLayoutWidth = getWidth() - DensityUtil.dp2px(50.0f);
            newTextInfo.textLayoutWidth = initTextLayoutWidth;
            textView.setTextLayoutInfo(newTextInfo);
            textView.setCenter((int) px, (int) py);
            textView.setLabelTextStr("");
        } else {
            textView.setTextLayoutInfo(textInfo);
            if (textInfo.centerX <= 0 && textInfo.centerY <= 0) {
                textView.setCenter((int) px, (int) py);
            }
        }
        textView.refreshAll();
        stickerViews.add(textView);
        stickerCount++;

        if (textInfo == null) {
            setTextViewSelect(textView);
            getActionView().setCornerPoints(
                    selectedView.getLTpt(),
                    selectedView.getRTpt(),
                    selectedView.getRBpt(),
                    selectedView.getLBpt());
            if (delegate != null) {
                delegate.onStickerSelected(textView);
            }
            showInput();
        }
    }

    /**
     * Unlike setTextViewSelect(null), this neither notifies the delegate nor runs removeEmptyText.
     */
    public void clearSelection() {
        selectedView = null;
        if (actionView != null) {
            actionView.setVisibility(View.INVISIBLE);
            editMode = EditMode.Edit_Default;
        }
    }

    /**
     * The views are removed but stickerCount keeps its value, so later stickers continue the
     * placement stagger; the delegate is not told that the count changed.
     */
    public void clearAllStickers() {
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i++) {
                TextStickerView textView = stickerViews.get(i);
                removeView(textView);
            }

            stickerViews.clear();
        }
        selectedView = null;
        if (actionView != null) {
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returned in stickerViews order, most recently selected first; an exception stops the loop
     * and the entries gathered so far are returned.
     */
    public List<TextStickerLayoutInfo> getAllTextLayoutInfo() {
        List<TextStickerLayoutInfo> textLayoutInfoList = new ArrayList<>();
        try {
            if (stickerViews != null) {
                for (int i = 0; i < stickerViews.size(); i++) {
                    textLayoutInfoList.add(stickerViews.get(i).getStickerLayoutInfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textLayoutInfoList;
    }

    public TextStickerView getCurSelectView() {
        return selectedView;
    }

    public TextStickerLayoutInfo getTextLayoutInfo() {
        if (selectedView != null) {
            return selectedView.getStickerLayoutInfo();
        } else {
            return null;
        }
    }

    /**
     * Draws every sticker onto an export canvas in the order the screen stacks them; failures are
     * logged and the canvas is left partly drawn.
     */
    public void drawStickers(Canvas canvas, float drawScale, Paint bgPaint) {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                // The instanceof check skips the action overlay and any other child that is not a
                // sticker.
                if (getChildAt(i) instanceof TextStickerView) {
                    ((TextStickerView) getChildAt(i)).drawSticker(canvas, drawScale, bgPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncInputText() {
        if (selectedView != null && inputEditText != null) {
            inputEditText.setText(selectedView.getText());
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    /**
     * With no selection the typed text is handed to the delegate instead of a sticker; the
     * keyboard and the input row are hidden and the selected sticker shown again in both cases.
     */
    public void commitInputText() {
        if (selectedView != null) {
            // Writes the editor text into the sticker and redraws it before the overlay is resized
            // to the new bounds.
            selectedView.setLabelTextStr(inputEditText.getText().toString());
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        } else if (delegate != null) {
            delegate.onTextCommitted(inputEditText.getText().toString());
        }
        hideInput();
        showSelection();
    }

    /**
     * Returns how far content must shift so the selected sticker stays 80dp clear of a keyboard of
     * kbHeight px. With screen height 2000, view top at 200, getViewBottom 1000, keyboard 900 and
     * 80dp = 240 px: 1800 - 1000 = 800 px of room, so 900 + 240 - 800 = 340. Negative results
     * become 0.
     */
    public int computeKeyboardOffset(int kbHeight) {
        if (selectedView == null) {
            return 0;
        }

        int[] pos = new int[2];
        getLocationOnScreen(pos);
        int curViewBottom = DensityUtil.getScreenHeight() - pos[1];
        int tmpH = curViewBottom - selectedView.getViewBottom();
        int offset = kbHeight + DensityUtil.dp2px(80) - tmpH;
        return offset > 0 ? offset : 0;
    }

    public boolean hasSelection() {
        return selectedView != null;
    }

    /**
     * The sticker and overlay are restored only if hideSelection made the sticker invisible.
     */
    public void showSelection() {
        inputLayout.setVisibility(View.INVISIBLE);
        if (selectedView != null && selectedView.getVisibility() == View.INVISIBLE) {
            selectedView.setVisibility(View.VISIBLE);
            getActionView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * inputVisible guards against hiding twice; the visibility of the input row is left to
     * showSelection.
     */
    public void hideInput() {
        if (inputEditText != null && inputLayout != null && inputVisible) {
            inputVisible = false;
            inputEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events drive gestures; any extra finger resets the mode and state,
        // so later moves start a fresh drag.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = System.currentTimeMillis();
                    touchConsumed = selectedView != null || findViewAt(event) != null;
                    onTouchDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                    // A release within twice the tap timeout counts as a tap. It reselects the
                    // sticker under the finger, or clears the selection when none is there, before
                    // onTouchUp reads the handles.
                    if (System.currentTimeMillis() - lastTouchTime < ViewConfiguration.getTapTimeout() * 2) {
                        TextStickerView tapView = findViewAt(event);
                        setTextViewSelect(tapView);
                    }
                    onTouchUp(event);
                    touchConsumed = false;
                    break;
            }
        } else {
            editMode = EditMode.Edit_Default;
            touchState = TouchState.Single_default;
        }

        return touchConsumed;
    }

    /**
     * Based on the visibility of the input row, not on inputVisible.
     */
    public boolean isInputShowing() {
        return inputLayout != null && inputLayout.getVisibility() == VISIBLE;
    }

    public void setDelegate(ComposeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Wires the row's buttons: cancel clears an empty sticker text and closes input without
     * saving, while complete saves through commitInputText.
     */
    public void setInputLayout(FrameLayout inputLayout) {
        this.inputLayout = inputLayout;
        cancelButton = inputLayout.findViewById(R.id.btn_input_cancel);
        completeButton = inputLayout.findViewById(R.id.btn_input_complete);

        cancelButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                removeEmptyText();
                hideInput();
                showSelection();
            }
        });

        completeButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                commitInputText();
            }
        });
    }

    /**
     * All style setters follow the same pattern: ensure a selection, change the sticker, call
     * refreshAll, and resize the overlay when the change can alter the sticker's bounds.
     */
    public void setTextAlign(Layout.Alignment textAlign) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setTextLayoutAlign(textAlign);
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        }
    }

    public void setTextBGColor(PatternInfo data) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setBGTexture(data);
            selectedView.refreshAll();
        }
    }

    public void setTextFontInfo(TextFontInfo fontInfo) {
        if (fontInfo == null) {
            return;
        }
        ensureSelection();

        if (selectedView != null) {
            selectedView.setFontLabelFontInfo(fontInfo);
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        }
    }

    public void setTextInput(EditText textInput) {
        inputEditText = textInput;
    }

    public void setTextLetterSpacing(float letterSpacing) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setLetterSpacing(letterSpacing);
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        }
    }

    /**
     * The line spacing multiplier is fixed at 1, so only the added spacing changes.
     */
    public void setTextLineSpacing(float lineSpacing) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setLineSpacing(lineSpacing, 1);
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        }
    }

    public void setTextShadowColor(int color) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setShadowLabelColor(color);
            selectedView.refreshAll();
        }
    }

    public void setTextSize(int fontSize) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setFontLabelSize(fontSize);
            selectedView.refreshAll();
            updateActionBounds(selectedView);
        }
    }

    /**
     * Passes -1 as the second color to TextStickerView.setTextColor.
     */
    public void setTextStickerColor(int color) {
        applyTextColor(color, -1);
    }

    public void setTextStickerShadowOffset(int shadowOffset) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setShadowLabelVal(shadowOffset);
            selectedView.refreshAll();
        }
    }

    public void setTextStickerStrokeColor(int strokeColor) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setLabelStrokeColor(strokeColor);
            selectedView.refreshAll();
        }
    }

    public void setTextStickerStrokeWidth(int strokeWidth) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setLabelStrokeSize(strokeWidth);
            selectedView.refreshAll();
        }
    }

    public boolean isStickerListEmpty() {
        return stickerViews == null || stickerViews.size() == 0;
    }

    /**
     * Assigns selectedView before calling setTextViewSelect, so that call sees no change and skips
     * removeEmptyText; it still raises the view and syncs the editor.
     */
    public void selectFirstSticker() {
        if (stickerViews != null && stickerViews.size() > 0) {
            selectedView = stickerViews.get(0);
            setTextViewSelect(selectedView);
        }
    }

    public void applyTextColor(int textColor, int vipStrokeColor) {
        ensureSelection();

        if (selectedView != null) {
            selectedView.setTextColor(textColor, vipStrokeColor);
            selectedView.refreshAll();
        }
    }
}
