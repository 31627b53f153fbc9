/*
 * Top-level composable that renders the whole app by delegating to CircleAppRoot.
 */
package com.talnozo.circleaccount

import androidx.compose.runtime.Composable
import com.talnozo.circleaccount.ui.CircleAppRoot

@Composable
fun App() {
    CircleAppRoot()
}
