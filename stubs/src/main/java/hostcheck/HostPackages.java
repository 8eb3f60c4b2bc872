// Stand-in for the OAPS host-check library (hostcheck.HostPackages): the trusted host packages and the
// hidden permission name. Hidden strings are not decoded here: decode hands its input back unchanged, so
// the permission check on it is never granted; the host package names are not known and never match.
package hostcheck;

public final class HostPackages {
    private HostPackages() {
    }

    public static String decode(String hidden) {
        return hidden;
    }

    public static String getFirstHostPackage() {
        return "";
    }

    public static String getSecondHostPackage() {
        return "";
    }

    public static String getThirdHostPackage() {
        return "";
    }
}
