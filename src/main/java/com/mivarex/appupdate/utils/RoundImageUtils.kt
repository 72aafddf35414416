/*
 * Downloads an image with OkHttp, or loads the bundled error drawable, and shows it in an
 * ImageView with corners rounded at a 19 px radius and the bottom trimmed. loadRoundImg stores the
 * target view and enqueues the request. Its callback posts a SUCCESS or FAILED message to handler,
 * whose handleMessage decodes, masks and crops the bytes or falls back to the error drawable.
 * setRoundMap applies the same masking directly to that drawable.
 */
package com.mivarex.appupdate.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.widget.ImageView

import com.mivarex.appupdate.R
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.logutils.LogUtils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RoundImageUtils{

    /**
     * Holds the view from the most recent loadRoundImg call; each message is applied to whatever
     * view is stored when it is handled.
     */
    private var img : ImageView? = null
    private val SUCCESS : Int= 1
    private val FAILED : Int = 2
    /**
     * Created without a Looper argument, the handler binds to the Looper of the thread that
     * constructs this object, which should be the main thread. OkHttp callbacks run on worker
     * threads and reach the view only through these messages.
     */
    private val handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                SUCCESS -> {

                    val imgbyte = msg.obj as ByteArray
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // the error drawable is shown instead.
                    val srcBitmap = BitmapFactory.decodeByteArray(imgbyte,0,imgbyte.size)
                        ?: run { img!!.setImageResource(R.drawable.error); return }
                    val width = srcBitmap.width
                    val height = srcBitmap.height

                    val targetBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(targetBitmap)

                    val paint = Paint()
                    val src = Rect(0,0,width,height)
                    val dst = RectF(src)

                    paint.isAntiAlias = true
                    val roundPx = 19f
                    // The rounded rectangle is drawn first as a mask; with SRC_IN the bitmap drawn
                    // next keeps only pixels inside it, so the corners become transparent.
                    canvas.drawRoundRect(dst,roundPx,roundPx,paint)

                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    canvas.drawBitmap(srcBitmap,null,src,paint)

                    // Crop 48px off the bottom of the rounded bitmap
                    img!!.setImageBitmap(Bitmap.createBitmap(targetBitmap,0,0,width,height-48))

                }
                FAILED -> {
                    img!!.setImageResource(R.drawable.error)
                }
            }

            super.handleMessage(msg)
        }

    }

    fun loadRoundImg(url : String, view: ImageView){
        img = view
        OkHttpClient().newCall(Request.Builder()
            .url(url)
            .build())
            .enqueue(object : Callback{
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.log("加载图片失败", "e")
                    val m = handler.obtainMessage()
                    m.what = FAILED
                    handler.sendMessage(m)
                }
                override fun onResponse(call: Call, response: Response) {

                    val ress = response.body()!!.bytes()
                    val msg = handler.obtainMessage()
                    msg.obj = ress
                    // The body is read whatever the status; a non-2xx reply such as 404 is sent as
                    // FAILED and shows the error drawable.
                    msg.what = if (response.isSuccessful) SUCCESS else FAILED
                    handler.sendMessage(msg)

                }
            })

    }

    fun setRoundMap(view: ImageView){

        val bitmap = BitmapFactory.decodeResource(BsuApplication.getInstance().getMyApplication()!!.resources, R.drawable.error)!!
        val width = bitmap.width
        val height = bitmap.height

        val targetBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)

        val paint = Paint()
        val src = Rect(0,0,width,height)
        val dst = RectF(src)

        paint.isAntiAlias = true
        val roundPx = 19f
        canvas.drawRoundRect(dst,roundPx,roundPx,paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap,null,src,paint)

        // As in handleMessage, this crop needs an image taller than 48 px to leave a positive
        // height.
        view.setImageBitmap(Bitmap.createBitmap(targetBitmap,0,0,width,height-48))

    }


}
