package com.lantelix.tv.services;

import static com.lantelix.tv.AppTestSupport.backend;
import static com.lantelix.tv.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.lantelix.tv.TestClips;
import com.lantelix.tv.application.Lantelix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** J43: the pre-cache worker downloads each listed feed video into the player's cache in turn. */
@RunWith(RobolectricTestRunner.class)
public class WorkerCacheVideoTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void freshServer() {
        backend.reset();
    }

    /** Puts a clip on the server's file store, as an upload's signed target keeps it. */
    private byte[] serve(String name, int frames) throws Exception {
        byte[] clip = Files.readAllBytes(TestClips.mp4(new File(app.getCacheDir(), name), frames).toPath());
        HttpURLConnection put = (HttpURLConnection) new URL(backend.baseUrl() + "/files/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(clip);
        }
        assertEquals(200, put.getResponseCode());
        return clip;
    }

    @Test
    public void eachListedVideoEndsUpInThePlayersCacheUnderItsUrlWithoutTheQuery() throws Exception {
        byte[] first = serve("feed-a.mp4", 20);
        byte[] second = serve("feed-b.mp4", 40);
        String a = backend.baseUrl() + "/files/feed-a.mp4";
        String b = backend.baseUrl() + "/files/feed-b.mp4";
        AtomicInteger done = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("Downloaded", false)) done.incrementAndGet();
            }
        }, new IntentFilter("pre_cache"));
        Data input = new Data.Builder()
                .putString("VIDEO_LIST", "{\"cacheUrl\":[\"" + a + "?sig=1\",\"" + b + "\"]}").build();
        WorkerCacheVideo worker = new WorkerCacheVideo(app, new WorkerParameters(UUID.randomUUID(), input,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0,
                Executors.newSingleThreadExecutor(), null, null, null, null));

        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        waitUntil(() -> Lantelix.cache.getCachedBytes(b, 0, second.length) == second.length);
        assertEquals(first.length, Lantelix.cache.getCachedBytes(a, 0, first.length));
        waitUntil(() -> done.get() == 2);
    }
}
