// Stand-in for the Flutter embedding (the engine is not served): routes method-channel calls between the
// plug-ins and the Dart side in this process, and does nothing else.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side: takes the calls plug-ins make on a channel; result is null when no reply is wanted. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public void setDartSide(DartSide dartSide) { this.dartSide = dartSide; }

    /** A call from Dart to the plug-in handling the channel; none answers notImplemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented(); else handler.onMethodCall(call, result);
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    void callToDart(String channel, MethodCall call, MethodChannel.Result result) {
        if (dartSide != null) dartSide.onMethodCall(channel, call, result);
        else if (result != null) result.notImplemented();
    }
}
