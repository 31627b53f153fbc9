/*
 * Renders the phone-login and registration flow from the state of an AuthViewModel that outlives
 * the composition. The page reads step, phone, code, nickname, loading, error, countdown, devHint
 * and success from the view model, and passes button taps to sendCode, verifyCodeAndLogin,
 * register, gotoStep and reviewerLogin. The step value picks which form is shown. Each text field
 * cleans its input before writing it back to the view model. Once success becomes true, the caller
 * is told through onAuthed.
 */
package com.talnozo.circleaccount.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.ui.common.PrimaryButton
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/** 登录/注册页 (三步: 手机号 -> 验证码 -> 昵称) */
@Composable
fun AuthScreen(container: AppContainer, onAuthed: () -> Unit) {
    // Kept in the activity's ViewModelStore under a key of this page's own, so the flow and a
    // pending login survive a recreation, and each opening of the page starts afresh.
    val key = rememberSaveable { java.util.UUID.randomUUID().toString() }
    val vm = viewModel(key = key) { AuthViewModel(container) }

    // The effect is keyed on the flag's value, so it restarts only when success flips. If the page
    // is recreated while success is still true, it runs again on entry and calls onAuthed once
    // more.
    LaunchedEffect(vm.success) {
        if (vm.success) onAuthed()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(AppColors.primaryDark, AppColors.primaryDarker)))
    ) {
        // The modifier order matters here. The first padding is the 24dp margin outside the card,
        // clip comes before background so the card corners are rounded, and the last padding is
        // the inner 24dp spacing.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Palette.bgCard)
                .padding(24.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth()) {
                Image(
                    painter = painterResource(R.drawable.ic_logo),
                    contentDescription = "app logo",
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(12.dp))
                Text("圈记账", color = Palette.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            // Step 0 shows the phone subtitle and step 1 the code subtitle. Every other value
            // shows the nickname subtitle.
            Text(
                when (vm.step) {
                    0 -> "手机号登录 / 注册"
                    1 -> "输入验证码"
                    else -> "完善昵称完成注册"
                },
                color = Palette.textSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(20.dp))

            // Step 0 shows the phone form and step 2 the nickname form. Step 1, and any value
            // other than 0 or 2, shows the code form.
            when (vm.step) {
                0 -> PhoneStep(vm)
                2 -> RegisterStep(vm)
                else -> CodeStep(vm)
            }

            // The error line and its spacer appear only while error is non-null. They sit under
            // whichever step form is showing.
            vm.error?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = AppColors.accentRed, fontSize = 13.sp)
            }
        }
        // The bottom hint shows the view model's devHint text when it holds one. Otherwise it
        // falls back to the fixed text.
        Text(
            text = vm.devHint.value ?: "开发期验证码: 123456",
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 12.sp,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp),
        )

        // The reviewer shortcut logs in without a code, so only debug builds offer it.
        if (BuildConfig.DEBUG) Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 16.dp, bottom = 16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.35f))
                .clickable { if (!vm.loading) vm.reviewerLogin() }
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text("🔐 审核员登录",
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium)
        }
    }
}

@Composable
private fun PhoneStep(vm: AuthViewModel) {
    FieldLabel("手机号")
    AuthTextField(
        value = vm.phone,
        onValueChange = { vm.phone = it.filter(Char::isDigit).take(11) },
        keyboardType = KeyboardType.Phone,
        placeholder = "请输入 11 位手机号",
    )
    Spacer(Modifier.height(20.dp))
    PrimaryButton(
        text = if (vm.loading) "发送中..." else "获取验证码",
        enabled = !vm.loading && vm.phone.length == 11,
        onClick = { vm.sendCode() },
    )
}

@Composable
private fun CodeStep(vm: AuthViewModel) {
    FieldLabel("验证码(已发送至 ${maskPhone(vm.phone)})")
    AuthTextField(
        value = vm.code,
        onValueChange = { vm.code = it.filter(Char::isDigit).take(6) },
        keyboardType = KeyboardType.NumberPassword,
        placeholder = "开发期填 123456",
        trailing = {
            if (vm.countdown > 0) {
                Text("${vm.countdown}s", color = Palette.textMuted, fontSize = 13.sp)
            } else {
                Text("重新发送",
                    color = AppColors.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable { vm.sendCode() })
            }
        },
    )
    Spacer(Modifier.height(8.dp))
    Text("修改手机号",
        color = Palette.textTertiary,
        fontSize = 12.sp,
        modifier = Modifier.clickable { vm.gotoStep(0); vm.code = "" })
    Spacer(Modifier.height(20.dp))
    PrimaryButton(
        text = if (vm.loading) "登录中..." else "登录",
        enabled = !vm.loading && vm.code.length >= 4,
        onClick = { vm.verifyCodeAndLogin() },
    )
}

@Composable
private fun RegisterStep(vm: AuthViewModel) {
    FieldLabel("昵称")
    AuthTextField(
        value = vm.nickname,
        onValueChange = { vm.nickname = it.take(20) },
        keyboardType = KeyboardType.Text,
        placeholder = "取一个昵称",
    )
    Spacer(Modifier.height(20.dp))
    PrimaryButton(
        text = if (vm.loading) "注册中..." else "注册并登录",
        enabled = !vm.loading && vm.nickname.isNotBlank(),
        onClick = { vm.register() },
    )
}

/**
 * The label and its 8dp spacer are emitted straight into the caller's Column, which stacks them
 * above the field.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(text, color = Palette.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType,
    placeholder: String,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Palette.bgTertiary)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the input take whatever width is left after the optional trailing
        // content.
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder sits behind the BasicTextField in the same Box. It is drawn only
            // while the value is empty and disappears with the first typed character.
            if (value.isEmpty()) {
                Text(placeholder, color = Palette.textMuted, fontSize = 15.sp)
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(
                    color = Palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium),
                cursorBrush = SolidColor(AppColors.primaryDark),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The 12dp gap is added only when trailing content exists, so fields without it use the
        // full width.
        if (trailing != null) {
            Spacer(Modifier.width(12.dp))
            trailing()
        }
    }
}

/**
 * The first three digits and the last four are kept. For example, "13800138000" becomes
 * "138****8000", because substring(7) returns indices 7 to 10. Any other length is returned
 * unchanged.
 */
private fun maskPhone(p: String): String =
    if (p.length == 11) "${p.substring(0, 3)}****${p.substring(7)}" else p
