package com.qihoo.browser.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.doria.box.Box
import com.doria.box.BoxRequest
import com.doria.box.addHeader
import com.doria.box.setBody
import com.doria.box.setExecutor
import com.doria.busy.BusyTaskHelper
import com.doria.callback.ErrorCallback
import com.doria.callback.ResultCallback
import com.doria.callback.mainThread
import com.doria.callback.runOn
import com.doria.executor.ExecutorBuilder
import com.google.gson.GsonBuilder
import com.qihoo.browser.AppContext
import com.qihoo.browser.ViewIds
import com.qihoo.browser.browser.favhis.share.FavoriteShareServerModel
import com.qihoo.browser.browser.favhis.share.FavoritesShareRecord
import com.qihoo.browser.browser.favhis.share.ShareConstant
import com.qihoo.browser.browser.favhis.share.ShareDialogFragment
import com.qihoo.browser.browser.usercenter.UserCenterManager
import com.qihoo.browser.coffer.InputLayout
import com.qihoo.browser.coffer.ScrollTouchHelper
import com.qihoo.browser.coffer.ScrollViewWithShadow
import com.qihoo.browser.dialog.DialogUtil
import com.qihoo.browser.dialog.InputDialog
import com.qihoo.browser.dialog.SlideBaseDialog
import com.qihoo.browser.dotting.DottingUtil
import com.qihoo.browser.theme.ThemeModeManager
import com.qihoo.browser.theme.models.ThemeModel
import com.qihoo.browser.util.IntentUtils
import com.qihoo.browser.util.ToastHelper
import com.qihoo.common.base.device.DeviceHelper
import com.truefruit.browser.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Shows one favorites share, named by the share id in the launch intent, and lets the user act on
 * it. It loads the share's details from the detail endpoint and fills the page. The user can show
 * a QR code, edit the title or description, copy the code, cancel the share, or open the full item
 * list. Every button goes through onClick, and each server call is built in the same way: signed
 * common params, plus the login cookie when logged in.
 */
class ShareDetailActivity : ActivityBase() , View.OnClickListener {

    /**
     * Set only in onCreate, from the intent extra. It is then used as share_id in both detail
     * requests and as the first field of every UpdateParam sent from this screen.
     */
    var shareId = ""
        private set

