/*
 * Names the actions that ApiRequest sends; ApiRequest.request checks these names to decide which
 * actions go without the device token.
 */
package unnamed;

public final class ApiAction {
    public static String appList = "applist";
    public static String init = "init";
    public static String challenge = "challenge";
    public static String agent = "agent";
    public static String update = "update";
}
