/*
 * Picks and instantiates a push channel adapter by reflection. createPushRegister first copies
 * channel credentials from the app's manifest meta-data into the static AUTHENTICATION_PARAMS map.
 * It then fails if any channel has an app id but no adapter class, and chooses a channel from the
 * ROM maker and the ids present. The adapter class name is built from the channel name, and the
 * new instance is authenticated with that channel's id and key.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.RomCompany;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PushRegisterFactory {

    private static final String TAG = "PushRegisterFactory";

    private static final String PUSH_CHANNEL_PACKAGE_NAME_PREFIX = "com.growingio.android.sdk.gpush.";

    /**
     * Keyed by the channel's meta-data names, holding trimmed values; being static, it keeps
     * entries from earlier calls.
     */
    private static final HashMap<String, String> AUTHENTICATION_PARAMS = new HashMap<>();

    /**
     * Throws IllegalArgumentException when the adapter is missing, cannot be instantiated, or does
     * not qualify; returns a NullPushRegister when no channel fits.
     */
    public static IPushRegister createPushRegister(Context context) throws IllegalArgumentException {
        initAuthenticationParams(context);
        checkAllPushChannel();

        String errMsg = "Can not create valid push channel.";
        IPushRegister pushRegister = null;

        PushChannel pushChannel = getPushChannel();
        if (pushChannel == null) {
            pushRegister = new NullPushRegister();
        } else {
            // For a channel named Foo this yields
            // com.growingio.android.sdk.gpush.foo.FooPushRegister, which is the same rule
            // hasPushAdapterSdk uses.
            String clazzName = PUSH_CHANNEL_PACKAGE_NAME_PREFIX + pushChannel.getChannelName().toLowerCase() + "." + pushChannel.getChannelName() + "PushRegister";

            try {
                Class<?> clazz = Class.forName(clazzName);
                Class<?>[] interfaces = clazz.getInterfaces();
                List<Class<?>> list = Arrays.asList(interfaces);
                Class<?> superClass = clazz.getSuperclass();
                // getInterfaces lists only directly declared interfaces, so a class qualifies only
                // if it implements IPushRegister itself or directly extends BasePushRegister.
                if (list.contains(IPushRegister.class) || superClass == BasePushRegister.class) {
                    pushRegister = (IPushRegister) clazz.newInstance();
                    // The key can be null, as with HUAWEI, whose key is never stored.
                    pushRegister.authentication(getAppId(pushChannel), getAppKey(pushChannel));
                } else {
                    throw new IllegalArgumentException(errMsg);
                }
            } catch (ClassNotFoundException e) {
                Logger.e(TAG, e);
                throw new IllegalArgumentException("Please Add gpush-" + pushChannel.getChannelName().toLowerCase() + "-adapter SDK");
            } catch (IllegalAccessException e) {
                Logger.e(TAG, e);
                throw new IllegalArgumentException(errMsg);
            } catch (InstantiationException e) {
                Logger.e(TAG, e);
                throw new IllegalArgumentException(errMsg);
            }
        }

        return pushRegister;
    }

    private static String getAppId(PushChannel pushChannel) {
        return AUTHENTICATION_PARAMS.get(pushChannel.getAppIdName());
    }

    private static String getAppKey(PushChannel pushChannel) {
        return AUTHENTICATION_PARAMS.get(pushChannel.getAppKeyName());
    }

    private static void initAuthenticationParams(Context context) {
        Bundle bundle = SystemUtil.getAllMetaData(context);
        if (bundle != null) {
            final PushChannel[] pushChannels = PushChannel.values();
            for (PushChannel pushChannel : pushChannels) {
                String appId = bundle.getString(pushChannel.getAppIdName());
                // Only a missing value is skipped; a value that is blank after trimming is still
                // stored and counts as configured.
                appId = appId == null ? null : appId.trim();
                if (appId != null) {
                    AUTHENTICATION_PARAMS.put(pushChannel.getAppIdName(), appId);
                }

                // HUAWEI's key is never read, so getAppKey returns null for that channel.
                if (pushChannel != PushChannel.HUAWEI) {
                    String appKey = bundle.getString(pushChannel.getAppKeyName());
                    appKey = appKey == null ? null : appKey.trim();
                    if (appKey != null) {
                        AUTHENTICATION_PARAMS.put(pushChannel.getAppKeyName(), appKey);
                    }
                }
            }
        }
    }

    /**
     * Succeeds only if the class loads; its type is checked later in createPushRegister.
     */
    private static boolean hasPushAdapterSdk(PushChannel pushChannel) {
        String clazzName = PUSH_CHANNEL_PACKAGE_NAME_PREFIX + pushChannel.getChannelName().toLowerCase() + "." + pushChannel.getChannelName() + "PushRegister";

        boolean hasSdk;
        try {
            Class.forName(clazzName);
            hasSdk = true;
        } catch (ClassNotFoundException e) {
            hasSdk = false;
        }

        return hasSdk;
    }

    private static void checkAllPushChannel() {
        final PushChannel[] pushChannels = PushChannel.values();
        for (PushChannel pushChannel : pushChannels) {
            // Every channel with an app id must have its adapter, even if a different channel is
            // chosen afterwards.
            if (AUTHENTICATION_PARAMS.containsKey(pushChannel.getAppIdName()) && !hasPushAdapterSdk(pushChannel)) {
                throw new IllegalArgumentException("Please Add gpush-" + pushChannel.getChannelName().toLowerCase() + "-adapter SDK");
            }
        }
    }

    @Nullable
    private static PushChannel getPushChannel() {
        PushChannel pushChannel = null;

        RomCompany company = SystemUtil.getRomCompany();
        Logger.d(TAG, "The current rom is " + company);

        // A ROM match counts only when that channel's id is configured; otherwise XIAOMI is used
        // if its id exists, else null. Example: a Huawei ROM with only a Xiaomi id yields XIAOMI.
        if (company == RomCompany.XIAOMI && AUTHENTICATION_PARAMS.containsKey(PushChannel.XIAOMI.getAppIdName())) {
            pushChannel = PushChannel.XIAOMI;
        } else if (company == RomCompany.HUAWEI && AUTHENTICATION_PARAMS.containsKey(PushChannel.HUAWEI.getAppIdName())) {
            pushChannel = PushChannel.HUAWEI;
        } else if (company == RomCompany.MEIZU && AUTHENTICATION_PARAMS.containsKey(PushChannel.MEIZU.getAppIdName())) {
            pushChannel = PushChannel.MEIZU;
        } else {
            if (AUTHENTICATION_PARAMS.containsKey(PushChannel.XIAOMI.getAppIdName())) {
                pushChannel = PushChannel.XIAOMI;
            }
        }

        return pushChannel;
    }

}
