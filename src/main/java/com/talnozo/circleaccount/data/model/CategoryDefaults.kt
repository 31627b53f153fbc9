/*
 * Holds the built-in expense and income categories as fixed lists, and looks one up by its numeric
 * id across both lists.
 */
package com.talnozo.circleaccount.data.model

object CategoryDefaults {
  /**
   * Each entry passes a full color and then a copy with alpha set to 0.13.
   */
  val expense = listOf(
    Category(1, "餐饮", "🍜", colorArgb(0xFFF97316), colorArgb(0xFFF97316).copy(0.13f), TxType.EXPENSE),
    Category(2, "购物", "🛍️", colorArgb(0xFFEC4899), colorArgb(0xFFEC4899).copy(0.13f), TxType.EXPENSE),
    Category(3, "交通", "🚇", colorArgb(0xFF3B82F6), colorArgb(0xFF3B82F6).copy(0.13f), TxType.EXPENSE),
    Category(4, "居家", "🏠", colorArgb(0xFF14B8A6), colorArgb(0xFF14B8A6).copy(0.13f), TxType.EXPENSE),
    Category(5, "娱乐", "🎮", colorArgb(0xFF8B5CF6), colorArgb(0xFF8B5CF6).copy(0.13f), TxType.EXPENSE),
    Category(8, "通讯", "📱", colorArgb(0xFF0F172A), colorArgb(0xFF94A3B8).copy(0.13f), TxType.EXPENSE),
  )

  val income = listOf(
    Category(101, "工资", "💰", colorArgb(0xFF10B981), colorArgb(0xFF10B981).copy(0.13f), TxType.INCOME),
    Category(102, "兼职", "💼", colorArgb(0xFF6366F1), colorArgb(0xFF6366F1).copy(0.13f), TxType.INCOME),
  )

  /**
   * Joins both lists on every call and returns the first entry with that id, or null if none has
   * it, so a repeated id would hide the later entry.
   */
  fun findById(id: Int): Category? = (expense + income).find { it.id == id }
}
