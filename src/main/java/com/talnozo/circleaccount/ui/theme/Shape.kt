/*
 * Defines a Material 3 Shapes scale of rounded corners whose radius grows from 6 dp at extraSmall
 * to 20 dp at extraLarge.
 */
package com.talnozo.circleaccount.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Each size is a RoundedCornerShape, so all four corners share one radius.
 */
val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(20.dp)
)
