/*
 * Runs one spinner play screen: it loads an image from a drawable id or a file path, hands it to
 * GameView, and shows a static preview until the first frame is drawn. GameView callbacks drive
 * the UI: onSpeedChange turns the speed into a rate label and starts or pauses a stopwatch, and
 * onSwipe counts down the remaining swipes. The stopwatch state (firstTime, nowTime, isTimePause)
 * is shared by onSpeedChange, pause(), onResume, onPause and timeStr. isBackPressed is the exit
 * gate: once exit() sets it, speed updates and the hand-hint loop stop, the overlays fade, and the
 * camera sinks before finish(). onInitView reads isCanShowBanner, which onInitValues fills from
 * the intent.
 */
package com.fennolor.draw.finger.spinner

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat

import com.fennolor.draw.finger.spinner.ui.GameView
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.fennolor.draw.finger.spinner.utils.AppConstantUtil
import com.fennolor.draw.finger.spinner.utils.SDKTools
import com.ew.sdk.SDKAgent
import com.tjbaobao.framework.base.BaseActivity
import com.tjbaobao.framework.listener.TJAnimatorListener
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.ImageUtil
import com.tjbaobao.framework.utils.Tools

import java.util.Locale

import kotlin.math.abs

/**
 * gameView is assigned only in onInitView, and onResume, onPause, the listener and every click
 * handler use it, so all of them depend on onInitView having run.
 */
class GameActivity : AppActivity() {

    /**
     * True when the intent carries a drawable id (first toActivity) and false when it carries a
     * file path (second toActivity).
     */
    private var isRes = false

    //时间
    var isBackPressed = false
    private var isExit = false
    /**
     * The default of true is replaced in onInitValues by the intent extra, which itself defaults
     * to false.
     */
    private var isCanShowBanner = true
    /**
     * Starts true so that the first non-zero speed in onSpeedChange starts the stopwatch.
     */
    var isTimePause = true
    /**
     * Wall-clock start of the current running stretch; 0 means the stopwatch has not started since
     * launch or the last pause().
     */
    var firstTime: Long = 0
    /**
     * Milliseconds banked from earlier stretches by onPause; timeStr adds it to the current
     * stretch.
     */
    var nowTime: Long = 0


    //控制
    var isSwipeDone = false
    /**
     * Set when the tvTipAgain prompt is shown and cleared when it is tapped, so the prompt cannot
     * be raised twice or dismissed twice.
     */
    var isShowDone = false

    companion object {
        //加载资源
        fun toActivity(activity: BaseActivity, resId: Int, isCanShowBanner: Boolean) {
            // The values pair up with the keys by position: the drawable id, isRes=true and the
            // banner flag. It is a plain start, so no result goes back.
            activity.startActivity(
                GameActivity::class.java,
                arrayOf("resId", "isRes", "isCanShowBanner"),
                resId,
                true,
                isCanShowBanner
            )
            // Called right after starting, so the app's own animations replace the default
            // transition.
            activity.overridePendingTransition(
                R.anim.app_no_activity_transfer_anim_in,
                R.anim.app_no_activity_transfer_anim_out
            )
        }

        //显示图片文件
        fun toActivity(
            activity: BaseActivity,
            requestCode: Int,
            resPath: String,
            isCanShowBanner: Boolean
        ) {
            // Started for a result so that the home button's RESULT_OK reaches the caller. isRes
            // is false, so onInitView decodes resPath as a file.
            activity.startActivityForResult(
                GameActivity::class.java,
                requestCode,
                arrayOf("resPath", "isRes", "isCanShowBanner"),
                resPath,
                false,
                isCanShowBanner
            )
            activity.overridePendingTransition(
                R.anim.app_no_activity_transfer_anim_in,
                R.anim.app_no_activity_transfer_anim_out
            )
        }
    }

    override fun onInitValues(savedInstanceState: Bundle?) {
        super.onInitValues(savedInstanceState)
        isShowInADResume = false
        isCanShowBanner = intent.getBooleanExtra("isCanShowBanner",false)
        // Adds one to the stored play count each time this screen initialises.
        val num = AppConfigUtil.GAME_PLAY_NUM.value<Int>()
        AppConfigUtil.GAME_PLAY_NUM.value(num+1)
    }

