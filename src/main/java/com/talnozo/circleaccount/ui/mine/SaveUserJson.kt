/*
 * Hands an updated user JSON string to the container's setUser, suspending until it returns.
 */
package com.talnozo.circleaccount.ui.mine

import com.talnozo.circleaccount.data.local.AppContainer

suspend fun saveUserJson(container: AppContainer, updatedJson: String)
{
  container.setUser(updatedJson)
}
