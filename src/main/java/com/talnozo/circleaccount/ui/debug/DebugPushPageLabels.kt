/*
 * Holds fixed label content for three controls on the push debug page, each a row-scoped
 * composable lambda that can go wherever row-scoped content is expected, such as a button's
 * content slot.
 */
package com.talnozo.circleaccount.ui.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talnozo.circleaccount.ui.theme.Palette

internal object DebugPushPageLabels {

    /**
     * Only this label uses white text; the other two use Palette.textPrimary.
     */
    internal val rerunDiagnosisLabel: @Composable RowScope.() -> Unit = {
        Text("重新运行诊断(轮询 30s)", color = Color.White)
    }

    internal val clearLogLabel: @Composable RowScope.() -> Unit = {
        Text("清空日志", color = Palette.textPrimary)
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("返回", color = Palette.textPrimary)
    }

}
