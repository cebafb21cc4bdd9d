/*
 * After a start request, a background thread downloads the organisation's offline address book,
 * parses the JSON "data" array into objects and replaces everything OffContactDaoImp had stored
 * with them. The service then stops itself, whether the load worked or not. Any failure is only
 * logged.
 */
package com.rentedex.cmp.lib_offlinecontact.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_offlinecontact.db.OffContactDaoImp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** After a login, fetches the organisation's address book for offline use and stores it. */
public class OffContactService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The download is a blocking network call, so it runs off the main thread and
        // onStartCommand returns at once.
        new Thread(() -> {
            try {
                String body = OkHttpRequestUtil.getSyncString(M3UrlUtile.getRequestV5Path("/rest/m3/contacts/offline/download"), 30000);
                JSONArray data = new JSONObject(body).getJSONArray("data");
                List<JSONObject> records = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) records.add(data.getJSONObject(i));
                OffContactDaoImp dao = new OffContactDaoImp(this);
                // The old data is wiped only after the whole answer has downloaded and parsed. A
                // failed request or bad JSON therefore leaves the previous address book in place.
                dao.cleanAllData();
                dao.updata(records);
            } catch (Exception e) {
                LogUtils.e("OffContactService", "offline contacts not loaded: " + e);
            }
            // This runs on success and on failure alike. Passing startId stops the service only if
            // no newer start request has come in since.
            stopSelf(startId);
        }).start();
        // If the system kills the service mid-download, it is not restarted. The next login starts
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
