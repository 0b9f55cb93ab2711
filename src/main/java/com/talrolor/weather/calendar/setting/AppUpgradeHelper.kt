/*
 * Fetches update info from the server, keeps it in memory and decides whether to show an upgrade
 * dialog or to download the package quietly first. check() reuses the in-memory data or loads it
 * on a background thread, then passes it to showUpgradeDialog(). SharedPreferences record which
 * version number has already been shown, and where each downloaded file was saved. Saved paths are
 * keyed by a hash of the download URL, so a later check can tell whether that file still exists.
 */
package com.talrolor.weather.calendar.setting

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.e.DownloadCallback
import com.talrolor.weather.calendar.e.DownloadHelper
import com.talrolor.weather.calendar.net.WeatherApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.talrolor.weather.calendar.utils.NetworkUtils
import util.HashUtils

// 检测管理app升级的工具类
class AppUpgradeHelper {

    companion object {
        // 单例模式，使用伴生对象和懒加载
        val instance: AppUpgradeHelper by lazy { AppUpgradeHelper() }
    }

    // 数据变化通知，对外公开
    val dataChange = MutableLiveData<Boolean>()
    // 存储升级数据。JSON格式
    var upgradeData: JSONObject? = null

    // 获取 Preferences 实例，用于存储升级相关信息
    val preferences: SharedPreferences
        get() = App.getContext().getSharedPreferences("app_upgrade_setting", Context.MODE_PRIVATE)

    // 检查升级信息。
    // force: 是否强制显示升级对话框
    // checkWifi: 是否检查 Wi-Fi 环境
    // block: 一个可选的回调函数，用于处理检查升级后的结果
    fun check(force: Boolean, checkWifi: Boolean = false, block: ((Boolean) -> Unit)? = null) {
        // Cached data skips the network entirely, and block always gets true here.
        if (upgradeData != null) {
            // 是否已有升级数据，如果有则直接显示升级对话框
            showUpgradeDialog(force, checkWifi)
            block?.invoke(true)
        } else {
            // 检查升级
            GlobalScope.launch(Dispatchers.Main) {
                // 在 IO 线程执行网络请求，确保不会阻塞主线程
                val response = withContext(Dispatchers.IO) {
                    // Any exception from the request becomes null, so it is handled like a non-200
                    // reply and block gets false.
                    runCatching {
                        WeatherApi.getApi().checkUpgrade()
                    }.getOrNull()
                }
                // The data is stored even when it offers no newer version; observers are notified
                // and block runs before the dialog decision.
                if (response != null && response.getIntValue("status") == 200) {
                    upgradeData = response.getJSONObject("data")
                    dataChange.postValue(true) // 更新数据，通知观察者
                    block?.invoke(true)
                    showUpgradeDialog(force, checkWifi)
                } else {
                    block?.invoke(false)
                }
            }
        }
    }

    // 是否有新版本
    fun hasNewVersion(): Boolean {
        // With fastjson, a missing "av" reads as 0, so only av of 2 or more counts as new.
        return upgradeData?.let { data ->
            !data.isEmpty() && data.getIntValue("av") > 1
        } ?: false
    }

    // 是否已是最新
    fun isUpToDate(): Boolean {
        // Null or empty data makes both this and hasNewVersion() false, so the two are not exact
        // opposites.
        return upgradeData?.let { data ->
            !data.isEmpty() && data.getIntValue("av") <= 1
        } ?: false
    }

    /**
     * The next check() then fetches from the server again.
     */
    fun clearUpgradeData() {
        upgradeData = null
    }

    fun showUpgradeDialog(force: Boolean, checkWifi: Boolean = false) {
        upgradeData?.let { data ->
            if (data.isEmpty()) return

            val av = data.getIntValue("av")
            if (av <= 1) return // 版本已是最新，返回

            val preference = preferences
            // One flag per version number; for example, av 3 uses key "ver_3".
            val showed = preference.getBoolean("ver_$av", false)
            if (!force && showed) return // 已显示过升级对话框，返回

            // On Wi-Fi with no cached file, it downloads in the background and returns without
            // marking the version shown. A later check finds the file and shows the dialog.
            if (checkWifi && data.getBooleanValue("wififorcedownload")) {
                val url = data.getString("url")
                if (!isFileCached(url) && NetworkUtils.isWifiConnected(App.getContext())) {
                    // 后台下载
                    DownloadHelper.download(App.getContext(), data.getString("url"), "版本更新", false, object : DownloadCallback {
                        override fun onStart() {}

                        override fun onError(e: Exception?) {}

                        override fun onSuccess(file: File?) {
                            if (file != null && file.exists()) {
                                // Saves the path under the URL so that isFileCached() finds it on
                                // the next check.
                                saveFilePath(upgradeData!!.getString("url"), file)
                            }
                        }
                    })
                    return
                }
            }

            // 显示升级对话框
            if (!showed) {
                // Only the first showing writes the flag, so a forced repeat leaves it unchanged.
                preference.edit().putBoolean("ver_$av", true).apply()
            }
            AppUpgradeDialog(App.getContext(), data).show()
        }
    }

    // 工具方法：文件缓存路径存储
    fun saveFilePath(url:String, file:File){
        // This key scheme must match getCachedFilePath() and isFileCached().
        preferences.edit().putString("file_${HashUtils.hash(url)}", file.absolutePath).apply()
    }

    fun getCachedFilePath(url:String):String?{
        return preferences.getString("file_${HashUtils.hash(url)}", null)
    }

    fun isFileCached(url:String):Boolean{
        val path = preferences.getString("file_${HashUtils.hash(url)}", null)
        return if(TextUtils.isEmpty(path)) {
            false
        } else {
            // A path whose file has been deleted counts as not cached, so the download can run
            // again.
            File(path!!).exists()
        }
    }
}
