/*
 * List popup of text options. addItem appends an OptionItem and refreshes the adapter that renders
 * the rows. showAt measures the popup and clamps it inside the screen before showing it. A row
 * click reports the item's value plus the popup's tag to the ActionListener, then dismisses after
 * a short delay. The inflated layout is wrapped in a FrameLayout that can dismiss the popup on
 * configuration changes, and a static reference to the last shown popup lets dismissFor close it
 * for a given context.
 */
package com.qihoo.browser.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.doria.busy.BusyTaskHelper;
import com.qihoo.browser.browser.BrowserView;
import com.qihoo.browser.coffer.LimitWidthListView;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.DrawableUtils;
import com.truefruit.browser.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class OptionPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The last popup shown. Only its own dismiss clears it.
     */
    private static OptionPopup current = null;

    protected Context context;
    private LayoutInflater inflater;
    private List<OptionItem> items = new ArrayList<OptionItem>();
    private int screenWidth;
    private int screenHeight;
    private int popupMargin;
    private ActionListener listener;
    private Object tag;
    private LimitWidthListView listView;
    private boolean dismissOnConfigChange = false;
    private FrameLayout container;

    public OptionPopup(Context context) {
        super(context);
        // With a null context, construction stops here, leaving the rest of the fields, container
        // included, unset.
        if (context == null) {
            return;
        }

        this.context = context;
        // Wrapper around whatever content is set, so configuration changes reach this popup; it
        // dismisses only after markDismissOnConfigChange has been called.
        container = new FrameLayout(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (dismissOnConfigChange) {
                    dismiss();
                }
            }
        };

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.m2, null);
        setContentView(root);
        popupMargin = (int) context.getResources().getDimension(R.dimen.dr);
        screenWidth = CommonUtils.getScreenWidth(context);
        screenHeight = CommonUtils.getScreenHeight(context);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listView = root.findViewById(R.id.ab9);
        // adapter is a field initializer, so it is already assigned here even though it is
        // declared below the constructor.
        listView.setAdapter(adapter);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The root gets a rounded background (radius 20) in the night or day colour, chosen once
        // at construction.
        root.setBackgroundDrawable(ThemeModeManager.getInstance().isNightMode() ? DrawableUtils.createRoundRectDrawable(this.context, R.color.il, 20.0F)
                : DrawableUtils.createRoundRectDrawable(this.context, R.color.ik, 20.0F));
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.vx));
    }

    @Override
    public void setContentView(View root) {
        // Replaces the wrapped content, so the FrameLayout always holds one child and stays the
        // real content view; getContentView therefore returns the container.
        container.removeAllViews();
        container.addView(root);
        super.setContentView(container);
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing are swallowed, and current is cleared either way when it holds
        // this popup.
        try {
            super.dismiss();
            setFocusable(false);
        } catch (Exception e) {

        }

        if (current == this) {
            current = null;
        }
    }

    public void markDismissOnConfigChange() {
        dismissOnConfigChange = true;
    }

    /**
     * 添加一项
     *
     * @param textRes 文字资源ID
     * @param value   此项的Value,用于回调时判断是哪一项
     */
    public void addItem(int textRes, int value) {
        // Rows appear in call order. Duplicate values are allowed, and each row reports its own
        // value.
        OptionItem item = new OptionItem();
        item.textRes = textRes;
        item.value = value;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    /** The callers' other name for addItem. */
    public void addOption(int textRes, int value) {
        addItem(textRes, value);
    }

    /**
     * 保存用户参数，在listener里回调
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 在屏幕x,y位置显示弹窗
     */
    public void showAt(int x, int y) {
        if (((Activity) context).isFinishing()) {
            return;
        }

        if (isShowing()) {
            dismiss();
        }

        // The local copy shadows the field, so subtracting the bottom bar does not accumulate
        // across calls.
        int screenHeight = this.screenHeight;
        if (!CommonUtils.isFullScreen(context))
            screenHeight -= BrowserView.bottomBarHeight;

        // At most the screen's size, so the list measures all its rows, not just the first.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int popupHeight = getContentView().getMeasuredHeight();
        // Clamps the popup so its bottom edge stays inside the usable height. Example: a 2000 px
        // screen minus a 150 px bar gives 1850, and a 400 px popup at y = 1600 would end at 2000,
        // so y becomes 1450. A popup taller than that height gets a negative y.
        if (popupHeight + y > screenHeight) {
            y = screenHeight - popupHeight;
        }

        try {
            // Near the right edge the popup shifts left by popupMargin and uses a different
            // animation. Example: width 1080, margin 300 and x = 900 give 1200 > 1080, so it shows
            // at x = 600.
            if (popupMargin + x > screenWidth) {
                setAnimationStyle(R.style.a_);
                showAtLocation(((Activity) context).getWindow()
                        .getDecorView(), Gravity.LEFT | Gravity.TOP, x - popupMargin,
                        y);
                setFocusable(true);
            } else {
                setAnimationStyle(R.style.a9);
                showAtLocation(((Activity) context).getWindow()
                        .getDecorView(), Gravity.LEFT | Gravity.TOP, x, y);
                setFocusable(true);
            }
        } catch (Exception e) {

        }
        // Recorded even when showing threw, because the exception is swallowed above.
        current = this;
        current.getContentView().setVisibility(View.VISIBLE);
    }

    /**
     * 用户点击了item时回调
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /** The callers' other names for setListener. */
    public void setActionListener(ActionListener listener) {
        setListener(listener);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        // Adapts the listener through a method reference; null clears it.
        setListener(listener == null ? null : listener::onOptionClick);
    }

    public static final class OptionItem {
        int textRes;
        int value;
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are rebound in full on each call, because convertView may be a recycled row
            // that showed another item.
            OptionItem item = items.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lz, null);
            }
            // The hook runs before the text, size, colour and background are set, so any change a
            // subclass makes to that text view is overwritten; other views in the row keep their
            // changes.
            bindItemView(position, convertView, item);
            TextView text = convertView.findViewById(com.bun.miitmdid.R.id.text);
            text.setText(item.textRes);
            text.setTextSize(15);
            // Theme is read on every bind, so rows rendered after a theme switch pick up the new
            // colours.
            if (ThemeModeManager.getInstance().isNightMode()) {
                text.setTextColor(context.getResources().getColor(R.color.ja));
                text.setBackgroundResource(R.drawable.ck);
            } else {
                text.setTextColor(context.getResources().getColor(R.color.j_));
                text.setBackgroundResource(R.drawable.cj);
            }
            // The OptionItem stored here is what onClick reads back.
            convertView.setTag(item);
            convertView.setOnClickListener(OptionPopup.this);

            return convertView;
        }
    };

    /**
     * Empty hook for subclasses, called on every row binding.
     */
    protected void bindItemView(int postion, View itemView, OptionItem item) {

    }

    @Override
    public void onClick(View v) {
        // Dismissal is scheduled 50 ms later while the listener below runs at once, so the popup
        // is still showing when the listener runs.
        BusyTaskHelper.instance.runDelayed(50L, context, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                dismiss();
                return null;
            }
        });
        OptionItem item = (OptionItem) v.getTag();
        if (listener != null) {
            listener.onAction(item.value, tag);
        }
    }

    private boolean isSameContext(Context context) {
        return this.context.equals(context);
    }

    public static void dismissFor(Context context) {
        // Closes the recorded popup only when its context equals the given one. The content is
        // hidden first, then dismissed, which also clears current.
        if (current != null && current.isSameContext(context)) {
            current.getContentView().setVisibility(View.GONE);
            current.dismiss();
        }
    }
}
