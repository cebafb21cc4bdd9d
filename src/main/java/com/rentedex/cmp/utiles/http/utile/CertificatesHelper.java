package com.rentedex.cmp.utiles.http.utile;

import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

/** The server's certificates changed (a new server address): requests made before must not be answered. */
public class CertificatesHelper {
    public static void reFreshCertificates() {
        OkHttpRequestUtil.cancelRequest();
    }
}
