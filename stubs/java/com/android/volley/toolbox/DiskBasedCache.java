// Stand-in for Volley's DiskBasedCache: one file per cache key under a directory, so queues made
// on the same directory share their entries.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class DiskBasedCache implements Cache {

    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public Entry get(String key) {
        File file = fileFor(key);
        synchronized (DiskBasedCache.class) {
            if (!file.exists()) {
                return null;
            }
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                if (!key.equals(in.readUTF())) {
                    // Another key with the same file name.
                    return null;
                }
                Entry entry = new Entry();
                entry.etag = in.readBoolean() ? in.readUTF() : null;
                entry.serverDate = in.readLong();
                entry.lastModified = in.readLong();
                entry.ttl = in.readLong();
                entry.softTtl = in.readLong();
                int headerCount = in.readInt();
                entry.responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < headerCount; i++) {
                    entry.responseHeaders.put(in.readUTF(), in.readUTF());
                }
                entry.data = new byte[in.readInt()];
                in.readFully(entry.data);
                return entry;
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
    }

    @Override
    public void put(String key, Entry entry) {
        File file = fileFor(key);
        synchronized (DiskBasedCache.class) {
            rootDirectory.mkdirs();
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                out.writeUTF(key);
                out.writeBoolean(entry.etag != null);
                if (entry.etag != null) {
                    out.writeUTF(entry.etag);
                }
                out.writeLong(entry.serverDate);
                out.writeLong(entry.lastModified);
                out.writeLong(entry.ttl);
                out.writeLong(entry.softTtl);
                Map<String, String> headers = entry.responseHeaders;
                out.writeInt(headers == null ? 0 : headers.size());
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        out.writeUTF(header.getKey());
                        out.writeUTF(header.getValue() == null ? "" : header.getValue());
                    }
                }
                byte[] data = entry.data == null ? new byte[0] : entry.data;
                out.writeInt(data.length);
                out.write(data);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
        synchronized (DiskBasedCache.class) {
            Entry entry = get(key);
            if (entry != null) {
                entry.softTtl = 0;
                if (fullExpire) {
                    entry.ttl = 0;
                }
                put(key, entry);
            }
        }
    }

    private File fileFor(String key) {
        int firstHalf = key.substring(0, key.length() / 2).hashCode();
        int secondHalf = key.substring(key.length() / 2).hashCode();
        return new File(rootDirectory, Integer.toHexString(firstHalf) + Integer.toHexString(secondHalf));
    }
}
