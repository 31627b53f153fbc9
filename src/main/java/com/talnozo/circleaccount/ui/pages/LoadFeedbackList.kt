/*
 * Fetches the user's own feedback list into state, treating null data or a null list as an empty
 * list.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.FeedbackDto

internal suspend fun loadFeedbackList(
    container: AppContainer,
    myList: MutableState<List<FeedbackDto>>
) {
    // Any failure is ignored, so the previous list stays in place.
    runCatching { container.api.myFeedback() }
        .onSuccess { resp ->
            myList.value = resp.data?.list ?: emptyList()
        }
}
