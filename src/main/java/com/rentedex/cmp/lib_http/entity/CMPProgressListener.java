package com.rentedex.cmp.lib_http.entity;

public interface CMPProgressListener {
    /** Bytes done so far of the total; returns whether to go on. */
    boolean update(long current, long total, boolean done);
}
