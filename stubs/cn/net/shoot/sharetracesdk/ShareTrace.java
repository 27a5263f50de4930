// Stand-in for the ShareTrace install-attribution SDK, whose answer comes from its server:
// getInstallTrace answers onError while no install params are held, and onInstall with them once
// a test has set them (setInstallParams).
package cn.net.shoot.sharetracesdk;

public class ShareTrace {
    private static String installParams;

    /** Host: the params that the attribution server holds for this install (null: none). */
    public static void setInstallParams(String paramsData) {
        installParams = paramsData;
    }

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        if (installParams == null) {
            listener.onError(-1, "No install params");
        } else {
            listener.onInstall(new AppData(installParams));
        }
    }
}
