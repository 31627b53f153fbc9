/*
 * End-to-end tests of the 记一笔 form, plus one direct call of onSaveClick. openAdd seeds two
 * accounts through container.api and opens the form from home. The UI steps then fill and save it.
 * The checks read the server's results back through container.api: balances by account name, and
 * the transaction total. Every test starts from resetAppState so balances and counts begin from
 * known values.
 */
package com.talnozo.circleaccount.add

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.data.model.CategoryDefaults
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.tapDialogRow
import com.talnozo.circleaccount.testing.waitForText
import com.talnozo.circleaccount.ui.add.onSaveClick
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AddTransactionTest {
    @get:Rule
    val rule = appRule()

    /** Logs in with 现金 (1000) and 银行卡 (0), opens 记一笔 from the home + button; returns the account ids. */
    private fun openAdd(): Pair<Int, Int> {
        // Both steps come first so the server has a logged-in user before accounts are added and
        // before the app launches.
        resetAppState(); registerAndLogin()
        val ids = runBlocking {
            // Only 现金 gets a balance; 银行卡 starts at whatever AccountDto defaults to. The later
            // assertions treat that default as 0.
            container.api.addAccount(AccountDto(name = "现金", balance = 1000.0)).data!!.id to
                container.api.addAccount(AccountDto(name = "银行卡")).data!!.id
        }
        launchMain()
        rule.waitForText("首页", 15_000)
        tapPlus()
        return ids
    }

    private fun tapPlus() {
        // Reopens the form and waits until it shows 现金, the account it has preselected, before a
        // test touches it.
        rule.onNodeWithContentDescription("记一笔").performClick()
        rule.waitForText("保存记账")
        rule.waitForText("现金")
    }

    /**
     * The save button can sit below the fold, so it is scrolled into view before the click.
     */
    private fun save() = rule.onNodeWithText("保存记账").performScrollTo().performClick()

    private fun typeAmount(text: String) = rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)

    /**
     * Balances are keyed by account name, so the two seeded names must stay unique.
     */
    private fun balances() = runBlocking { container.api.listAccounts().data!!.associate { it.name to it.balance } }

    private fun txCount() = runBlocking { container.api.listTransactions().data!!.total }

    @Test
    fun recordExpenseThenTransfer() {
        openAdd()
        typeAmount("30.5")
        rule.waitForText("交通")
        rule.onNodeWithText("交通").performClick()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("地铁月票")
        // Opening the account picker and choosing 银行卡 moves the expense off the preselected 现金.
        // Worked case: 现金 stays 1000 and 银行卡 goes 0 − 30.5 = −30.5.
        rule.onNodeWithText("现金").performScrollTo().performClick()
        rule.tapDialogRow("银行卡")
        save()
        // After a successful save the form closes, and the tab bar with 账单 shows again.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("账单").fetchSemanticsNodes().isNotEmpty() }
        // The home tab behind the form reloads: the month's expense now counts the bill.
        rule.waitForText("¥30.50")

        rule.onNodeWithText("账单").performClick()
        rule.waitForText("地铁月票")
        rule.waitForText("30.50")
        assertEquals(-30.5, balances()["银行卡"])

        rule.onNodeWithText("首页").performClick()
        tapPlus()
        rule.onNodeWithText("转账").performClick()
        rule.waitForText("从账户")
        // The transfer source stays on the preselected 现金. Worked case: 现金 1000 − 200 = 800, and
        // 银行卡 −30.5 + 200 = 169.5.
        typeAmount("200")
        rule.onNodeWithText("请选择目标账户").performScrollTo().performClick()
        rule.tapDialogRow("银行卡")
        save()
        // The button reads 保存中... while the request runs; the form closes once the server has the transfer.
        rule.waitUntil(10_000) {
            // Waits until neither button text is left, which also covers the in-progress label, so
            // the balances below are read only after the form has closed.
            listOf("保存记账", "保存中...").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() }
        }
        val b = balances()
        assertEquals(800.0, b["现金"])
        assertEquals(169.5, b["银行卡"])
    }

    @Test
    fun zeroAmountAndServerRejectionSaveNothing() {
        val (cash, _) = openAdd()
        rule.waitForText("餐饮")
        typeAmount("0")
        save()
        // A zero amount is refused on the form itself with this message.
        rule.waitForText("请输入正确的金额")

        // The account vanishes on the server after the form picked it: the server's message shows.
        runBlocking { container.api.deleteAccount(cash) }
        typeAmount("12")
        save()
        // The form still holds the deleted account's id, so the server rejects the save and its
        // message is shown. txCount of 0 confirms that neither attempt stored a transaction.
        rule.waitForText("账户不存在")
        assertEquals(0, txCount())
    }

    @Test
    fun transferToTheSameAccountIsRefused() {
        resetAppState(); registerAndLogin()
        val cash = runBlocking { container.api.addAccount(AccountDto(name = "现金")).data!!.id }
        val error = mutableStateOf<String?>(null)
        val saving = mutableStateOf(false)
        val same = mutableStateOf(cash)
        // The same state object `same` fills two slots, so the two account ids are equal whatever
        // their values. The test expects the call to set error, leave saving false, and store
        // nothing on the server.
        onSaveClick(
            MainScope(), mutableStateOf("50"), error, same, mutableStateOf(TxType.TRANSFER), same,
            saving, 0, container, mutableStateOf(CategoryDefaults.expense.first()), mutableStateOf(""),
            mutableStateOf(System.currentTimeMillis()), mutableStateOf("现金"),
            AccountRepository(container.api), {}, {}
        )
        assertEquals("源账户与目标账户不能相同", error.value)
        assertEquals(false, saving.value)
        assertEquals(0, txCount())
    }
}
