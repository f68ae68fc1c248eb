// Stand-in for ShareSDK's QQ platform (QQ): its name for ShareSDK.getPlatform and Platform.getName.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
