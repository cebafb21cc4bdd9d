package com.rentedex.cmp.common.extentions

/** Replaces the characters a file name may not hold with "_". */
fun String.replaceSpecialCharacters(): String = replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
