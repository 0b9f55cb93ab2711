package com.talrolor.core.base

import android.app.Dialog
import android.content.Context

/**
 * Base of the app's dialogs, built on the given theme.
 */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