    override fun onLoadData() {

    }

    override fun onInitView() {
        setContentView(R.layout.activity_main)
        if (!isCanShowBanner){
            findViewById<LinearLayoutCompat>(R.id.llAd).visibility = View.GONE
            // Without the banner row, the camera limit is the full screen height divided by its
            // width. For example, 1920/1080 ≈ 1.778.
            GameView.MAX_CAMERA_Z = DeviceUtil.getScreenHeight().toFloat()/DeviceUtil.getScreenWidth()
        }else{
            // With the banner, 50dp is taken off the height first. At a density of 3 that is
            // 150px, so (1920-150)/1080 ≈ 1.639.
            GameView.MAX_CAMERA_Z = (DeviceUtil.getScreenHeight() - Tools.dpToPx(50)).toFloat()/DeviceUtil.getScreenWidth()
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        gameView = GameView(this)
        isRes = intent.getBooleanExtra("isRes",false)
        if(isRes){
            // Falls back to spinner1 when the extra is missing. The same id is decoded again below
            // for the preview image.
            val resId = intent.getIntExtra("resId",R.drawable.spinner1)
            gameView.loadData(resId)
            val bitmap = BitmapFactory.decodeResource(resources, resId)
            findViewById<AppCompatImageView>(R.id.ivPre).setImageBitmap(bitmap)
            // The preview is scaled to the same factor as gameView so it matches the first
            // rendered frame.
            gameView.scale = 1f
            findViewById<AppCompatImageView>(R.id.ivPre).scaleX = gameView.scale
            findViewById<AppCompatImageView>(R.id.ivPre).scaleY = gameView.scale
        }else{
            // The file is decoded as a mutable bitmap. If decoding fails, ImageUtil.isOk rejects
            // it, nothing is loaded and the preview stays empty, but the scale is still set.
            val mPicPath = intent.getStringExtra("resPath")
            val options = BitmapFactory.Options()
            options.inMutable = true
            val bitmap = BitmapFactory.decodeFile(mPicPath, options)
            if(ImageUtil.isOk(bitmap)){
                findViewById<AppCompatImageView>(R.id.ivPre).setImageBitmap(bitmap)
                gameView.loadData(bitmap)
            }
            gameView.scale = 1f
        }
        // onSwipe shows MAX_SWIPE_NUM - num, and pause() resets the label to MAX_SWIPE_NUM.
        findViewById<TextView>(R.id.tvSwipe).text = String.format(Locale.getDefault(),getString(R.string.swipe_left_d),GameView.MAX_SWIPE_NUM)
        // onFirstFrame and onSpeedChange post their view work to handler, while onSwipe updates
        // the views directly.
        gameView.onGameViewListener =
            object : GameView.OnGameViewListener {
                override fun onFirstFrame() {
                    handler.post {
                        findViewById<AppCompatImageView>(R.id.ivPre).visibility = View.GONE
                        // Hides the preview and raises the camera from 0 to MAX_CAMERA_Y over
                        // 850ms with deceleration. exit() runs the reverse over 580ms.
                        ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 850
                            interpolator = DecelerateInterpolator(2f)
                            addUpdateListener {
                                gameView.cameraY = (it.animatedValue as Float) * GameView.MAX_CAMERA_Y
                            }
                            addListener(object : TJAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                }
                            })
                            start()
                        }
                    }

                }

