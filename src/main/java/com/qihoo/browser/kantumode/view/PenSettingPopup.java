/*
 * Builds and shows a bottom popup that tunes either the pen or the eraser of a GraffitiView,
 * chosen once by the constructor flag. The constructor picks a starting color and calls initPopup,
 * which inflates the layout once, wires the color buttons (pen only) and a seek bar, and draws a
 * preview. Each color or seek-bar change updates selectedColorRes or strokeWidth, sends the new
 * value to the GraffitiView and redraws the preview circle through updatePreview. toggleVisibility
 * reads the touchInside flag, set by the window's touch interceptor, to decide whether a tap on
 * the anchor reopens the popup or leaves it closed.
 */
package com.qihoo.browser.kantumode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.SystemUtils;
import com.truefruit.browser.R;

import java.util.HashMap;
import java.util.Map;

public class PenSettingPopup {

    private Context context;
    /**
     * Fixed at construction; in eraser mode no color map is built, no color is sent, and the b3h
     * panel is hidden.
     */
    private boolean eraserMode;
    /**
     * Button whose visible on-screen rectangle the touch interceptor tests against raw touch
     * coordinates.
     */
    private View anchorView;
    private GraffitiView graffitiView;
    private int screenWidth;
    private PopupWindow popupWindow;
    private View popupView;
    private ViewGroup parentView;

    /**
     * A color resource id, not a resolved color; updatePreview resolves it with getColor on every
     * redraw.
     */
    private int selectedColorRes;
    /**
     * Maps color button view ids to color resource ids; it stays null in eraser mode, so only
     * pen-mode code may read it.
     */
    private HashMap<Integer, Integer> colorButtonMap;
    /**
     * Half the preview size in pixels; the seek bar scales stroke widths as a percentage of it.
     */
    private float radius;
    /**
     * Radius in pixels of the preview circle; the GraffitiView receives twice this value, so the
     * preview's diameter matches the drawn stroke.
     */
    private float strokeWidth = DEFAULT_PEN_RADIUS;
    private static final float DEFAULT_PEN_RADIUS = 3.0f;

    /**
     * Changed only by toggleVisibility.
     */
    private boolean showing;

    /**
     * True when the last touch the popup window intercepted landed inside the anchor's visible
     * rectangle.
     */
    private boolean touchInside;

    public PenSettingPopup(Context context, boolean eraser, View anchorView
            , GraffitiView graffitiView, ViewGroup parentView) {
        eraserMode = eraser;
        this.context = context;
        this.anchorView = anchorView;
        this.graffitiView = graffitiView;
        this.parentView = parentView;
        screenWidth = CommonUtils.getScreenWidth(context);
        // The color must be set before initPopup, because its closing updatePreview reads it; the
        // pen starts on q_, the same color that the preselected b3j button maps to.
        if (!eraser) {
            selectedColorRes = R.color.q_;
        } else {
            selectedColorRes = R.color.qa;
        }
        initPopup();
    }

    public void toggleVisibility() {
        // Flip first, then decide. If the popup was hidden, it now shows. If it was shown and the
        // last intercepted touch fell on the anchor, showing stays false and nothing is shown. If
        // it was shown but that touch was elsewhere, it is shown again.
        showing = !showing;
        if (popupWindow != null) {
            if (showing || !touchInside) {
                showing = true;
                // Because of Gravity.BOTTOM, the kp offset is measured up from the bottom edge of
                // parentView's window; the window is MATCH_PARENT wide, so no horizontal offset is
                // passed.
                int yOffset = (int) context.getResources().getDimension(R.dimen.kp);
                int x = (screenWidth - popupView.getWidth()) / 2;
                if (!eraserMode) {
                    popupWindow.showAtLocation(parentView
                            , Gravity.BOTTOM, 0, yOffset);
                } else {
                    int offset = (int) context.getResources().getDimension(R.dimen.kp);
                    popupWindow.showAtLocation(parentView
                            , Gravity.BOTTOM, 0, offset);
                }
            } else {
                showing = false;
            }
        }
    }

    /**
     * Works only after initPopup has inflated popupView, which the constructor ensures.
     */
    public void setTitle(int titleRes) {
        TextView textView = (TextView) popupView.findViewById(com.bun.miitmdid.R.id.title);
        textView.setText(titleRes);
    }

    private void initColorMap() {
        // Builds the map at most once, and never in eraser mode.
        if (colorButtonMap != null || eraserMode) {
            return;
        }
        colorButtonMap = new HashMap<Integer, Integer>();
        colorButtonMap.put(R.id.b3i, R.color.qa);
        colorButtonMap.put(R.id.b3j, R.color.q_);
        colorButtonMap.put(R.id.b3k, R.color.q9);
        colorButtonMap.put(R.id.b3l, R.color.qb);
        colorButtonMap.put(R.id.b3m, R.color.q7);
        colorButtonMap.put(R.id.b3n, R.color.q5);
        colorButtonMap.put(R.id.b3o, R.color.q2);
        colorButtonMap.put(R.id.b3p, R.color.qc);
        colorButtonMap.put(R.id.b3q, R.color.q8);
        colorButtonMap.put(R.id.b3r, R.color.q3);
        colorButtonMap.put(R.id.b3s, R.color.q4);
        colorButtonMap.put(R.id.b3t, R.color.q6);
    }

