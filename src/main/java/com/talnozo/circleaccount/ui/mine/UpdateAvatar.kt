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
  val result = runCatching {
    container.api.updateProfile(
      mapOf(
        "avatar" to newUrl
      )
    )
  }
  if (result.isSuccess)
  {
    val profile = result.getOrNull()?.data
    // Prefer the avatar returned by the server, falling back to the uploaded URL
    if (profile != null) avatarUrl.value = profile.avatar ?: newUrl
  }
}
