/*
 * Settings screen for push messages with three switches and a no-disturb time row, all read from
 * and written to AppSettings.BrowserSettings. Every switch reports to onCheckedChanged, which
 * saves the value first and then refreshes the time row. Turning push off does not stop it at
 * once. Instead it opens a chain of confirmation dialogs: either a no-disturb tip leading to the
 * time picker and then finishing, or a close-push tip whose buttons pass the choice to
 * PushAliveManager or restore the switch. The time picker parses and writes the stored "HH:mm"
 * start and end strings.
 */
package com.qihoo.browser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.browser.ViewIds
import com.qihoo.browser.coffer.CheckBoxChangeListener
import com.qihoo.browser.coffer.CheckBoxSwitchPreference
import com.qihoo.browser.coffer.CommonTimePicker
import com.qihoo.browser.coffer.ListPreference
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.pullalive.PushAliveManager
import com.qihoo.browser.settings.AppSettings
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.ActivityHelper
import com.truefruit.browser.R

/**
 * Registers itself as the listener of all three switch preferences, so onCheckedChanged tells them
 * apart by the layout id it receives.
 */
class SettingMessageActivity : SettingBaseActivity(), CheckBoxChangeListener {

    override fun getBackView(): View {
        return findViewById(ViewIds.back)
    }

    override fun getScrollView(): ScrollViewWithShadow {
        return findViewById(ViewIds.setting_pages_scrollview)
    }

    @SuppressLint("WrongViewCast")
    override fun getTitleView(): TextView {
        return findViewById(com.bun.miitmdid.R.id.title)
    }

