/*
 * Builds a themed dialog on top of SlideDialog from one fixed layout. The layout has an optional
 * title row with a right-side tip and a tip below it, a FrameLayout content area that takes a
 * message TextView or caller views, and a button panel in either horizontal or vertical form,
 * chosen by getButtonPannelOrientation. Clicks on the buttons and the title tip all go through one
 * shared listener, which dispatches by view id to the stored DialogClickListener. Caller colors
 * are kept as two-entry arrays in [night, day] order so onThemeChanged can reapply them. The
 * dialog listens to ThemeModeManager only while it is attached to a window.
 */
package com.qihoo.browser.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.browser.dialog.SlideBaseDialog.DialogClickListener;
import com.qihoo.browser.theme.ThemeChangeListener;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.CommonUtils;
import com.qihoo.browser.util.TextLayoutUtils;
import com.qihoo.common.base.window.WindowUtils;
import com.qihoo.common.util.DisplayUtils;
import com.truefruit.browser.R;

/**
 * Implementing ThemeChangeListener lets ThemeModeManager push day/night changes to the dialog.
 * Every color or background array held here uses index 0 for night mode and index 1 for day mode.
 */
public class CustomDialog extends SlideDialog implements ThemeChangeListener {

    /**
     * Its background is swapped on each theme change, and getRootCopy captures it as a bitmap.
     */
    protected View mRootView;
    private ViewGroup mTitleContainer;
    private TextView mTitle;//标题
    private TextView mTitleBottomTips;//标题下面的文字提示
    /**
     * setMessage and addContentView both add children here, so a message and custom views share
     * this FrameLayout in the order they are added.
     */
    protected FrameLayout mCustom;
    private TextView mTitleRightTips;//标题右边的提示按钮
    private ViewGroup mTitleView;//标题的layout
    private View mFlmBottomDesc;//底部布局
    private TextView mBottomDesc;//底部描述文字
    private DialogClickListener mPositiveButtonListener;//确定按钮
    private DialogClickListener mNegativeButtonListener;//取消按钮
    private DialogClickListener mTitleRightTipsListener;//右边提示监听
    private ImageView mCloseView;
    private LinearLayout mBtnPannelHorizontal;//按钮横向布局
    protected TextView mPositiveButtonHorizontal,mNegativeButtonHorizontal;//按钮横向布局 确定和取消按钮
    private LinearLayout mBtnPannelVertical;//按剪竖向布局
    protected TextView mPositiveButtonVertical,mNegativeButtonVertical;//按剪竖向布局 确定和取消按钮
    private boolean mCancelDisableBackEnable;
    /**
     * This flag is read only inside setNegativeButton, so it must be set before that call to have
     * any effect.
     */
    private boolean onlyShohwNegativeButton;
    private TextView mMessage;
    /**
     * Keeps the last bitmap returned by getRootCopy.
     */
    private Bitmap mDrawingCacheBit;
    /**
     * Holds a single extra theme listener that onThemeChanged calls last. A later
     * setIThemeModeListener call replaces it.
     */
    private ThemeChangeListener listener = null;
    /**
     * Used by the overloads that take no listener, so their button simply closes the dialog.
     */
    private DialogClickListener mDefaultButtonListener = new DialogClickListener() {
        @Override
        public void onClick(SlideBaseDialog dialog, int which) {
            dismiss();
        }
    };

    /**
     * Each pair is either null, meaning onThemeChanged uses built-in resources, or a [night, day]
     * pair. The Colors arrays hold color ints and the Bgs arrays hold drawable resource ids.
     */
    int[] mPositiveColors;
    int[] mPositiveBgs;

    int[] mTitleTipsColors;
    int[] mTitleTipsBgs;

    int[] mNegativeColors;
    int[] mNegativeBgs;
    int[] mMessageColors;
    int[] mMessageBgs;

    /**
     *  可以设置按钮是vertical的还是horizontal的
     */
    public int getButtonPannelOrientation() {
        return LinearLayout.HORIZONTAL;
    }

