/*
 * Holds app start until the stored legal acceptance for LEGAL_VERSION is true. ensureAccepted
 * reads the flag once in the activity's lifecycle scope. If it is set, control goes straight to
 * proceed; otherwise the activity's content is replaced by the acceptance screen. Accepting stores
 * the flag and then calls proceed, which starts push before calling onAccepted. Declining opens a
 * confirm dialog whose confirm button finishes the activity.
 */
package com.talnozo.circleaccount.ui.privacy

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.push.JpushManager
import com.talnozo.circleaccount.ui.legal.ExitDialogTexts
import com.talnozo.circleaccount.ui.legal.LegalAcceptanceScreen
import com.talnozo.circleaccount.ui.legal.LegalDocActivity
import com.talnozo.circleaccount.ui.theme.CircleaccountTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shows the agreement screen until the user has accepted the current version of both documents.
 * The push SDK starts only after that.
 */
object PrivacyGate {
    /**
     * This is the version checked at start and passed to the acceptance screen. The tests in this
     * document also store it as accepted before launching the app.
     */
    const val LEGAL_VERSION = "v1.0"

    fun ensureAccepted(activity: ComponentActivity, container: AppContainer, onAccepted: () -> Unit) {
        activity.lifecycleScope.launch {
            // first() takes only the current stored value, so a later change to the flag does not
            // re-run this check.
            if (container.legalAcceptedFlow(LEGAL_VERSION).first()) {
                proceed(activity, onAccepted)
                return@launch
            }
            // Only reached when not yet accepted. The screen is themed by the stored dark-mode
            // flag, which is treated as light until the flow emits.
            activity.setContent {
                val darkMode by container.darkModeFlow.collectAsState(initial = false)
                var confirmExit by remember { mutableStateOf(false) }
                CircleaccountTheme(darkTheme = darkMode) {
                    LegalAcceptanceScreen(
                        currentVersion = LEGAL_VERSION,
                        onAccepted = { version ->
                            activity.lifecycleScope.launch {
                                // The flag is written before proceed, so push init and onAccepted
                                // happen only after acceptance is stored. The version written is
                                // the one the screen passes back.
                                container.setLegalAccepted(true, version)
                                proceed(activity, onAccepted)
                            }
                        },
                        onDecline = { confirmExit = true },
                        onOpenDoc = { key ->
                            activity.startActivity(
                                Intent(activity, LegalDocActivity::class.java).putExtra("type", key)
                            )
                        },
                    )
                    // confirmExit lives only in this composition. Dismissing the dialog or tapping
                    // the reconsider button clears it and leaves the agreement screen in place.
                    if (confirmExit) {
                        AlertDialog(
                            onDismissRequest = { confirmExit = false },
                            confirmButton = {
                                TextButton(onClick = { activity.finish() },
                                    content = ExitDialogTexts.exitAppLabel)
                            },
                            dismissButton = {
                                TextButton(onClick = { confirmExit = false },
                                    content = ExitDialogTexts.reconsiderLabel)
                            },
                            title = ExitDialogTexts.confirmExitTitle,
                            text = ExitDialogTexts.exitWarningText,
                        )
                    }
                }
            }
        }
    }

    /**
     * Both the already-accepted path and the accept callback come through here, so push is
     * initialised before onAccepted runs in either case.
     */
    private fun proceed(activity: ComponentActivity, onAccepted: () -> Unit) {
        JpushManager.init(activity.application)
        onAccepted()
    }
}
