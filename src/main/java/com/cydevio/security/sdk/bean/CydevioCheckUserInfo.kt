package com.cydevio.security.sdk.bean

/** A user's account checked at the identity server: the token of the activation and where its code goes. */
class CydevioCheckUserInfo(val token: String?, val phone: String?, val email: String?)
