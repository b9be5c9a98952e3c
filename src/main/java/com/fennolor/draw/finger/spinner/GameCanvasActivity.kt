/*
 * Runs the drawing screen. It reads a drawing key and two flags from the launching intent,
 * restores the saved spinner centre, colour and line width into the GameCanvasView, and wires the
 * toolbar buttons to undo, redo, clear, spinner choice and line-width choice. The toolbar panel
 * llMore and the line picker llLine swap places by sliding and fading, and isShowMore tracks which
 * one is shown. Exit and play both ask the canvas to save first, and isPlay blocks a second save
 * until onResume clears it.
 */
package com.fennolor.draw.finger.spinner

import android.animation.Animator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.fennolor.draw.finger.spinner.adapter.GameColorAdapter
import com.fennolor.draw.finger.spinner.adapter.GameSpinnerAdapter
import com.fennolor.draw.finger.spinner.dialog.CleanDialog
import com.fennolor.draw.finger.spinner.dialog.SpinnerDialog
import com.fennolor.draw.finger.spinner.info.ColorEnum
import com.fennolor.draw.finger.spinner.info.IndexConfigInfo
import com.fennolor.draw.finger.spinner.ui.GameCanvasView
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.fennolor.draw.finger.spinner.utils.SDKTools
import com.ew.sdk.SDKAgent
import com.tjbaobao.framework.base.BaseActivity
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.ConstantUtil
import com.tjbaobao.framework.utils.Tools
import io.paperdb.Paper
import java.io.File

class GameCanvasActivity : AppActivity() {

    /**
     * Drawing key, set in onInitValues before onInitView reads it. It selects the saved
     * IndexConfigInfo in the "config" Paper book, the data the canvas loads, and the preview file
     * "<code>_pre.png".
     */
    private lateinit var code:String
    /**
     * Chooses the exit animation in hideAnim: true only fades the canvas out, false plays the
     * canvas's own exit animation.
     */
    private var isAdd:Boolean = false
    /**
     * Lets only one save start per visit. Play or exit sets it before saving, and onResume clears
     * it, including after returning from GameActivity.
     */
    var isPlay:Boolean = false
    /**
     * The adapter holds this same list, so onLoadData only refills it and notifies.
     */
    private val colorInfoList:MutableList<ColorEnum> = ArrayList()
    private val colorAdapter = GameColorAdapter(colorInfoList)
    private val spinnerDialog:SpinnerDialog by lazy { SpinnerDialog(this) }

