/*
 * Drives an account-activation screen whose form depends on the SDK's activation mode. Modes 1 and
 * 2 pair an email or phone field with a sent verification code, and mode 3 sends an identifier and
 * password to activeByEmployeenum. Modes 4 and 5 use two steps: the first press of verifyTv calls
 * checkUserInfo with the identifier and password. showReBindView then stores the returned token
 * and phone or email, shows rebindGroup and locks both fields, so the next press submits the
 * rebind code through activeUser. A successful activation passes the returned string to
 * activeToken, and each request's error callback goes to one of two handlers that choose a toast
 * or a dialog.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseActivity
import com.cydevio.security.sdk.bean.CydevioCheckUserInfo
import com.cydevio.security.sdk.callback.CydevioCallBack
import com.cydevio.security.sdk.ext.MultipleTextChange
import com.cydevio.security.sdk.ext.click
import com.cydevio.security.sdk.ext.countDown
import com.cydevio.security.sdk.ext.dismissLoading
import com.cydevio.security.sdk.ext.showCustomDialog
import com.cydevio.security.sdk.ext.showLoading
import com.cydevio.security.sdk.ext.validator

/**
 * Holds the two-step state in token and phoneOrEmail. Both stay null until showReBindView accepts
 * a checkUserInfo result, and only showTipDialog with reset clears them again. active() tests
 * token alone to choose between checking the user and submitting the rebind code, so the two
 * fields are set and cleared together. activeMode is read lazily from the SDK once per instance.
 */
internal class BindUserAct : BaseActivity() {

    /**
     * 联系方式的Token
     */
    private var token: String? = null

    /**
     * 接受验证码的邮箱或手机号码
     */
    private var phoneOrEmail: String? = null

    /**
     * 激活方式
     */
    val activeMode: Int by lazy { CydevioSDK.getInstance().activeMode }

    override fun getLayoutId(): Int = R.layout.sdk_act_binduser

    /**
     * Returns an empty string here, which leaves userNoEt editable and blank, as initView checks
     * below.
     */
    open fun getActivaUserNo(): String = ""

    override fun isNeedProtect(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        initTitleView(title = getString(R.string.bind_title))
        // Runs before the text listeners are attached, so the setText calls inside it do not reach
        // MultipleTextChange.
        initEditText()
        val userNoEt = findViewById<EditText>(R.id.userNoEt)
        val userPwdEt = findViewById<EditText>(R.id.userPwdEt)
        val multipleTextChange = MultipleTextChange(userNoEt, userPwdEt)
        userNoEt.addTextChangedListener(multipleTextChange)
        userPwdEt.addTextChangedListener(multipleTextChange)
        // verifyTv's enabled state follows the boolean the shared listener reports for the two
        // fields together.
        multipleTextChange.setInputAllListener {
            findViewById<TextView>(R.id.verifyTv).isEnabled = it
        }
        // Sends a code to whatever is typed in userNoEt; initEditText makes this button visible
        // only in modes 1 and 2.
        findViewById<TextView>(R.id.verifyCodeTv).click { _ ->
            val phoneNo = findViewById<EditText>(R.id.userNoEt).text.toString()
            sendActivaCode(phoneNo, findViewById(R.id.verifyCodeTv))
        }
        // Sends the rebind code to the contact stored by showReBindView rather than the typed
        // text; if none is stored, the empty string makes sendActivaCode stop with a toast.
        findViewById<TextView>(R.id.reBindVerifyCodeTv).click {
            val phoneNo = phoneOrEmail ?: ""
            sendActivaCode(phoneNo, findViewById(R.id.reBindVerifyCodeTv))

        }
        findViewById<TextView>(R.id.verifyTv).setOnClickListener {
            active()
        }
        // Checked masks the field and unchecked shows it; the box is visible only in the username
        // and password layout.
        findViewById<CheckBox>(R.id.eyeCb).setOnCheckedChangeListener { _, b ->
            val transformationMethod: TransformationMethod =
                if (b) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            findViewById<EditText>(R.id.userPwdEt).transformationMethod = transformationMethod
            // Moves the cursor back to the end, since swapping the transformation method resets
            // the field's selection.
            findViewById<EditText>(R.id.userPwdEt).setSelection(findViewById<EditText>(R.id.userPwdEt).length())
        }
        // Example: if getActivaUserNo() returned "A100", userNoEt would be disabled and filled
        // with "A100"; the empty default leaves it editable and empty.
        findViewById<EditText>(R.id.userNoEt).isEnabled = getActivaUserNo().isEmpty()
        if (getActivaUserNo().isNotEmpty()) {
            findViewById<EditText>(R.id.userNoEt).setText(getActivaUserNo())
        }
    }

