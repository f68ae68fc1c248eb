// Stand-in for ShareSDK's WechatMoments platform (WeChat Moments): its name for ShareSDK.getPlatform and Platform.getName.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
