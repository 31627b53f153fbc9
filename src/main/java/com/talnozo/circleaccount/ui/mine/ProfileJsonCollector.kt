/*
 * Flow collector that writes each emitted user JSON string, null included, straight into a Compose
 * state.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ProfileJsonCollector(
    private val userJson: MutableState<String?>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        userJson.value = value
    }
}
