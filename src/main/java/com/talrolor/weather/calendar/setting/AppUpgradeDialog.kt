/*
 * Builds the upgrade prompt from a JSON object: an optional title, a version line with optional
 * release notes, and two buttons. The download button passes the JSON's "url" to DownloadHelper
 * and closes the dialog as soon as that call returns. Only a success callback with a file that
 * exists records anything, through AppUpgradeHelper, keyed by the same url.
 */
package com.talrolor.weather.calendar.setting

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.e.DownloadCallback
import com.talrolor.weather.calendar.e.DownloadHelper
import java.io.File

// 升级对话框：显示新版本信息，点击下载按钮通过 DownloadHelper 下载 url
class AppUpgradeDialog(context: Context, private val data: JSONObject) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, because the window no
        // longer accepts feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_app_upgrade)
        data.getString("title")?.let { findViewById<TextView>(R.id.upgrade_title).text = it }
        // The version name in "vn" wins, and the integer in "av" is shown only when "vn" is
        // missing.
        val version = data.getString("vn") ?: data.getIntValue("av").toString()
        // listOfNotNull drops absent release notes, so without "content" the text is the version
        // line alone.
        findViewById<TextView>(R.id.upgrade_version).text =
            listOfNotNull("版本：$version", data.getString("content")).joinToString("\n")
        findViewById<TextView>(R.id.upgrade_later).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.upgrade_download).setOnClickListener {
            val url = data.getString("url")
            DownloadHelper.download(context, url, "版本更新", true, object : DownloadCallback {
                override fun onStart() {}

                override fun onError(e: Exception?) {}

                override fun onSuccess(file: File?) {
                    if (file != null && file.exists()) {
                        AppUpgradeHelper.instance.saveFilePath(url, file)
                    }
                }
            })
            dismiss()
        }
    }
}
