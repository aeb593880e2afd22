/*
 * Context-menu style popup with seven fixed text items, each bound to an action id. Callers hide
 * all items, reveal the ones they need with showItem, then place the popup with showAt or
 * showNearAnchor. A click reports the item's id and the popup's tag to the ActionListener, then
 * dismisses. Showing registers the popup with ThemeModeManager so onThemeChanged can recolour text
 * and backgrounds, and dismiss unregisters it. Outside touches dismiss it unless
 * setCancelOnOutside(false) was called.
 */
package com.qihoo.browser.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.util.DisplayUtils;
import com.truefruit.browser.R;

public class ActionPopup extends PopupWindow implements View.OnClickListener, ThemeChangeListener {

    private LayoutInflater inflater;
    private TextView itemNine;
    private TextView itemEight;
    private TextView itemFour;
    private TextView itemThree;
    private TextView itemTwo;
    private TextView itemOne;
    private TextView itemZero;
    private Context context;
    private ActionListener listener;
    private Object tag;

    public ActionPopup(Context context) {
        super(context);
        this.context = context;
        // Read once per instance. The field initializers (showExtraItem = false, cancelOnOutside =
        // true) have already run before this line, so this assignment is the value showItem sees.
        showExtraItem = AppSettings.BrowserSettings.isExtraItemEnabled();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.fj, null);
        setContentView(root);
        itemFour = root.findViewById(R.id.a3v);
        itemThree = root.findViewById(R.id.a3w);
        itemEight = root.findViewById(R.id.a3x);
        itemZero = root.findViewById(R.id.a3y);
        itemTwo = root.findViewById(R.id.a3z);
        itemOne = root.findViewById(R.id.a40);
        itemNine = root.findViewById(R.id.a41);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // Not focusable, so the popup does not take key focus from the window beneath. Because
        // outside-touchable is set, touches outside it still reach the interceptor as
        // ACTION_OUTSIDE.
        setFocusable(false);

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the outside touch only when cancelOnOutside is set; returning false
                // lets PopupWindow handle every other event normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && cancelOnOutside) {
                    LogUtils.debug("ActionPopup", "ACTION_OUTSIDE");
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        update();
    }

    private boolean cancelOnOutside = true;

    public void setCancelOnOutside(boolean cancelOnOutside) {
        this.cancelOnOutside = cancelOnOutside;
        // Kept in step with the flag: with outside touches off, the window stops receiving
        // ACTION_OUTSIDE, and the interceptor's check covers the case as well.
        setOutsideTouchable(cancelOnOutside);
    }

    @Override
    public void dismiss() {
        try {
            // Unregisters before dismissing so a theme change can no longer recolour a closed
            // popup; any exception from either call is only printed.
            ThemeModeManager.removeListener(this);
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gates type 9 in showItem; it is set from AppSettings in the constructor.
     */
    boolean showExtraItem = false;

    /**
     * 添加一项
     *
     * @param type    action类型
     */
    public void showItem(int textRes, final int type) {
        // Each type maps to one TextView. The type is stored as the view's tag (read back in
        // onClick), the text resource is applied, and the view is made visible and clickable.
        // Types other than 0, 1, 2, 3, 4, 8, 9 and 10 change nothing.
        switch (type) {
            case 0:
                itemZero.setTag(type);
                itemZero.setText(textRes);
                itemZero.setVisibility(View.VISIBLE);
                itemZero.setOnClickListener(this);
                break;
            case 3:
                itemThree.setTag(type);
                itemThree.setText(textRes);
                itemThree.setVisibility(View.VISIBLE);
                itemThree.setOnClickListener(this);
                break;
            case 4:
                itemFour.setTag(type);
                itemFour.setText(textRes);
                itemFour.setVisibility(View.VISIBLE);
                itemFour.setOnClickListener(this);
                break;
            case 1:
                itemOne.setTag(type);
                itemOne.setText(textRes);
                itemOne.setVisibility(View.VISIBLE);
                itemOne.setOnClickListener(this);
                break;
            case 2:
                itemTwo.setTag(type);
                itemTwo.setText(textRes);
                itemTwo.setVisibility(View.VISIBLE);
                itemTwo.setOnClickListener(this);
                break;
            case 9:
                // Type 9 appears only when the extra-item setting was on at construction;
                // otherwise it is forced hidden.
                if (showExtraItem) {
                    itemNine.setTag(type);
                    itemNine.setText(textRes);
                    itemNine.setVisibility(View.VISIBLE);
                    itemNine.setOnClickListener(this);
                } else {
                    itemNine.setVisibility(View.GONE);
                }
                break;
            case 8:
            // Types 8 and 10 share one view, and the tag keeps the type passed, so a click reports
            // 10 when the view was shown as type 10.
            case 10:
                itemEight.setTag(type);
                itemEight.setText(textRes);
                itemEight.setVisibility(View.VISIBLE);
                itemEight.setOnClickListener(this);
            default:
                break;
        }
    }

    /**
     * Resets every item to GONE, so a following series of showItem calls alone decides which items
     * appear.
     */
    public void hideAll() {
        itemFour.setVisibility(View.GONE);
        itemThree.setVisibility(View.GONE);
        itemEight.setVisibility(View.GONE);
        itemZero.setVisibility(View.GONE);
        itemTwo.setVisibility(View.GONE);
        itemOne.setVisibility(View.GONE);
        itemNine.setVisibility(View.GONE);
    }

    /**
     * 在屏幕x,y位置显示弹窗
     */
    public void showAt(int x, int y) {
        // The context must be an Activity here: it is cast without a check, both for this test and
        // for the decor view used as parent.
        if (((Activity) context).isFinishing()) {
            return;
        }

        // Dismissing first lets an already open popup be reshown at the new position.
        if (isShowing()) {
            dismiss();
        }

        setAnimationStyle(R.style.a9);
        showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * x is the anchor's left edge on screen when gravity is negative; otherwise gravity itself is
     * used as the x coordinate. y comes from computeOffset and moves down a further 34 dp when
     * alignLeft is true. Any exception during placement falls back to a plain drop-down below the
     * anchor.
     */
    public void showNearAnchor(View anchor, int gravity, boolean alignLeft) {
        // Unlike showAt, this method accepts a non-Activity context, which simply skips the
        // finishing check.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (isShowing()) {
            dismiss();
        }

        try {
            int[] va = computeOffset(anchor, getContentView());

            int[] avl = new int[2];
            anchor.getLocationOnScreen(avl);

            int x = gravity < 0 ? avl[0] : gravity;
            int y = va[1];
            if (alignLeft)
                y += DisplayUtils.dpToPx(context, 34.0F);
            showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
        } catch (Exception e) {
            LogUtils.error("CustomPopupWindow", "pop显示位置异常：" + e.getMessage());
            // The framework's three-argument showAsDropDown calls the four-argument form
            // overridden below, so the theme listener is still registered on this path.
            showAsDropDown(anchor, 0, 0);
        }

    }

    /**
     * Measures the popup unconstrained and places it below the anchor when it fits, otherwise
     * above it. x is always screenWidth - width, which aligns the popup to the screen's right
     * edge. Example: a 2000 px screen with the anchor top at 1800 and height 100 leaves 100 px
     * below, so a 300 px popup goes above, at y = 1800 - 300 = 1500.
     */
    private static int[] computeOffset(View anchor, View view) {
        int[] result = new int[2];

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();

        int screenHeight = CommonUtils.getScreenHeight(anchor.getContext());
        int screenWidth = CommonUtils.getScreenWidth(anchor.getContext());

        // UNSPECIFIED passed as a whole spec means size 0 with no limit, so the measured size is
        // the content's natural size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final int height = view.getMeasuredHeight();
        final int width = view.getMeasuredWidth();

        final boolean displayAbove = screenHeight - location[1]
                - anchorHeight < height;

        if (displayAbove) {
            result[0] = screenWidth - width;
            result[1] = location[1] - height;
        } else {
            result[0] = screenWidth - width;
            result[1] = location[1] + anchorHeight;
        }
        return result;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Registered on every show and removed in dismiss, so any new show path needs the same
        // registration to keep the pair balanced.
        ThemeModeManager.getInstance().addListener(this, true);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        ThemeModeManager.getInstance().addListener(this, true);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void onThemeChanged(ThemeModel theme) {
        int textColor;
        if (theme.getThemeType() == ThemeModel.TYPE_NIGHT) {
            textColor = context.getResources().getColor(R.color.ja);
        } else {
            textColor = context.getResources().getColor(R.color.j_);
        }
        itemFour.setTextColor(textColor);
        itemThree.setTextColor(textColor);
        itemEight.setTextColor(textColor);
        itemZero.setTextColor(textColor);
        itemTwo.setTextColor(textColor);
        itemOne.setTextColor(textColor);
        itemNine.setTextColor(textColor);

        setBackgroundDrawable(context.getResources().getDrawable(ThemeModeManager.getInstance().isNightMode() ? R.drawable.w0 : R.drawable.vz));

        int res = theme.isNightTheme() ? R.drawable.ck : R.drawable.cj;
        itemFour.setBackgroundResource(res);
        itemThree.setBackgroundResource(res);
        itemEight.setBackgroundResource(res);
        itemZero.setBackgroundResource(res);
        itemTwo.setBackgroundResource(res);
        itemOne.setBackgroundResource(res);
        itemNine.setBackgroundResource(res);
    }

    /**
     * 用户点击了item时回调
     */
    /** The object handed back with each action (ActionListener.onAction's tag). */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer type set in showItem, and the listener runs before the popup
            // is dismissed.
            listener.onAction((Integer) v.getTag(),
                    tag);
        }
        // Dismissal is posted to the content view's queue, so it runs after this click callback
        // has returned.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

}
