package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState

import com.talnozo.circleaccount.data.local.AppContainer

suspend fun updateAvatar(
  container: AppContainer,
  newUrl: String,
  avatarUrl: MutableState<String>
)
{
  // Any thrown failure is caught, so avatarUrl keeps its old value when the request fails or
  // returns no data.
  val r = runCatching {
    container.api.updateProfile(
      mapOf(
        "avatar" to newUrl
      )
    )
  }
  if (r.isSuccess)
  {
    val u = r.getOrNull()?.data
    // Prefer the avatar returned by the server, falling back to the uploaded URL
    if (u != null) avatarUrl.value = u.avatar ?: newUrl
  }
}
