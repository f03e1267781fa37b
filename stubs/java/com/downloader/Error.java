// Stand-in for PRDownloader's Error: what an error listener receives (an instance of the renamed a).
package com.downloader;

public class Error {
}
