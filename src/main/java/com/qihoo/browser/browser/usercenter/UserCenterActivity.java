/*
 * Shows the signed-in user's profile rows (nickname, sex, birthday, phone, password, account
 * cancellation, avatar, logout) and sends each row's click to an edit screen, a picker, an
 * AccountSDK web page or a confirm dialog. onCreate builds the views only when UserCenterManager
 * reports a login. Otherwise it launches the login flow and finishes, so the view fields stay
 * null. Row summaries come first from the cached UserInfo, and an AccountSDK custom-info request
 * fills sex or birthday when the cache has none. Results come back through onActivityResult and
 * SDK listeners, most of which post to the UI thread before touching views. The self reference
 * `activity`, cleared in onDestroy, lets late callbacks detect a closed screen and return.
 */
package com.qihoo.browser.browser.usercenter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.listener.ILogoutListener;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.QucRespResult;
import com.qihoo.browser.account.api.model.QucWebPageResult;
import com.qihoo.browser.account.api.model.RefreshResult;
import com.qihoo.browser.account.sdk.AccountSDK;
import com.qihoo.browser.AppContext;
import com.qihoo.browser.activity.ActivityBase;
import com.qihoo.browser.activity.CancellationAccountActivity;
import com.qihoo.browser.activity.CommonEditActivity;
import com.qihoo.browser.browser.usercenter.view.AvatarPicker;
import com.qihoo.browser.browser.usercenter.view.BirthdayPicker;
import com.qihoo.browser.browser.usercenter.view.SexPicker;
import com.qihoo.browser.coffer.CircularImage;
import com.qihoo.browser.coffer.ListPreference;
import com.qihoo.browser.dialog.DialogUtil;
import com.qihoo.browser.dialog.LoadingDialogHelper;
import com.qihoo.browser.dialog.ProgressDialog;
import com.qihoo.browser.dialog.SlideBaseDialog;
import com.qihoo.browser.dotting.DottingUtil;
import com.qihoo.browser.settings.AppSettings;
import com.qihoo.browser.theme.ThemeModeManager;
import com.qihoo.browser.theme.models.ThemeModel;
import com.qihoo.browser.util.BitmapSaver;
import com.qihoo.browser.util.BitmapUtils;
import com.qihoo.browser.util.TextHighlighter;
import com.qihoo.browser.util.ToastHelper;
import com.qihoo.browser.util.UrlUtils;
import com.qihoo.common.base.LogUtils;
import com.qihoo.common.base.codec.ByteEncoder;
import com.qihoo.callback.ImageLoadCallback;
import com.doria.busy.BusyTaskHelper;
import com.doria.busy.BusyAsyncTask;
import com.truefruit.browser.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own row clicks, popup dismissals and account login-state changes. It registers
 * for the login-state changes only after a successful initViews.
 */
