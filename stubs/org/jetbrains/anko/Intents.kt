/*
 * Stand-in for Anko commons' intent helper (org.jetbrains.anko), which no registry serves: starts
 * the activity named by the type argument.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