                @SuppressLint("SetTextI18n")
                override fun onSpeedChange(speed: Float) {
                    // Takes the magnitude, so either spin direction shows the same rate. For
                    // example, a speed of -720 gives progress 720/360*60 = 120, displayed as
                    // 120*60 = "7200.00r/Min".
                    val progress = abs(speed / 360f * 60f)
                    // Once exit() has begun, speed updates no longer touch the labels.
                    if (!isBackPressed) handler.post(object : Runnable {
                        @SuppressLint("SetTextI18n")
                        override fun run() {
                            // && binds tighter than ||, so this reads (firstTime==0 && moving) ||
                            // (paused && moving). Spinning again after a stop restarts the
                            // stopwatch from zero, because nowTime is cleared.
                            if (firstTime == 0L && progress > 0f || isTimePause && progress > 0) {
                                firstTime = System.currentTimeMillis()
                                nowTime = 0L
                                isTimePause = false
                            }
                            // A zero speed after a start pauses the stopwatch. The time label then
                            // keeps its last value because the next block skips it.
                            if (firstTime > 0 && progress == 0f) {
                                isTimePause = true
                            }
                            if (!isTimePause) {
                                findViewById<TextView>(R.id.tvTime).text = timeStr
                            }
                            if (isTimePause) {
                                // Runs once per completed set of four swipes. onSwipe clears
                                // isSwipeDone, and isShowDone stops a second prompt until it is
                                // tapped.
                                if (gameView.swipeNum == GameView.MAX_SWIPE_NUM && !isSwipeDone) {
                                    isSwipeDone = true
                                    if (!isShowDone) {
                                        isShowDone = true
                                        // tvTipAgain is popped in from zero scale and alpha. The
                                        // pause button is faded and disabled, so tapping this
                                        // prompt is the only reset. Any pending delayed fade on
                                        // tvTipDone is cancelled and replaced with an immediate
                                        // one.
                                        findViewById<TextView>(R.id.tvTipAgain).alpha = 0f
                                        findViewById<TextView>(R.id.tvTipAgain).scaleY = 0f
                                        findViewById<TextView>(R.id.tvTipAgain).scaleX = 0f
                                        findViewById<TextView>(R.id.tvTipAgain).animate().alpha(1f)
                                            .scaleX(1f).scaleY(1f)
                                            .setListener(null)
                                        findViewById<TextView>(R.id.tvTipAgain).visibility =
                                            View.VISIBLE
                                        findViewById<AppCompatImageView>(R.id.ivPause).animate()
                                            .alpha(0f)
                                        findViewById<AppCompatImageView>(R.id.ivPause).isClickable =
                                            false
                                        findViewById<TextView>(R.id.tvTipDone).animate().cancel()
                                        findViewById<TextView>(R.id.tvTipDone).animate().alpha(0f)
                                            .setStartDelay(0L)
                                    }
                                }
                            }
                            // The rate label refreshes on every callback, including while the
                            // stopwatch is paused.
                            findViewById<TextView>(R.id.tvSpeed).text =
                                String.format(Locale.getDefault(), "%.2fr/Min", progress * 60)
                        }
                    })
                }