public class UserCenterActivity extends ActivityBase implements View.OnClickListener,
        PopupWindow.OnDismissListener, ILoginChangeListener {
    private View sectionTop;
    private View sectionBottom;
    /**
     * Self reference set in onCreate and nulled in onDestroy. SDK callbacks test it for null so
     * they skip work after the screen is gone.
     */
    private UserCenterActivity activity;
    private ListPreference nicknameItem;
    private ListPreference sexItem;
    private ListPreference phoneItem;
    private ListPreference passwordItem;
    private ListPreference cancelAccountItem;
    private AvatarPicker avatarPicker;
    private SexPicker sexPicker;
    private BirthdayPicker birthdayPicker;
    /**
     * Semi-transparent black overlay, created fully transparent and never attached here. onDismiss
     * hides it again and detaches it from whatever parent it was given.
     */
    private View dimOverlay;
    private TextView logoutView;
    /**
     * Shown while an avatar upload runs. It is dismissed on each upload outcome whose views are
     * still reachable, and in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true after a successful nickname or avatar change and never reset here. It is static,
     * so it can be read without a reference to this screen.
     */
    public static boolean userInfoChanged = false;
    /**
     * Holds the decoded picture between the pick result (request 55 or 57) and the clip result
     * (request 56), where it is scaled and uploaded. onDestroy nulls it so the bitmap is not kept
     * after the screen closes.
     */
    public static Bitmap avatarBitmap;
    private View headerView;
    private RelativeLayout userInfoLayout;
    private TextView accountName;
    private CircularImage avatarView;
    private View splitLine;
    private ImageView arrowRight;

    /**
     * On a signed-in start, wires the back button and title, builds the rows and registers for
     * login changes. When signed out, it hands off to the login flow and closes. The signed-out
     * path leaves every view field null, which is why onThemeChanged checks sectionTop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql);

        View goBack = findViewById(R.id.gl);
        goBack.setOnClickListener(this);

        // The title view id comes from a different generated R class than the rest of the layout
        // ids.
        TextView title = findViewById(com.bun.miitmdid.R.id.title);
        title.setText(R.string.us);

        // Must be set before initViews, because the custom-info listeners started from
        // refreshSummaries return early while it is null.
        activity = this;

        UserCenterManager instance = UserCenterManager.instance;
        // Registering only in the signed-in branch means onRefresh can only fire for a screen
        // whose rows exist.
        if (instance.isLoggedIn()) {
            initViews();
            AccountSDK.registerLoginChangeListener(this);
        } else {
            // Launches login with fixed values for the from_page, login_destination and
            // launch_mode keys, then finishes. The bundle goes to LoginLauncher with the
            // application context, not this activity.
            Bundle bundle = new Bundle();
            bundle.putString("from_page", "authenticator");
            bundle.putInt("login_destination", 0);
            bundle.putInt("launch_mode", 0);
            LoginLauncher.getInstance().launch(AppContext.getContext(), bundle);
            finish();
        }
    }

    /**
     * Binds every row, sets its title, hides its indicator and routes its clicks to onClick. Then
     * it fills the summaries and starts the avatar load. It must run before any click or SDK
     * callback, since every row field is null until it does.
     */
    private void initViews() {
        headerView = findViewById(R.id.bhm);
        userInfoLayout = findViewById(R.id.bhn);
        userInfoLayout.setOnClickListener(this);
        arrowRight = findViewById(com.bun.miitmdid.R.id.right_icon);
        accountName = findViewById(R.id.bho);
        avatarView = findViewById(R.id.bhp);
        splitLine = findViewById(R.id.line);
        nicknameItem = findViewById(R.id.bhq);
        nicknameItem.setTitle(R.string.ak4);
        nicknameItem.setShowIndicator(false);
        nicknameItem.setOnClickListener(this);
        sexItem = findViewById(R.id.bhr);
        sexItem.setTitle(R.string.ak3);
        sexItem.setShowIndicator(false);
        sexItem.setOnClickListener(this);
        birthdayItem = findViewById(R.id.bhs);
        birthdayItem.setTitle(R.string.ak0);
        birthdayItem.setShowIndicator(false);
        birthdayItem.setOnClickListener(this);
        phoneItem = findViewById(R.id.bhv);
        phoneItem.setTitle(R.string.g6);
        phoneItem.setShowIndicator(false);
        // Only the phone row turns on summary color changes; updatePhoneColor later picks the
        // color from the bind state.
        phoneItem.setChangeSummaryTextColor(true);
        phoneItem.setOnClickListener(this);
        passwordItem = findViewById(R.id.bhu);
        passwordItem.setTitle(R.string.akh);
        passwordItem.setShowIndicator(false);
        passwordItem.setOnClickListener(this);
        cancelAccountItem = findViewById(R.id.bhw);
        cancelAccountItem.setTitle(R.string.v0);
        cancelAccountItem.setShowIndicator(false);
        cancelAccountItem.setOnClickListener(this);
        sectionTop = findViewById(R.id.bht);
        sectionBottom = findViewById(R.id.bhx);
        logoutView = findViewById(R.id.bhy);
        logoutView.setOnClickListener(this);

        // A 0x99 alpha black background with the view alpha set to 0, so the overlay stays
        // invisible until something raises its alpha.
        dimOverlay = new View(this);
        dimOverlay.setBackground(new ColorDrawable(Color.parseColor("#99000000")));
        dimOverlay.setAlpha(0f);
        progressDialog = new ProgressDialog(this);

        // The summaries need every row bound above. They may start one or two async custom-info
        // requests whose listeners write to these rows.
        refreshSummaries();
        loadAvatar();

        // The birthday and sex pickers are given the row they belong to. The pickers are created
        // after the summaries, so a click can't reach them before they exist.
        avatarPicker = new AvatarPicker(this);
        birthdayPicker = new BirthdayPicker(this, birthdayItem);
        sexPicker = new SexPicker(this, sexItem);
    }

    /**
     * Declared after initViews, but Java field order doesn't matter. It is assigned in initViews
     * like the other rows.
     */
    private ListPreference birthdayItem;

    /**
     * 获取用户自定义资料：用户性别，生日
     */
    private void loadUserCustomInfo(int dataType) {
        // Requests the user's custom info with the current token, user id and secret. dataType 0
        // builds a listener that reads "sex", and dataType 1 builds one that reads "birthday". Any
        // other value builds no listener, so no request is sent. Both listeners also refresh the
        // nickname summary from UserCenterManager on success.
        IQucUserInfoListener listener = null;
        switch (dataType) {
            case 0:
                listener = new IQucUserInfoListener() {
                    @Override
                    public void onResult(QucRespResult result) {
                        // A null activity means onDestroy has run, so the result is dropped.
                        if (activity == null) {
                            return;
                        }
                        if (result != null) {
                            // On code 0 with a body, a "sex" key updates memory, the per-account
                            // store and the row. If the key is missing, the sex stored for the
                            // account is shown. A null body does nothing. A JSON parse error is
                            // only printed, and the row keeps its summary.
                            if (result.code == 0) {
                                if (result.resp != null) {
                                    UserCenterManager userCenterManager = UserCenterManager.instance;
                                    String userName = userCenterManager.getAccountName();
                                    String nickname = userCenterManager.getNickname();
                                    showAccountName(userName, nickname);
                                    try {
                                        JSONObject respJson = new JSONObject(result.resp);
                                        if (respJson.has("sex")) {
                                            int sex = respJson.getInt("sex");
                                            UserCenterManager.instance.getUserInfo().sex = sex;
                                            UserInfoStore.getInstance().saveSex(userCenterManager.getAccountName(), sex);
                                            updateSexSummary(sex);
                                        } else {
                                            updateSexSummary(UserInfoStore.getInstance().getSex(UserCenterManager.instance.getAccountName()));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // On a non-zero code, the row falls back to the locally known name
                                // and the stored sex. A null result changes nothing.
                                showAccountName(UserCenterManager.instance.getAccountName(), UserCenterManager.instance.getNickname());
                                updateSexSummary(UserInfoStore.getInstance().getSex(UserCenterManager.instance.getAccountName()));
                            }
                        }
                    }
                };
                break;
            case 1:
                listener = new IQucUserInfoListener() {
                    @Override
                    public void onResult(QucRespResult result) {
                        if (activity == null) {
                            return;
                        }
                        // Only a successful, non-empty result is used; any failure leaves the
                        // birthday row as it was.
                        if (result != null && result.code == 0 && result.resp != null) {
                            UserCenterManager userCenterManager = UserCenterManager.instance;
                            String userName = userCenterManager.getAccountName();
                            String nickname = userCenterManager.getNickname();
                            showAccountName(userName, nickname);
                            try {
                                JSONObject respJson = new JSONObject(result.resp);
                                // With no "birthday" key the summary is left unchanged. An empty
                                // value shows the same placeholder string used for sex 0, and only
                                // a non-empty value is cached in memory and the store.
                                if (respJson.has("birthday")) {
                                    String birthday = respJson.getString("birthday");
                                    if (!TextUtils.isEmpty(birthday)) {
                                        birthdayItem.setSummary(birthday);
                                        UserCenterManager.instance.getUserInfo().birthday = birthday;
                                        UserInfoStore.getInstance().saveBirthday(userCenterManager.getAccountName(), birthday);
                                    } else {
                                        birthdayItem.setSummary(getResources().getString(R.string.y_));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                break;
        }
        if (listener != null) {
            AccountSDK.getUserCustomInfo(UserCenterManager.instance.getAccessToken(), UserCenterManager.instance.getUserId(), UserCenterManager.instance.getSecret(), listener);
        }
    }

    /**
     * Picks the text for the nickname row. An empty nickname, or one starting with the fixed
     * prefix tested here, shows the account name instead. An empty account name then shows an
     * empty summary. For example, nickname "Tom" shows "Tom", while an empty nickname with account
     * name "alice" shows "alice".
     */
    private void showAccountName(String userName, String nickname) {
        if (TextUtils.isEmpty(nickname) || nickname.startsWith("360U")) {
            if (!TextUtils.isEmpty(userName)) {
                nicknameItem.setSummary(userName);
            } else {
                nicknameItem.setSummary("");
            }
        } else {
            nicknameItem.setSummary(nickname);
        }
    }

    /**
     * Maps 0, 1 and 2 to three fixed strings; 0 uses the same placeholder as an empty birthday.
     * Any other value leaves the sex summary unchanged.
     */
    private void updateSexSummary(int sex) {
        switch (sex) {
            case 0:
                sexItem.setSummary(getResources().getString(R.string.y_));
                break;
            case 1:
                sexItem.setSummary(getResources().getString(R.string.v7));
                break;
            case 2:
                sexItem.setSummary(getResources().getString(R.string.pf));
                break;
        }
    }

    /**
     * Dispatches on the clicked view's id, and unknown ids do nothing. Edit screens return through
     * onActivityResult under request codes 63 (nickname) and 60 (cancellation). Web pages use 59
     * (password), 61 (bind phone) and 62 (change phone), and their results arrive through
     * handleWebPageResult.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.gl) {
            finish();
        } else if (itemId == R.id.bhn) {
            avatarPicker.show();
        } else if (itemId == R.id.bhq) {
            Intent intent = new Intent(this, CommonEditActivity.class);
            intent.putExtra("key_edit_type", 1);
            intent.putExtra("key_nickname", UserCenterManager.instance.getNickname());
            startActivityForResult(intent, 63);
        } else if (itemId == R.id.bhr) {
            DottingUtil.onEvent(activity, "MainNav_mine_User_Sex_Onclick");
            sexPicker.show();
        } else if (itemId == R.id.bhu) {
            // When isBlocked returns true, the password page is not opened.
            if (UserCenterManager.instance.isBlocked(activity)) {
                return;
            }
            DottingUtil.onEvent(activity, "MainNav_mine_User_Password");
            String accessToken = UserCenterManager.instance.getAccessToken();
            String userId = UserCenterManager.instance.getUserId();
            String secret = UserCenterManager.instance.getSecret();
            String url = "https://i.360.cn/profile/chuserpwdwap?appJumpNotify=1&client=app&src=mpc_se_and";
            // The SDK opens its own web page with the current credentials. The listener result is
            // posted to the UI thread because handleWebPageResult shows toasts and may start the
            // login flow.
            AccountSDK.startWebPage(activity.getResources().getString(R.string.akh), url,
                    accessToken, userId, secret, 59, new IQucWebPageListener() {
                        @Override
                        public void onResult(QucWebPageResult result) {
                            LogUtils.Logger.info("UserCenterActivity", "startWebPage modify pwd result =" + result.callbackUrl);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleWebPageResult(result);
                                }
                            });
                        }
                    });
        } else if (itemId == R.id.bhw) {
            // Request 60 succeeds with RESULT_OK, which onActivityResult handles by starting login
            // and finishing this screen.
            Intent intent = new Intent(activity, CancellationAccountActivity.class);
            startActivityForResult(intent, 60);
        } else if (itemId == R.id.bhy) {
            DottingUtil.onEvent(AppContext.getContext(), "UserCenter_Logout_OnClick");
            // The confirm dialog's buttons are handled by logoutListener below.
            DialogUtil.createConfirmDialog(this, logoutListener).show();
        } else if (itemId == R.id.bhs) {//birthdayItem
            DottingUtil.onEvent(this, "MainNav_mine_User_birthday");
            birthdayPicker.show();
        } else if (itemId == R.id.bhv) {
            if (UserCenterManager.instance.isBlocked(activity)) {
                return;
            }
            // An empty cached phone opens the bind page under request 61, and a non-empty one
            // opens the change page under request 62. isBlocked is checked first, the same as for
            // the password row.
            if (TextUtils.isEmpty(UserCenterManager.instance.getUserInfo().phone)) {//如果没有绑定手机号
                DottingUtil.onEvent(this, "MainNav_mine_User_PhoneNumber");
                String accessToken = UserCenterManager.instance.getAccessToken();
                String userId = UserCenterManager.instance.getUserId();
                String secret = UserCenterManager.instance.getSecret();
                String url = "https://i.360.cn/security/bindmobilewap?client=app&appJumpNotify=2&isShowSuccess=1";
                AccountSDK.startWebPage(this.getString(R.string.ajz), url,
                        accessToken, userId, secret, 61, new IQucWebPageListener() {
                            @Override
                            public void onResult(QucWebPageResult result) {
                                LogUtils.Logger.info("AddAccountsUtils", "startWebPage bind phone result =" + result.callbackUrl);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleWebPageResult(result);
                                    }
                                });
                            }
                        });
            } else {
                DottingUtil.onEvent(this, "MainNav_mine_User_Modify_PhoneNumber");
                String accessToken = UserCenterManager.instance.getAccessToken();
                String userId = UserCenterManager.instance.getUserId();
                String secret = UserCenterManager.instance.getSecret();
                String url = "https://i.360.cn/security/changemobilewap?appJumpNotify=1&client=app&src=mpc_se_and";
                AccountSDK.startWebPage(activity.getResources().getString(R.string.ak2), url,
                        accessToken, userId, secret, 62, new IQucWebPageListener() {
                            @Override
                            public void onResult(QucWebPageResult result) {
                                LogUtils.Logger.info("UserCenterActivity", "startWebPage result =" + result.callbackUrl);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleWebPageResult(result);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickname(String nickname) {
        // Checks the new nickname locally in a fixed order, and the first failure shows its toast
        // and stops. The order is: empty, length outside 2..14 chars, contains "360", digits only,
        // same as the current nickname, then any listed punctuation. For example, "a" fails the
        // length check, "12345" passes it but fails the digits-only check, and "Tom!" reaches the
        // punctuation check and fails there. Length counts UTF-16 chars.
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.ak5));
        } else if (nickname.length() < 2 || nickname.length() > 14) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.akg));
        } else if (nickname.contains("360")) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.akd));
        } else if (Pattern.compile("[0-9]*").matcher(nickname).matches()) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.akc));
        } else if (nickname.equals(UserCenterManager.instance.getNickname())) {
            ToastHelper.getInstance().show(activity, activity.getString(R.string.ak8));
        } else {

            // The class holds ASCII punctuation and full-width marks, and find() rejects on any
            // single match. Underscore and hyphen are not in the class, so "Tom_1" passes.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(nickname);
            if (m.find()) {
                ToastHelper.getInstance().show(activity, activity.getString(R.string.ak7));
                return;
            }
            DottingUtil.onEvent(activity, "MainNav_mine_User_ModifyNickname");
            // The server checks the name again. Its answer is handled on the UI thread, where
            // success updates memory, the row and the per-account store.
            AccountSDK.modifyNickname(UserCenterManager.instance.getUserId(), UserCenterManager.instance.getSecret(), nickname, new IQucUserInfoListener() {
                @Override
                public void onResult(final QucRespResult result) {
                    if (activity == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int resId = R.string.wy;
                            // On success, it toasts, updates LoginLauncher's copy of the user
                            // info, stores the nickname in memory, the row and the store, and sets
                            // userInfoChanged.
                            if (result.code == 0) {
                                resId = R.string.wz;
                                ToastHelper.getInstance().show(AppContext.getContext(), AppContext.getContext().getString(resId));
                                DottingUtil.onEvent(AppContext.getContext(), "MainNav_mine_User_ModifyNickname_Success");
                                userInfoChanged = true;
                                UserInfo userInfo = UserCenterManager.instance.getUserInfo();
                                LoginLauncher.getInstance().updateUserInfo(activity, userInfo, true);
                                UserCenterManager.instance.setNickname(nickname);
                                nicknameItem.setSummary(nickname);
                                UserInfoStore.getInstance().saveNickname(UserCenterManager.instance.getAccountName(), nickname);
                            } else {
                                // Maps server error codes to specific messages, and unknown codes
                                // keep the generic failure text set above. Some codes share the
                                // local checks' messages: 262 gives the digits-only text, 263 the
                                // "360" text, and 5020 or 5021 the length text.
                                switch (result.code) {
                                    case 6000:
                                        resId = R.string.ak6;
                                        break;
                                    case 205:
                                        resId = R.string.ak5;
                                        break;
                                    case 260:
                                        resId = R.string.ak9;
                                        break;
                                    case 261:
                                        resId = R.string.akb;
                                        break;
                                    case 262:
                                        resId = R.string.akc;
                                        break;
                                    case 263:
                                        resId = R.string.akd;
                                        break;
                                    case 264:
                                        resId = R.string.ake;
                                        break;
                                    case 219:
                                        resId = R.string.ak_;
                                        break;
                                    case 5016:
                                        resId = R.string.akf;
                                        break;
                                    case 5020:
                                    case 5021:
                                        resId = R.string.akg;
                                        break;
                                    case 226:
                                        resId = R.string.aka;
                                        break;
                                }
                                ToastHelper.getInstance().show(AppContext.getContext(), AppContext.getContext().getString(resId));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取用户登录修改信息回调
     *
     * @param result 回调结果
     */
    private void handleWebPageResult(QucWebPageResult result) {
        // Reacts to a returned account web page by resultCode. 1 is success: binding (61) with an
        // empty q or t field shows a toast and starts login again, and password (59) or phone
        // change (62) only log an event. 2 shows an error toast only for binding. Any other
        // resultCode is ignored. The bundle is used only on the re-login path.
        Bundle bundle = new Bundle();
        switch (result.resultCode) {
            case 1:
                if (result.requestCode == 61) {//手机号绑定成功
                    DottingUtil.onEvent(activity, "Bind_PhoneNumber_Success");
                    if (TextUtils.isEmpty(result.q) || TextUtils.isEmpty(result.t)) {
                        ToastHelper.getInstance().show(activity, "获取信息失败，请重新登录");
                        bundle.putInt("login_destination", 0);
                        bundle.putInt("launch_mode", 0);
                        LoginLauncher.getInstance().launch(activity, bundle);
                    }
                } else if (result.requestCode == 59) {
                    DottingUtil.onEvent(activity, "MainNav_mine_User_Password_Success");
                } else if (result.requestCode == 62) {
                    DottingUtil.onEvent(activity, "Modify_PhoneNumber_Success");
                }
                break;
            case 2:
                if (result.requestCode == 61) {
                    ToastHelper.getInstance().show(this, "绑定手机号异常，请重新操作！");
                }
                break;
        }
    }

    /**
     * Handles the child screens' results. Request 63 is handled first and returns. Request 57
     * decodes a fixed temp file and also falls into the switch, which has no case for 57. Every
     * other request reaches the switch only with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 63 && resultCode == RESULT_OK) {
            // The nickname comes back in the "nickName" extra and goes through modifyNickname's
            // checks before any request is made.
            String nickname = data.getStringExtra("nickName");
            modifyNickname(nickname);
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 57) {
            // Decodes the temp image under external storage with 1920 by 1080 bounds. A decode
            // failure shows a toast and never opens the clip screen.
            avatarBitmap = BitmapUtils.decodeBitmap(Environment.getExternalStorageDirectory() + File.separator + "zhenguo" + File.separator + "data" + File.separator + "temp.png", 1920f, 1080f);
            if (avatarBitmap != null) {
                startActivityForResult(new Intent(this, PhotoClipActivity.class), 56);
            } else {
                ToastHelper.getInstance().show(activity, getResources().getString(R.string.r7));
            }
        }
        Bundle bundle = new Bundle();
        if (resultCode == RESULT_OK) {
            boolean isUpload = false;
            switch (requestCode) {
                // A successful account cancellation starts login with destination 0 and closes
                // this screen.
                case 60:
                    DottingUtil.onEvent(activity, "UserCenter_unsubscribe_OnClick_Success");
                    bundle.putInt("login_destination", 0);
                    LoginLauncher.getInstance().launch(AppContext.getContext(), bundle);
                    finish();
                    break;
                case 55:
                    // A missing Intent ends handling; otherwise the content Uri is turned into a
                    // file path before decoding.
                    if (data == null) {
                        return;
                    }
                    Uri imageUri = data.getData();
                    String imagePath = UrlUtils.getPathFromUri(activity, imageUri);
                    if (!TextUtils.isEmpty(imagePath)) {
                        avatarBitmap = BitmapUtils.decodeBitmap(imagePath, 1920f, 1080f);
                        startActivityForResult(new Intent(this, PhotoClipActivity.class), 56);
                    } else {
                        ToastHelper.getInstance().show(activity, getResources().getString(R.string.ez));
                    }
                    break;
                case 56:
                    // The clip screen returns with avatarBitmap still set. It is scaled to 150 by
                    // 150 and uploaded behind the progress dialog. A null bitmap skips the upload
                    // and shows the failure toast instead.
                    if (avatarBitmap != null) {
                        avatarBitmap = BitmapUtils.scaleBitmap(avatarBitmap, 150, 150);
                        isUpload = true;
                        progressDialog.setUpdateMsg(getString(R.string.aja));
                        progressDialog.showOnce("UserCenter_progressDialog");
                        uploadAvatar(avatarBitmap);
                    }
                    if (!isUpload) {
                        ToastHelper.getInstance().show(activity, this.getString(R.string.fn));
                    }
            }
        }
    }

    /**
     * 上传头像
     *
     * @param bitmap 图像
     */
    private void uploadAvatar(@NonNull final Bitmap bitmap) {
        // Saves the bitmap to the avatar cache path on a background task, then sends that file to
        // the SDK as the new avatar. The weak references let the screen be collected while the
        // save or request is pending. Once either reference is cleared, each branch returns
        // without a toast or a dialog change.
        final WeakReference<ImageView> avatarRef = new WeakReference<>(avatarView);
        final WeakReference<ProgressDialog> progressDialogRef = new WeakReference<>(progressDialog);
        BusyTaskHelper.instance.execute(new BusyAsyncTask<Void, Void, String>(new Void[0]) {
            @Override
            protected String doInBackground(@NotNull Void... voids) {
                String savePath = AppSettings.BrowserSettings.getAvatarCachePath();
                // The file path of the saved bitmap is the task's result; an empty path signals
                // that saving failed.
                return BitmapSaver.saveBitmap(getApplicationContext(), bitmap, savePath, false).filePath;
            }

            @Override
            protected void onPostExecute(String avatarPath) {
                // A failed save shows the upload-failure toast, dismisses the dialog and never
                // calls the SDK.
                if (TextUtils.isEmpty(avatarPath)) {
                    ImageView avatarImg = avatarRef.get();
                    ProgressDialog progressDialog = progressDialogRef.get();
                    if (avatarImg == null || progressDialog == null) {
                        return;
                    }
                    ToastHelper.getInstance().show(avatarImg.getContext(), UserCenterActivity.this.getString(R.string.ajb));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                // Uploads the saved file with the fixed field name and image type shown. The SDK
                // result is posted to the UI thread before any view is touched.
                AccountSDK.modifyAvatar(UserCenterManager.instance.getUserId(), UserCenterManager.instance.getSecret(), "q", avatarPath, "jpeg", new IQucUserInfoListener() {
                    @Override
                    public void onResult(final QucRespResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, it updates LoginLauncher's user info, shows the
                                // uploaded bitmap and a success toast, logs an event, sets
                                // userInfoChanged and dismisses the dialog. On failure it only
                                // toasts and dismisses.
                                if (result.code == 0) {
                                    ImageView avatarImg = avatarRef.get();
                                    ProgressDialog progressDialog = progressDialogRef.get();
                                    if (avatarImg == null || progressDialog == null) {
                                        return;
                                    }
                                    LoginLauncher.getInstance().updateUserInfo(avatarImg.getContext(), UserCenterManager.instance.getUserInfo(), true);
                                    avatarImg.setImageBitmap(bitmap);
                                    ToastHelper.getInstance().show(avatarImg.getContext(), UserCenterActivity.this.getString(R.string.ajc));
                                    DottingUtil.onEvent(avatarImg.getContext(), "MainNav_mine_User_Head portrait_Success");
                                    userInfoChanged = true;
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    ImageView avatarImg = avatarRef.get();
                                    ProgressDialog progressDialog = progressDialogRef.get();
                                    if (avatarImg == null || progressDialog == null) {
                                        return;
                                    }
                                    ToastHelper.getInstance().show(avatarImg.getContext(), UserCenterActivity.this.getString(R.string.ajb));
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Handles the logout confirm dialog. Login status 1 runs the SDK logout, then the local
     * logout, then closes the screen.
     */
    private SlideBaseDialog.OnDialogButtonClickListener logoutListener = new SlideBaseDialog.OnDialogButtonClickListener() {
        @Override
        public void onClick(SlideBaseDialog dialog, int which) {
            // Only the positive button acts; any other button only closes the dialog. Login status 0 just
            // closes this screen, 1 logs out through the SDK first, and other values do nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //退出账号
                if (UserCenterManager.instance.getLoginStatus() == 0) {
                    finish();
                } else if (UserCenterManager.instance.getLoginStatus() == 1) {
                    // A loading dialog covers the wait for the SDK logout; its dismissal happens
                    // in the posted runnable.
                    LoadingDialogHelper.showDialog(UserCenterActivity.this, false, null);
                    AccountSDK.logout(new ILogoutListener() {
                        @Override
                        public void onResult(LogoutResult logoutResult) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //调用登出接口
                                    UserCenterManager.instance.logout(getApplicationContext());
                                    // The local logout runs whatever the SDK's logout result says,
                                    // since the result is never inspected. The loading dialog is
                                    // dismissed before the screen finishes.
                                    LoadingDialogHelper.dismissDialog();
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
            // The dialog is dismissed on every button and status, including the unhandled ones.
            dialog.dismiss();
        }
    };

    /**
     * Fills the rows from the cached UserInfo. Sex 0 counts as unknown and triggers the sex
     * request, which also sets the nickname row once it returns. Otherwise the nickname and sex
     * are shown at once. An empty birthday triggers the birthday request, so a fresh profile can
     * send two requests.
     */
    private void refreshSummaries() {
        UserCenterManager instance = UserCenterManager.instance;
        UserInfo userInfo = instance.getUserInfo();
        String userName = instance.getAccountName();
        int sex = userInfo.sex;
        if (sex == 0) {
            loadUserCustomInfo(0);
        } else {
            showAccountName(userName, instance.getNickname());
            updateSexSummary(sex);
        }

        String phone = userInfo.phone;
        // With no cached phone, the row shows a fixed "not bound" style string instead of a
        // number.
        if (!TextUtils.isEmpty(phone)) {
            phoneItem.setSummary(phone);
        } else {
            phoneItem.setSummary(getResources().getString(R.string.a4r));
        }

        String birthday = UserCenterManager.instance.getUserInfo().birthday;
        if (!TextUtils.isEmpty(birthday)) {
            birthdayItem.setSummary(birthday);
        } else {
            loadUserCustomInfo(1);
        }
    }

    /**
     * Asks AvatarLoader for an image sized to the avatar view. The callback is delivered on the
     * main thread, and only a weak reference to the view is held.
     */
    private void loadAvatar() {
        if (avatarView == null) {
            return;
        }

        WeakReference<CircularImage> avatarRef = new WeakReference<>(avatarView);
        // The two-element array is read as width then height.
        int[] size = TextHighlighter.getSize(avatarView);
        AvatarLoader
                .load(size[0], size[1], new ImageLoadCallback() {

                    @Override
                    protected void onFailed(Object key, String message) {
                        handleFailure(((String) key), message);
                    }

                    @Override
                    protected void onSuccess(Object key, Object result) {
                        setAvatar(((String) key), ((Bitmap) result));
                    }

                    protected void setAvatar(String url, Bitmap bitmap) {
                        ImageView avatarImg = avatarRef.get();
                        if (avatarImg != null) {
                            // A successful load replaces the image and clears any earlier tint. In
                            // night mode a multiply color filter is applied on top. The tag is set
                            // to false before the image.
                            avatarImg.setTag(false);
                            avatarImg.setImageBitmap(bitmap);
                            avatarImg.clearColorFilter();
                            if (ThemeModeManager.getInstance().isNightMode()) {
                                int color = avatarImg.getContext().getResources().getColor(R.color.fg);
                                avatarImg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }

                    // A failed load is ignored, and the view keeps whatever it showed before.
                    protected void handleFailure(String url, String msg) {

                    }
                }.mainThread());
    }


    /**
     * Unregisters the login listener and clears the static bitmap. It dismisses a showing progress
     * dialog and nulls the pickers and the self reference, so later SDK callbacks return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountSDK.unRegisterLoginChangeListener(this);
        avatarBitmap = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        avatarPicker = null;
        sexPicker = null;
        birthdayPicker = null;
        activity = null;
    }

    /**
     * Login events don't change this screen.
     */
    @Override
    public void onLogin(LoginResult loginResult) {

    }

    /**
     * Logout events from the SDK are ignored here; the screen's own logout goes through
     * logoutListener.
     */
    @Override
    public void onLogout(LogoutResult logoutResult) {

    }

    /**
     * Handles a token refresh. A successful result with info has its two tokens stored per user
     * name, in encoded form, and set raw in UserInfo. A null token is stored as the encoding of an
     * empty string, but the in-memory field receives null. The phone row is then updated on the UI
     * thread.
     */
    @Override
    public void onRefresh(RefreshResult result) {
        if (activity == null) {
            return;
        }
        if (result.code == 0 && result.info != null) {
            AccountInfo info = result.info;
            String newQuc = info.mQ != null ? info.mQ : "";
            String newSec = info.mT != null ? info.mT : "";
            String cipherQucToken = ByteEncoder.encode(newQuc.getBytes());
            String cipherSecToken = ByteEncoder.encode(newSec.getBytes());
            UserInfoStore.getInstance().saveQucToken(info.mUserName, cipherQucToken);
            UserInfoStore.getInstance().saveQucSecret(info.mUserName, cipherSecToken);
            UserCenterManager.instance.getUserInfo().qucToken = info.mQ;
            UserCenterManager.instance.getUserInfo().secToken = info.mT;

            // A non-empty phone is shown, colored as bound and saved to memory and the store. An
            // empty one shows the unbound text and color but doesn't clear the cached phone.
            final String phone = info.mSecPhoneNumber;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(phone)) {
                        phoneItem.setSummary(phone);
                        updatePhoneColor(true);
                        UserCenterManager.instance.getUserInfo().phone = phone;
                        UserInfoStore.getInstance().savePhone(UserCenterManager.instance.getAccountName(), phone);
                    } else {
                        phoneItem.setSummary(getResources().getString(R.string.a4r));
                        updatePhoneColor(false);
                    }
                }
            });
        }
    }

    /**
     * Picks one of four summary colors for the phone row, by night mode and by whether a phone is
     * bound.
     */
    private void updatePhoneColor(boolean isBinding) {
        if (ThemeModeManager.getInstance().isNightMode()) {
            if (isBinding) {
                phoneItem.setSummaryTextColor(getResources().getColor(R.color.jo));
            } else {
                phoneItem.setSummaryTextColor(getResources().getColor(R.color.j0));
            }
        } else {
            if (isBinding) {
                phoneItem.setSummaryTextColor(getResources().getColor(R.color.jn));
            } else {
                phoneItem.setSummaryTextColor(getResources().getColor(R.color.iz));
            }
        }
    }

    /**
     * Recolors the sections, header, divider, account name and logout row for the new theme. Then
     * it reapplies the logout tint and the phone color, which depends on both theme and bind
     * state.
     */
    @Override
    public void onThemeChanged(ThemeModel model) {
        super.onThemeChanged(model);
        // signed out, the screen closed in onCreate without its views
        if (sectionTop == null) return;
        if (model.isNightMode()) {
            sectionTop.setBackgroundColor(activity.getResources().getColor(R.color.i7));
            sectionBottom.setBackgroundColor(activity.getResources().getColor(R.color.i7));
            userInfoLayout.setBackgroundResource(R.drawable.ck);
            logoutView.setBackgroundResource(R.drawable.ee);
            splitLine.setBackgroundColor(getResources().getColor(R.color.lk));
            logoutView.setTextColor(activity.getResources().getColor(R.color.ja));
            accountName.setTextColor(activity.getResources().getColor(R.color.qo));
            arrowRight.setImageResource(R.drawable.a8t);
        } else {
            sectionTop.setBackgroundColor(activity.getResources().getColor(R.color.i6));
            sectionBottom.setBackgroundColor(activity.getResources().getColor(R.color.i6));
            userInfoLayout.setBackgroundResource(R.drawable.cj);
            logoutView.setBackgroundResource(R.drawable.ed);
            splitLine.setBackgroundColor(getResources().getColor(R.color.lj));
            accountName.setTextColor(activity.getResources().getColor(R.color.qn));
            logoutView.setTextColor(activity.getResources().getColor(R.color.j_));
            arrowRight.setImageResource(R.drawable.a8t);
        }
        TextHighlighter.applyColor(logoutView, activity.getResources().getColor(R.color.en));
        // The phone color is recomputed from the cached phone, so a theme change keeps the bound
        // or unbound coloring. A null UserInfo counts as unbound.
        UserInfo userInfo = UserCenterManager.instance.getUserInfo();
        String phone = userInfo != null ? userInfo.phone : null;
        updatePhoneColor(!TextUtils.isEmpty(phone));
    }

    /**
     * For request 58, it checks the storage and camera permissions separately and toasts each one
     * that is missing. PermissionHelper is called only when both are granted. Other request codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 58) {
            boolean permission = true;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.getInstance().show(activity, "请授予浏览器读写权限，否则浏览器无法获取手机相片！！！");
                permission = false;
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.getInstance().show(this, "为了拍摄照片，请允许访问相机");
                permission = false;
            }
            if (permission) {
                PermissionHelper.requestPermission(this);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Runs when a popup closes, making the overlay transparent again and removing it from its
     * parent. The parent check means a dismissal with the overlay never attached does nothing.
     */
    @Override
    public void onDismiss() {
        if (dimOverlay != null) {
            dimOverlay.setAlpha(0);
            if (dimOverlay.getParent() != null) {
                ((ViewGroup) dimOverlay.getParent()).removeView(dimOverlay);
            }
        }
    }
}
