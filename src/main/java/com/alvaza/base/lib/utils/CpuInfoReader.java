/*
 * Stores the device's supported ABIs and the text of /proc/cpuinfo in static fields, then answers
 * whether the engine can run on this CPU. Call readCpuAllInfo first: before it runs,
 * isSupportedCPU sees no ABIs and empty text and returns false.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU description once and tells whether the engine runs on it.
 */
public class CpuInfoReader {
    private static String cpuInfo = "";
    private static String[] abis = new String[0];

    public static void readCpuAllInfo() {
        try {
            // Catching Throwable keeps a failing SUPPORTED_ABIS lookup from stopping the cpuinfo
            // read.
            abis = Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS : new String[0];
        } catch (Throwable e) {
            abis = new String[0];
        }
        File file = new File("/proc/cpuinfo");
        // If cpuinfo cannot be read, the previous text is kept (empty by default), while the ABI
        // list is still updated.
        if (!file.canRead()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            return;
        }
        cpuInfo = sb.toString();
    }

    public static boolean isSupportedCPU() {
        for (String abi : abis) {
            // Any ABI starting with arm or x86 passes, such as armeabi, arm64-v8a, x86 and x86_64.
            // The cpuinfo feature flags are checked only when no ABI matches.
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return true;
            }
        }
        String lower = cpuInfo.toLowerCase();
        return lower.contains("neon") || lower.contains("asimd") || lower.contains("sse");
    }
}
