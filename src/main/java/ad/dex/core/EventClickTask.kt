/*
 * Runs as an RxJavaUtil IO task: onIOThread turns the given EventMsg into JSON with Gson and sends
 * it through AdFace's shared OkHttp client, discarding the reply.
 */
package ad.dex.core

import com.google.gson.Gson
import com.selvinor.ab.face.AdFace
import com.selvinor.ab.face.msg.EventMsg
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts the event as JSON to the config server's base url + "event".
 */
internal class EventClickTask(private val msg: EventMsg) : RxJavaUtil.IOTask<Any> {
    override fun onIOThread() {
        try {
            val body = Gson().toJson(msg).toRequestBody("application/json; charset=utf-8".toMediaType())
            // execute blocks, which is why this runs on the IO thread; close releases the response
            // because its body is never read.
            AdFace.client.newCall(Request.Builder().url(AdPathHelper.baseUrl + "event").post(body).build()).execute().close()
        } catch (e: Exception) {
            // Network or serialization failures are logged and dropped, and nothing here retries
            // the event.
            LogUtil.exception(e)
        }
    }
}
