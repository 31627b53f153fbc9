package com.talnozo.circleaccount.testing

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.MainActivity
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.local.dataStore
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.ui.privacy.PrivacyGate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.runner.Description
import org.junit.runners.model.Statement
import java.io.File
import java.io.IOException
import java.net.Socket
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Starts the server replacement (stubs/server.py) once per test JVM, on the app's default port. */
object StubServer {
    const val PORT = 8765
    private var process: Process? = null

    @Synchronized
    fun ensureStarted() {
        if (process != null || listening()) return
        process = ProcessBuilder("python3", "stubs/server.py", "--port", PORT.toString())
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (!listening()) {
            check(System.currentTimeMillis() < deadline) { "stub server did not start" }
            Thread.sleep(100)
        }
    }

    private fun listening() = runCatching { Socket("127.0.0.1", PORT).close() }.isSuccess
}

private val phoneCounter = AtomicLong(System.currentTimeMillis() % 100_000_000L)

/** A phone number no other test has used on this server. */
fun newPhone(): String = "139" + (phoneCounter.incrementAndGet() % 100_000_000L).toString().padStart(8, '0')

val container: AppContainer
    get() = ApplicationProvider.getApplicationContext<CircleApp>().container

/**
 * Clears what DataStore kept from an earlier test (its instance outlives each test's Application)
 * and, unless told otherwise, stores the agreement as accepted.
 */
fun resetAppState(acceptLegal: Boolean = true) = runBlocking {
    StubServer.ensureStarted()
    loopersOnNetworkThreads()
    ApplicationProvider.getApplicationContext<CircleApp>().dataStore.edit { it.clear() }
    if (acceptLegal) container.setLegalAccepted(true, PrivacyGate.LEGAL_VERSION)
}

/**
 * Under the test rule's dispatcher a reply resumes the app's coroutine on OkHttp's thread (on a phone,
 * on the main thread); those threads get a Looper, so that a toast the app shows there works.
 */
private fun loopersOnNetworkThreads() {
    val client = RetrofitClient::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient
    (client.dispatcher.executorService as ThreadPoolExecutor).threadFactory =
        ThreadFactory { r -> Thread { Looper.prepare(); r.run() }.apply { isDaemon = true } }
}

/** Registers a new user on the server replacement through the app's AuthRepository and logs in. */
fun registerAndLogin(nickname: String = "测试用户", phone: String = newPhone()): String = runBlocking {
    val code = container.authRepo.sendSms(phone).code
    container.authRepo.register(phone, code, nickname)
    phone
}

/** Requests that [offline] has refused so far. */
val refusedRequests = AtomicInteger()

/** Runs [block] while every request of the app fails as it does with no network. */
fun <T> offline(block: () -> T): T {
    RetrofitClient.installTokenStore { refusedRequests.incrementAndGet(); throw IOException("网络不可用") }
    try {
        return block()
    } finally {
        RetrofitClient.installTokenStore { container.currentToken() }
    }
}

private val launched = mutableListOf<ActivityScenario<*>>()

fun launchMain(intent: Intent? = null): ActivityScenario<MainActivity> =
    (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
        .also { launched += it }

/**
 * Resumes composition effects on the main thread, as the app's own dispatcher does; the test rule's
 * own dispatcher resumes them on the network thread, where a toast cannot show.
 */
object MainThread : CoroutineDispatcher() {
    private val main = Handler(Looper.getMainLooper())
    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        main.post(block)
    }
}

/**
 * The compose rule for app tests. Activities launched in a test are closed after it, so their
 * compositions do not keep later tests' compose from going idle.
 */
@OptIn(ExperimentalTestApi::class)
fun appRule(effectContext: CoroutineContext = EmptyCoroutineContext): ComposeTestRule =
    AppRule(createEmptyComposeRule(effectContext))

private class AppRule(private val inner: ComposeTestRule) : ComposeTestRule by inner {
    override fun apply(base: Statement, description: Description): Statement = inner.apply(object : Statement() {
        override fun evaluate() {
            try {
                base.evaluate()
            } finally {
                launched.forEach { it.close() }
                launched.clear()
            }
        }
    }, description)
}

/** Waits until a node with this text exists (substring match). */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for the row with this text in an open dialog itself, not the dialog's title, then taps it. */
fun ComposeTestRule.tapDialogRow(text: String) {
    val row = hasText(text) and hasAnyAncestor(isDialog())
    waitUntil(10_000) { onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
    onNode(row).performClick()
}
