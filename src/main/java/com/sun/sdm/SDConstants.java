package com.sun.sdm;

/**
 * Download error codes read by the https worker, valued as the error numbers of DownloadObjectState.
 */
final class SDConstants {

    static final int ERROR_000000 = 0;
    static final int ERROR_000001 = 1;
    static final int ERROR_000003 = 3;
    static final int ERROR_000006 = 6;
    static final int ERROR_000007 = 7;
    static final int ERROR_00000C = 12;
    static final int ERROR_00000D = 13;
    static final int ERROR_00000E = 14;
    static final int ERROR_00000F = 15;
    static final int ERROR_000010 = 16;
    static final int ERROR_000014 = 20;
}
