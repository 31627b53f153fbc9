/*
 * Asks the server for categories of the given type, or all types when null, and replaces the
 * shared list; a failed call leaves it unchanged.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.CategoryDto

// 重新加载分类列表
internal suspend fun loadCategories(
    container: AppContainer,
    typeStr: String?,
    categories: MutableState<List<CategoryDto>>,
) {
    // A success with null data empties the list.
    runCatching { container.api.categories(typeStr ?: "all") }
        .onSuccess { categories.value = it.data ?: emptyList() }
}
