package com.talnozo.circleaccount.ui.add

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.repository.AccountRepository

suspend fun loadCategories(
    categoriesLoaded: MutableState<Boolean>,
    error: MutableState<String?>,
    repo: AccountRepository,
    type: MutableState<TxType>,
    categories: MutableState<List<Category>>,
    selectedCategory: MutableState<Category>
) {
    // Clear both flags first so a failed or empty fetch never looks loaded.
    categoriesLoaded.value = false
    error.value = null
    runCatching { repo.fetchCategories(type.value) }
        .onSuccess {
            // An empty list leaves the previous categories in place
            if (it.isNotEmpty()) {
                categories.value = it
                // The selection is kept if its id is in the fetched list, else the first is chosen.
                if (it.none { c -> c.id == selectedCategory.value.id }) selectedCategory.value = it.first()
                categoriesLoaded.value = true
            }
        }
        .onFailure { error.value = "分类仍加载失败,请检查网络" }
}
