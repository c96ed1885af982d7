package org.braretec.questory.telemetry;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stable, anonymous id of this machine: a SHA-256 hash of machine properties, so no property can be read back.
 */
public final class HardwareIdGenerator {
    private static String cachedId;

    private HardwareIdGenerator() {
    }

    public static synchronized String getHardwareId() {
        if (cachedId == null) {
            StringBuilder source = new StringBuilder();
            source.append(System.getProperty("os.name")).append('|')
                    .append(System.getProperty("os.arch")).append('|')
                    .append(System.getProperty("user.name")).append('|')
                    .append(Runtime.getRuntime().availableProcessors());
            try {
                source.append('|').append(InetAddress.getLocalHost().getHostName());
            } catch (Exception e) {
                // Host name unknown: the other properties still identify the machine
            }
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256")
                        .digest(source.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : hash) {
                    hex.append(String.format("%02x", b));
                }
                cachedId = hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException("SHA-256 not available", e);
            }
        }
        return cachedId;
    }
}
