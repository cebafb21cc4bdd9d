/*
 * Returns the captured string t unchanged on every invocation.
 */
package com.rentedex.cmp.manager.updateapp

class CheckZipsM3UpdateOnNextLog(val t: String) : () -> String {
    override fun invoke(): String {
        return t
    }
}
