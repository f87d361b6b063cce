/*
 * Enumerates the ROM vendors the push code distinguishes, plus OTHER.
 */
package com.growingio.android.sdk.gpush.core;

public enum RomCompany {
    OTHER,
    XIAOMI,
    HUAWEI,
    MEIZU
}
