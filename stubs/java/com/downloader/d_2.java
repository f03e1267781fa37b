// Stand-in for PRDownloader's OnPauseListener under its renamed name.
package com.downloader;

public interface d_2 extends OnPauseListener {
}
