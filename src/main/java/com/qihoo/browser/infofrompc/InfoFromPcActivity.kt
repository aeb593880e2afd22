/*
 * Shows the store's messages at once with an unread count of 0, then fetches from the service on a
 * worker thread, reads the store again and redraws on the UI thread with the service's unread
 * count. The messages list is the one the adapter reads, so show refills it in place and then
 * tells the adapter to redraw. A failed fetch still redraws from the same stored rows, with 0
 * unread.
 */
package com.qihoo.browser.infofrompc

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.doria.busy.BusyTaskHelper
import com.qihoo.browser.activity.ActivityBase
import com.qihoo.browser.infofrompc.custom.PcInfoRecyclerView
import com.qihoo.browser.infofrompc.model.PCMsg
import com.truefruit.browser.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The messages sent from the user's PC: those kept on the phone, then the new ones fetched from the service. */
class InfoFromPcActivity : ActivityBase() {
    private lateinit var store: PcMsgStore
    private lateinit var unreadView: TextView
    private val messages = ArrayList<PCMsg>()
    private val adapter = MsgAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pc_info)
        store = PcMsgStore(this)
        unreadView = findViewById(R.id.pc_info_unread)
        findViewById<TextView>(R.id.gl).setOnClickListener { finish() }
        val list = findViewById<PcInfoRecyclerView>(R.id.pc_info_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The kept rows appear before any network work starts.
        show(store.list(), 0)
        BusyTaskHelper.executeAsync(Runnable {
            val model = PcMsgFetcher.fetch(store)
            // Read after the fetch so rows it just saved are in the list; this read also runs on
            // the worker, off the UI thread.
            val kept = store.list()
            BusyTaskHelper.runOnUiThread(Runnable {
                // The screen may have closed while the fetch ran; a null answer or missing data
                // gives 0.
                if (!isFinishing) show(kept, model?.data?.unRead ?: 0)
            })
        })
    }

    private fun show(kept: List<PCMsg>, unread: Int) {
        messages.clear()
        messages.addAll(kept)
        adapter.notifyDataSetChanged()
        // unRead is -1 when the answer lacked it, so it is clamped: -1 shows 0.
        unreadView.text = getString(R.string.pc_info_unread, Math.max(unread, 0))
    }

    /**
     * Hands out the live list the adapter reads, not a copy.
     */
    fun getMessages(): List<PCMsg> = messages

    inner class MsgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.setPadding(32, 24, 32, 24)
            // ViewHolder is abstract, so an empty subclass wraps the plain TextView.
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = messages[position]
            (holder.itemView as TextView).text = format.format(Date(msg.time)) + "\n" + msg.msg
        }

        override fun getItemCount(): Int = messages.size
    }
}
