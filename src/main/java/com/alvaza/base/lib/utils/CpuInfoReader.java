/*
 * Records the process's primary ABI once, in readCpuAllInfo, and answers the architecture checks
 * from it. Until that call the ABI is "", so every check returns false. For example, "arm64-v8a"
 * is supported and "x86_64" counts as x86.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;

/** Which CPU architecture the process runs on; the engine ships ARM and x86 builds. */
public final class CpuInfoReader {
    private static String abi = "";

    private CpuInfoReader() {
    }

    public static void readCpuAllInfo() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first supported ABI is the preferred one; os.arch is used only when the list is
        // empty or its first entry is null.
        abi = abis != null && abis.length > 0 && abis[0] != null ? abis[0] : System.getProperty("os.arch", "");
    }

    public static boolean isSupportedCPU() {
        return abi.startsWith("arm") || abi.startsWith("aarch64") || isX86CPU();
    }

    public static boolean isX86CPU() {
        return abi.startsWith("x86") || abi.equals("amd64");
    }
}