    override fun getMainPageView(): TextView {
        return findViewById(ViewIds.setting_main_page)
    }

    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        curModel.getType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locked to portrait here, matching isPortrait returning true.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.nh)
        (findViewById<View>(com.bun.miitmdid.R.id.title) as TextView).text = resources.getString(R.string.abm)

        val scrollViewWithShadow = findViewById<ScrollViewWithShadow>(ViewIds.setting_pages_scrollview)
        scrollViewWithShadow.setOnTouchListener(ScrollTouchHelper.createTouchListener(findViewById<View>(ViewIds.setting_pages_scrollview) as ScrollViewWithShadow, null))


        val messageVoicePreference = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_voice)
        messageVoicePreference.setTitle(R.string.abq)
        // Each switch is seeded from its stored AppSettings value before this activity is attached
        // as its listener.
        messageVoicePreference.setOriginalChecked(AppSettings.BrowserSettings.isPushMsgCloseSound())
        messageVoicePreference.setOnCheckBoxPreferenceChangeListener(this)
        messageVoicePreference.setKey("PUSH_MSG_CLOSE_SOUND")
        messageVoicePreference.setDividerVisible(false)

        val notDisturbPreference = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_not_disturb)
        notDisturbPreference.setTitle(R.string.abn)
        notDisturbPreference.setSubTitle(R.string.abo)
        notDisturbPreference.setOriginalChecked(AppSettings.BrowserSettings.isPushMsgNoDisturb())
        notDisturbPreference.setOnCheckBoxPreferenceChangeListener(this)
        notDisturbPreference.setKey("PUSH_MSG_NO_DISTURB")
        notDisturbPreference.setDividerVisible(false)

        val messagePushPreference = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_push)
        messagePushPreference.setTitle(R.string.abp)
        messagePushPreference.setOriginalChecked(AppSettings.BrowserSettings.isOpenPush())
        messagePushPreference.setOnCheckBoxPreferenceChangeListener(this)
        messagePushPreference.setKey("is_open_push")
        messagePushPreference.setDividerVisible(false)

        val messageNotDisturbListTip = findViewById<ListPreference>(ViewIds.setting_message_not_disturb_layout)
        // The row title joins the stored start and end times with fixed text, so with "23:00" and
        // "07:00" it starts "23:00至07:00". onCheckedChanged and the time dialog rebuild the same
        // string.
        messageNotDisturbListTip.setTitle(AppSettings.BrowserSettings.getNoDisturbStartTime() + "至"
                + AppSettings.BrowserSettings.getNoDisturbEndTime()
                + "不接收任何消息")
        messageNotDisturbListTip.setOnClickListener {

            // Opened with code -1 and closeOnConfirm false, so confirming only saves the times and
            // updates labels without finishing the activity.
            showNoDisturbTimeDialog(-1, false)

        }
        messageNotDisturbListTip.setDividerVisible(false)

        // The row is shown only while no-disturb is on; onCheckedChanged keeps this in step after
        // each toggle.
        if (AppSettings.BrowserSettings.isPushMsgNoDisturb()) {
            messageNotDisturbListTip.visibility = View.VISIBLE
        } else {
            messageNotDisturbListTip.visibility = View.GONE
        }

    }

    /**
     * Builds a dialog with two time pickers preset from the stored window. With closeOnConfirm
     * true, which is reached from the no-disturb tip, confirming also turns on no-disturb and push
     * and closes the activity.
     */
    private fun showNoDisturbTimeDialog(code:Int,closeOnConfirm: Boolean) {

        val dialog = CustomDialog(this)
        dialog.setHeaderVisible(false)
        val layout = LayoutInflater.from(this).inflate(R.layout.le, null)
        val timeStart = layout.findViewById<View>(R.id.axz) as CommonTimePicker
        val timeEnd = layout.findViewById<View>(R.id.ay0) as CommonTimePicker

        // Stored times have the form "HH:mm"
        val originTimeStarts :String= AppSettings.BrowserSettings.getNoDisturbStartTime()
        val originTimeEnds :String= AppSettings.BrowserSettings.getNoDisturbEndTime()
        var hourStarts :Int ?= null
        var minsStarts :Int ?= null
        var hourEnds :Int ?= null
        var minsEnds :Int ?= null
        try {
            // Splits on ':' and drops trailing empty pieces, so "22:30" gives two parts. "22:"
            // gives one part, which leaves the picker as inflated.
            val timeStartsArr = originTimeStarts.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (timeStartsArr.size == 2) {
                hourStarts = Integer.valueOf(timeStartsArr[0])
                minsStarts = Integer.valueOf(timeStartsArr[1])
                // Out-of-range values fall back to 01:00; for example "25:10" parses but fails the
                // hour check.
                if (hourStarts!! >= 0 && hourStarts!! <= 23 && minsStarts!! >= 0 && minsStarts!! <= 59) {
                    timeStart.setHour(hourStarts!!)
                    timeStart.setMinute(minsStarts!!)
                }else{
                    timeStart.setHour(1)
                    timeStart.setMinute(0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            timeStart.setHour(1)
            timeStart.setMinute(0)
        }

        try {
            val timeEndsArr = originTimeEnds.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Same parsing as the start time, but the fallback for an out-of-range or unparsable
            // end is 07:00.
            if (timeEndsArr.size == 2) {
                hourEnds = Integer.valueOf(timeEndsArr[0])
                minsEnds = Integer.valueOf(timeEndsArr[1])
                if (hourEnds!! >= 0 && hourEnds!! <= 23 && minsEnds!! >= 0 && minsEnds!! <= 59) {
                    timeEnd.setHour(hourEnds!!)
                    timeEnd.setMinute(minsEnds!!)
                }else{
                    timeEnd.setHour(7)
                    timeEnd.setMinute(0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            timeEnd.setHour(7)
            timeEnd.setMinute(0)
        }


        dialog.addContentView(layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setPositiveButton(R.string.a3y, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(slideDialog: SlideBaseDialog, which: Int) {
                val hourS = timeStart.getHourOfDay()
                val mins = timeStart.getMinute()
                val hourE = timeEnd.getHourOfDay()
                val minsE = timeEnd.getMinute()

                // Each end is saved only if the picker reports a valid hour and minute; otherwise
                // the earlier stored value is kept.
                if (hourS in 0..23 && mins in 0..59) {
                    // Zero-pads to two digits so the stored text matches the "HH:mm" form parsed
                    // above; for example, 7 and 5 become "07:05".
                    val hS = if (hourS < 10) "0" + hourS else "" + hourS
                    val mS = if (mins < 10) "0" + mins else "" + mins
                    val timeToSaveStart = hS + ":" + mS
                    AppSettings.BrowserSettings.setNoDisturbStartTime(timeToSaveStart)
                }

                if (hourE in 0..23 && minsE >= 0 && minsE <= 59) {
                    val hE = if (hourE < 10) "0" + hourE else "" + hourE
                    val mE = if (minsE < 10) "0" + minsE else "" + minsE
                    val timeToSaveEnd = hE + ":" + mE
                    AppSettings.BrowserSettings.setNoDisturbEndTime(timeToSaveEnd)
                }

                // Looked up from the activity, not the dialog, and null-checked before its title
                // is refreshed with the new window.
                val timesLayout = findViewById<ListPreference>(ViewIds.setting_message_not_disturb_layout)

                if (timesLayout != null) {
                    val messageNotDisturbListTip = AppSettings.BrowserSettings.getNoDisturbStartTime() +
                            "至" + AppSettings.BrowserSettings.getNoDisturbEndTime() + "不接收任何消息"
                    timesLayout.setTitle(messageNotDisturbListTip)
                }

                // Only the path from the no-disturb tip sets these, turning push back on together
                // with no-disturb instead of switching it off.
                if(closeOnConfirm){
                    AppSettings.BrowserSettings.setPushMsgNoDisturb(true)
                    AppSettings.BrowserSettings.setOpenPush(true)
                }
                slideDialog.dismiss()

               // The no-disturb switch subtitle is replaced with the time window after every
               // confirm.
               var notDistrub = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_not_disturb)
                notDistrub.setSubTitle(
                        AppSettings.BrowserSettings.getNoDisturbStartTime() +
                                "至" + AppSettings.BrowserSettings.getNoDisturbEndTime() +
                                "不接收任何消息")
                // Finishes only after the settings and labels above are written.
                if(closeOnConfirm){
                    finish()
                }
            }
        })

        dialog.showOnce("SettingMessage_NoDisturbTimeSetDialog")

    }

    /**
     * Shown when push is switched off while no-disturb is off. The positive button opens the time
     * dialog in finishing mode, and the negative one goes on to the close-push confirmation with
     * the same request code.
     */
    private fun showNoDisturbTipDialog(requestCode: Int) {
        val dialog = CustomDialog(this)
            dialog.setTitle(R.string.a1z)
        dialog.setMessage(R.string.a1x, null, -1, 3)
        dialog.setPositiveButton(R.string.a1y, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(slideDialog: SlideBaseDialog, which: Int) {
                showNoDisturbTimeDialog(requestCode, true)
                dialog.dismiss()
            }
        })

        dialog.setNegativeButton(R.string.a1w, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(slideDialog: SlideBaseDialog, which: Int) {
                showClosePushTipDialog(requestCode)
                dialog.dismiss()
            }
        })
        dialog.setCanceledOnTouchOutside(false)
        dialog.showOnce("SettingMessage_NoDisturbTipDialog")
    }

    /**
     * Only request code 2, the companion value that onCheckedChanged passes for the push switch,
     * yields a title and message. Any other code leaves message empty and returns without showing
     * a dialog.
     */
    private fun showClosePushTipDialog(requestCode: Int) {
        val dialog = CustomDialog(this)
        var message = ""
        var title = ""
        if(requestCode == SettingMessageActivity.requestCode){
            title = resources.getString(R.string.fq)
            message = resources.getString(R.string.fp)
        }

        if (TextUtils.isEmpty(message)) {
            return
        }
        dialog.setTitle(title)
        dialog.setMessage(message)
        // Confirm hands the decision to PushToggleConfirmListener; since push was already saved as
        // off, it calls updatePushState(true).
        dialog.setPositiveButton(R.string.a3y, PushToggleConfirmListener(dialog))
        // Cancel undoes the switch: for request code 2, push is stored as on again and the push
        // switch is re-seeded from that stored value.
        dialog.setNegativeButton(R.string.dz, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(slideDialog: SlideBaseDialog, which: Int) {
                if(requestCode == SettingMessageActivity.requestCode){
                    AppSettings.BrowserSettings.setOpenPush(true)
                }
                var pushPreference = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_push)
                pushPreference.setOriginalChecked(AppSettings.BrowserSettings.isOpenPush())
                dialog.dismiss()
            }
        })
        dialog.setCanceledOnTouchOutside(false)
        dialog.showOnce("SettingMessage_ClosePushMsgSwitcherTipDialog")
    }

    /**
     * Saves the changed switch by layout id first, so the checks below read the new value. Ids
     * other than b6x, b6v and b6u skip the save and the dialogs but still run the time-row refresh
     * at the end.
     */
    override fun onCheckedChanged(linearLayout: LinearLayout?, isChecked: Boolean) {
        // Stays -1 unless the b6x switch changed, in which case it takes the companion value 2.
        var requestCode = -1

        if (linearLayout != null) {
            val id = linearLayout.id


            if (id == R.id.b6x) {
                AppSettings.BrowserSettings.setOpenPush(isChecked)
                // On starts the push channel again; off stops it only once confirmed.
                if (isChecked) PushAliveManager.updatePushState(false)
                requestCode = SettingMessageActivity.requestCode
            } else if (id == R.id.b6v) {
                AppSettings.BrowserSettings.setPushMsgNoDisturb(isChecked)
            } else if (id == R.id.b6u) {
                AppSettings.BrowserSettings.setPushMsgCloseSound(isChecked)
            }

            // Only switching b6x off opens a dialog. With no-disturb already on it goes straight
            // to the close-push confirmation; otherwise it first offers a no-disturb window.
            if(!isChecked ){
                if( id== R.id.b6x) {
                   if(AppSettings.BrowserSettings.isPushMsgNoDisturb()){
                       showClosePushTipDialog(requestCode)
                   }else{
                       showNoDisturbTipDialog(requestCode)
                   }
                }
            }

            // Runs after every toggle, so turning no-disturb on shows the row with the stored
            // window.
            if (AppSettings.BrowserSettings.isPushMsgNoDisturb()) {
                val messageNotDisturbListTip = AppSettings.BrowserSettings.getNoDisturbStartTime() +
                        "至" + AppSettings.BrowserSettings.getNoDisturbEndTime() + "不接收任何消息"
                findViewById<ListPreference>(ViewIds.setting_message_not_disturb_layout).setTitle(messageNotDisturbListTip)
                findViewById<ListPreference>(ViewIds.setting_message_not_disturb_layout).visibility = View.VISIBLE
            } else {
                // Whenever no-disturb is off after any toggle, including the sound or push switch,
                // the stored window is reset to the a1v and a1s string resources and the subtitle
                // is rebuilt from them.
                findViewById<ListPreference>(ViewIds.setting_message_not_disturb_layout).visibility = View.GONE
                AppSettings.BrowserSettings.setNoDisturbStartTime(resources.getString(R.string.a1v))
                AppSettings.BrowserSettings.setNoDisturbEndTime(resources.getString(R.string.a1s))
                var notDistrub = findViewById<CheckBoxSwitchPreference>(ViewIds.setting_message_not_disturb)
                notDistrub.setSubTitle(
                        AppSettings.BrowserSettings.getNoDisturbStartTime() +
                                "至" + AppSettings.BrowserSettings.getNoDisturbEndTime() +
                                "不接收任何消息")
            }
        }

    }

    override fun onDestroy() {
        ActivityHelper.onActivityDestroyed(this)
        super.onDestroy()
    }

    override fun isPortrait(): Boolean {
        return true
    }

    companion object {

        private val TAG = SettingMessageActivity::class.java.name
        /**
         * Request code that showClosePushTipDialog accepts; onCheckedChanged passes it only for
         * the b6x switch.
         */
        private var requestCode = 2
    }
}
