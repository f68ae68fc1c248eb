// Stand-in for ShareSDK's SinaWeibo platform (Weibo): its name for ShareSDK.getPlatform and Platform.getName.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
