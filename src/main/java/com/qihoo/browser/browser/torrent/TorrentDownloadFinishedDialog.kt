/*
 * Builds the dialog shown after a torrent file finishes downloading, with three choices: parse the
 * torrent, cancel, or open the file directly. The primary constructor sets up the layout, the
 * night-mode styling and all three click handlers, and the secondary one turns a file path into a
 * file Uri. Each handler dismisses the dialog first, then acts, then reports the click through
 * DownloadDotting with the current source, sourceDetail and refer. Call setSource before show, so
 * that the show report and later clicks carry those values.
 */
package com.qihoo.browser.browser.torrent

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qihoo.browser.activity.TorrentParseActivity
import com.qihoo.browser.browser.download.DownloadDotting
import com.qihoo.browser.dialog.CustomDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.file.FileOpener
import com.truefruit.browser.R
import java.io.File

class TorrentDownloadFinishedDialog(context: Context, val title: String, val fileUri: Uri,
                                    private var refer: String, showRemember: Boolean) : CustomDialog(context) {
    /**
     * Empty until setSource replaces it, and it may become null because setSource accepts nulls.
     */
    private var source: String? = ""
    private var sourceDetail: String? = ""
    private var filePath: String? = null
    init {
        setTitle(title)
        addContentView(R.layout.cc)
        val tvDownloadPath = findViewById<TextView>(R.id.tq)
        // The secondary constructor assigns filePath only after this block finishes, so filePath
        // is still null here and the text comes from fileUri.
        tvDownloadPath.text = filePath ?: fileUri.path
        val layoutRemember = findViewById<View>(R.id.tr)
        val cbRemember = layoutRemember.findViewById<CheckBox>(R.id.us)
        val tvRememberText = layoutRemember.findViewById<TextView>(R.id.ut)
        // The remember row is shown only when showRemember is true. Both button handlers check this
        // visibility, so a hidden row leaves the stored torrent settings untouched.
        layoutRemember.visibility = if (showRemember) View.VISIBLE else View.GONE
        if (layoutRemember.visibility == View.VISIBLE) {
            tvRememberText.setText(R.string.nw)
            // Tapping the label toggles the checkbox, so the text works as part of the checkbox's
            // touch target.
            tvRememberText.setOnClickListener { cbRemember.isChecked = !cbRemember.isChecked }
        }

        val themeModeManager = ThemeModeManager.getInstance()
        if (themeModeManager.isNightMode) {
            cbRemember.setButtonDrawable(R.drawable.ip)
            tvRememberText.setTextColor(context.resources.getColor(R.color.ja))
        } else {
            cbRemember.setButtonDrawable(R.drawable.io)
            tvRememberText.setTextColor(context.resources.getColor(R.color.j_))
        }
        setNegativeButton(R.string.li, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                dismiss()
                if (layoutRemember.visibility == View.VISIBLE) {
                    val checked: Boolean = cbRemember.isChecked
                    // A ticked box turns always-open off, and the stored remember flag is the
                    // inverse of the box: ticked stores false, while unticked stores true and
                    // leaves always-open as it was.
                    if (checked) {
                        BrowserSettings.setTorrentAlwaysOpen(false)
                    }
                    BrowserSettings.setTorrentRememberChecked(!checked)
                }
                DownloadDotting.reportNegativeClick(source, sourceDetail, refer)
            }
        })
        setPositiveButton(R.string.n8, object : SlideBaseDialog.OnDialogButtonClickListener {
            override fun onClick(dialog: SlideBaseDialog, which: Int) {
                dismiss()
                // The parse screen receives the Uri as a string, and the remaining arguments are
                // passed through as given.
                TorrentParseActivity.launcher.launch(context, fileUri.toString(), source,
                                                     sourceDetail, 1, refer, "other");
                if (layoutRemember.visibility == View.VISIBLE) {
                    val checked: Boolean = cbRemember.isChecked
                    // Same rule as the cancel button, except that a ticked box turns always-open
                    // on.
                    if (checked) {
                        BrowserSettings.setTorrentAlwaysOpen(true)
                    }
                    BrowserSettings.setTorrentRememberChecked(!checked)
                }
                DownloadDotting.reportPositiveClick(source, sourceDetail, refer)
            }
        })
        setBottomDescLayout(context.getString(R.string.v1), object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                // If the Uri has no path, nothing is opened, but the click is still reported.
                fileUri.path?.let {
                    FileOpener.openFile(context, it)
                }
                DownloadDotting.reportDescClick(source, sourceDetail, refer)
            }
        })
    }

    constructor(context: Context, title: Int, fileName: String, refer: String, showRemember: Boolean)
    : this(context, context.getString(title), Uri.fromFile(File(fileName)), refer, showRemember) {
        this.filePath = fileName
    }

    /**
     * Returns this so the calls can be chained, for example dialog.setSource(a, b).show().
     */
    fun setSource(source: String?, sourceDetail: String?): TorrentDownloadFinishedDialog {
        this.source = source
        this.sourceDetail = sourceDetail
        return this
    }

    override fun show() {
        super.show()
        // The report is sent after super.show() and uses whichever source values were set before
        // this call.
        DownloadDotting.reportShow(source, sourceDetail, refer)
    }
}
