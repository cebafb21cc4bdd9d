package com.rentedex.cmp.common.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {

    /**
     * 检测包是否安装
     *
     * @param uri 包名
     * @return true 已经安装；false 没有安装
     */
    fun appInstalledOrNot(context: Context, uri: String): Boolean {
        // Any installed package counts; only NameNotFoundException means the package is absent.
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 检测版本号是否需要更新
     *
     * @param packageName
     * @param versionName
     */
    fun needUpdate(context: Context, packageName: String, versionName: String): Boolean {
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            // Versions compare number by number; only an installed version greater than versionName
            // returns false, while equal, smaller or missing packages return true.
            if (StringUtils.compareVersion(pi.versionName, versionName) > 0) {
                return false
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return true
    }

}
