package com.mivarex.appupdate.enums

/**
 * Network kinds as NetTypeUtils reports them; the type code is also sent to the server.
 */
enum class NetWorkType(val type: Int) {
    NO_NET_WORK(0),
    WIFI(1),
    MOBILE(2)
}
