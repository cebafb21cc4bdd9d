/*
 * Shows the privacy agreement in a FragmentWeb page with its title bar, building the URL with the
 * same locale rule as PrivacyProtectionCheckActivity.
 */
package com.rentedex.cmp.ui

import android.os.Bundle
import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb
import java.util.Locale

class PrivacyProtectionFragment : FragmentWeb() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Title, URL and load run only on first creation; a fragment recreated with saved state
        // skips all three.
        if (savedInstanceState == null) {
            titledLL.titleTv.text = getString(R.string.privacy_protection_agreement)
            var url = "https://portal.example/privacy/index.html?language="
            val locale = Locale.getDefault()
            var language = locale.language + "-" + locale.country
            if ("zh" != locale.language) {
                if (ServerInfoManager.getServerInfo() != null) {
                    // For example, fr_FR gives fr-FR unless server info exists and versionCompare
                    // returns false, in which case the value is en.
                    if (!ServerInfoManager.versionCompare("2.8.0")) language = "en"
                }
            }
            url += language
            setTitleVisibility(true)
            loadUrl(url)
        }
    }
}