                @SuppressLint("SetTextI18n")
                override fun onSwipe(num: Int) {
                    findViewById<TextView>(R.id.tvSwipe).text =
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.swipe_left_d),
                            GameView.MAX_SWIPE_NUM - num
                        )
                    // Any swipe re-enables pause and clears isSwipeDone, so the next stop after
                    // the final swipe can raise the prompt.
                    findViewById<AppCompatImageView>(R.id.ivPause).animate().alpha(1f)
                    findViewById<AppCompatImageView>(R.id.ivPause).isClickable = true
                    isSwipeDone = false
                    // On the final swipe, the hint is hidden and tvTipDone pops in with an
                    // overshoot. When that ends, a fade-out is queued with a 2580ms start delay.
                    if (GameView.MAX_SWIPE_NUM == num) {
                        hideSwipe()
                        findViewById<TextView>(R.id.tvTipDone).scaleX = 0f
                        findViewById<TextView>(R.id.tvTipDone).scaleY = 0f
                        findViewById<TextView>(R.id.tvTipDone).animate().alpha(1f).scaleX(1f)
                            .setStartDelay(0L)
                            .scaleY(1f).setInterpolator(OvershootInterpolator())
                            .setListener(object : TJAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<TextView>(R.id.tvTipDone).animate().alpha(0f)
                                        .setStartDelay(2580L)
                                        .setListener(null)
                                }
                            })
                    }
                }


            }
        // Asks for focus and allows focus in touch mode before the view is added to frameLayout.
        gameView.requestFocus()
        gameView.isFocusableInTouchMode = true
        findViewById<FrameLayout>(R.id.frameLayout).addView(gameView)
        // The HUD labels and buttons start transparent and fade in together.
        findViewById<TextView>(R.id.tvTime).alpha = 0f
        findViewById<TextView>(R.id.tvTime).animate().alpha(1f)
        findViewById<TextView>(R.id.tvSpeed).alpha = 0f
        findViewById<TextView>(R.id.tvSpeed).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivBack).alpha = 0f
        findViewById<AppCompatImageView>(R.id.ivBack).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivHome).alpha = 0f
        findViewById<AppCompatImageView>(R.id.ivHome).animate().alpha(1f)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivBack), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivPause), false)
        Tools.setOnclickBackground(findViewById<AppCompatImageView>(R.id.ivHome), false)
        Tools.setOnclickBackground(findViewById<TextView>(R.id.tvTipAgain), false)
        // Each click handler returns at once when Tools.cantOnclik() is true.
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            exit()
        }
        findViewById<AppCompatImageView>(R.id.ivPause).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            pause()
        }
        findViewById<AppCompatImageView>(R.id.ivHome).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            // Only the home button sets RESULT_OK before exiting; back exits with no result set
            // here.
            setResult(RESULT_OK)
            exit()
        }
        findViewById<TextView>(R.id.tvTipAgain).setOnClickListener {
            if (Tools.cantOnclik()) return@setOnClickListener
            // The isShowDone check makes repeated taps during the fade do nothing. pause() runs
            // only after the fade ends and the prompt is set invisible.
            if (isShowDone) {
                isShowDone = false
                findViewById<TextView>(R.id.tvTipAgain).animate().alpha(0f)
                    .setListener(object : TJAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<TextView>(R.id.tvTipAgain).visibility = View.INVISIBLE
                            pause()
                        }
                    })
            }
        }
        // Posted so that ivSwipearrow has been laid out. Its width sets the hand's travel and its
        // height places the hand at half height.
        findViewById<AppCompatImageView>(R.id.ivHand).post {
            playHandAnim()
            findViewById<AppCompatImageView>(R.id.ivHand).translationY =
                findViewById<AppCompatImageView>(R.id.ivSwipearrow).height / 2f
            findViewById<TextView>(R.id.tvTipDone).alpha = 0f
        }
        findViewById<TextView>(R.id.tvTipDone).typeface = AppConstantUtil.typeface_bold
        findViewById<TextView>(R.id.tvSpeed).typeface = AppConstantUtil.typeface
        findViewById<TextView>(R.id.tvTime).typeface = AppConstantUtil.typeface
        findViewById<TextView>(R.id.tvSwipe).typeface = AppConstantUtil.typeface_bold
    }

    /**
     * Resets the round: speed and swipe count go to 0 and the stopwatch is cleared, so timeStr
     * gives "00:00.000". The swipe hint returns with a full count and the pause button is hidden
     * until the next swipe.
     */
    internal fun pause() {
        findViewById<AppCompatImageView>(R.id.ivPause).animate().alpha(0f)
        findViewById<AppCompatImageView>(R.id.ivPause).isClickable = false
        gameView.speed = 0f
        gameView.swipeNum = 0
        isTimePause = true
        nowTime = 0
        firstTime = 0L
        findViewById<TextView>(R.id.tvTime).text = timeStr
        showSwipe()
        findViewById<TextView>(R.id.tvSwipe).text =
            String.format(
                Locale.getDefault(),
                getString(R.string.swipe_left_d),
                GameView.MAX_SWIPE_NUM
            )
    }

    /**
     * The hint loop slides the hand across the arrow's width, fades it out, moves it back to x=0,
     * waits 580ms, fades it in and repeats. Every stage stops once exit has begun or swipeNum has
     * reached MAX_SWIPE_NUM.
     */
    internal fun playHandAnim() {
        findViewById<AppCompatImageView>(R.id.ivHand).animate()
            .translationX(findViewById<AppCompatImageView>(R.id.ivSwipearrow).width.toFloat())
            .setListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!isBackPressed && gameView.swipeNum < GameView.MAX_SWIPE_NUM)
                        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(0f)
                            .setListener(object : TJAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    findViewById<AppCompatImageView>(R.id.ivHand).translationX =
                                        0f
                                    handler.postDelayed({
                                        if (!isBackPressed && gameView.swipeNum < GameView.MAX_SWIPE_NUM)
                                            findViewById<AppCompatImageView>(R.id.ivHand).animate()
                                                .alpha(1f)
                                                .setListener(object : TJAnimatorListener() {
                                                    override fun onAnimationEnd(animation: Animator) {
                                                        if (!isBackPressed && gameView.swipeNum < GameView.MAX_SWIPE_NUM) playHandAnim()
                                                    }
                                                })
                                    }, 580L)
                                }
                            })
                }
            })
    }

    /**
     * The text and arrow fade out, but the hand is set invisible at once.
     */
    internal fun hideSwipe() {
        findViewById<TextView>(R.id.tvSwipe).animate().alpha(0f)
        findViewById<AppCompatImageView>(R.id.ivSwipearrow).animate().alpha(0f)
        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(0f)
        findViewById<AppCompatImageView>(R.id.ivHand).visibility = View.INVISIBLE
    }

    /**
     * Reverses hideSwipe, clears tvTipDone immediately and restarts the hand loop.
     */
    private fun showSwipe() {
        findViewById<TextView>(R.id.tvSwipe).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivSwipearrow).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(1f)
        findViewById<AppCompatImageView>(R.id.ivHand).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTipDone).alpha = 0f
        playHandAnim()
    }

    /**
     * isBackPressed makes this run only once. It stops the spinner, marks gameView finished, fades
     * every overlay and lowers the camera to 0; finish() runs only when that animation ends.
     */
    private fun exit() {
        if (!isBackPressed) {
            SDKAgent.hideBanner(this)
            isBackPressed = true
            gameView.speed = 0f
            gameView.isFinish = true
            findViewById<TextView>(R.id.tvTime).animate().alpha(0f)
            findViewById<TextView>(R.id.tvSpeed).animate().alpha(0f)
            findViewById<AppCompatImageView>(R.id.ivBack).animate().alpha(0f)
            findViewById<AppCompatImageView>(R.id.ivPause).animate().alpha(0f)
            findViewById<AppCompatImageView>(R.id.ivHome).animate().alpha(0f)
            findViewById<TextView>(R.id.tvSwipe).animate().alpha(0f)
            findViewById<AppCompatImageView>(R.id.ivSwipearrow).animate().alpha(0f)
            findViewById<AppCompatImageView>(R.id.ivHand).animate().alpha(0f)
            findViewById<TextView>(R.id.tvTipDone).animate().alpha(0f)
            findViewById<TextView>(R.id.tvTipAgain).animate().alpha(0f)
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 580
                interpolator = DecelerateInterpolator(2f)
                addUpdateListener {
                    gameView.cameraY = (it.animatedValue as Float) * GameView.MAX_CAMERA_Y
                }
                addListener(object : TJAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        finish()
                    }
                })
                start()
            }
        }
    }

    private lateinit var gameView: GameView

    override fun onResume() {
        super.onResume()
        // While the stopwatch is running, the stretch restarts at the current time. Together with
        // the banking in onPause, this keeps time spent in the background out of the total.
        if (firstTime != 0L && !isTimePause) firstTime = System.currentTimeMillis()
        gameView.onResume()
        // The banner is requested again on each resume, but only when it was allowed.
        if(isCanShowBanner)SDKTools.showBanner(this)
    }

    override fun onPause() {
        super.onPause()
        gameView.onPause()
        if (firstTime != 0L && !isTimePause) {
            // Banks the running stretch. For example, 4000ms of spinning before leaving makes
            // nowTime 4000, and onResume then counts on from there.
            nowTime += System.currentTimeMillis() - firstTime
        }

    }

    override fun onBackPressed() {
        // Back uses the same animated, run-once exit as the back icon.
        exit()
    }

    /**
     * Total = current stretch + banked time. For example, 125432ms gives min 2, sec 5 and mSec
     * 432, so "02:05.432". It keeps counting while paused, because only pause() clears firstTime.
     */
    internal val timeStr: String
        get() {

            return if (firstTime != 0L) {
                val allTime = System.currentTimeMillis() - firstTime + nowTime
                val min = allTime / 1000 / 60
                val sec = allTime / 1000 % 60
                val mSec = allTime % 1000
                String.format(Locale.getDefault(), "%02d:%02d.%03d", min, sec, mSec)
            } else "00:00.000"
        }

}