    /**
     * Repeated calls skip the window setup because popupWindow is already set, and only redraw the
     * preview.
     */
    public void initPopup() {
        initColorMap();
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutInflater inflater = LayoutInflater.from(context);
            popupView = inflater.inflate(R.layout.my, null);

            popupWindow.setContentView(popupView);
            // With outside touches enabled and a background drawable set, touches outside the
            // window can dismiss it, and they still pass through the interceptor below.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(
                    new ColorDrawable(context.getResources().getColor(R.color.sm)));

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int[] loc = new int[2];
                    anchorView.getLocationInWindow(loc);
                    Rect rect = new Rect();
                    anchorView.getHitRect(rect);

                    Rect visibleRect = new Rect();
                    anchorView.getGlobalVisibleRect(visibleRect);

                    // Compares raw screen coordinates with the anchor's global visible rectangle,
                    // so a tap on the anchor button is recognised even though it lies outside the
                    // popup.
                    touchInside = visibleRect.contains((int) event.getRawX(), (int) event.getRawY());

                    Log.d("PenSettingPopup", "showWebPageNormalPenEditor, " +
                            "loc[0]=" + loc[0] + ""  + loc[1]
                            + " event.getRawX()=" + event.getRawX() + " event.getRawY()=" + event.getRawY()
                            + " in button = " + rect.contains((int) event.getRawX(), (int) event.getRawY())
                    + " in button 2 = " + visibleRect.contains((int) event.getRawX(), (int) event.getRawY())
                    + " rect=" + rect + " visibleRect=" + visibleRect);
                    // Returning false lets the window handle the touch as usual; the interceptor
                    // only records touchInside.
                    return false;
                }
            });

            drawPreviewBackground();
            final View strokeWidthSettings = popupView.findViewById(R.id.b3h);
            // Integer division: a 61 px preview gives a radius of 30, and the starting strokeWidth
            // is (int)(30 × 0.2) = 6, the same value the seek bar yields at progress 0.
            radius = ((int) context.getResources().getDimension(R.dimen.kq)) / 2;
            strokeWidth = (int) (radius * 20.0f / 100.0);
            ImageView bgImage = (ImageView) popupView.findViewById(R.id.b3k);
            int color = bgImage.getDrawingCacheBackgroundColor();
            Log.d("PenSettingPopup", "showWebPageNormalPenEditor, bgColor=" + color);

            if (!eraserMode) {
                // Looks up the clicked button's color resource and redraws the preview, which also
                // sends the color to the GraffitiView. It then marks only the clicked button as
                // selected.
                final View.OnClickListener colorButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedColorRes = colorButtonMap.get(v.getId());
                        updatePreview();
                        for (Map.Entry<Integer, Integer> entry : colorButtonMap.entrySet()) {
                            RoundRectImageViewButton button = (RoundRectImageViewButton)
                                    popupView.findViewById(entry.getKey());
                            button.setSelected(button.getId() == v.getId());
                            button.invalidate();
                        }
                    }
                };
                for (Map.Entry<Integer, Integer> entry : colorButtonMap.entrySet()) {
                    ImageView button = (ImageView) popupView.findViewById(entry.getKey());
                    button.setOnClickListener(colorButtonClickListener);
                }
                strokeWidthSettings.setVisibility(View.VISIBLE);
            } else {
                strokeWidthSettings.setVisibility(View.GONE);
            }
            // Preselects b3j, which maps to q_, the pen's starting color.
            RoundRectImageViewButton defaultColorButton = (RoundRectImageViewButton) popupView.findViewById(R.id.b3j);
            defaultColorButton.setSelected(true);

            SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.b3f);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Width grows linearly from 20% of radius at progress 0. With radius 30,
                    // progress 30 gives 0.5 × 30 = 15 px as the preview radius and a 30 px stroke.
                    strokeWidth = (float) ((progress + 20) / 100.0 * radius);
                    if (!eraserMode) {
                        graffitiView.setPenStrokeWidth(strokeWidth * 2);
                    } else {
                        graffitiView.setEraserStrokeWidth(strokeWidth * 2);
                    }
                    updatePreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Runs on every call, so the preview, and in pen mode the current color, are refreshed
        // even when the window already existed.
        updatePreview();
    }

    /**
     * Fills a circle of color q0 across the whole kq-sized square as the preview background; the
     * foreground bitmap from updatePreview draws the current stroke circle over it.
     */
    private void drawPreviewBackground() {
        int canvasWidth = (int) context.getResources().getDimension(R.dimen.kq);
        int canvasHeight = (int) context.getResources().getDimension(R.dimen.kq);
        Bitmap bitmap = Bitmap.createBitmap(
                canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setColor(context.getResources().getColor(R.color.q0));
        canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, canvasWidth / 2, clearPaint);

        ImageView imagePreview = (ImageView) popupView.findViewById(R.id.b3g);
        // setBackground exists only from Jelly Bean on; older versions need setBackgroundDrawable.
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            imagePreview.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            imagePreview.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private void updatePreview() {
        int canvasWidth = (int) context.getResources().getDimension(R.dimen.kq);
        int canvasHeight = (int) context.getResources().getDimension(R.dimen.kq);
        Bitmap bitmap = Bitmap.createBitmap(
                canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
        // Resets radius from the preview size, so the seek-bar math keeps the same base as
        // initPopup.
        radius = canvasWidth / 2;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(context.getResources().getColor(selectedColorRes));
        // The circle's radius is strokeWidth, so its diameter equals the width sent to the
        // GraffitiView.
        canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, strokeWidth, paint);
        ImageView imagePreview = (ImageView) popupView.findViewById(R.id.b3g);
        imagePreview.setImageBitmap(bitmap);
        // Eraser mode has no color, so only pen mode sends one.
        if (!eraserMode) {
            graffitiView.setPenColor(context.getResources().getColor(selectedColorRes));
        }
    }
}
