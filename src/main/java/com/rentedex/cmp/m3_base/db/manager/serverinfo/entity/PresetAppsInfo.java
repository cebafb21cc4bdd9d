package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

/** The server's preset apps, kept as the server sent it; nothing reads its fields yet. */
public class PresetAppsInfo {
}
