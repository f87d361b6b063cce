/*
 * Static pass-throughs with no caching. Project id and scheme come from
 * CoreInitialize.coreAppState(), the device id from deviceUUIDFactory(), the app user id from
 * config(), and id mappings from DataHelper. Each call therefore reads whatever those sources hold
 * at that moment.
 */
package com.growingio.android.sdk.gtouch.utils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;

/**
 * The project, device and user ids the touch requests and records carry, read from the analytics
 * core.
 */
public final class CertificationUtil {

    public static String getProjectId() {
        return CoreInitialize.coreAppState().getProjectId();
    }

    public static String getDeviceId() {
        return CoreInitialize.deviceUUIDFactory().getDeviceId();
    }

    public static String getAppUserId() {
        return CoreInitialize.config().getAppUserId();
    }

    public static String getGrowingScheme() {
        return CoreInitialize.coreAppState().getGrowingScheme();
    }

    public static IdMappings getIdMappings() {
        return DataHelper.getIdMappings();
    }
}
