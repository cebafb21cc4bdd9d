package com.rentedex.cmp.m3_base.db.manager.serverinfo

import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo

/** A server path without its leading default context path ("/rentedex/a" → "/a"). */
fun removeRentedex(path: String): String =
    if (path.startsWith(ServerInfo.DEF_RENTEDEX + "/")) path.substring(ServerInfo.DEF_RENTEDEX.length) else path
