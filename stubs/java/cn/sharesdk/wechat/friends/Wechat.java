// Stand-in for ShareSDK's Wechat platform (WeChat friends): its name for ShareSDK.getPlatform and Platform.getName.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
