/*
 * Builds the About settings screen: onCreate fills and wires the preference rows from
 * BrowserSettings, hides the debug rows and info lines, and reads the Chromium and V8 version
 * strings from a temporary WebView's user agent. Taps reach onClick, which ignores them unless the
 * activity is resumed, then finishes, opens pages in SingleTabActivity, starts other activities or
 * shares the app. Rapid title taps and rapid i7 taps share clickCount and lastClickTime to turn on
 * logging or open the plugin manager. A long click on the title reveals version, channel and SDK
 * info plus the hidden rows, and a logo press held over five seconds reveals the cloud config row.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.qihoo.browser.ViewIds
import com.qihoo.browser.AppContext
import com.qihoo.browser.browser.adblock.AdBlockManager
import com.qihoo.browser.browser.share.FileShareHelper
import com.qihoo.browser.browser.tab.TabWebViewClient
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.settings.PreferenceKeys
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.browser.util.BuildInfo
import com.qihoo.browser.util.ChannelDemand
import com.qihoo.browser.util.ClipboardUtils
import com.qihoo.browser.util.SystemInfo
import com.qihoo.browser.util.ToastHelper
import com.qihoo.browser.weather.SettingCityActivity
import com.qihoo.common.base.LogUtils
import com.qihoo.common.base.RegionHelper
import com.qihoo.webkit.WebView
import com.qihoo.webkit.extension.QwSdkManager
import com.qihoo.webkit.extension.WebViewStaticsExtension
import com.qihoo360.newssdk.listener.NewsSdkClickListener
import com.truefruit.browser.R

import java.io.File
import java.util.regex.Pattern

class SettingAboutActivity : ActivityBase(), View.OnClickListener, View.OnLongClickListener, CheckBoxChangeListener, PreferenceKeys {
    /**
     * Captures, in group 2, the run of digits and dots that follows Chrome/ and ends at
     * whitespace; loadChromiumVersion applies it to the WebView user agent.
     */
    private val chromeVersionPattern = Pattern.compile("(Chrome/)([\\d\\.]+)\\s")
    /**
     * Both version fields stay empty unless loadChromiumVersion finds a match, and onLongClick
     * shows them as they are.
     */
    private var chromiumVersion = ""
    private var v8Version = ""
    /**
     * Shared by the title and i7 tap sequences, so taps on one view can carry the count and timing
     * into the other.
     */
    private var clickCount = 0
    /**
     * Starts at -1, so the first tap always sees a gap far above 400 ms and only resets the count.
     */
    private var lastClickTime:Long = -1
    /**
     * Set on ACTION_DOWN on the logo and compared on ACTION_UP to measure how long the press
     * lasted.
     */
    private var touchDownTime:Long = 0

    companion object
    ;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locked to portrait here as well as through isPortrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.am)
        val titleView = findViewById<TextView>(com.bun.miitmdid.R.id.title)
        titleView.setText(R.string.ai)
        titleView.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD))
        // The title gets both a long-click and a click listener: a long click reveals the debug
        // info, while rapid taps count toward turning on logging.
        titleView.setOnLongClickListener(this)
        findViewById<View>(R.id.gl).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.Id.imageView_Logo).setOnClickListener(this)
        // Returns false so the touch is not consumed and the logo's click listener still runs.
        findViewById<ImageView>(ViewIds.Id.imageView_Logo).setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis()
            }else if (event.actionMasked == MotionEvent.ACTION_UP) {
                // 长按Logo超过5秒，显示云控列表
                if (System.currentTimeMillis() - touchDownTime > 5000) {
                    findViewById<ListPreference>(ViewIds.Id.cloud_config_list).setVisibility(View.VISIBLE)
                    // The flag is written on every qualifying release, not only the first.
                    BrowserSettings.edit().putBoolean("key_web_bottom_ad_switch", true).apply()
                }
            }
            false
        }
        titleView.setOnClickListener(this)

        // Looked up with a null check here, while onThemeChanged looks up the same view without
        // one.
        findViewById<TextView>(ViewIds.Id.version_info)?.setOnClickListener(this)

        val versionView = findViewById<TextView>(ViewIds.Id.version_name)
        versionView.text = "版本" + SystemInfo.getVersionName()
        val wifiUpdatePreference = findViewById<CheckBoxSwitchPreference>(ViewIds.Id.wifi_update_switch)
        wifiUpdatePreference.setTitle(R.string.aby)
        // setOriginalChecked seeds each switch from its stored BrowserSettings value; this row
        // gets no change listener here.
        wifiUpdatePreference.setOriginalChecked(BrowserSettings.isWifiUpdateEnabled())
        wifiUpdatePreference.setKey("wifi_update_switch")
        wifiUpdatePreference.showDivider(false)
        val improvePlan = findViewById<CheckBoxSwitchPreference>(ViewIds.Id.improve_plan)
        improvePlan.setTitle(R.string.aci)
        improvePlan.setKey("use_dotting_statistics")
        improvePlan.setOriginalChecked(BrowserSettings.isDottingStatisticsEnabled())
        // The activity itself handles this switch's changes, storing them through
        // setDottingStatisticsEnabled, and the row is hidden straight after.
        improvePlan.setOnCheckBoxPreferenceChangeListener(this)
        improvePlan.showDivider(true)
        improvePlan.setVisibility(View.GONE)
        //用户体验改进计划
        val improveExperiencePlan = findViewById<ListPreference>(ViewIds.Id.plan)
        improveExperiencePlan.setTitle(R.string.ach)
        improveExperiencePlan.setOnClickListener(this)
        improveExperiencePlan.showDivider(false)
        improveExperiencePlan.setVisibility(View.GONE)
        //隐私保护指引
        val privacyPolcy = findViewById<ListPreference>(ViewIds.Id.privacy)
        privacyPolcy.setTitle(R.string.acj)
        privacyPolcy.setOnClickListener(this)
        privacyPolcy.showDivider(false)
        //协议和声明
        val protocol = findViewById<ListPreference>(ViewIds.Id.protocol)
        protocol.setTitle(R.string.ac5)
        protocol.setOnClickListener(this)
        protocol.showDivider(true)
        // 开源软件版权声明
        val copyrightSoftList = findViewById<ListPreference>(ViewIds.Id.license)
        copyrightSoftList.setTitle(R.string.aba)
        copyrightSoftList.setOnClickListener(this)
        copyrightSoftList.showDivider(true)

        //分享给朋友
        val shareToFriends = findViewById<ListPreference>(ViewIds.Id.share_friends)
        shareToFriends.setTitle(R.string.ac4)
        shareToFriends.setOnClickListener(this)
        shareToFriends.showDivider(false)

        //隐私保护
        val privacyProtection = findViewById<ListPreference>(ViewIds.Id.privacy_protection)
        privacyProtection.setTitle(R.string.a6s)
        privacyProtection.setOnClickListener(this)
        privacyProtection.showDivider(false)
        //城市选择
        val chooseCity = findViewById<ListPreference>(ViewIds.Id.city_choose)
        chooseCity.setTitle(R.string.f2)
        chooseCity.setOnClickListener(this)
        chooseCity.showDivider(false)
        chooseCity.setVisibility(View.GONE);
        //插件列表
        val browserPlugin = findViewById<ListPreference>(ViewIds.Id.plugin_list)
        browserPlugin.setTitle(R.string.abr)
        // Clicks on this row go to a NewsSdkClickListener instead of onClick.
        browserPlugin.setOnClickListener(NewsSdkClickListener())
        browserPlugin.showDivider(false)
        browserPlugin.setVisibility(View.GONE)
        //云控列表
        val cloudConfigList = findViewById<ListPreference>(ViewIds.Id.cloud_config_list)
        cloudConfigList.setTitle(R.string.aap)
        cloudConfigList.setOnClickListener(this)
        cloudConfigList.showDivider(false)
        // Revealed only by holding the logo for over five seconds.
        cloudConfigList.setVisibility(View.GONE)

        //fold_screen ui
        val foldScreen = findViewById<CheckBoxSwitchPreference>(ViewIds.Id.foldscreen)
        foldScreen.setTitle(R.string.q3)
        foldScreen.setOriginalChecked(BrowserSettings.isFoldScreenFloatViewEnabled())
        foldScreen.setKey("fold_screen_float_view")
        // FoldScreenChangeListener shows or hides the float view directly; this row becomes
        // visible only on the second and later title long clicks.
        foldScreen.setOnCheckBoxPreferenceChangeListener(FoldScreenChangeListener)
        foldScreen.setVisibility(View.GONE)

        //adfilter trace
        val adfilterTrace = findViewById<CheckBoxSwitchPreference>(ViewIds.Id.adfilter_trace_enabled)
        adfilterTrace.setTitle("开启广告过滤调试")
        adfilterTrace.setKey("adfilter_debug_switch")
        adfilterTrace.setOriginalChecked(BrowserSettings.isAdfilterDebugEnabled())
        adfilterTrace.showDivider(false)
        // A fresh AdfilterTraceListener forwards changes to the settings flag and both trace
        // switches; the row appears on a title long click only when ad blocking is enabled.
        adfilterTrace.setOnCheckBoxPreferenceChangeListener(AdfilterTraceListener())
        adfilterTrace.setVisibility(View.GONE)

        // These info lines start hidden and are filled and shown by onLongClick.
        findViewById<TextView>(ViewIds.Id.browser_wid).setVisibility(View.GONE)
        findViewById<TextView>(ViewIds.Id.qwsdk_info).setVisibility(View.GONE)
        findViewById<TextView>(ViewIds.Id.build_info).setVisibility(View.GONE)
        findViewById<TextView>(ViewIds.Id.newssdk_info).setVisibility(View.GONE)
        // Runs at the end of onCreate, so the version fields are set before any long click can
        // read them.
        loadChromiumVersion()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // Clicks that arrive while the activity is not resumed are dropped.
        if (!isOnResumed) {
            return
        }
        when (v.id) {
            com.bun.miitmdid.R.id.title -> {
                // 按着顺序点5次,打开log打印
                val tempTime = lastClickTime
                lastClickTime = System.currentTimeMillis()
                // Worked case: taps at 0, 300, 600, 900, 1200 and 1500 ms. The first tap only
                // resets, because lastClickTime is -1 or stale, and each of the next five adds
                // one, so the toast and log enabling come on the sixth tap. Any gap over 400 ms
                // resets the count to 0.
                if (lastClickTime - tempTime > 400) {
                    clickCount = 0
                    return
                }
                // Counting goes on past 5; the eleventh consecutive tap reaches 10, turns on the
                // log file and restarts the count.
                clickCount++
                if (clickCount == 5) {
                    Toast.makeText(this, "已开启log打印", Toast.LENGTH_SHORT).show()
                    LogUtils.Logger.setLogEnabled(true)
                } else if (clickCount == 10) { // 打开log文件保存
                    clickCount = 0
                    Toast.makeText(this, "已开启log文件保存", Toast.LENGTH_SHORT).show()
                    LogUtils.Logger.enableLogFile()
                }
            }
            R.id.gl -> {
                finish()
            }
            R.id.i7 -> {
                // 按着顺序点3次，打开pluginManager
                val temp = lastClickTime
                lastClickTime = System.currentTimeMillis()
                if (lastClickTime - temp > 400) {
                    clickCount = 0
                    return
                }
                // The first tap in a burst only resets, so with gaps of at most 400 ms the fourth
                // tap brings clickCount to 3 and opens the plugin manager, and the count then
                // restarts at 0.
                if (++clickCount < 3) {
                    return
                }
                clickCount = 0
                // The activity is started by class name within this app's own package, so no
                // compile-time reference to that class is needed.
                val tagPackage: String = getPackageName()
                val pluginManagerClass: String =
                    "com.qihoo.browser.plugin.manager.PluginManagerActivity"
                val intent = Intent()
                intent.setClassName(tagPackage, pluginManagerClass)
                startActivity(intent)
                // Only debug builds also log the ChannelDemand dump and pass a debug URL to
                // TabWebViewClient.handleDebugUrl.
                if (SystemInfo.debug()) {
                    LogUtils.Logger.log(
                        "AboutAndFeedbackActivity",
                        "ChannelDemand dump:\n" + ChannelDemand.dump()
                    )
                    //Test for crash catcher
                    TabWebViewClient.handleDebugUrl("http://web_crash")
                }
            }
            R.id.i8 -> {
                if (SystemInfo.debug()) {
                    File("test_file", null)
                }
            }

            // Each page link opens SingleTabActivity with an empty title and the portrait extra;
            // the branches differ only in where the address comes from.
            R.id.ib -> {
                val intent = Intent(this, SingleTabActivity::class.java)
                intent.putExtra("extra_title", "")
                intent.putExtra(
                    "extra_url",
                    "http://h5.browser.example/browser/gjjh.html"
                )
                intent.putExtra("SCREEN_ORIENTATION_PORTRAIT", true)
                startActivity(intent)
            }
            R.id.ic -> {
                val intent = Intent(this, SingleTabActivity::class.java)
                intent.putExtra("extra_title", "")
                // RegionHelper.isRegionMatched chooses which string resource supplies the page
                // address.
                var strUrl =
                    getResources().getString(if (RegionHelper.isRegionMatched(this)) R.string.a6u else R.string.up)
                intent.putExtra("extra_url", strUrl)
                intent.putExtra("SCREEN_ORIENTATION_PORTRAIT", true)
                startActivity(intent)
            }
            R.id.id -> {
                val intent = Intent(this, SingleTabActivity::class.java)
                intent.putExtra("extra_title", "")
                val strUrl =
                    getResources().getString(if (RegionHelper.isRegionMatched(this)) R.string.akk else R.string.uq)
                intent.putExtra("extra_url", strUrl)

                intent.putExtra("SCREEN_ORIENTATION_PORTRAIT", true)
                startActivity(intent)
            }
            R.id.ie -> {
                // Records the event first, then share() builds and sends the share content.
                DottingUtil.onEvent(AppContext.getContext(), "Bottombar_bottom_menu_About_Share")
                share()
            }

            R.id.city_choose -> {
                startActivity(Intent(this, SettingCityActivity::class.java))
            }
            R.id.ih -> {
                startActivity(Intent(this, CloudConfigListActivity::class.java))
            }
            R.id.ik ->
                startActivity(Intent(this, PrivacySettingActivity::class.java))

            R.id.il -> {
                val intent = Intent(this, SingleTabActivity::class.java)
                intent.putExtra("extra_title", "")
                intent.putExtra(
                    "extra_url",
                    getResources().getString(R.string.ud)
                )
                intent.putExtra("SCREEN_ORIENTATION_PORTRAIT", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Builds the title and link by formatting string resources with the app name, and hands
     * FileShareHelper a cached image path together with the text.
     */
    private fun share() {
        val resources = getResources()
        val shareTitle =
            resources.getString(R.string.ad5, resources.getString(com.alibaba.idst.nui.R.string.app_name))
        val shareTxt = resources.getString(R.string.dt)
        val shareUrl = resources.getString(R.string.ady, resources.getString(com.alibaba.idst.nui.R.string.app_name))
        // getFileStreamPath only names a file in the app's private files directory; it does not
        // create the file.
        val imgPath = getFileStreamPath("share_home_img.jpg")

        // The drawable is decoded and passed to BitmapSaver only when that file is missing.
        if (!imgPath.exists()) {
            val shareHomeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.uy)
            BitmapSaver.saveBitmap(applicationContext, null, "share_home_img.jpg", shareHomeIcon)
        }
        val shareImg = imgPath.absolutePath
        FileShareHelper.share(
            this@SettingAboutActivity,
            shareUrl,
            shareTitle,
            shareTxt,
            shareImg,
            8
        )
    }

    /**
     * Worked case: a user agent containing Chrome/86.0.4240.198 followed by a space gives
     * chromiumVersion 86.0.4240.198; the first dot is at index 2, major is 86, and 86 / 10 sets
     * v8Version to 8.6.
     */
    private fun loadChromiumVersion() {
        // A throwaway WebView is created only to read its default user agent and is destroyed
        // right after.
        val browser = WebView(this)
        val userAgent = browser.settings.userAgentString
        browser.destroy()
        val matcher =
            chromeVersionPattern.matcher(userAgent)
        // Without a match, both fields keep their empty values.
        if (matcher.find()) {
            chromiumVersion = matcher.group(2)
            val index = chromiumVersion.indexOf('.')
            // index > 0 skips a version that starts with a dot or has none, since major would then
            // be empty and toFloat would throw.
            if (index > 0) {
                val major = chromiumVersion.substring(0, index)
                v8Version = (major.toFloat() / 10).toString()
            }
        }
    }

    /**
     * Registered only on the improve-plan switch in onCreate, so it writes just the statistics
     * flag.
     */
    override fun onCheckBoxPreferenceChanged(layout: LinearLayout?, isChecked:Boolean) {
        BrowserSettings.setDottingStatisticsEnabled(isChecked)
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        // The night theme switches the two version texts to the night colors and halves the logo's
        // opacity; any other theme type restores the day colors and full opacity.
        if (curModel.getType() == ThemeModel.TYPE_NIGHT) {
            findViewById<TextView>(ViewIds.Id.version_info).setTextColor(resources.getColor(R.color.ja))
            findViewById<TextView>(ViewIds.Id.version_name).setTextColor(resources.getColor(R.color.jo))
            val logo = findViewById<ImageView>(ViewIds.Id.imageView_Logo)
            logo.alpha = 0.5f
        } else {
            findViewById<TextView>(ViewIds.Id.version_info).setTextColor(resources.getColor(R.color.j_))
            findViewById<TextView>(ViewIds.Id.version_name).setTextColor(resources.getColor(R.color.jn))
            val logo = findViewById<ImageView>(ViewIds.Id.imageView_Logo)
            logo.alpha = 1f
        }
    }

    /**
     * Returns true for every view, so the long click is consumed and no click follows it.
     */
    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            com.bun.miitmdid.R.id.title -> {
                val qwSdkView = findViewById<TextView>(ViewIds.Id.qwsdk_info)
                val qwSdkVersion =
                    "Qwsdk Version:" + QwSdkManager.getVersionName() + "(" + QwSdkManager.getVersionCode() + ")" + "\n"
                val coreVersion =
                    "Kernel Version:" + QwSdkManager.getKernelVersionName() + "(" + QwSdkManager.getKernelVersionCode() + ")" + "\n"
                val buildId =
                    "Kernel BuildID:" + QwSdkManager.getKernelBuildId() + "\n"
                // This local shadows the field, so this.v8Version is needed to get the value from
                // loadChromiumVersion.
                val v8Version =
                    "chromium version: " + chromiumVersion + "\nv8 version: " + this.v8Version
                qwSdkView.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.Id.browser_wid).setTextColor(resources.getColor(R.color.s2))
                qwSdkView.text =
                    qwSdkVersion + coreVersion + buildId + v8Version

                // 开启内核崩溃调试
                WebViewStaticsExtension.setCrashDebuggingEnabled(true)
                AppContext.setDebugEnabled(true)

                val wid = SystemInfo.getVerifyId()

                // The WID line appears only when getVerifyId returns a value.
                if (wid != null) {
                    findViewById<TextView>(ViewIds.Id.browser_wid).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.Id.browser_wid).setTextColor(resources.getColor(R.color.s2))
                    findViewById<TextView>(ViewIds.Id.browser_wid).text = "WID: $wid"
                }

                val chl = SystemInfo.getChannel()
                val chl_arg = "chl:$chl"
                val widConfigListLog = BuildInfo.getInfo()
                // Gives a newline, chl: followed by the channel, another newline, then the
                // BuildInfo text.
                val channelInfo = String.format("\n%s\n%s", chl_arg, widConfigListLog)
                findViewById<TextView>(ViewIds.Id.build_info).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.Id.build_info).text = channelInfo
                //newssdk info
                var newsDkInfo = "\n"
                newsDkInfo += "newssdk version:3.6.0" + "\n"
                newsDkInfo += "newssdk BuildID:587714" + "\n"
                findViewById<TextView>(ViewIds.Id.newssdk_info).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.Id.newssdk_info).text = newsDkInfo

                //miniabp info
                var miniabpInfo = "\n"
                miniabpInfo += "miniabp version: 4.0.0.16.509375" + "\n"

                findViewById<TextView>(ViewIds.Id.miniabp_info).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.Id.miniabp_info).text = miniabpInfo

                // The copied text is wid plus a newline; a null wid becomes the word null through
                // the string template.
                val copyStr = "$wid\n"
                ClipboardUtils.copyText(this,copyStr)
                ToastHelper.getInstance().showToast(AppContext.getContext(),resources.getString(R.string.te))

                // Checked before plugin_list is made visible below, so the first long click
                // reveals only the plugin list and the fold screen row appears from the second one
                // on.
                if(findViewById<ListPreference>(ViewIds.Id.plugin_list).getVisibility() == View.VISIBLE) {
                    findViewById<CheckBoxSwitchPreference>(ViewIds.Id.foldscreen).setVisibility(View.VISIBLE)
                }

                findViewById<ListPreference>(ViewIds.Id.plugin_list).setVisibility(View.VISIBLE)

                findViewById<ListPreference>(ViewIds.Id.city_choose).setVisibility(View.VISIBLE)
                //开启广告过滤调试
                if (AdBlockManager.isEnabled()) {
                    // The ad-filter debug switch is revealed only while AdBlockManager reports ad
                    // blocking as enabled.
                    findViewById<CheckBoxSwitchPreference>(ViewIds.Id.adfilter_trace_enabled).visibility = View.VISIBLE
                }
            }
        }
        return true;
    }

    /**
     * Always reports portrait, matching requestedOrientation set in onCreate.
     */
    override fun isPortrait(): Boolean {
        return true
    }
}