    /**
     * Stays null until a detail response arrives with code 0. Handlers read it through ?., so
     * before that the QR button only shows a toast, and the copy button copies a null code.
     */
    var shareModel:FavoriteShareServerModel? = null
    
    
    /**
     * The order matters: the share id is read and checked before any body listener is set or any
     * request is sent. A missing id therefore closes the screen without network traffic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_detail)
        val title_bar = findViewById<View>(ViewIds.Id.title_bar)
        title_bar.findViewById<TextView>(ViewIds.Id.title).setText(R.string.share_detail_page_title)
        val titleBarRight:TextView = title_bar.findViewById(ViewIds.Id.title_right_button)
        titleBarRight.visibility = View.VISIBLE
        titleBarRight.setOnClickListener(this)

        titleBarRight.setOnClickListener(this)
        titleBarRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.share_detail_qr_icon, 0)
        // getStringExtra may give null, and ?: "" turns that into an empty string. The single
        // length check below then covers both a missing extra and an empty one.
        shareId = IntentUtils.getStringExtra(intent, ShareConstant.INTENT_KEY_SHARE_ID) ?: ""
        if (shareId.length==0) {
            finish()
            return
        }
        title_bar.findViewById<TextView>(ViewIds.Id.back).setOnClickListener(this)

        DottingUtil.onEvent("sharing_detail_show")


        findViewById<TextView>(ViewIds.Id.share_detail_cancel_share).setOnClickListener(this)
        findViewById<TextView>(ViewIds.Id.share_detail_view_folder).setOnClickListener(this)
        findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setOnClickListener(this)
        findViewById<TextView>(ViewIds.Id.share_detail_title2).setOnClickListener(this)
        findViewById<TextView>(ViewIds.Id.share_detail_title).setOnClickListener(this)
        // The outer builder only carries the URL and an executor built from this activity. The
        // then block returns the request that is actually sent.
        val detailRequest = BoxRequest.Builder()
        detailRequest.url(ShareConstant.BASE_URL + "/v1/detail")
        detailRequest.setExecutor(ExecutorBuilder().build(this))
        // The signed request (with the login cookie when logged in) is built lazily
        detailRequest.then {
            val request = BoxRequest.Builder()
            request.url(ShareConstant.BASE_URL + "/v1/detail")
            if (UserCenterManager.isLoggedIn()) {
                request.addHeader("Cookie", "Q=" + UserCenterManager.getCookieQ() + ";T=" + UserCenterManager.getCookieT())
            }
            // The sign is computed over the common params after share_id and need_urls are added
            // and before sign itself is inserted. Any param added after this line would not be
            // part of the signed set.
            val params = ShareConstant.commonParams()
            params["share_id"] = shareId
            // This load asks with need_urls 2 and reads only the summary fields. fetchShareDetail
            // asks with 1 and is the path that parses data.urls.
            params["need_urls"] = "2"
            params["sign"] = ShareConstant.sign(params)
            request.setBody(ShareConstant.buildBody(params))
            // Only code 0 stores the model and fills the views. mainThread() delivers the result
            // on the main thread, so bindDetailViews can touch views there. A non-zero code leaves
            // shareModel null and shows no message.
            request.onResult(ResultCallback<FavoriteShareServerModel.ResponseData> { res ->
                if (res.body.code == 0) {
                    shareModel = res.body.data
                    bindDetailViews()
                }
            }.mainThread())
            // Transport failures show a generic toast. There is no retry, so the page keeps its
            // layout defaults until the user reopens it.
            request.onError(ErrorCallback {
                ToastHelper.getInstance().show(this@ShareDetailActivity, R.string.share_request_failed)
            })
            request.build()
        }
        // Execution is asynchronous, so the rest of onCreate runs before bindDetailViews does.
        Box.execute(detailRequest.build())
        findViewById<ScrollViewWithShadow>(ViewIds.Id.share_detail_scroll).setOnTouchListener(ScrollTouchHelper.createTouchListener(findViewById<ScrollViewWithShadow>(ViewIds.Id.share_detail_scroll), null))
        ShareDialogFragment.installBarcodePlugin()

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        

    }
    
    /**
     * Copies the loaded model into the page. It is called only from the code-0 branch of the first
     * detail request.
     */
    private fun bindDetailViews(){
        findViewById<TextView>(ViewIds.Id.share_detail_title1).text = shareModel?.title
        findViewById<TextView>(ViewIds.Id.share_detail_description).text = shareModel?.description
        // updated_at holds seconds and Date wants milliseconds, so it is multiplied by 1000. For
        // example, 90 becomes 90000 ms. A null model or timestamp falls back to 0.
        val lastTime =Date((shareModel?.updated_at ?: 0L) * 1000.toLong()) 
        // A new formatter is made on each call. It uses the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        findViewById<TextView>(ViewIds.Id.share_detail_update_time).text = simpleDateFormat.format(lastTime)
        // toString() on a nullable value gives the text "null" when the model or the count is
        // null.
        findViewById<TextView>(ViewIds.Id.share_detail_view_nums).text = shareModel?.show_count.toString()
        findViewById<TextView>(ViewIds.Id.share_detail_save_nums).text = shareModel?.save_count.toString()
        findViewById<TextView>(ViewIds.Id.share_detail_password).text = shareModel?.code
        // The code row is shown only when is_public equals 2. A null model or any other value
        // hides it.
        findViewById<RelativeLayout>(ViewIds.Id.share_password_layout).visibility = if (shareModel != null && shareModel?.is_public == 2) View.VISIBLE else View.GONE
    }


    /**
     * Only the copy-code button is restyled here, and super handles the rest. After a copy this
     * resets its color and background to the uncopied look, but it leaves the copied text and the
     * disabled click in place.
     */
    override fun onThemeChanged(curModel: ThemeModel) {
        super.onThemeChanged(curModel)
        if (curModel.isNightMode) {
            findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setTextColor(resources.getColor(R.color.share_copy_text_night))
            findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setBackgroundResource(R.drawable.share_copy_bg_night)
        } else {
            findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setTextColor(resources.getColor(R.color.share_copy_text_day))
       		 findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setBackgroundResource(R.drawable.share_copy_bg_day)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_detail_qr_code -> {
                
                DottingUtil.onEvent("sharing_detail_QR_click")
                // The QR dialog needs a loaded model, because every argument comes from it.
                // Without one the user gets the request-failed toast.
                shareModel?.let {
                    val dialog = ShareDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString(ShareConstant.INTENT_KEY_SHARE_TITLE, shareModel?.title)
                            putString(ShareConstant.INTENT_KEY_SHARE_DESCRIPTION, shareModel?.description)
                            putString(ShareConstant.INTENT_KEY_SHARE_ID, shareModel?.share_id)
                            // A missing number becomes 0 and a missing code becomes "", so the
                            // dialog never receives null for these two keys.
                            putInt(ShareConstant.INTENT_KEY_SHARE_NUMBER, shareModel?.number?: 0)
                            putString(ShareConstant.INTENT_KEY_SHARE_CODE, it.code ?: "")
                            putString(ShareConstant.INTENT_KEY_SHARE_FROM, "details")
                        }
                    }
                    
                    // The dialog is shown from the flow's map step, which runs on the main thread.
                    // The share id is passed as the flow's parameter.
                    ShareDialogFragment.qrCodeFlow().map {
                          dialog.show(supportFragmentManager, "share_qr")
                    }
                    .onMain()
                    .param(shareModel?.share_id ?: "")
                } ?: run {
                    ToastHelper.getInstance().show(this, R.string.share_request_failed)
                }
                }

