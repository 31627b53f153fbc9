/*
 * Nine fixed home route constants; reordering entries changes their ordinals.
 */
package com.talnozo.circleaccount.ui.home

enum class HomeRoute { Stats, AccountManage, Budget, Recurring, Reminder, AllBills, AddTransaction, MortgageCalc, CurrencyConvert }
