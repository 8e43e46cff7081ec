// Stand-in for the Flutter embedding (the engine is not served): names the codec of a view's creation
// arguments; arguments pass in-process unencoded.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {}
}
