package com.rentedex.cmp.common.extentions

import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.LogUtils

/** Replaces the characters a file name may not hold with "_". */
fun String.replaceSpecialCharacters(): String = replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")

/** "file:///a/b.zip" → "/a/b.zip"; other text stays as it is. */
fun String.removeFileScheme(): String = if (startsWith("file://")) substring("file://".length) else this

/** Debug log under the caller's class name. */
fun logD(tag: Any, msg: () -> String) = LogUtils.d(tag.javaClass.simpleName, msg)

fun Any.toJson(): String = GsonUtil.toJson(this)
