/*
 * The home screen lists every key of the Paper book "config" as one row and opens the drawing
 * canvas for a chosen key or for a new one. Both canvas launches carry REQUEST_CODE, so when the
 * canvas returns, onActivityResult calls onLoadData again and new or changed drawings appear.
 * onLoadData fills codeList, and IndexAdapter shows it; at bind time the adapter reads each key's
 * IndexConfigInfo from the same book to get the preview path.
 */
package com.fennolor.draw.finger.spinner

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fennolor.draw.finger.spinner.info.IndexConfigInfo
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.ImageDownloader
import com.tjbaobao.framework.utils.Tools
import io.paperdb.Paper

/**
 * Home: the saved drawings, a new drawing, the built-in spinner, the privacy policy and terms.
 */
class IndexActivity : AppActivity() {

    /**
     * onLoadData clears and refills this same list, then notifies the adapter built on it.
     */
    private val codeList: MutableList<String> = ArrayList()
    private val adapter = IndexAdapter(codeList)

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        isHome = true
        isShowInADResume = true
    }

    override fun onInitView() {
        setContentView(R.layout.index_activity_layout)
        findViewById<BaseRecyclerView>(R.id.recyclerView).toListView(RecyclerView.VERTICAL, false)
        findViewById<BaseRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<IndexAdapter.Holder, String> {
            override fun onItemClick(holder: IndexAdapter.Holder, info: String, position: Int) {
                // Tools.cantOnclik is checked first in every click handler here; when it returns
                // true, the tap does nothing.
                if (Tools.cantOnclik()) return
                GameCanvasActivity.toActivity(getActivity(), REQUEST_CODE, info, false, true)
            }
        })
        findViewById<TextView>(R.id.tvNew).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            // A new drawing's key is the current time in milliseconds. While such keys have the
            // same digit count, their string order matches their time order.
            GameCanvasActivity.toActivity(getActivity(), REQUEST_CODE, System.currentTimeMillis().toString(), true, true)
        }
        findViewById<TextView>(R.id.tvSpinner).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            GameActivity.toActivity(getActivity(), R.drawable.spinner1, true)
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            // IS_SHOW_POLICY is given true as soon as the policy screen is started.
            AppConfigUtil.IS_SHOW_POLICY.value(true)
        }
        findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            startActivity(Intent(this, TermActivity::class.java))
        }
    }

    override fun onLoadData() {
        codeList.clear()
        // Keys are sorted descending as strings, so time-based keys list newest first; an empty
        // book gives an empty list.
        codeList.addAll(Paper.book("config").allKeys.sortedDescending())
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are not checked, so a canvas closed without saving still reloads the
        // list.
        if (requestCode == REQUEST_CODE) {
            onLoadData()
        }
    }

    /**
     * One saved drawing a row, shown by its preview image.
     */
    class IndexAdapter(list: MutableList<String>) : BaseRecyclerAdapter<String>(list, R.layout.index_item_layout) {
        override fun onBindViewHolder(holder: BaseRecyclerView.BaseViewHolder, info: String, position: Int) {
            // A key with no stored entry falls back to a new IndexConfigInfo, whose path is empty.
            val config = Paper.book("config").read(info, IndexConfigInfo())
            // The cast holds because onGetHolder only creates Holder.
            ImageDownloader.getInstance().load(config.path, (holder as Holder).ivItem)
        }

        override fun onGetHolder(view: View, viewType: Int): BaseRecyclerView.BaseViewHolder {
            return Holder(view)
        }

        class Holder(view: View) : BaseRecyclerView.BaseViewHolder(view) {
            val ivItem: AppCompatImageView = view.findViewById(R.id.ivItem)

            override fun onInitView(view: View) {
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 1001
    }
}
