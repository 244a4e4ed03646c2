package webcompat;

public final class WebViewSupport {
    public static int version;
}
