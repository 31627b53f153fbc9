/*
 * Drives the app through a first launch in a Robolectric JVM test. It resets app state without the
 * agreement accepted, starts MainActivity, waits for the agreement screen, taps through to the
 * home tab, and records each screen it reaches with show. show needs an idle UI and the scenario
 * returned by launchMain, and it writes into target/screenshots relative to the working directory.
 */
package com.talnozo.circleaccount

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the server replacement and the app from MainActivity as a
 * first-time user, accepts the agreement, and for each screen reached saves a screenshot under
 * target/screenshots/ and prints the screen's texts. Run: mvn test -Dtest=StartApp
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = appRule()

    @Test
    fun start() {
        // acceptLegal = false starts the run where a first-time user starts, at the agreement
        // screen whose 同意并继续 button the next wait expects.
        resetAppState(acceptLegal = false)
        val scenario = launchMain()
        rule.waitForText("同意并继续")
        show(scenario, "agreement")
        rule.onNodeWithText("《用户服务协议》", substring = true).performClick()
        rule.onNodeWithText("《隐私政策》", substring = true).performClick()
        rule.onNodeWithText("同意并继续").performClick()
        // Home gets a longer 15 s wait because it appears only after the agreement is accepted and
        // the app moves on.
        rule.waitForText("首页", timeoutMillis = 15_000)
        rule.waitForIdle()
        show(scenario, "home")
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        rule.waitForIdle()
        // The first call to mkdirs creates target/screenshots, and later calls find it already
        // there.
        val file = File("target/screenshots/$name.png").apply { parentFile?.mkdirs() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, so it covers the whole window at
            // the w411dp-h891dp qualifier set on the class.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val texts = mutableListOf<String>()
        // Walks the semantics tree depth-first, parents before children, so texts print in tree
        // order. Because the unmerged tree is used, each Text node's strings stay separate instead
        // of being folded into a clickable parent.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach { collect(it) }
        }
        collect(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("== screen '$name' (screenshot ${file.path}) ==")
        texts.forEach { println("  $it") }
    }
}
