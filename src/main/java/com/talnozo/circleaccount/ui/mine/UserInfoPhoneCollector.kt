/*
 * Flow collector that stores each emitted user JSON, and the phone extracted from it, into two
 * Compose states.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UserInfoPhoneCollector(
    private val scope: CoroutineScope,
    private val userInfoJson: MutableState<String?>,
    private val phone: MutableState<String?>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        userInfoJson.value = value
        // A null value or a throwing extractPhone sets phone to null.
        phone.value = value?.let { runCatching { extractPhone(it) }.getOrNull() }
    }
}
