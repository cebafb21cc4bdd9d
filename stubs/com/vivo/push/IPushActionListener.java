// Part of the stand-in for vivo's push SDK (stubs/com/vivo), a device push service.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 means done. */
    void onStateChanged(int state);
}
