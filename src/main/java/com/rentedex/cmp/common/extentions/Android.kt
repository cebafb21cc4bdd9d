package com.rentedex.cmp.common.extentions

import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.LogUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Replaces the characters a file name may not hold with "_". */
fun String.replaceSpecialCharacters(): String = replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")

/** "file:///a/b.zip" → "/a/b.zip"; other text stays as it is. */
fun String.removeFileScheme(): String = if (startsWith("file://")) substring("file://".length) else this

/** Debug log under the caller's class name. */
fun logD(tag: Any, msg: () -> String) = LogUtils.d(tag.javaClass.simpleName, msg)

fun Any.toJson(): String = GsonUtil.toJson(this)

/** The time of day the text gives in the pattern; throws when it does not parse. */
fun getTime(value: String, pattern: String, locale: Locale): Date =
    SimpleDateFormat(pattern, locale).apply { isLenient = false }.parse(value)
        ?: throw ParseException("Unparseable date: $value", 0)
