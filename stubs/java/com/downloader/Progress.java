// Stand-in for PRDownloader's Progress: what a progress listener receives (a j_2 with the byte counts).
package com.downloader;

public class Progress {
}
