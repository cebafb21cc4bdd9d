/*
 * Returns true for an app whose zip path lies outside appDir, or whose file, with the scheme
 * removed, does not exist.
 */
package com.rentedex.cmp.manager.updateapp

import com.rentedex.cmp.common.extentions.removeFileScheme
import com.rentedex.cmp.m3_base.db.`object`.not_realm.AppBean
import java.io.File

class CheckZipsM3UpdateFilter(private val appDir: String) : (AppBean) -> Boolean {
    override fun invoke(app: AppBean): Boolean {
        //列表中说有的应用的zip包路径都是file:///...zip
        return !app.appPath.contains(appDir) || !File(app.appPath.removeFileScheme()).exists()
    }
}
