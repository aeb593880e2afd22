/*
 * Shows a share card docked to the bottom of the screen. The card is built from the fragment
 * arguments: a barcode image, a title, a description, a site count and an optional password. The
 * user can send a snapshot of the card to a chat target or save it. onViewCreated fills the card,
 * themes the buttons and hides targets whose app is not installed. onClick renders the card
 * through captureShareImage and captureView, which draw on the main thread and write the file off
 * it. shareType comes from the arguments; it tags the recorded events and decides in onDismiss
 * whether the host activity finishes.
 */
package com.qihoo.browser.browser.favhis.share

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.doria.box.image.path.UrlResolver
import com.doria.busy.BusyTaskHelper
import com.doria.image.ImageLoader
import com.doria.observable.Observables
import com.doria.request.DoriaRequest
import com.doria.request.ResultEmitter
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.barcode.core.BarcodeManager
import com.qihoo.browser.browser.permission.PermissionCallback
import com.qihoo.browser.browser.permission.PermissionRequester
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.plugin.PluginHelper
import com.qihoo.browser.settings.BrowserSettings
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.util.BitmapSaver
import com.qihoo.browser.util.DrawableUtil
import com.qihoo.browser.util.MediaUtils
import com.qihoo.browser.util.PluginChecker
import com.qihoo.browser.util.SpannableBuilder
import com.qihoo.browser.util.ToastHelper
import com.qihoo.browser.v5plugin.api.IResultListener
import com.qihoo.browser.v5plugin.api.model.DownloadResult
import com.qihoo.browser.v5plugin.api.model.InstallResult
import com.qihoo.browser.v5plugin.api.model.V5Params
import com.qihoo.common.base.device.DeviceHelper
import com.qihoo.common.util.DisplayUtils
import com.qihoo360.replugin.RePlugin
import com.truefruit.browser.R
import java.io.File
import java.util.HashMap

class ShareDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Set from the arguments' from-key in onViewCreated, and stays "sharing" when there are no
     * arguments. Both "sharing" and "share" make onDismiss finish the host activity, and only
     * "share" allows the auto-open step after saving.
     */
    var shareType: String = "sharing"
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ge)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = View.inflate(context, R.layout.ny, null)
        // The window is stretched to full width and height and anchored to the bottom. The decor
        // view gets the same padding on the sides and bottom, with none on top.
        val window = dialog!!.window
        val padding = resources.getDimensionPixelOffset(R.dimen.f0)
        window!!.decorView.setPadding(padding, 0, padding, padding)
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        // A tap outside the card leaves the dialog open, so it closes through its buttons or the
        // permission callbacks.
        dialog!!.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Any other from-value keeps the host activity alive after the dialog goes.
        if (shareType == "share" || shareType == "sharing") {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each check gets its package name through param and maps the installed flag onto button
        // visibility on the main thread. One WeChat check drives both the chat and moments
        // buttons, while the QQ check drives only the QQ button.
        Observables.toRequest(PluginChecker.checkInstalled().map { result: Boolean ->
            requireView().findViewById<TextView>(ViewIds.share_feige_weixin).visibility = if (result) VISIBLE else GONE
            requireView().findViewById<TextView>(ViewIds.share_feige_pengyouquan).visibility = if (result) VISIBLE else GONE
        }).onMain().param("com.tencent.mm")
        Observables.toRequest(PluginChecker.checkInstalled().map { result: Boolean ->
            requireView().findViewById<TextView>(ViewIds.share_feige_qq).visibility = if (result) VISIBLE else GONE
        }).onMain().param("com.tencent.mobileqq")
        // Night mode swaps the bottom bar background and every icon and backing-colour pair. Both
        // branches cover the same four buttons, so a new button needs an entry in each.
        if (ThemeModeManager.getInstance().isNightMode) {
            requireView().findViewById<LinearLayout>(ViewIds.share_feige_bottom).setBackgroundResource(R.drawable.ct)
            requireView().findViewById<TextView>(ViewIds.share_feige_weixin).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1n, R.color.i4), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_pengyouquan).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1j, R.color.i4), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_qq).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1l, R.color.i4), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_download).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1h, R.color.i4), null, null)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.share_feige_bottom).setBackgroundResource(R.drawable.cs)
            requireView().findViewById<TextView>(ViewIds.share_feige_weixin).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1m, R.color.i3), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_pengyouquan).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1i, R.color.i3), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_qq).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1k, R.color.i3), null, null)
            requireView().findViewById<TextView>(ViewIds.share_feige_download).setCompoundDrawablesWithIntrinsicBounds(null, getOvalDrawable(R.drawable.b1g, R.color.i3), null, null)
        }
        // The hint is built from three spans: the two plain parts share one colour, and the app
        // name between them gets a second colour and bold.
        requireView().findViewById<TextView>(ViewIds.share_photo_hint).setText(
                SpannableBuilder.create("保存图片，手机打开 ").color(resources.getColor(R.color.dc)).append(resources.getString(com.alibaba.idst.nui.R.string.app_name)).color(resources.getColor(R.color.j_)).bold()
                .append(" 识别收藏夹").color(resources.getColor(R.color.dc)).build()
        )
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        requireView().findViewById<TextView>(ViewIds.share_feige_cancel).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.share_feige_weixin).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.share_feige_pengyouquan).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.share_feige_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.share_feige_download).setOnClickListener(this)
        // Any exception while reading arguments or filling the card is swallowed, leaving the
        // remaining views at their layout defaults. A null bundle returns early with shareType
        // still at its default.
        try {
            if (arguments == null) return
            val title = arguments!!.getString(ShareArguments.keyTitle(),"")
            val description = arguments!!.getString(ShareArguments.keyDescription(),"")
            val shareId = arguments!!.getString(ShareArguments.keyShareId(),"")
            // An absent count reads as 0 and is shown as "网站: 0".
            val count = arguments!!.getInt(ShareArguments.keyWebsiteNumber())
            shareType = arguments!!.getString(ShareArguments.keyFrom(), "sharing")
            val password = arguments!!.getString(ShareArguments.keyPassword(),"")
            // An empty password hides the encrypted row. Otherwise the password is copied to the
            // clipboard as soon as the card appears, and an icon is placed left of the site count.
            if (TextUtils.isEmpty(password)) {
                requireView().findViewById<LinearLayout>(ViewIds.share_photo_encrypt).visibility = GONE
            } else {
                DeviceHelper.copyText(context, password)
                requireView().findViewById<TextView>(ViewIds.share_photo_password).text = String.format("密码：%s", password)
                requireView().findViewById<TextView>(ViewIds.share_photo_number).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.a7s, 0, 0, 0)
            }
            // The barcode image is expected at defaultDownloadDir/shareId. A missing shareId
            // loads no image; the count, title, description and the show event still follow.
            val file =
                File(BrowserSettings.defaultDownloadDir(), shareId).absolutePath
            ImageLoader.load(UrlResolver.resolve(file)).into(requireView().findViewById<ImageView>(ViewIds.share_photo_barcode))
            requireView().findViewById<TextView>(ViewIds.share_photo_number).text = String.format("网站: %s", count)
            requireView().findViewById<TextView>(ViewIds.share_photo_title).text = title
            if (TextUtils.isEmpty(description)) {
                requireView().findViewById<TextView>(ViewIds.share_photo_description).visibility = GONE
            } else {
                requireView().findViewById<TextView>(ViewIds.share_photo_description).text = description
            }
            // The recorded event says whether the card is public or password-protected, judged by
            // the same empty check as above.
            recordEvent(if (TextUtils.isEmpty(password)) "share_dialog_public_pic_show" else "share_dialog_psw_pic_show")
        } catch (e: Exception) {

        }
    }

    /**
     * Every event carries the current shareType under the "source" key.
     */
    private fun recordEvent(event: String) {
        val map = HashMap<String, String>()
        map["source"] = shareType
        DottingUtil.onEvent(event, map)
    }

    /**
     * Builds an oval-backed layer around the icon with 8 dp of padding on all four sides; at
     * density 3 that is 24 px per side.
     */
    private fun getOvalDrawable(@DrawableRes drawable: Int, @ColorRes color: Int): Drawable {
        val nps = intArrayOf(0, 0, 0, 0)
        val padding = DisplayUtils.dpToPx(context, 8f)
        val padds = intArrayOf(padding, padding, padding, padding)
        return DrawableUtil.getOvalLayerDrawable(context!!, color, drawable, nps, padds)
    }


    /**
     * The three chat branches write the snapshot to the default download directory and pass its
     * path to a target-specific mapper. dismiss runs right away, not after the capture finishes.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.b90 -> {
                captureShareImage(BrowserSettings.defaultDownloadDir()).map(WechatShareMapper).onMain().param(null)
                recordEvent("share_dialog_wechat_click")
                dismiss()
            }
            R.id.b91 -> {
                captureShareImage(BrowserSettings.defaultDownloadDir()).map(MomentsShareMapper).onMain().param(null)
                recordEvent("share_dialog_moment_click")
                dismiss()
            }
            R.id.b92 -> {
                captureShareImage(BrowserSettings.defaultDownloadDir()).map(QqShareMapper).onMain().param(null)
                recordEvent("share_dialog_qq_click")
                dismiss()
            }
            // Saving needs storage permission, and every callback path of the request ends by
            // dismissing the card.
            R.id.b93 -> {
                recordEvent("share_dialog_save_pic_click")
                val request = PermissionRequester.get()
                request.request(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
                    override fun onDenied(permission: String) {
                        ToastHelper.getInstance().showText(AppContext.getMainApplication(), AppContext.getMainApplication()?.getString(R.string.a21))
                        dismiss()
                    }

                    override fun onGranted() {
                        // The snapshot is saved under the user's download directory, not the
                        // default one used for sharing. The resulting path becomes the remembered
                        // save path and is announced to the media scanner.
                        captureShareImage(BrowserSettings.downloadDir() + "/").map { result: String ->
                            BrowserSettings.setSavePath(result)
                            MediaUtils.notifyMedia(AppContext.getMainApplication(), result, null)
                            // Auto-open applies only when it is enabled and shareType is exactly
                            // "share", and it runs after a 300 ms delay. Otherwise the toast
                            // depends on whether the password row is still visible; the
                            // empty-password case hides that row.
                            if (BrowserSettings.isAutoOpenEnabled() && shareType == "share") {
                                BusyTaskHelper.postDelayed(ShareSuccessRunnable, 300L)
                            } else if (requireView().findViewById<LinearLayout>(ViewIds.share_photo_encrypt).visibility == VISIBLE) {
                                ToastHelper.getInstance().show(AppContext.getMainApplication(), R.string.a9w)
                            } else {
                                ToastHelper.getInstance().show(AppContext.getMainApplication(), R.string.a9y)
                            }
                            dismiss()
                        }.onMain().param(null)
                    }

                    override fun onRationale() {
                        // The card goes (and may finish the host) only once the explanation is closed.
                        DialogUtil.showMessageDialog(activity, R.string.a55, R.string.a54).setOnDismissListener(DialogInterface.OnDismissListener { dismiss() })
                    }
                })
            }
            R.id.b94 -> {
                recordEvent("share_dialog_back_click")
                dismiss()
            }
        }
    }

    // Renders the share card into a bitmap on the main thread, then saves it under path off the main thread.
    fun captureShareImage(path: String): DoriaRequest<Any, String> {
        // The first stage ignores its emitter and input and returns the bitmap. The second stage's
        // result, the saved file's path, becomes the request's String output.
        return DoriaRequest<Any, Bitmap>({ _: ResultEmitter<Bitmap>, _: Any? ->
            captureView(requireView().findViewById<RelativeLayout>(ViewIds.share_photo_top))
        }).onMain().map { bitmap: Bitmap ->
            BitmapSaver.save(AppContext.getMainApplication(), bitmap, path, true).path
        }.onAsync()
    }

    /**
     * The bitmap is the view's current size plus 12 dp of extra height; a 1080×600 view at density
     * 3 gives a 1080×636 bitmap. A view not yet measured has width 0, which Bitmap.createBitmap
     * rejects with IllegalArgumentException.
     */
    fun captureView(v: View): Bitmap {
        val width = v.width
        val height = v.height
        val bitmap = Bitmap.createBitmap(
            width, height + DisplayUtils.dpToPx(context, 12f), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Filling first gives the extra strip below the view, and any transparent area, the
        // background colour.
        canvas.drawColor(resources.getColor(R.color.i9))
        // Laying the view out at the origin makes it draw from the bitmap's top-left corner
        // wherever it sits in the dialog, while keeping its current size.
        v.layout(0, 0, width, height)
        v.draw(canvas)
        return bitmap
    }

    companion object {
        /**
         * The returned request takes a share id and runs the file check off the main thread.
         */
        fun createBarcodeChecker(): DoriaRequest<String, Boolean> =
            DoriaRequest(BarcodeFileChecker).onAsync()

        /** The detail screen's name for createBarcodeChecker. */
        fun qrCodeFlow(): DoriaRequest<String, Boolean> = createBarcodeChecker()

        /**
         * Fetches only when the plugin is not yet installed, and a null fetcher means nothing is
         * requested.
         */
        fun installBarcodePlugin() {
            if (!RePlugin.isPluginInstalled("barcode_scanx")) {
                val fetcher = PluginHelper.fetcher()
                fetcher?.fetchPlugin(V5Params("browserx", "barcode_scanx", "com.qihoo.barcodescan"), PluginResultListener())
            }
        }

        private object BarcodeFileChecker : Function2<ResultEmitter<Boolean>, String, Boolean> {
            /**
             * A file named by the id in the default download directory counts as ready and yields
             * true. Otherwise a barcode tip naming the id and the expected path is shown, and the
             * tip call's return value is passed back.
             */
            fun isBarcodeReady(emitter: ResultEmitter<Boolean>, id: String): Boolean {
                val file = File(BrowserSettings.defaultDownloadDir(), id)
                return if (file.exists()) true else {
                    BarcodeManager.getInstance().showBarcodeTip(
                        String.format("请使用最新版${AppContext.getMainApplication()?.resources?.getString(com.alibaba.idst.nui.R.string.app_name)}识别图片\n ID:%s", id), file.absolutePath)
                }
            }

            /**
             * Adapts the check to the two-argument function shape that DoriaRequest is built from.
             */
            override fun invoke(emitter: ResultEmitter<Boolean>, id: String) = isBarcodeReady(emitter, id)
        }

        private class PluginResultListener : IResultListener {
            override fun onInstall(result: InstallResult) {

            }

            override fun onDownload(result: DownloadResult) {
                result.code
            }

        }
    }

}
