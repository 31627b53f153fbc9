/*
 * Ends a failed avatar upload by running the finish callback, then showing a long toast with the
 * exception's class name and message.
 */
package com.talnozo.circleaccount.ui.mine

import android.content.Context
import android.widget.Toast

fun reportAvatarUploadError(onFinish: () -> Unit, context: Context, e: Throwable)
{
  onFinish()
  Toast.makeText(
    context,
    "头像上传失败:${e::class.java.simpleName}:${e.message}",
    Toast.LENGTH_LONG
  ).show()
}
