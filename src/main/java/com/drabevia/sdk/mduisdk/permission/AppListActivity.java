/*
 * Plays a scripted walkthrough that points the user to this app's entry in a list and toggles a
 * switch beside it, then closes itself. onCreate builds the views and starts a worker thread that
 * runs loadAppList. That method builds a fixed list of sample entries and hands it to two adapters
 * on the UI thread. It then chains delayed steps on a main-thread Handler: scroll, reveal the
 * lower list, slide in the side panel, pulse the finger and show a toast, flip the switch, and
 * finish. The views must exist before the worker thread starts, because every step touches fields
 * that initViews sets.
 */
package com.drabevia.sdk.mduisdk.permission;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.BaseActivity;
import com.drabevia.sdk.mduisdk.ResIds;
import com.drabevia.sdk.mduisdk.customview.AnimSwitch;
import com.drabevia.sdk.mduisdk.customview.AutoScrollListView;
import com.drabevia.sdk.mduisdk.customview.WaveView;
import com.drabevia.sdk.mduisdk.util.AppUtils;
import com.drabevia.sdk.mduisdk.util.IconUtils;
import com.drabevia.sdk.mduisdk.util.ScreenUtil;
import com.drabevia.sdk.mduisdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表页，用于引导开启单个App的权限
 */
public class AppListActivity extends BaseActivity {
    /**
     * Created in onCreate on the main thread, so every postDelayed callback below runs on the UI
     * thread, even when it is posted from the worker thread.
     */
    private Handler handler;
    /**
     * This is the application context rather than the activity. Inflation in the adapters and the
     * toast both use it.
     */
    private Context context;

    private AutoScrollListView topListView;
    private AutoScrollListView bottomListView;
    private View centerView;
    private int targetPosition;
    private AppListAdapter topAdapter;
    private AppListAdapter bottomAdapter;
    private LinearLayout rightLayout;
    private AnimSwitch switchView;
    private ImageView iconView;
    private TextView appNameView;

    /**
     * Looks up every view that later steps use, and must run before loadAppList touches them. It
     * sets up the two lists with empty adapters, configures the ripple, and fills the side panel
     * with this app's name, version and icon.
     */
    private void initViews() {

        topListView = (AutoScrollListView) findViewById(ResIds.id.recyclerview);
        topAdapter = new AppListAdapter(context, null);
        topListView.setAdapter(topAdapter);
        bottomListView = (AutoScrollListView) findViewById(ResIds.id.recyclerview2);
        bottomAdapter = new AppListAdapter(context, null);
        bottomListView.setAdapter(bottomAdapter);
        rightLayout = (LinearLayout) findViewById(ResIds.id.ll_right);
        centerView = findViewById(ResIds.id.view_center);
        switchView = (AnimSwitch) findViewById(ResIds.id.switch1);
        waveView = (WaveView) findViewById(ResIds.id.wave_view2);
        // The ripple grows from a 10 px radius over 5 s as a filled circle in the fixed yellow,
        // slowing toward its end through the interpolator.
        waveView.setInitialRadius(10);
        waveView.setDuration(5000);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#ffd044"));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        fingerView = (ImageView) findViewById(ResIds.id.iv_finger2);
        iconView = (ImageView) findViewById(ResIds.id.iv_icon);
        appNameView = (TextView) findViewById(ResIds.id.tv_app_name);
        appVersionView = (TextView) findViewById(ResIds.id.tv_app_version);
        appNameView.setText(AppUtils.getAppName(context));
        // Appending "" turns whatever getAppVersion returns into text, so a numeric version code
        // also displays.
        appVersionView.setText(AppUtils.getAppVersion(context, this.getPackageName()) + "");
        iconView.setImageDrawable(IconUtils.getAppIcon(context));
    }

    private WaveView waveView;
    private ImageView fingerView;
    private TextView appVersionView;

