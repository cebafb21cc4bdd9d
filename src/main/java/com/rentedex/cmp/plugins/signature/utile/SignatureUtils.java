package com.rentedex.cmp.plugins.signature.utile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.plugins.signature.entity.IntHight;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * A signed field's value: its properties (key=value lines), with the signer, the signature picture
 * (base64 PNG) and its size.
 */
public class SignatureUtils {
    /** The field's stored value as properties; empty for a field not signed yet. */
    public static Properties getProperties(String fieldValue) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(fieldValue == null ? "" : fieldValue));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return properties;
    }

    /** The picture as the field shows it: the signature fitted into w × h, the signer's name under it when named; base64 PNG. */
    public static String creatDisplayBitmap(String name, String imgPath, Properties properties, int w, int h, boolean named) {
        Bitmap signature = BitmapFactory.decodeFile(imgPath);
        if (signature == null) return null;
        Bitmap display = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(display);
        float scale = Math.min((float) w / signature.getWidth(), (float) (named ? h * 0.8f : h) / signature.getHeight());
        float sw = signature.getWidth() * scale, sh = signature.getHeight() * scale;
        canvas.drawBitmap(signature, null, new RectF((w - sw) / 2, 0, (w + sw) / 2, sh), null);
        if (named && name != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.BLACK);
            text.setTextSize(h * 0.15f);
            canvas.drawText(name, 0, h - 2, text);
        }
        return base64(display);
    }

    /** The field's new value: its properties with the signer, the signature and its size; the height it takes into intHight. */
    public static String creatValueString(String name, String imgPath, Properties properties, int w, int h, boolean named,
                                          boolean hasSign, IntHight intHight) {
        Bitmap signature = BitmapFactory.decodeFile(imgPath);
        if (signature == null) return null;
        Properties value = new Properties();
        if (properties != null) value.putAll(properties);
        value.setProperty("signer", name == null ? "" : name);
        value.setProperty("picture", base64(signature));
        value.setProperty("width", String.valueOf(w));
        value.setProperty("height", String.valueOf(h));
        value.setProperty("stamp", String.valueOf(hasSign));
        intHight.height = h;
        StringWriter out = new StringWriter();
        try {
            value.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** The picture of base64 data, with or without a "data:...;base64," prefix; null when it is not a picture. */
    public static Bitmap getBitmapBySourceData(String base64) {
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The user's stored signatures from signatureListUrl, for the page. */
    public static void initSignatureData(JSONObject args, CallbackContext callbackContext) {
        OkHttpRequestUtil.getAsync(args.optString("signatureListUrl"), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    callbackContext.success(new JSONArray(data));
                } catch (JSONException e) {
                    callbackContext.error(e.toString());
                }
            }

            @Override
            public void onError(JSONObject error) {
                callbackContext.error(error);
            }
        });
    }

    private static String base64(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