    private fun initEditText() {
        // Modes 1 and 2 share one layout that differs only in the hint. Every other mode,
        // including 3, 4 and 5, gets the username and masked password layout with the eye toggle.
        when (activeMode) {
            1 -> {
                findViewById<EditText>(R.id.userNoEt).setHint(R.string.enter_email)
                findViewById<TextView>(R.id.verifyCodeTv).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.eyeCb).visibility = View.GONE
                findViewById<EditText>(R.id.userPwdEt).setHint(R.string.enter_verifycode)
                //重置密码框
                resetEdite()
            }

            2 -> {
                findViewById<EditText>(R.id.userNoEt).setHint(R.string.enter_phone)
                findViewById<TextView>(R.id.verifyCodeTv).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.eyeCb).visibility = View.GONE
                findViewById<EditText>(R.id.userPwdEt).setHint(R.string.enter_verifycode)
                //重置密码框
                resetEdite()
            }

            else -> {
                findViewById<EditText>(R.id.userNoEt).setHint(R.string.enter_username)
                findViewById<TextView>(R.id.verifyCodeTv).visibility = View.GONE
                findViewById<CheckBox>(R.id.eyeCb).visibility = View.VISIBLE
                findViewById<EditText>(R.id.userPwdEt).setHint(R.string.enter_pwd)
                //重置密码框
                resetEditePW()
            }
        }
    }

    /**
     * 重置密码编辑框
     */
    private fun resetEditePW() { //重置密码框
        findViewById<EditText>(R.id.userPwdEt).setText("")
        findViewById<EditText>(R.id.userPwdEt).transformationMethod =
            PasswordTransformationMethod.getInstance()
    }

    /**
     * 重置密码框
     */
    private fun resetEdite() {
        // Codes stay readable here, unlike resetEditePW, which masks the same field.
        findViewById<EditText>(R.id.userPwdEt).setText("")
        findViewById<EditText>(R.id.userPwdEt).transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        val mailDraw = ContextCompat.getDrawable(this@BindUserAct, R.drawable.ic_verifycode)
        // setCompoundDrawables draws nothing without bounds, so they are set first, as a square
        // sized by minimumWidth on both axes; the !! throws if the drawable cannot be loaded.
        mailDraw!!.setBounds(
            0,
            0,
            mailDraw.minimumWidth,
            mailDraw.minimumWidth
        )
        findViewById<EditText>(R.id.userPwdEt).setCompoundDrawables(
            mailDraw,
            null,
            null,
            null
        )
        // Restores the label and enabled state that the countdown in sendActivaCode changes.
        findViewById<TextView>(R.id.verifyCodeTv).setText(R.string.getVerifyCode)
        findViewById<TextView>(R.id.verifyCodeTv).isEnabled = true
    }

    /**
     * 发起激活请求
     */
    private fun active() {
        val username = findViewById<EditText>(R.id.userNoEt).text.toString()
        val password = findViewById<EditText>(R.id.userPwdEt).text.toString()
        // An empty identifier shows the field's own hint as the toast, so the message follows the
        // mode chosen in initEditText.
        if (username.isEmpty()) {
            Toast.makeText(
                this@BindUserAct,
                findViewById<EditText>(R.id.userNoEt).hint,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (password.isEmpty()) {
            Toast.makeText(
                this@BindUserAct,
                getString(R.string.pwd_null),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Mode 3 sends identifier and password straight to activeByEmployeenum and never uses
        // token or the rebind fields.
        if (activeMode == 3) {
            showLoading()
            CydevioSDK.getInstance().activeByEmployeenum(
                username,
                password,
                object : CydevioCallBack<String> {
                    override fun result(t: String) {
                        dismissLoading()
                        CydevioSDK.getInstance().activeToken(t, this@BindUserAct)
                    }

                    override fun error(errorCode: Int, errorMsg: String?) {
                        dismissLoading()
                        handlerErrorCode(errorCode)
                    }
                })
            return
        }
        // Modes 4 and 5 use this button for both steps: with no token the pair is checked first,
        // and with a token the rebind code is submitted.
        if (activeMode == 4 || activeMode == 5) {
            //邮箱或手机接受验证码
            if (this.token.isNullOrEmpty()) {
                //看是否需要检测用户状态
                showLoading()
                CydevioSDK.getInstance().checkUserInfo(
                    username,
                    password,
                    activeMode,
                    object : CydevioCallBack<CydevioCheckUserInfo> {
                        override fun result(t: CydevioCheckUserInfo) {
                            dismissLoading()
                            showReBindView(t)
                        }

                        override fun error(errorCode: Int, errorMsg: String) {
                            dismissLoading()
                            hanlderCheckUserInfoError(errorCode, errorMsg)
                        }
                    })
            } else {
                //token获取成功后
                val vercode = findViewById<EditText>(R.id.reBindVerifyCodeEt).text.toString()
                // An empty rebind code is passed on as empty, and activeUser then stops before any
                // request is made.
                val phoneVercode = vercode.ifEmpty {
                    Toast.makeText(
                        this@BindUserAct,
                        R.string.enter_verifycode,
                        Toast.LENGTH_SHORT
                    ).show()
                    ""
                }
                // The stored contact, not the typed identifier, is sent with the code; the
                // password is not sent in this step.
                activeUser(phoneOrEmail ?: "", phoneVercode)
            }

        } else {
            // Modes 1 and 2, and any value other than 3, 4 or 5, send the identifier with the code
            // typed in the second field; token is null on this path.
            activeUser(username, password)
        }
    }

    /**
     * 展示邮箱或手机重新绑定view
     */
    private fun showReBindView(t: CydevioCheckUserInfo) {
        // Mode 4 needs a phone and mode 5 an email in the check result. If it is missing, a
        // non-cancelable dialog ends this step before token is stored, so the next press runs
        // checkUserInfo again.
        if (activeMode == 4) {
            if (t.phone.isNullOrEmpty()) {
                showCustomDialog(
                    getString(R.string.phone_null), ""
                ).apply { setCancelable(false) }.setSureListener { dialog ->
                    dialog.dismiss()
                    resetUserEdit()
                }
                return
            }
            phoneOrEmail = t.phone
        }
        if (activeMode == 5) {
            if (t.email.isNullOrEmpty()) {
                showCustomDialog(
                    getString(R.string.email_null), ""
                ).apply { setCancelable(false) }.setSureListener { dialog ->
                    dialog.dismiss()
                    resetUserEdit()
                }
                return
            }
            phoneOrEmail = t.email
        }
        findViewById<EditText>(R.id.reBindVerifyCodeEt).setHint(R.string.input_verify_code)
        // Storing token switches active() to its second step, and it happens only after the
        // contact check above has passed.
        token = t.token
        findViewById<Group>(R.id.rebindGroup).visibility = View.VISIBLE
        //使联系方式输入框和密码输入框失焦
        findViewById<EditText>(R.id.userNoEt).isEnabled = false
        findViewById<EditText>(R.id.userPwdEt).isEnabled = false
    }

    /**
     * 重置用户编辑view
     */
    private fun resetUserEdit() {
        // Re-enables and empties the inputs and the rebind tip, but leaves token, phoneOrEmail and
        // rebindGroup unchanged; showTipDialog clears those when it calls this with reset.
        findViewById<EditText>(R.id.userNoEt).isEnabled = true
        findViewById<EditText>(R.id.userPwdEt).isEnabled = true
        findViewById<EditText>(R.id.userNoEt).setText("")
        findViewById<EditText>(R.id.userPwdEt).setText("")
        findViewById<TextView>(R.id.rebindTipTv).text = ""
        findViewById<EditText>(R.id.reBindVerifyCodeEt).setText("")
    }

    /**
     * 激活类型错误弹窗
     */
    private fun showActiveTypeErrorDialog() {
        showCustomDialog(
            getString(R.string.active_type_change), "",
            getString(
                R.string.go_scan
            )
        ).apply { setCancelable(false) }
            .setSureListener {
                it.dismiss()
                // Confirming closes the screen, and the dialog cannot be dismissed any other way.
                finish()
            }
    }

    private fun showTipDialog(reset: Boolean = false, message: String) {
        showCustomDialog(
            message,
            ""
        ).setSureListener {
            it.dismiss()
            // Only the token-expiry case passes reset as true. It hides the rebind fields and
            // drops token and phoneOrEmail, so the next verify press runs checkUserInfo from the
            // start.
            if (reset) {
                findViewById<Group>(R.id.rebindGroup).visibility = View.GONE
                phoneOrEmail = null
                token = null
                resetUserEdit()
            }
        }
    }

    /**
     * 激活
     */
    private fun activeUser(userNo: String, vercode: String, showLoading: Boolean = true) {
        // The return inside the inline ifEmpty lambda exits activeUser itself, so an empty code
        // shows a toast and sends nothing.
        vercode.ifEmpty {
            Toast.makeText(this, R.string.enter_verifycode, Toast.LENGTH_SHORT).show()
            return
        }
        // showLoading defaults to true, and every call in this class uses the default.
        if (showLoading) showLoading()
        // token is null for modes 1 and 2 and holds the checkUserInfo token for modes 4 and 5.
        CydevioSDK.getInstance().activeByPhoneOrEmail(
            userNo,
            vercode,
            activeMode,
            token,
            object : CydevioCallBack<String?> {
                override fun result(t: String?) {
                    dismissLoading()
                    // Activated: as in the employee-number mode, the user id is kept and the screen closes.
                    CydevioSDK.getInstance().activeToken(t, this@BindUserAct)
                }

                override fun error(errorCode: Int, errorMsg: String?) {
                    dismissLoading()
                    handlerErrorCode(errorCode)
                }
            })
    }

    /**
     * 检查用户状态失败
     */
    private fun hanlderCheckUserInfoError(errorCode: Int, msg: String) {
        // Codes 9011 and 9002 both mean a wrong password here, 9036 closes the screen through the
        // type-error dialog, and any other code shows the server message as given.
        when (errorCode) {
            9011 -> {
                Toast.makeText(
                    this@BindUserAct,
                    getString(R.string.password_error),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            9036 -> {
                //激活方式错误
                showActiveTypeErrorDialog()
            }
            9002 -> {
                Toast.makeText(
                    this@BindUserAct,
                    getString(R.string.password_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * 处理激活错误码
     */
    fun handlerErrorCode(errorCode: Int) {
        // Handles errors from every activation and send-code request. Code -1 is dropped with no
        // message, and unknown codes fall back to a generic activation-failure toast.
        when (errorCode) {
            -1 -> {
                return
            }
            // Mode 3 has no verification code, so this error is shown as a wrong password there.
            9001 -> {
                //验证码有误
                val errorMsg = getString(
                    if (3
                        == activeMode
                    ) R.string.password_error else R.string.authcode_error
                )
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            }
            9002 -> {
                if (activeMode == 3) {
                    Toast.makeText(
                        this,
                        getString(R.string.password_error),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The label fills the placeholder in authcode_error: modes 2 and 4 get the
                    // phone label, and the other modes besides 3 get the email label.
                    val phoneOrMail =
                        if (2 == activeMode || 4 == activeMode) {
                            "手机号"
                        } else {
                            "邮箱"
                        }
                    Toast.makeText(
                        this@BindUserAct, String.format(
                            CydevioSDK.getContext().getString(
                                R.string.authcode_error
                            ), phoneOrMail
                        ), Toast.LENGTH_SHORT
                    ).show()
                }
            }
            9004 -> {
                // getTipMessage builds this message from activeMode, and only this code uses it.
                showTipDialog(message = getTipMessage())
            }
            9019 -> {
                showTipDialog(message = getString(R.string.err_account_locked))
            }

            9025 -> {
                //账号该设备已锁定
                showTipDialog(message = getString(R.string.err_account_device_locked))
            }
            9021 -> {
                //账号被提交冻结申请
                showTipDialog(message = getString(R.string.err_account_commit))
            }
            9022 -> {
                //账号重复申请
                showTipDialog(message = getString(R.string.err_account_repet))
            }
            9023 -> {
                //账号拒绝设备解锁
                showTipDialog(message = getString(R.string.err_account_refuse))
            }
            9016 -> {
                //验证码错误
                Toast.makeText(this, R.string.verify_code_invalid, Toast.LENGTH_SHORT).show()
            }
            90041 -> {
                // An expired token resets the rebind step when the dialog is confirmed.
                showTipDialog(true, getString(R.string.token_expired))
            }
            9036 -> {
                // 激活类型错误, 请扫码或邀请激活
                showActiveTypeErrorDialog()
            }
            90044 -> {
                Toast.makeText(this, R.string.msg_to_much, Toast.LENGTH_SHORT).show()
            }
            else -> {
                //激活失败
                Toast.makeText(this, getString(R.string.actva_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 获取一个提示语
     */
    private fun getTipMessage(): String {
        // Example: mode 4 gives phone_str followed by repeat_contact_manager, mode 5 gives
        // email_str, and mode 3 or any unlisted mode gives employee_str.
        val msg = StringBuilder().apply {
            append(
                when (activeMode) {
                    2, 4 -> {
                        getString(R.string.phone_str)
                    }
                    1, 5 -> {
                        getString(R.string.email_str)
                    }
                    else -> {
                        getString(R.string.employee_str)
                    }
                }
            )
        }
        return msg.append(getString(R.string.repeat_contact_manager)).toString()
    }

    /**
     * 获取验证码
     */
    private fun sendActivaCode(userNo: String, verifyCodeTv: TextView) {
        // Kept as a separate copy so the masking below changes only the displayed text, while
        // userNo keeps the full value for the length test.
        var phoneNumber = userNo
        // Returning from the inline lambda exits sendActivaCode, so an empty address shows the
        // identifier hint and sends nothing.
        userNo.ifEmpty {
            Toast.makeText(
                this@BindUserAct,
                findViewById<EditText>(R.id.userNoEt).hint,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Mode 4 accepts only 11 digits that start with 1, such as 13812345678.
        if (activeMode == 4 && !validator("^1\\d{10}$", userNo)) {
            Toast.makeText(this, "手机号格式不正确，请联系管理员", Toast.LENGTH_SHORT).show()
            return
        }
        // Mode 5 checks the address against an email pattern whose final domain label is 2 to 14
        // letters; modes 1 and 2 send with no format check.
        if (activeMode == 5 && !validator(
                "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}",
                userNo
            )
        ) {
            Toast.makeText(this, "邮箱格式不正确，请联系管理员", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        // token is passed as stored: null before showReBindView runs, and the check token
        // afterwards.
        CydevioSDK.getInstance().getVerifyCode(
            phoneNumber, activeMode, token,
            object : CydevioCallBack<Boolean?> {
                override fun result(t: Boolean?) {
                    dismissLoading()
                    Toast.makeText(
                        this@BindUserAct,
                        getString(R.string.activa_code_success),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    if (activeMode == 4 || activeMode == 5) {
                        if (activeMode == 4 && userNo.length == 11) {
                            // replaceRange(3, 7) replaces indices 3 to 6, so 13812345678 appears
                            // in the tip as 138****5678.
                            phoneNumber = phoneNumber.replaceRange(3, 7, "****")
                        }
                        findViewById<TextView>(R.id.rebindTipTv).text = String.format(
                            getString(
                                if (activeMode == 4) R.string.send_message_phone else R.string.send_message_email
                            ), phoneNumber
                        )
                    }
                    // 倒计时期间禁用获取验证码按钮
                    countDown(60) { time, finish ->
                        if (finish) {
                            // When the countdown reports finish, the button is enabled again with
                            // its original label; until then each tick disables it and shows the
                            // remaining seconds, for example "42s".
                            verifyCodeTv.isEnabled = true
                            verifyCodeTv.setText(R.string.getVerifyCode)
                        } else {
                            verifyCodeTv.isEnabled = false
                            verifyCodeTv.text = "${time}s"
                        }
                    }
                }

                override fun error(errorCode: Int, errorMsg: String?) {
                    dismissLoading()
                    handlerErrorCode(errorCode)
                }
            })
    }
}