    /**
     * Builds 19 entries: 18 bundled icons with fixed labels, plus this app at index 11. It then
     * runs the animation timeline. Measured from when the steps are posted: scroll at 500 ms,
     * lower list at 1500 ms, side panel at 3000 ms, finger pulse at 4000 ms, switch click at 5000
     * ms, finish at 5500 ms. Any exception while building the list is only logged, and no step is
     * scheduled.
     */
    private void loadAppList() {
        try {
            final List<AppInfo> data = new ArrayList<>();
            data.add(new AppInfo("3699游戏",getResources().getDrawable(ResIds.drawable.mdtec_icon_3699)));
            data.add(new AppInfo("Atonish",getResources().getDrawable(ResIds.drawable.mdtec_icon_atoshi)));
            data.add(new AppInfo("全民恐龙乐园",getResources().getDrawable(ResIds.drawable.mdtec_icon_diamosous)));
            data.add(new AppInfo("疯看浏览器",getResources().getDrawable(ResIds.drawable.mdtec_icon_fengkan)));
            data.add(new AppInfo("秒玩小游戏",getResources().getDrawable(ResIds.drawable.mdtec_icon_game)));
            data.add(new AppInfo("计步宝",getResources().getDrawable(ResIds.drawable.mdtec_icon_jibubao)));

            data.add(new AppInfo("晶彩看点",getResources().getDrawable(ResIds.drawable.mdtec_icon_jingcai)));
            data.add(new AppInfo("聚看点",getResources().getDrawable(ResIds.drawable.mdtec_icon_jukandian)));
            data.add(new AppInfo("快音",getResources().getDrawable(ResIds.drawable.mdtec_icon_kuaiying)));
            data.add(new AppInfo("酷狗大字版",getResources().getDrawable(ResIds.drawable.mdtec_icon_kugou)));
            data.add(new AppInfo("趣泡泡",getResources().getDrawable(ResIds.drawable.mdtec_icon_paopao)));
            // This entry uses AppUtils.getAppName, the same name the adapter compares against when
            // choosing the row to highlight. It must stay at the index stored in targetPosition.
            data.add(new AppInfo(AppUtils.getAppName(context), IconUtils.getAppIcon(context)));

            data.add(new AppInfo("QQ浏览器",getResources().getDrawable(ResIds.drawable.mdtec_icon_qq)));
            data.add(new AppInfo("趣看点",getResources().getDrawable(ResIds.drawable.mdtec_icon_qukandian)));
            data.add(new AppInfo("酷狗铃声",getResources().getDrawable(ResIds.drawable.mdtec_icon_ring)));
            data.add(new AppInfo("腾讯管家",getResources().getDrawable(ResIds.drawable.mdtec_icon_tencent)));
            data.add(new AppInfo("WIFI增强宝",getResources().getDrawable(ResIds.drawable.mdtec_icon_wifi)));
            data.add(new AppInfo("WIFI伴侣",getResources().getDrawable(ResIds.drawable.mdtec_icon_wifi_componion)));
            data.add(new AppInfo("疯狂小怪兽",getResources().getDrawable(ResIds.drawable.mdtec_icon_xiaoguaishou)));
            // Index of this app's own entry in the list above. Inserting or removing an earlier
            // entry shifts it.
            targetPosition = 11;
            // Adapter changes must happen on the UI thread, but this method runs on the worker
            // thread. Each adapter copies the entries into its own list, so sharing data between
            // them is fine. Only the lower adapter is marked loaded and applies the highlight.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topAdapter.setItems(data);
                    bottomAdapter.setHighlightedItems(data);
                }
            });
            // The 500 ms delay lets the adapters populate before the scroll targets index 11.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("devlog", "position" + targetPosition);
                    // Both lists scroll to the same index with the same offset, half the screen
                    // width, over 500 ms, so the upper and lower lists stay lined up.
                    topListView.smoothScrollToPositionFromTop(targetPosition,
                            ScreenUtil.getScreenWidth(context)/2, 500);
                    bottomListView.smoothScrollToPositionFromTop(targetPosition,
                            ScreenUtil.getScreenWidth(context)/2, 500);
                    // Runs 1000 ms after the scroll starts. It reveals the highlight overlay, and
                    // enableAnimation makes the matching row show its finger and ripple.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            centerView.setVisibility(View.VISIBLE);
                            bottomListView.setVisibility(View.VISIBLE);
                            bottomAdapter.enableAnimation();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Passing false to makeInAnimation gives a slide-in from the
                                    // right edge. The visibility change right after it makes the
                                    // panel appear while the animation plays.
                                    Animation animation = AnimationUtils.makeInAnimation(context, false);
                                    rightLayout.startAnimation(animation);
                                    rightLayout.setVisibility(View.VISIBLE);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Scales the finger from 1.5 down to 1 and back to 1.5
                                            // on both axes together over 1000 ms, a single press
                                            // pulse with no repeat.
                                            ObjectAnimator fingerAnimator1 = ObjectAnimator.ofFloat(fingerView, "scaleX", 1.5f, 1f, 1.5f);
                                            fingerAnimator1.setRepeatCount(0);
                                            ObjectAnimator fingerAnimator2 = ObjectAnimator.ofFloat(fingerView, "scaleY", 1.5f, 1f, 1.5f);
                                            fingerAnimator2.setRepeatCount(0);
                                            AnimatorSet animatorSet = new AnimatorSet();
                                            animatorSet.play(fingerAnimator1).with(fingerAnimator2);
                                            animatorSet.setDuration(1000);
                                            animatorSet.start();
                                            ToastUtils.showToast(context, "找到" + AppUtils.getAppName(context) + "，开启查看使用权限");
                                        }
                                    }, 1000);

                                    // This is posted alongside the finger step, so it fires 2000
                                    // ms after the panel slides in, 1000 ms after the pulse
                                    // begins.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // performClick runs the switch's own click handling,
                                            // so it toggles just as if the user had tapped it.
                                            switchView.performClick();
                                            waveView.start();
                                            waveView.stop();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The 500 ms delay leaves the toggled switch on
                                                    // screen briefly before the activity closes.
                                                    finish();
                                                }
                                            }, 500);
                                        }
                                    }, 2000);
                                }
                            },1500);
                        }
                    }, 1000);
                }
            }, 500);
        } catch (Exception e) {
            // Any failure while loading icons or posting steps lands here. The screen then stays
            // in its initial state and does not close by itself.
            e.printStackTrace();
            Log.e("devlog", "Exception:" + e.getMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIds.layout.mdtec_activity_app_list);
        context = getApplicationContext();
        handler = new Handler();
        initViews();
        // loadAppList runs off the main thread. Its UI changes go through runOnUiThread and the
        // main-thread handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppList();
            }
        }).start();
    }
}
