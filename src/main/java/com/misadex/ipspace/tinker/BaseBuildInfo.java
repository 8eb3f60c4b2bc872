/*
 * Holds the build commit identifier as a mutable public static string.
 */
package com.misadex.ipspace.tinker;

public class BaseBuildInfo {
    public static String buildCommitId = "be00a12c6";
}
