// Stand-in for Play Core's InstallStateUpdatedListener (renamed): told each install state change.
package com.google.android.play.core.install;

public interface b_2 {
    void a(InstallState state);
}
