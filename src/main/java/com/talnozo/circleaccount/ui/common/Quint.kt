package com.talnozo.circleaccount.ui.common

/** 五元组 */
data class Quint<A, B, C, D, E>(val a: A, val b: B, val c: C, val d: D, val e: E)
