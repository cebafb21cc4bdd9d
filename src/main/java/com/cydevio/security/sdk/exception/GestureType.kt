package com.cydevio.security.sdk.exception

/** Which gesture screen CydevioSDK.openGestureAct opens. */
enum class GestureType { SET_GESTURE, MODIFY_GESTURE }
