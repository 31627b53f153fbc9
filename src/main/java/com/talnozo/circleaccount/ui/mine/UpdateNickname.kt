package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

suspend fun updateNickname(
    container: AppContainer,
    newName: String,
    userInfoJson: MutableState<String?>,
) {
    // On failure or null data, userInfoJson keeps its previous value.
    runCatching { container.api.updateProfile(mapOf("nickname" to newName)) }
        .onSuccess { resp ->
            val p = resp.data
            if (p != null) {
                val df = Json
                // Built only from the returned profile, so any other keys earlier in userInfoJson
                // are dropped.
                val merged = JsonObject(
                        mapOf(
                            "nickname" to JsonPrimitive(p.nickname),
                            "phone" to JsonPrimitive(p.phone),
                            "avatar" to JsonPrimitive(p.avatar),
                        ),
                    )
                userInfoJson.value = df.encodeToString(JsonObject.serializer(), merged)
            }
        }
}
