/*
 * The static block copies the version and clog properties from ConfUtil into the shared CCCached
 * instance; init forces class loading, so the copy runs once however often init is called.
 */
package com.zentario.core.service;

import com.zentario.core.utils.ConfUtil;

import java.util.logging.Logger;

public class InitZentaRio {

    static Logger logger = Logger.getLogger("");

    static {
        CCCached cache = CCCached.getInstance();

        String appVersion = ConfUtil.getCCPropertie("com.zentario.app.version");
        cache.add("ZENTARIO_APPLICATION_VERSION", appVersion);

        String clogStatus = ConfUtil.getCCPropertie("zentario.app.clog");
        cache.add("ZENTARIO_APPLICATION_CLOG_STATUS", clogStatus);
    }


    public static void init() {
        new InitZentaRio();
    }
}