            R.id.back -> finish()
            // The editor is prefilled with the title currently shown, not the model field, and
            // limited to TITLE_MAX_LENGTH.
            R.id.share_detail_edit_title -> {
          DottingUtil.onEvent("sharing_detail_title_click")
          val editor = InputDialog()
          editor.arguments = Bundle().apply {
              putString(InputDialog.KEY_CONTENT , findViewById<TextView>(ViewIds.Id.share_detail_title1).text.toString())
              putString(InputDialog.KEY_TITLE, resources.getString(R.string.share_edit_title))
              putInt(InputDialog.KEY_MAX_LENGTH, ShareConstant.TITLE_MAX_LENGTH)
          }
            editor.setInputListener(object : InputLayout.InputListener{

                // Loading stays on until one of three outcomes. Code 0 updates the model and the
                // view, then closes the editor. CODE_SHOW_MSG shows the server's message and turns
                // loading off, leaving the editor open for another try. A null result or any other
                // code shows a generic toast and closes the editor.
                override fun onInputConfirm(message: String) {
                    editor.setLoading(true)
                    ShareConstant.updateShare().map {
                        if (it != null && it.code == 0) {
                            shareModel?.title = message
                            findViewById<TextView>(ViewIds.Id.share_detail_title1).text = shareModel?.title
                            editor.dismiss()
                        } else if (it!=null&&it.code == ShareConstant.CODE_SHOW_MSG){
                            ToastHelper.getInstance().show(AppContext.getContext(), it.msg)
                            editor.setLoading(false)
                        } else {
                            ToastHelper.getInstance().show(AppContext.getContext(), R.string.share_request_failed)
                            editor.dismiss()
                        }

                    }.onMain().runOn(ExecutorBuilder().build(this@ShareDetailActivity))
                            .param(ShareConstant.UpdateParam(shareId, message, null, true))

                }

                override fun onInputDismiss() {
                }

                override fun onBackPressed(): Boolean {
                    return false
                }

                override fun onInputCancel() {
                }

            })
              editor.show(supportFragmentManager, "input")
      	  }

