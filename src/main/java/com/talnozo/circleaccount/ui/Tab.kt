/*
 * Lists the tabs the app's navigation can show.
 */
package com.talnozo.circleaccount.ui

enum class Tab { Home, Bills, Stats, Budget, Mine }
