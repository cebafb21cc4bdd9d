package com.cydevio.security.sdk.exception

/** Which fingerprint screen CydevioSDK.openFingerAct opens. */
enum class FingerType { SET_FINGER }