          // Mirrors the title editor for the description field, with DESCRIPTION_MAX_LENGTH as the
          // limit.
          R.id.share_detail_edit_description -> {
              DottingUtil.onEvent("sharing_detail_explain_click")
              val editor = InputDialog()
              editor.arguments = Bundle().apply {
                  putString(InputDialog.KEY_CONTENT , findViewById<TextView>(ViewIds.Id.share_detail_description).text.toString())
                  putString(InputDialog.KEY_TITLE, resources.getString(R.string.share_edit_description))
                  putInt(InputDialog.KEY_MAX_LENGTH, ShareConstant.DESCRIPTION_MAX_LENGTH)
              }
              editor.setInputListener(object : InputLayout.InputListener{

                  override fun onInputConfirm(message: String) {
                      editor.setLoading(true)
                      // Outcome handling is the same as in the title editor. Only
                      // shareModel.description and the description view change on success.
                      ShareConstant.updateShare().map {
                          if (it != null && it.code == 0) {
                              shareModel?.description = message
                              findViewById<TextView>(ViewIds.Id.share_detail_description).text = shareModel?.description
                              editor.dismiss()
                          } else if(it!=null&&it.code ==ShareConstant.CODE_SHOW_MSG){
                              ToastHelper.getInstance().show(AppContext.getContext(), it.msg)
                              editor.setLoading(false)
                          } else {
                              ToastHelper.getInstance().show(AppContext.getContext(), R.string.share_request_failed)
                              editor.dismiss()
                          }
                      }.onMain().runOn(ExecutorBuilder().build(this@ShareDetailActivity))
                              .param(ShareConstant.UpdateParam(shareId, null, message, true))


                  }

                  override fun onInputDismiss() {
                  }

                  override fun onBackPressed(): Boolean {
                      return false
                  }

                  override fun onInputCancel() {
                  }

              })
              editor.show(supportFragmentManager, "input")
          }
            // After copying, the button switches to the copied style for the current theme and
            // shows the copied text. It is made unclickable, so a second tap does nothing for the
            // life of this screen.
            R.id.share_detail_copy -> {
                DottingUtil.onEvent("sharing_detail_copy_click")

                DeviceHelper.copyText(this, shareModel?.code)                
                ToastHelper.getInstance().show(this, R.string.share_code_copied)
                val manager = ThemeModeManager.getInstance()
                 if(manager.isNightMode){
                findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setBackgroundResource(R.drawable.share_copied_bg_night)
                findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setTextColor(resources.getColor(R.color.share_copied_text))
                  } else {
            	findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setBackgroundResource(R.drawable.share_copied_bg_day)
         		findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setTextColor(resources.getColor(R.color.share_copied_text))
         		 }
                findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setText(R.string.share_code_copied)
       		 findViewById<TextView>(ViewIds.Id.share_detail_copy_password).setClickable(false)
                
            }
            // A confirmation dialog guards cancelling. The negative button only closes the dialog.
            R.id.share_detail_cancel -> {
                DottingUtil.onEvent("sharing_detail_cancel_share_click")

                DialogUtil.showCancelShareDialog(this@ShareDetailActivity, object : SlideBaseDialog.OnButtonClickListener {
                    override fun onClick(dialog: SlideBaseDialog, which: Int) {
                        when(which){
                            DialogInterface.BUTTON_NEGATIVE->{
                                dialog.dismiss()
                            }
                            DialogInterface.BUTTON_POSITIVE->{
                                // This update has no map step, so its result is never checked.
                                // Both text fields are null and the last flag is false, unlike the
                                // edits, which pass true.
                                ShareConstant.updateShare()
                                        .param(ShareConstant.UpdateParam(shareId, null, null, false))
                                dialog.dismiss()
                                 // Finishing is posted 300 ms after the dialog is dismissed. It
                                 // does not wait for the update's outcome.
                                 BusyTaskHelper.postMainDelayed(Runnable {
                                	finish()
                                }, 300L)

                                DottingUtil.onEvent("sharing_detail_cancel_share_ok_click")

                            }
                        }

                    }

                })
            }
            // Fetches the details again, this time with the item URLs, instead of reusing
            // shareModel.
            R.id.share_detail_show_all -> {
                DottingUtil.onEvent("sharing_detail_show_all_click")
                fetchShareDetail(shareId)
            }
        }
    }
    
  
    /**
     * Sends a second detail request that carries the URL payload. It turns data.urls into a
     * FavoritesShareRecord and opens FeiGeDetailActivity with that record and the share's
     * metadata. The request is built and signed the same way as the one in onCreate.
     */
    private fun fetchShareDetail(shareId: String) {
        val request = BoxRequest.Builder()
        request.url(ShareConstant.BASE_URL + "/v1/detail")
        request.setExecutor(ExecutorBuilder().build(this@ShareDetailActivity))
        // The signed request (with the login cookie when logged in) is built lazily
        request.then {
            // This inner builder shadows the outer one. Only this one gets the body, the cookie
            // and the callbacks.
            val request = BoxRequest.Builder()
            request.url(ShareConstant.BASE_URL + "/v1/detail")
            if (UserCenterManager.isLoggedIn()) {
                request.addHeader("Cookie", "Q=" + UserCenterManager.getCookieQ() + ";T=" + UserCenterManager.getCookieT())
            }
            val params = ShareConstant.commonParams()
            params["share_id"] = shareId
            // need_urls 1 is the value this path sends before reading shareData.urls below.
            params["need_urls"] = "1"
            params["sign"] =ShareConstant.sign(params)
            request.setBody(ShareConstant.buildBody(params))
            val callback = ResultCallback<FavoriteShareServerModel.ResponseData> {
                if (it.body.code == 0) {
                    it.body.data?.let {shareData ->
                     val record = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(shareData.urls, FavoritesShareRecord::class.java)
                     record?.let {
                         // The record's title is taken from the response's title field before it
                         // is sent on.
                         it.setTitle(shareData.title)
                         val intent = Intent()
                         intent.setClass(this@ShareDetailActivity, FeiGeDetailActivity::class.java)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_RECORD, it)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_TITLE, shareData.title)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_DESCRIPTION, shareData.description)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_ID, shareData.share_id)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_NUMBER, shareData.number)
                         intent.putExtra(ShareConstant.INTENT_KEY_SHARE_CODE, shareData.code)
                         startActivity(intent)
                     }
                    }
           
                } else {
                    // Any non-zero code shows the generic failure toast. Transport errors get the
                    // same toast through onError below.
                    ToastHelper.getInstance().show(this@ShareDetailActivity, R.string.share_request_failed)
                }


            }.mainThread()
            request.onResult(callback)
            request.onError(ErrorCallback {
                ToastHelper.getInstance().show(this@ShareDetailActivity, R.string.share_request_failed)
            })
            request.build()

        }
        Box.execute(request.build())
    }
}
