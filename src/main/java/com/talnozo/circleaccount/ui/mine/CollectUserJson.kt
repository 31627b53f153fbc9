/*
 * Copies each value emitted by the container's user flow into a Compose state, suspending for as
 * long as the collection runs.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState

import com.talnozo.circleaccount.data.local.AppContainer

suspend fun collectUserJson(
  container: AppContainer,
  userJson: MutableState<String?>
)
{
  container.userFlow.collect { userJson.value = it }
}
