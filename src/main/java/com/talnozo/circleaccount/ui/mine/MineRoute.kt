/*
 * Enumerates the screens the mine section can switch between, starting with List.
 */
package com.talnozo.circleaccount.ui.mine

internal enum class MineRoute {
    List, Login, AccountManage, Recurring, Reimbursement, Debt,
    MortgageCalc, TaxCalc, CurrencyConvert, Reminder,
    HelpCenter, Feedback, About, Privacy, Terms,
    DarkMode, CategoryManage, Profile,
}
