// Stand-in for the JPush SDK (not served by any registry): the configuration handed to init.
package cn.jpush.android.data;

public class JPushConfig {
    private String appKey;

    public void setjAppKey(String appKey) { this.appKey = appKey; }

    public String getjAppKey() { return appKey; }
}
