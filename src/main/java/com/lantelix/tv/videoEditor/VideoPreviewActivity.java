package com.lantelix.tv.videoEditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.daasuu.gpuv.player.GPUPlayerView;
import com.google.android.exoplayer2.b1;
import com.google.android.exoplayer2.k2;
import com.google.android.exoplayer2.m1;
import com.google.android.exoplayer2.m2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.n1;
import com.google.android.exoplayer2.q2.r;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.k0;
import com.google.android.exoplayer2.t2.c_2;
import com.google.android.exoplayer2.trackselection.k_2;
import com.google.android.exoplayer2.v1;
import com.google.android.exoplayer2.video.v;
import com.google.android.exoplayer2.video.z;
import com.google.android.exoplayer2.x1;
import com.google.android.exoplayer2.y1;
import com.google.android.exoplayer2.z1;
import com.lantelix.tv.R;
import com.lantelix.tv.kotlin.utils.KotlinUtils;
import com.lantelix.tv.utilities.AppConstants;

import java.util.List;

public class VideoPreviewActivity extends AppCompatActivity implements x1.e_2 {

    PowerManager.WakeLock wakeLock;
    k2 player;
    String videoPath;
    GPUPlayerView playerView;
    public int requestCode = 231;

    public void initPlayer(String videoUrl) {
        player = KotlinUtils.Companion.createPlayer(VideoPreviewActivity.this);
        k0 mediaSource = KotlinUtils.createMediaSource(VideoPreviewActivity.this, videoUrl);
        player.X0(mediaSource);
        player.prepare();
        // repeat all
        player.setRepeatMode(2);
        player.C(this);
        player.d(true);
        playerView = new GPUPlayerView(this);
        playerView.setPlayerScaleType(com.daasuu.gpuv.player.b_2.RESIZE_NONE);
        playerView.a(player);
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MovieWrapperView layoutMovieWrapper = findViewById(R.id.layout_movie_wrapper);
        layoutMovieWrapper.addView(playerView);
        playerView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        videoPath = AppConstants.filteredPath;
        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        initPlayer(videoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.u(this);
            player.release();
            player = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            player.d(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (player != null) {
            player.d(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (player != null) {
            player.d(false);
        }
    }

    @Override
    public void A(int i) {

        y1.k(this, i);
    }

    @Override
    public void F(int i) {

    }

    @Override
    public void H1(com.google.android.exoplayer2.t2.b_2 info) {

        c_2.a(this, info);
    }

    @Override
    public void J0(int i, boolean z) {

        c_2.b(this, i, z);
    }

    @Override
    public void J1(boolean z) {

        y1.d(this, z);
    }

    @Override
    public void N(List list) {

        y1.s(this, list);
    }

    @Override
    public void W0(m2 m, @Nullable Object o, int i) {


    }

    @Override
    public void Y(b1 b) {


    }

    @Override
    public void b0(boolean z) {

        y1.c(this, z);
    }

    @Override
    public void b1(m1 m, int i) {

        y1.f(this, m, i);
    }

    @Override
    public void c0() {

    }

    @Override
    public void d1(List list) {

        z1.a(this, list);
    }

    @Override
    public void f0(x1.b_2 b) {

        y1.a(this, b);
    }

    @Override
    public void h(int i, int i2, int i3, float f) {

        v.c(this, i, i2, i3, f);
    }

    @Override
    public void i(boolean z) {
        r.a(this, z);
    }

    @Override
    public void l0(m2 m, int i) {

        y1.t(this, m, i);
    }

    @Override
    public void m(boolean z) {

    }

    @Override
    public void m0(float f) {
        r.b(this, f);
    }

    @Override
    public void m1(boolean z, int i) {

        y1.h(this, z, i);
    }

    @Override
    public void n0(int i) {

        y1.j(this, i);
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void s(boolean z, int i) {

    }

    @Override
    public void s0(n1 n) {

        y1.g(this, n);
    }

    @Override
    public void u() {

        v.a(this);
    }

    @Override
    public void u0(boolean z) {


    }

    @Override
    public void u1(TrackGroupArray trackGroupArray, k_2 k) {


    }

    @Override
    public void v(z z) {

        v.d(this, z);
    }

    @Override
    public void v0(Metadata metadata) {

        z1.b(this, metadata);
    }

    @Override
    public void w(v1 p) {

    }

    @Override
    public void y0(com.google.android.exoplayer2.x1 x, x1.d_2 d) {

        y1.b(this, x, d);
    }

    @Override
    public void z(x1.f_2 f1, x1.f_2 f2, int i) {

        y1.o(this, f1, f2, i);
    }

    @Override
    public void z1(int width, int height) {

        v.b(this, width, height);
    }
}
