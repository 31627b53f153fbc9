/*
 * Sends a nickname change to the profile API. When the response carries a profile, its nickname,
 * phone and avatar are merged into the stored user JSON.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

suspend fun updateNickname(
    container: AppContainer,
    newName: String,
    userInfoJson: MutableState<String?>,
) {
    // A failed call or a null profile leaves the stored JSON unchanged, and no error is surfaced.
    runCatching { container.api.updateProfile(mapOf("nickname" to newName)) }
        .onSuccess { resp ->
            val profile = resp.data
            if (profile != null) {
                // The returned profile overwrites these keys of the stored user; id and the other
                // keys are kept.
                val old = userInfoJson.value?.let { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
                // On duplicate keys the right-hand map wins. If the old JSON is null, unparsable
                // or not an object, only these three keys remain.
                val merged = JsonObject(
                        old.orEmpty() + mapOf(
                            "nickname" to JsonPrimitive(profile.nickname),
                            "phone" to JsonPrimitive(profile.phone),
                            "avatar" to JsonPrimitive(profile.avatar),
                        ),
                    )
                userInfoJson.value = Json.encodeToString(JsonObject.serializer(), merged)
            }
        }
}
