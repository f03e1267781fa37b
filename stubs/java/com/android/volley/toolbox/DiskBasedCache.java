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
                entry.b = in.readBoolean() ? in.readUTF() : null;
                entry.c = in.readLong();
                entry.d = in.readLong();
                entry.e = in.readLong();
                entry.f = in.readLong();
                int headerCount = in.readInt();
                entry.g = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < headerCount; i++) {
                    entry.g.put(in.readUTF(), in.readUTF());
                }
                entry.a = new byte[in.readInt()];
                in.readFully(entry.a);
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
                out.writeBoolean(entry.b != null);
                if (entry.b != null) {
                    out.writeUTF(entry.b);
                }
                out.writeLong(entry.c);
                out.writeLong(entry.d);
                out.writeLong(entry.e);
                out.writeLong(entry.f);
                Map<String, String> headers = entry.g;
                out.writeInt(headers == null ? 0 : headers.size());
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        out.writeUTF(header.getKey());
                        out.writeUTF(header.getValue() == null ? "" : header.getValue());
                    }
                }
                byte[] data = entry.a == null ? new byte[0] : entry.a;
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
                entry.f = 0;
                if (fullExpire) {
                    entry.e = 0;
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
