/*
 * A plain holder for one app entry: package name, authority, app name and version. Each field is
 * null until its setter is called, and the version has a setter but no getter.
 */
package unnamed;

public final class AppInfo {
    private String packageName;
    private String authority;
    private String app;
    private String version;

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAuthority() {
        return this.authority;
    }

    public final void setAuthority(String authority) {
        this.authority = authority;
    }

    public final String getApp() {
        return this.app;
    }

    public final void setApp(String app) {
        this.app = app;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
