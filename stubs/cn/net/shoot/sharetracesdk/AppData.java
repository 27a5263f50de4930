// Stand-in for the ShareTrace install-attribution SDK (its server): see ShareTrace.
package cn.net.shoot.sharetracesdk;

public class AppData {
    public final String paramsData;

    AppData(String paramsData) {
        this.paramsData = paramsData;
    }

    @Override
    public String toString() {
        return "AppData{paramsData=" + paramsData + "}";
    }
}
