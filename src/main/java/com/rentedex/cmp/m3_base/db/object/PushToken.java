/*
 * Realm model for this device's push tokens: one nullable string per vendor, all kept on a single
 * row.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** The push token each vendor gave this device; one row. */
public class PushToken extends RealmObject {
    /**
     * Fixed at 0 and with no setter, so every instance shares this primary key and an
     * insert-or-update replaces the stored row instead of adding another.
     */
    @PrimaryKey
    private int id = 0;
    /**
     * Each vendor field stays null until its own setter runs; setting one leaves the others as
     * they were.
     */
    private String baidu;
    private String huawei;
    private String xiaomi;
    private String vivo;
    private String oppo;

    public String getBaidu() { return baidu; }
    public void setBaidu(String baidu) { this.baidu = baidu; }
    public String getHuawei() { return huawei; }
    public void setHuawei(String huawei) { this.huawei = huawei; }
    public String getXiaomi() { return xiaomi; }
    public void setXiaomi(String xiaomi) { this.xiaomi = xiaomi; }
    public String getVivo() { return vivo; }
    public void setVivo(String vivo) { this.vivo = vivo; }
    public String getOppo() { return oppo; }
    public void setOppo(String oppo) { this.oppo = oppo; }
}