    public CustomDialog(Context context) {
        super(context);
        // Every findViewById below depends on this layout, so it must be set first.
        super.setContentView(R.layout.cb);
        mRootView = findViewById(R.id.g6);
        mTitleContainer = findViewById(R.id.tf);
        mTitle = findViewById(com.bun.miitmdid.R.id.title);
        mTitleBottomTips = findViewById(R.id.tg);
        mCustom = findViewById(com.bun.miitmdid.R.id.custom);
        mTitleRightTips = findViewById(R.id.th);
        // mButtonOnClickListener is declared lower down, but field initializers run before the
        // constructor body, so it is already non-null here.
        mTitleRightTips.setOnClickListener(mButtonOnClickListener);
        mTitleView = findViewById(R.id.te);
        mFlmBottomDesc = findViewById(R.id.to);
        mBottomDesc = findViewById(R.id.tp);
        mCloseView = findViewById(R.id.td);
        // This default close action only dismisses the dialog. showCloseImageView replaces it.
        mCloseView.setOnClickListener(v -> dismiss());

        mBtnPannelHorizontal = findViewById(R.id.tj);
        mPositiveButtonHorizontal = findViewById(R.id.tk);
        // Both button pairs start hidden. The setPositiveButton and setNegativeButton calls make
        // the button in the current panel visible, so a button that is never set never shows.
        mPositiveButtonHorizontal.setVisibility(View.GONE);
        mPositiveButtonHorizontal.setOnClickListener(mButtonOnClickListener);
        mNegativeButtonHorizontal = findViewById(R.id.hq);
        mNegativeButtonHorizontal.setOnClickListener(mButtonOnClickListener);
        mNegativeButtonHorizontal.setVisibility(View.GONE);
        mBtnPannelVertical = findViewById(R.id.tl);
        mPositiveButtonVertical = findViewById(R.id.tm);
        mPositiveButtonVertical.setVisibility(View.GONE);
        mPositiveButtonVertical.setOnClickListener(mButtonOnClickListener);
        mNegativeButtonVertical = findViewById(R.id.tn);
        mNegativeButtonVertical.setOnClickListener(mButtonOnClickListener);
        mNegativeButtonVertical.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
        // Shows exactly one of the two panels, matching the orientation.
        setBottomOrientation(getButtonPannelOrientation());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so theme updates
        // arrive only while the dialog is attached.
        ThemeModeManager.getInstance().addListener(this,true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeModeManager.removeListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Home键
        if(keyCode == KeyEvent.KEYCODE_HOME){
            // Releasing Home dismisses the dialog, and the event is still passed on to super.
            dismiss(true);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 去除所有控件
     */
    public void setAllWidgetGone(){
        // Hides the horizontal button panel and the title row.
        mBtnPannelHorizontal.setVisibility(View.GONE);
        setHeaderVisible(false);
    }

    /**
     * 让底部都消失
     */
    public void setBottomGone() {
        // Hides both button panels and the bottom description container.
        mBtnPannelHorizontal.setVisibility(View.GONE);
        mBtnPannelVertical.setVisibility(View.GONE);
        mFlmBottomDesc.setVisibility(View.GONE);
    }

    /**
     * 设置按剪横 竖显示
     */
    public void setBottomOrientation(int orientation) {
        if (orientation == LinearLayout.HORIZONTAL) {
            mBtnPannelHorizontal.setVisibility(View.VISIBLE);
            mBtnPannelVertical.setVisibility(View.GONE);
        } else {
            mBtnPannelHorizontal.setVisibility(View.GONE);
            mBtnPannelVertical.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 位置调位
     */
    public void changeButtonPostion() {
        // Removes both buttons and adds them back with the negative button at index 0 and the
        // positive button last, so the result is the same however often this is called.
        if (getButtonPannelOrientation() == LinearLayout.HORIZONTAL) {
            mBtnPannelHorizontal.removeView(mPositiveButtonHorizontal);
            mBtnPannelHorizontal.removeView(mNegativeButtonHorizontal);
            mBtnPannelHorizontal.addView(mNegativeButtonHorizontal, 0);
            mBtnPannelHorizontal.addView(mPositiveButtonHorizontal);
        } else {
            mBtnPannelVertical.removeView(mPositiveButtonVertical);
            mBtnPannelVertical.removeView(mNegativeButtonVertical);
            mBtnPannelVertical.addView(mNegativeButtonVertical, 0);
            mBtnPannelVertical.addView(mPositiveButtonVertical);
        }
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseImageView(View.OnClickListener listener) {
        mCloseView.setVisibility(View.VISIBLE);
        // Replaces the default dismiss action. A listener that does not dismiss leaves the icon
        // unable to close the dialog.
        mCloseView.setOnClickListener(listener);
    }

    /**
     * 设置标题
     * @param titleId
     */
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    public void setTitleType(boolean bold) {
        if (bold) {
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(CharSequence title) {
        // The title row height follows how many lines the text wraps to within getContentWidth.
        mTitle.setText(title);
        // Brings back a title row that an earlier show() without a title hid.
        mTitleView.setVisibility(View.VISIBLE);
        int line = TextLayoutUtils.getLineCount(mTitle, getContentWidth());
        // The measured count becomes the max line count, so the title is never truncated below its
        // measured wrap.
        mTitle.setMaxLines(line);
        ViewGroup.LayoutParams layoutParams = mTitleView.getLayoutParams();

        // One line gives a 48dp row and two lines give 70dp. Three or more lines keep whatever
        // height the layout params already had.
        if (line == 1) {
            layoutParams.height = DisplayUtils.dp2px(mContext, 48f);
        } else if (line == 2) {
            layoutParams.height = DisplayUtils.dp2px(mContext, 70f);
        }
        mTitleView.setLayoutParams(layoutParams);
    }

    /**
     * 设置标题底部提示文字
     * @param titleId
     */
    public void setTitleBottomTips(int titleId) {
        setTitleBottomTips(titleId, null);
    }

    public void setTitleBottomTips(int titleId, int... colors) {
        // The colors are [night, day] but are not stored, so later theme changes do not recolor
        // this tip. The single-argument overload passes null and keeps the layout color.
        mTitleBottomTips.setVisibility(View.VISIBLE);
        mTitleBottomTips.setText(mContext.getString(titleId));
        if (colors != null) {
            mTitleBottomTips.setTextColor((ThemeModeManager.getInstance().isNightMode() ? colors[0] : colors[1]));
        }
    }

    public void setTitleTips(int id) {
        setTitleTips(id, null, null);
    }

    public void setTitleTips(int id, int[] colors) {
        setTitleTips(id, colors, null);
    }

    public void setTitleTips(int id, DialogClickListener l) {
        setTitleTips(id, null, l);
    }

    // 标题右边的按钮
    public void setTitleTips(int id, int[] colors, DialogClickListener l) {
        // The colors are stored for onThemeChanged. A null listener makes taps on the tip do
        // nothing.
        mTitleRightTips.setVisibility(View.VISIBLE);
        mTitleRightTips.setText(mContext.getString(id));
        mTitleTipsColors = colors;
        if (colors != null) {
            mTitleRightTips.setTextColor((ThemeModeManager.getInstance().isNightMode() ? colors[0] : colors[1]));
        }
        mTitleRightTipsListener = l;
    }

    public TextView getTitleTips() {
        return mTitleRightTips;
    }

    /**
     * 设置标题区域距离底部的距离
     * @param bottom
     */
    public void setTitleMarginBottom(int bottom) {
        // The cast requires the container's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleContainer.getLayoutParams();
        lp.bottomMargin = bottom;
        mTitleContainer.setLayoutParams(lp);
    }

    public void setCustomVisibility(int visibility) {
        mCustom.setVisibility(visibility);
    }

    /**
     * 设置是否显示标题
     * @param visible
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置消息内容
     *
     * @param id
     */
    public void setMessage(int id) {
        // The value -1 for size and gravity means the defaults: 15sp text and START gravity.
        setMessage(id, null, -1, -1);
    }

    public void setMessage(int id, int[] colors) {
        setMessage(id, colors, -1, -1);
    }

    public void setMessage(int id, int[] colors, int textSize, int gravity) {

        setMessage(getContext().getResources().getString(id), colors, textSize, gravity);
    }

    public void setMessage(CharSequence text) {
        setMessage(text, null, -1, -1);
    }

    public void setMessage(CharSequence text, int[] colors, int textSize, int gravity) {
        // The TextView is built only on the first call, and later calls only replace the text. For
        // example, setMessage("a", c1, 18, CENTER) followed by setMessage("b", c2, 12, -1) still
        // shows 18sp centered text in c1 colors.
        if (mMessage == null) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The margins are 24dp on each side, 8dp on top and 12dp at the bottom.
            layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtils.dp2px(mContext, 24f);
            layoutParams.topMargin = DisplayUtils.dp2px(mContext, 8f);
            layoutParams.bottomMargin = DisplayUtils.dp2px(mContext, 12f);
            mMessage = new TextView(getContext());
            mMessage.setLayoutParams(layoutParams);
            // Adds 8dp of extra spacing between lines with a multiplier of 1.
            mMessage.setLineSpacing(DisplayUtils.dp2px(mContext,8),1);
            // The array is kept so that theme changes reuse it. When it is null, the built-in
            // message color resources are used.
            mMessageColors = colors;
            mMessage.setTextColor(colors == null ? (ThemeModeManager.getInstance()
                            .isNightMode() ? getResources().getColor(R.color.ja) : getResources()
                            .getColor(R.color.j_)) :
                    (ThemeModeManager.getInstance().isNightMode() ? colors[0] : colors[1]));
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize == -1 ? 15 : textSize);

            if (gravity != -1) {
                mMessage.setGravity(gravity);
            } else {
                mMessage.setGravity(Gravity.START);
            }
            // When the first check passes, mContext must be an Activity for the cast to work. The
            // message is then fixed at exactly two lines.
            if(CommonUtils.checkDevice() && !WindowUtils.checkWindow(((Activity)mContext).getWindow(),mContext)) {
                mMessage.setLines(2);
            }
            mCustom.addView(mMessage);
        }
        mMessage.setText(text);
    }

    public void setMessageSelectable(boolean selectable) {
        // This does nothing before setMessage has created the message view, so call it afterwards.
        if (mMessage != null) {
            mMessage.setTextIsSelectable(selectable);
        }
    }

    /**
     * 设置确定按钮为警告色
     */
    public void setPositiveButtonWarningTheme() {
        // The fixed warning pairs are stored so that onThemeChanged keeps them. They are applied
        // to the current positive button at once without changing its visibility.
        mPositiveColors = new int[]{
                getResources().getColor(R.color.j0),
                getResources().getColor(R.color.iz)
        };

        mPositiveBgs = new int[]{
                R.drawable.d3,
                R.drawable.d2
        };

        TextView button = getCurrPositiveButton();
        button.setTextColor(ThemeModeManager.getInstance().isNightMode() ? mPositiveColors[0] : mPositiveColors[1]);
        button.setBackgroundResource(ThemeModeManager.getInstance().isNightMode() ? mPositiveBgs[0] : mPositiveBgs[1]);
    }


    /**
     * 设置确定按钮
     *
     * @param id
     * @param listener
     */
    public void setPositiveButton(int id, DialogClickListener listener) {
        setPositiveButton(mContext.getResources().getString(id), null, null, listener);
    }

    public void setPositiveButton(String text, DialogClickListener listener) {
        setPositiveButton(text, null, null, listener);
    }

    public void setPositiveButton(int id, int[] colors, DialogClickListener listener) {
        setPositiveButton(mContext.getResources().getString(id), colors, null, listener);
    }

    public void setPositiveButton(int id) {
        // With no listener given, the button uses the default listener and just dismisses.
        setPositiveButton(mContext.getResources().getString(id), null, null, mDefaultButtonListener);
    }

    public void setPositiveButton(int id, int[] textColors) {
        // This passes a null listener, so tapping the button does nothing unless a listener is set
        // later.
        setPositiveButton(mContext.getResources().getString(id), textColors, null, null);
    }

    public void setPositiveButton(String text, int[] textColors, DialogClickListener listener) {
        setPositiveButton(text, textColors, null, listener);
    }

    /**
     * The text is parsed as HTML, so markup is rendered and characters like '<' or '&' need
     * escaping. A color array is taken only with exactly two entries; any other length is ignored
     * and the earlier stored pair stays. The button is always made bold.
     */
    public void setPositiveButton(String text, int[] textColors, int[] bgColors, DialogClickListener listener) {
        TextView button = getCurrPositiveButton();
        //用html显示按钮文字
        button.setText(Html.fromHtml(text));
        button.setVisibility(View.VISIBLE);
        mPositiveButtonListener = listener;


        if (textColors != null && textColors.length == 2) {
            mPositiveColors = textColors;
            button.setTextColor(ThemeModeManager.getInstance().isNightMode() ? textColors[0] : textColors[1]);
        }

        if (bgColors != null && bgColors.length == 2) {
            mPositiveBgs = bgColors;
            button.setBackgroundResource(ThemeModeManager.getInstance().isNightMode() ? bgColors[0] : bgColors[1]);
        }
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setPositiveButtonText(String text) {
        TextView button = getCurrPositiveButton();
        // This sets plain text, not HTML, replacing the earlier text without changing visibility.
        button.setText(text);
    }

    public void setPositiveButtonEnable(boolean enable) {
        TextView button = getCurrPositiveButton();
        button.setEnabled(enable);
        // A disabled button is drawn at 30% opacity.
        button.setAlpha(enable ? 1f : 0.3f);
    }

    private TextView getCurrPositiveButton() {
        // Picks the button in whichever panel the orientation selects, the same rule the
        // constructor used.
        return (getButtonPannelOrientation() == LinearLayout.HORIZONTAL) ? mPositiveButtonHorizontal : mPositiveButtonVertical;
    }

    private TextView getCurrNegativeButton() {
        return (getButtonPannelOrientation() == LinearLayout.HORIZONTAL) ? mNegativeButtonHorizontal : mNegativeButtonVertical;
    }

    /**
     * 只显示取消按钮
     */
    public void setOnlyShowNegativeButton() {
        onlyShohwNegativeButton = true;
    }


    /**
     * 设置取消按钮
     *
     * @param id
     * @param listener
     */
    public void setNegativeButton(int id, DialogClickListener listener) {
        // These overloads resolve the string id and forward to the four-argument
        // setNegativeButton.
        setNegativeButton(mContext.getResources().getString(id), listener, null, null);
    }

    public void setNegativeButton(int id) {
        // With no listener given, the button uses the default listener and just dismisses.
        setNegativeButton(mContext.getResources().getString(id), mDefaultButtonListener, null, null);
    }

    public void setNegativeButton(int id, int[] textColors) {
        setNegativeButton(mContext.getResources().getString(id), mDefaultButtonListener, textColors, null);
    }

    public void setNegativeButton(String text, DialogClickListener listener) {
        setNegativeButton(text, listener, null, null);
    }

    public void setNegativeButton(int id, DialogClickListener listener, int[] colors) {
        setNegativeButton(mContext.getResources().getString(id), listener, colors, null);
    }

    /**
     * This follows the same rules as setPositiveButton: the text is HTML, a color array is taken
     * only with two entries, and a null listener makes taps do nothing. It does not set a bold
     * typeface.
     */
    public void setNegativeButton(String text, DialogClickListener listener, int[] textColors, int[] bgColors) {
        TextView button = getCurrNegativeButton();
        //用html显示按钮文字
        button.setText(Html.fromHtml(text));
        button.setVisibility(View.VISIBLE);
        mNegativeButtonListener = listener;
        if (textColors != null && textColors.length == 2) {
            mNegativeColors = textColors;
            button.setTextColor(ThemeModeManager.getInstance().isNightMode() ? textColors[0] : textColors[1]);
        }

        if (bgColors != null && bgColors.length == 2) {
            mNegativeBgs = bgColors;
            button.setBackgroundResource(ThemeModeManager.getInstance().isNightMode() ? bgColors[0] : bgColors[1]);
        }
        // The zeroed right margin persists on the horizontal negative button after this call.
        if (onlyShohwNegativeButton && getButtonPannelOrientation() == LinearLayout.HORIZONTAL) {
            // 如果只有一个按钮,则margin的默认值改为0
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.rightMargin = 0;
            button.setLayoutParams(params);
        }
    }

    /**
     * 设置content
     */
    public void addContentView(int layoutId) {
        // Inflating with a null root drops the layout's own root params. The next overload
        // replaces them with MATCH_PARENT by WRAP_CONTENT.
        addContentView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    public void addContentView(View view) {
        addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addContentView(View view, FrameLayout.LayoutParams layoutParams) {
        // Each call adds another child, so repeated calls stack views in the content area.
        mCustom.addView(view, layoutParams);
    }

    /**
     * 重设垂直间距
     *
     * @param titleBottomMargin 标题下边距
     * @param buttonTopMargin   按钮上部间距
     */
    public void resetVerticalMargin(int titleBottomMargin, int buttonTopMargin) {
        //顶部间距
        LinearLayout.LayoutParams titleContainerMargin = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
        // The cast requires the title view to sit in a LinearLayout.
        titleContainerMargin.bottomMargin = titleBottomMargin;
        mTitleView.setLayoutParams(titleContainerMargin);
        //Button距离顶部的间距
        View currButtonPanel = (getButtonPannelOrientation() == LinearLayout.HORIZONTAL) ? mBtnPannelHorizontal : mBtnPannelVertical;
        // Only the panel chosen by orientation gets the new top margin.
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) currButtonPanel
                .getLayoutParams();
        buttonParams.topMargin = buttonTopMargin;
        currButtonPanel.setLayoutParams(buttonParams);
    }

    @Override
    public void show() {
        // Covers a null or empty title. This only ever hides the title row; setTitle brings it
        // back.
        if(TextUtils.isEmpty(mTitle.getText())) {
            // This hides the title row when the title is null or empty.
            mTitleView.setVisibility(View.GONE);
        }

        super.show();
    }

    public void setIThemeModeListener(ThemeChangeListener listener) {
        // Only one extra listener is kept. setAskContent installs its own, which overwrites one
        // set earlier.
        this.listener = listener;
    }

    @Override
    public void onThemeChanged(ThemeModel themeModel) {
        //messageTextColor
        if (mMessage != null) {
            // Uses the stored message colors, or the built-in pair when none were given.
            mMessage.setTextColor((mMessageColors == null) ? (getContext().getResources().getColor(themeModel.isNightMode() ?
                    R.color.ja : R.color.j_)) :
                    (themeModel.isNightMode() ? mMessageColors[0] : mMessageColors[1]));
        }
        // The root background and the title color always come from built-in resources, because no
        // caller override is kept for them. The title tip and bottom description fall back to
        // fixed color ints.
        mRootView.setBackgroundResource(themeModel.isNightMode() ? R.drawable.ct : R.drawable.cs);
        //标题颜色
        mTitle.setTextColor(getContext().getResources().getColor(themeModel.isNightMode() ?
                R.color.ja : R.color.j_));
        //标题右边的提示颜色
        mTitleRightTips.setTextColor((mTitleTipsColors == null) ? (themeModel.isNightMode() ? 0xFF164379
                : 0xFF2D85F0) : (themeModel.isNightMode() ? mTitleTipsColors[0] : mTitleTipsColors[1]));
        //底部的文字
        mBottomDesc.setTextColor(themeModel.isNightMode() ? 0xFF164379 : 0xFF2D85F0);
        //确定按钮文字颜色
        if (getButtonPannelOrientation() == LinearLayout.HORIZONTAL) {
            // Only the buttons of the current panel are recolored. Each falls back to built-in
            // resources when no pair was stored. The default negative text colors differ between
            // the panels, and the vertical negative default background is one color resource used
            // in both modes.
            mPositiveButtonHorizontal.setTextColor((mPositiveColors == null) ? (getContext().getResources().getColor(themeModel.isNightMode() ?
                            R.color.ju : R.color.jt)) :
                    (themeModel.isNightMode() ? mPositiveColors[0] : mPositiveColors[1]));
            //取消按钮文字颜色
            mNegativeButtonHorizontal.setTextColor((mNegativeColors == null) ? (getContext().getResources().getColor(themeModel.isNightMode() ?
                            R.color.jf : R.color.je)) :
                    (themeModel.isNightMode() ? mNegativeColors[0] : mNegativeColors[1]));
            //确定按钮背景
            mPositiveButtonHorizontal.setBackgroundResource(mPositiveBgs == null ? themeModel.isNightMode() ? R.drawable.cz : R.drawable.cy :
                    (themeModel.isNightMode() ? mPositiveBgs[0] : mPositiveBgs[1]));
            //取消按钮背景
            mNegativeButtonHorizontal.setBackgroundResource(mNegativeBgs == null ? themeModel.isNightMode() ? R.drawable.d1 : R.drawable.d0 :
                    (themeModel.isNightMode() ? mNegativeBgs[0] : mNegativeBgs[1]));
        } else {
            //确定按钮文字颜色
            mPositiveButtonVertical.setTextColor((mPositiveColors == null) ? (getContext().getResources().getColor(themeModel.isNightMode() ?
                            R.color.ju : R.color.jt)) :
                    (themeModel.isNightMode() ? mPositiveColors[0] : mPositiveColors[1]));
            //取消按钮文字颜色
            mNegativeButtonVertical.setTextColor((mNegativeColors == null) ? (getContext().getResources().getColor(themeModel.isNightMode() ?
                            R.color.jo : R.color.jn)) :
                    (themeModel.isNightMode() ? mNegativeColors[0] : mNegativeColors[1]));
            //确定按钮背景
            mPositiveButtonVertical.setBackgroundResource(mPositiveBgs == null ? themeModel.isNightMode() ? R.drawable.cz : R.drawable.cy :
                    (themeModel.isNightMode() ? mPositiveBgs[0] : mPositiveBgs[1]));
            //取消按钮背景
            mNegativeButtonVertical.setBackgroundResource(mNegativeBgs == null ? R.color.sm :
                    (themeModel.isNightMode() ? mNegativeBgs[0] : mNegativeBgs[1]));
        }
        //通知额外设置的主题监听
        if (listener != null) {
            // Runs after the built-in restyling, so this listener can override those colors.
            listener.onThemeChanged(themeModel);
        }
    }

    /**
     * 设置取消按钮是否可见
     */
    public void setNegativeBtVisible(boolean isVisible) {
        // Acts on the negative button of the current panel only.
        TextView button = getCurrNegativeButton();
        if (isVisible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void setAskContent(String title, String content, boolean defaultChoose, CompoundButton.OnCheckedChangeListener checkListener, AskListener listener) {
        // Forwards with a default positive text resource and no custom colors.
        setAskContent(title, content, R.string.a3y, null, defaultChoose, checkListener, listener);
    }

    public void setAskContent(String title, String content, int positiveBtnText, int[] textColors, boolean defaultChoose, CompoundButton.OnCheckedChangeListener checkListener, AskListener listener) {
        // Call this once per dialog, because each call adds another copy of the layout to the
        // content area.
        addContentView(R.layout.cz);
        setTitle(title);
        // Sets the title container's bottom margin to 4dp, overriding any earlier
        // setTitleMarginBottom.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleContainer.getLayoutParams();
        lp.bottomMargin = DisplayUtils.dp2px(getContext(), 4);
        mTitleContainer.setLayoutParams(lp);
        final CheckBox checkBox = findViewById(R.id.us);
        final TextView contentView = findViewById(R.id.ut);
        checkBox.setChecked(defaultChoose);
        // The check box and content text are outside the built-in restyling, so this listener
        // restyles them on each theme change.
        setIThemeModeListener(new ThemeChangeListener() {
            @Override
            public void onThemeChanged(ThemeModel themeModel) {
                checkBox.setButtonDrawable(themeModel.isNightMode() ? R.drawable.ip : R.drawable.io);
                contentView.setTextColor(getContext().getResources().getColor(themeModel.isNightMode() ?
                        R.color.ja : R.color.j_));
            }
        });
        contentView.setText(content);
        // Tapping the text or any empty part of the content area toggles the check box, which
        // fires checkListener.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean chooseed = checkBox.isChecked();
                checkBox.setChecked(!chooseed);
            }
        };
        contentView.setOnClickListener(click);
        mCustom.setOnClickListener(click);
        // This is attached after setChecked(defaultChoose), so the initial value does not trigger
        // checkListener.
        checkBox.setOnCheckedChangeListener(checkListener);
        // Reports the check box state to listener, then always dismisses, even when listener is
        // null.
        setPositiveButton(positiveBtnText, textColors, new DialogClickListener() {
            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (null != listener) {
                    listener.onConfirm(CustomDialog.this, checkBox.isChecked());
                }
                dismiss();
            }
        });
        // Calls onCancel if a listener exists, then always dismisses.
        setNegativeButton(R.string.dz, new DialogClickListener() {

            @Override
            public void onClick(SlideBaseDialog dialog, int which) {
                if (null != listener) {
                    listener.onCancel(CustomDialog.this);
                }
                dismiss();
            }
        });
    }

    /**
     * Callbacks for setAskContent. onConfirm receives the check box state at the moment of the
     * tap.
     */
    public interface AskListener {
        void onCancel(CustomDialog dialog);

        void onConfirm(CustomDialog dialog, boolean checked);
    }

    /**
     * Captures the root view's drawing cache with one pixel trimmed from each edge, so a 300x200
     * cache gives a 298x198 bitmap. It returns null when no cache is available or when an Error
     * such as running out of memory is caught. The finally block frees the cache on every path.
     */
    public Bitmap getRootCopy() {
        try {
            mRootView.setDrawingCacheEnabled(true);
            Bitmap drawingCache = mRootView.getDrawingCache();
            if (drawingCache == null) {
                return null;
            }else{
                mDrawingCacheBit = Bitmap.createBitmap(drawingCache, 1, 1, drawingCache.getWidth() - 2, drawingCache.getHeight() - 2);
            }

            return mDrawingCacheBit;
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            mRootView.destroyDrawingCache();
        }
        return null;
    }

    public void setCancelDisableBackEnable(boolean cancelDisableBackEnable) {
        // Only stores the flag.
        mCancelDisableBackEnable = cancelDisableBackEnable;
    }

    /**
     * Both panels map onto one listener pair: ids tk or tm go to the positive listener and ids hq
     * or tn go to the negative one. Each id matches at most one branch, so one click calls one
     * listener.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.tk || id == R.id.tm) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }

            if (id == R.id.hq || id == R.id.tn) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }

            if (id == R.id.th) {
                if (mTitleRightTipsListener != null) {
                    // The title tip reports -4 as which, so a shared DialogClickListener can tell
                    // it apart from the two buttons.
                    mTitleRightTipsListener.onClick(CustomDialog.this, -4);
                }
            }
        }
    };

    public void showDownloadLayout() {
        // Shows only the description text. Its container mFlmBottomDesc keeps its current
        // visibility, so after setBottomGone it stays hidden.
        mBottomDesc.setVisibility(View.VISIBLE);
    }

    public void setBottomDescLayout(String desc,View.OnClickListener listener) {
        mBottomDesc.setVisibility(View.VISIBLE);
        mBottomDesc.setText(desc);
        // Replaces any earlier click listener on the description.
        mBottomDesc.setOnClickListener(listener);
    }
}
