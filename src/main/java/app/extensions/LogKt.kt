/*
 * Thin wrappers over android.util.Log per level; the String receiver is the message, with the tag
 * defaulting to TAG.
 */
package app.extensions

import android.util.Log

const val TAG = "LogKtx"
fun String.logD(tag: String = TAG) { Log.d(tag, this) }
fun log(msg: String, tag: String = TAG) { Log.d(tag, msg) }
fun String.logE(tag: String = TAG) { Log.e(tag, this) }
fun String.logI(tag: String = TAG) { Log.i(tag, this) }
fun String.logV(tag: String = TAG) { Log.v(tag, this) }
fun String.logW(tag: String = TAG) { Log.w(tag, this) }
