/*
 * Finishes an avatar upload response by running the finish callback first, then either passing on
 * the returned URL or showing the server's message.
 */
package com.talnozo.circleaccount.ui.mine

import android.content.Context
import android.widget.Toast

import com.talnozo.circleaccount.data.remote.ApiResponse
import com.talnozo.circleaccount.data.remote.AvatarUploadResponse

fun finishAvatarUpload(
  onFinish: () -> Unit,
  resp: ApiResponse<AvatarUploadResponse>,
  onSuccess: (String) -> Unit,
  context: Context
)
{
  onFinish()
  val url = resp.data?.url
  // A null data or a null url both count as failure, so the short toast shows resp.msg.
  if (url != null) onSuccess(url)
  else Toast.makeText(context, resp.msg, Toast.LENGTH_SHORT).show()
}
