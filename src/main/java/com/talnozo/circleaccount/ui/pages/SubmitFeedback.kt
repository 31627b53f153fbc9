/*
 * Submits feedback built from the chosen type's second value plus the content and contact, then
 * reports the result in a toast.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.FeedbackRequest
import kotlinx.coroutines.Job

internal suspend fun submitFeedback(
    container: AppContainer, types: List<Pair<String, String>>,
    typeIdx: MutableState<Int>, content: MutableState<String>,
    contact: MutableState<String>, submitting: MutableState<Boolean>,
    reload: () -> Job, toast: MutableState<String>
) {
    // A nonzero reply code becomes an error with the server's message, so it takes the failure
    // path.
    val result = runCatching {
        container.api.submitFeedback(
            FeedbackRequest(
                types[typeIdx.value].second,
                content.value,
                contact.value
            )
        ).also { if (it.code != 0) error(it.msg) }
    }
    // The busy flag clears before either branch runs.
    submitting.value = false
    result
        .onSuccess {
            // Only success clears the inputs and reloads; a failure keeps what was typed.
            content.value = ""; contact.value = ""
            toast.value = "提交成功,感谢您的反馈!"; reload()
        }
        .onFailure { e ->
            toast.value = "提交失败:${e.message ?: "网络异常"}"
        }
}