    /**
     * True while llMore is shown, false while the line picker llLine is shown.
     */
    private var isShowMore = true
    /**
     * Defaults to false when the extra is absent. When false, llAd is hidden and onResume shows no
     * banner. The value is also passed on to GameActivity.
     */
    var isCanShowBanner = true

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        isShowInADResume = false
        code = intent.getStringExtra("code")
        isAdd = intent.getBooleanExtra("isAdd",false)
        isCanShowBanner = intent.getBooleanExtra("isCanShowBanner",false)
        // The result is set before any user action, so the caller gets RESULT_OK with the code
        // however this screen later finishes.
        val intent = Intent()
        intent.putExtra("code",code)
        setResult(Activity.RESULT_OK,intent)
    }

    override fun onInitView() {
        setContentView(R.layout.game_canvas_activity_layout)
        if(!isCanShowBanner){
            findViewById<LinearLayoutCompat>(R.id.llAd).visibility = View.GONE
        }
        findViewById<BaseRecyclerView>(R.id.colorRecyclerView).toListView(0,false)
        findViewById<BaseRecyclerView>(R.id.colorRecyclerView).adapter = colorAdapter
        colorAdapter.setOnItemClickListener(OnItemClickListener())
        // The spinner button pauses the canvas and this resumes it. The pause therefore lasts
        // while the dialog is open, whether it closes by an item choice or otherwise.
        spinnerDialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(di: DialogInterface) {
                findViewById<GameCanvasView>(R.id.gameView).isPause = false
            }
        })
        spinnerDialog.setOnItemClickListener(OnSpinnerItemClickListener())
        val indexConfig = Paper.book("config")
        // Falls back to a new IndexConfigInfo when nothing is stored under this code; only
        // centerId is used from it.
        val config = indexConfig.read(code,IndexConfigInfo())
        findViewById<GameCanvasView>(R.id.gameView).setCentre(config.centerId)
        findViewById<GameCanvasView>(R.id.gameView).loadData(code)
        val colorName = AppConfigUtil.GAME_CONFIG_COLOR_NAME.value<String>()
        // valueOf throws IllegalArgumentException if the stored name matches no ColorEnum
        // constant. OnItemClickListener stores info.name, which always matches.
        val colorEnum = ColorEnum.valueOf(colorName)
        findViewById<GameCanvasView>(R.id.gameView).setColor(colorEnum.color)
        val lineNum = AppConfigUtil.GAME_CONFIG_LINE_NUM.value<Int>()
        // initLine only sets the toolbar icon; the width itself is given to the canvas by
        // chooseLine.
        initLine(lineNum)
        // Once laid out, move the line picker above its own position and hide it
        handler.post(object : Runnable{
            override fun run() {
                findViewById<LinearLayoutCompat>(R.id.llLine).translationY = -findViewById<LinearLayoutCompat>(R.id.llLine).height.toFloat()
                findViewById<LinearLayoutCompat>(R.id.llLine).visibility = View.INVISIBLE
            }
        })

        // ivPre shows this preview only until the window first gains focus (see
        // onWindowFocusChanged).
        val path = "${ConstantUtil.getImageFilesPath()}${code}_pre.png"
        Glide.with(this).load(File(path)).into(findViewById(R.id.ivPre))

        showAnim()

        Tools.setOnclickBackground(findViewById(R.id.ivSpinner),false)
        Tools.setOnclickBackground(findViewById(R.id.ivClean),false)
        Tools.setOnclickBackground(findViewById(R.id.ivLine),false)
        Tools.setOnclickBackground(findViewById(R.id.ivUndo),false)
        Tools.setOnclickBackground(findViewById(R.id.ivRedo),false)
        Tools.setOnclickBackground(findViewById(R.id.ivPlay),false)
        Tools.setOnclickBackground(findViewById(R.id.ivBack),false)
        Tools.setOnclickBackground(findViewById(R.id.ivLine1),false)
        Tools.setOnclickBackground(findViewById(R.id.ivLine2),false)
        Tools.setOnclickBackground(findViewById(R.id.ivLine3),false)
        Tools.setOnclickBackground(findViewById(R.id.ivLine4),false)

        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                exit()
            }
        })
        findViewById<AppCompatImageView>(R.id.ivSpinner).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                spinnerDialog.show()
                findViewById<GameCanvasView>(R.id.gameView).isPause = true
            }
        })
        findViewById<AppCompatImageView>(R.id.ivClean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                object : CleanDialog(this@GameCanvasActivity){
                    override fun onBtContinueClick(view: View) {
                        findViewById<GameCanvasView>(R.id.gameView).clean()
                    }
                }.show()
            }
        })
        findViewById<AppCompatImageView>(R.id.ivLine).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                // The button toggles: it hides the tools for the line picker, and shows them again.
                if(isShowMore){
                    isShowMore = false
                    hideMore()
                }else{
                    isShowMore = true
                    showMore()
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.ivUndo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<GameCanvasView>(R.id.gameView).undo()
            }
        })
        findViewById<AppCompatImageView>(R.id.ivRedo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<GameCanvasView>(R.id.gameView).redo()
            }
        })
        // Saves first, then starts GameActivity with the value the save callback supplies. isPlay
        // stays true until onResume, so repeated taps start nothing new.
        findViewById<AppCompatImageView>(R.id.ivPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                if(!isPlay){
                    isPlay = true
                    findViewById<GameCanvasView>(R.id.gameView).save {
                        GameActivity.toActivity(getActivity(),REQUEST_CODE,it,isCanShowBanner)
                    }
                }
            }
        })
        // The four picker buttons differ only in the width passed to chooseLine: 1 to 4, matching
        // the cases in initLine.
        findViewById<AppCompatImageView>(R.id.ivLine1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                chooseLine(1)
            }
        })
        findViewById<AppCompatImageView>(R.id.ivLine2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                chooseLine(2)
            }
        })
        findViewById<AppCompatImageView>(R.id.ivLine3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                chooseLine(3)
            }
        })
        findViewById<AppCompatImageView>(R.id.ivLine4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(Tools.cantOnclik()){
                    return
                }
                chooseLine(4)
            }
        })
    }

    /**
     * Fills the palette with every ColorEnum constant in declaration order.
     */
    override fun onLoadData() {
        colorInfoList.clear()
        colorInfoList.addAll(ColorEnum.values())
        colorAdapter.notifyDataSetChanged()
    }

    /**
     * Slides llMore up by its own height while fading it out. Only when that ends does llLine
     * become visible and slide back to 0. setListener(null) is needed because a view's animator
     * keeps its last listener, and the stale one would run again at the end of a later animation.
     */
    private fun hideMore(){
        findViewById<LinearLayoutCompat>(R.id.llMore).animate().translationY(-findViewById<LinearLayoutCompat>(R.id.llMore).height.toFloat()).alpha(0f).setListener(object : TJAnimatorListener(){
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<LinearLayoutCompat>(R.id.llMore).visibility = View.INVISIBLE
                findViewById<LinearLayoutCompat>(R.id.llLine).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.llLine).animate().translationY(0f).alpha(1f).setListener(null)
            }
        })
    }

    /**
     * Mirror of hideMore. Its setListener(null) also clears the listener that hideMore left on
     * llMore's animator.
     */
    private fun showMore(){
        findViewById<LinearLayoutCompat>(R.id.llLine).animate().translationY(-findViewById<LinearLayoutCompat>(R.id.llLine).height.toFloat()).alpha(0f).setListener(object : TJAnimatorListener(){
            override fun onAnimationEnd(animation: Animator?) {
                findViewById<LinearLayoutCompat>(R.id.llLine).visibility = View.INVISIBLE
                findViewById<LinearLayoutCompat>(R.id.llMore).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.llMore).animate().translationY(0f).alpha(1f).setListener(null)
            }
        })
    }

    /**
     * Stores the width globally, applies it to the canvas, returns to the toolbar and updates the
     * icon. isShowMore is set to true so the next ivLine tap hides the toolbar again.
     */
    private fun chooseLine(num:Int){
        AppConfigUtil.GAME_CONFIG_LINE_NUM.value(num)
        findViewById<GameCanvasView>(R.id.gameView).lineNum = num
        isShowMore = true
        showMore()
        initLine(num)
    }

    /**
     * Values outside 1..4 leave the icon unchanged.
     */
    private fun initLine(num:Int){
        when(num){
            1->{
                findViewById<AppCompatImageView>(R.id.ivLine).setImageResource(R.drawable.line1)
            }
            2->{
                findViewById<AppCompatImageView>(R.id.ivLine).setImageResource(R.drawable.line2)
            }
            3->{
                findViewById<AppCompatImageView>(R.id.ivLine).setImageResource(R.drawable.line3)
            }
            4->{
                findViewById<AppCompatImageView>(R.id.ivLine).setImageResource(R.drawable.line4)
            }
        }
    }

    /**
     * llMore and ivPlay start at alpha 0 and fade in with the default duration, while the canvas
     * plays its own show animation.
     */
    private fun showAnim(){
        findViewById<LinearLayoutCompat>(R.id.llMore).alpha = 0f
        findViewById<AppCompatImageView>(R.id.ivPlay).alpha = 0f
        findViewById<LinearLayoutCompat>(R.id.llMore).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivPlay).animate().alpha(1f)
        findViewById<GameCanvasView>(R.id.gameView).playShowAnim()
        findViewById<LinearLayoutCompat>(R.id.llTitle).animate().alpha(1f)
    }

    /**
     * The banner is hidden first. The callback is tied only to the end of llMore's fade, and the
     * other fades run alongside it.
     */
    fun hideAnim(function:()->Unit){
        SDKAgent.hideBanner(this)
        // This replaces any listener left on llMore's animator, so the callback runs at the end of
        // this fade.
        findViewById<LinearLayoutCompat>(R.id.llMore).animate().alpha(0f).setListener(object : TJAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                function()
            }
        })
        findViewById<AppCompatImageView>(R.id.ivPlay).animate().alpha(0f)
        findViewById<BaseRecyclerView>(R.id.colorRecyclerView).animate().alpha(0f)
        if(isAdd){
            findViewById<GameCanvasView>(R.id.gameView).animate().alpha(0f)
        }else{
            findViewById<GameCanvasView>(R.id.gameView).playExitAnim()
        }
        findViewById<LinearLayoutCompat>(R.id.llTitle).animate().alpha(0f)
    }

    /**
     * The back button and the back key both lead here. The first call saves, fades the screen out
     * and then finishes. While isPlay is true, later calls do nothing.
     */
    private fun exit(){
        if(!isPlay){
            isPlay = true
            findViewById<GameCanvasView>(R.id.gameView).save {
                hideAnim {
                    finish()
                }
            }
        }
    }

    /**
     * Tapping a colour other than the stored one saves its name, applies it to the canvas and
     * redraws the palette. Tapping the current colour gives a 240 ms pulse instead: 120 ms down to
     * scale 0.9, then 120 ms back to 1.0.
     */
    inner class OnItemClickListener: BaseRecyclerAdapter.OnItemClickListener<GameColorAdapter.Holder,ColorEnum> {
        override fun onItemClick(holder: GameColorAdapter.Holder, info: ColorEnum, position: Int) {
            val colorName = AppConfigUtil.GAME_CONFIG_COLOR_NAME.value<String>()
            if(colorName != info.name){
                AppConfigUtil.GAME_CONFIG_COLOR_NAME.setValue(info.name)
                findViewById<GameCanvasView>(R.id.gameView).setColor(info.color)
                colorAdapter.notifyDataSetChanged()
            }else{
                // Cancelling first stops a pulse that is still running, so quick repeated taps
                // don't stack.
                holder.ivItem.animate().cancel()
                holder.ivItem.animate().scaleX(0.9f).scaleY(0.9f).setDuration(120).setListener(object : TJAnimatorListener(){
                    override fun onAnimationEnd(animation: Animator?) {
                        // Clears the listener so that the end of the grow-back does not start
                        // another shrink.
                        holder.ivItem.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).setListener(null)
                    }
                })
            }
        }
    }

    /**
     * Only an OK result for REQUEST_CODE (1002) from GameActivity closes this screen; the caller
     * then gets the OK result set in onInitValues.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE){
            finish()
        }
    }

    /**
     * Here info is the centre id. It is stored in the global config and applied to the canvas, and
     * dismissing the dialog triggers the listener that un-pauses the canvas.
     */
    private inner class OnSpinnerItemClickListener: BaseRecyclerAdapter.OnItemClickListener<GameSpinnerAdapter.Holder,Int> {
        override fun onItemClick(holder: GameSpinnerAdapter.Holder, info: Int, position: Int) {
            if(Tools.cantOnclik()){
                return
            }
            AppConfigUtil.GAME_CONFIG_CENTRE_ID.setValue(info)
            findViewById<GameCanvasView>(R.id.gameView).setCentre(info)
            spinnerDialog.dismiss()
        }
    }

    /**
     * Also runs at first start, so isPlay is false before any button can be used.
     */
    override fun onResume() {
        super.onResume()
        isPlay = false
        if(isCanShowBanner){
            SDKTools.showBanner(this)
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * Ensures ivPre is hidden just once, at the first focus gain; later focus changes leave it
     * alone.
     */
    private var isFirst = true
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(isFirst && hasFocus){
            isFirst = false
            findViewById<AppCompatImageView>(R.id.ivPre).visibility = View.GONE
        }
    }

    companion object{
        /**
         * Used to start GameActivity and to match its result in onActivityResult.
         */
        private val REQUEST_CODE = 1002
        fun toActivity(activity:BaseActivity,requestCode:Int,code:String,isAdd:Boolean,isCanShowBanner:Boolean){
            // The keys pair with the values in order and must match the extras read in
            // onInitValues.
            activity.startActivityForResult(GameCanvasActivity::class.java,requestCode,arrayOf("code","isAdd","isCanShowBanner"),code,isAdd,isCanShowBanner)
            activity.overridePendingTransition(R.anim.app_no_activity_transfer_anim_in,R.anim.app_no_activity_transfer_anim_out)
        }
    }
}
