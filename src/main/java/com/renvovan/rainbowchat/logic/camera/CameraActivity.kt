/*
 * Full-screen capture screen that hands a photo or a short video back to its caller as an activity
 * result. onCreate reads the output path from the launching intent, sets up the camera view with
 * it and registers a listener. That listener's callbacks put the captured file's details in a
 * fresh intent and finish, while the view's left button cancels instead.
 */
package com.renvovan.rainbowchat.logic.camera

import app.AppContext
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.hbzhou.open.flowcamera.FlowCameraView
import com.renvovan.rainbowchat.R
import com.hbzhou.open.flowcamera.FlowCameraListener
import app.util.AppLog
import java.io.File

class CameraActivity : AppCompatActivity() {

    /**
     * Sends back the launching intent unchanged with RESULT_CANCELED, so the caller gets no
     * capture data.
     */
    private fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_camera)

        //get the extra
        val extras = intent.extras!!
        // Callers pass the target path under MediaStore.EXTRA_OUTPUT, and an intent with no extras
        // at all has already thrown a NullPointerException on the preceding line.
        val outputFilePath = extras.getString(MediaStore.EXTRA_OUTPUT)
        AppLog.logVerbose("CameraActivity", "${outputFilePath}")

        findViewById<FlowCameraView>(R.id.flowCamera)!!.apply {
            setProvider(AppContext.provider())
            setPhoneFileUri(Uri.parse(outputFilePath.toString()))
            setBindToLifecycle(this@CameraActivity)
            // 拍照与录像均可
            setCaptureMode(259)
            // Caps recording length, and the callback's reachedMaxRecordTime flag reports when
            // this limit ended a clip.
            setRecordVideoMaxTime(10)
            setFlowCameraListener(object : FlowCameraListener {
                override fun onVideoRecorded(videoFile: File, duration: Long, reachedMaxRecordTime: Boolean) {
                    //拍摄视频完成
                    val intent = Intent()
                    this@CameraActivity.apply {
                        // Video results are tagged "video" under _TAG, which sets them apart from
                        // image results and their _file_ keys.
                        setResult(Activity.RESULT_OK, intent.apply {
                            putExtra("_TAG", "video")
                            putExtra("path", videoFile.absolutePath)
                            putExtra("duration", duration)
                            putExtra("reachedMaxRecordTime", reachedMaxRecordTime)
                        })
                        finish()
                    }
                }

                override fun onPictureTaken(imageFile: File) {
                    //拍摄照片完成
                    val intent = Intent()
                    this@CameraActivity.apply {
                        setResult(Activity.RESULT_OK, intent.apply {
                            putExtra("_TAG", "image")
                            // Image results use other keys than video ones: the size in bytes, the
                            // absolute path and the bare file name.
                            putExtra("_file_size",imageFile.length())
                            putExtra("_file_path",imageFile.absolutePath)
                            putExtra("_file_name",imageFile.name)
                        })
                        finish()
                    }
                }

                override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                    //出错时不做处理
                }
            })
        }.setLeftClickListener {
            cancelAndFinish()
        }
    }
}
