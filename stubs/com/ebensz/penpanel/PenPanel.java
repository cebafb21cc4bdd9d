// Stand-in for the Eben pen SDK's pen panel (stubs/com/ebensz): the pen the user picked.
package com.ebensz.penpanel;

import android.content.Context;

public class PenPanel {
    public interface Callback {
        void sendPenChanged(Context context, Pen pen);
    }

    public static class Pen {
        private final int color;
        private final float width;

        public Pen(int color, float width) {
            this.color = color;
            this.width = width;
        }

        public int getPenColor() { return color; }
        public float getPenWidth() { return width; }
    }
}
