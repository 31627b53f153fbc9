/*
 * Stores a successful rate fetch in Compose state: the rates map, the server's update timestamp,
 * then flags marking loading finished and data fetched.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal fun applyFetchedRates(
    rates: Map<String, Double>, json: JSONObject,
    ratesMap: MutableState<Map<String, Double>>, updatedAt: MutableState<String>,
    loading: MutableState<Boolean>, fetched: MutableState<Boolean>
) {
    ratesMap.value = rates
    // A missing key yields an empty string instead of throwing.
    updatedAt.value = json.optString("time_last_update_unix", "")
    loading.value = false; fetched.value = true
}
