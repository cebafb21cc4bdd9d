// Stand-in for RongCloud's MiPush receiver (stubs/io/rong): RongCloud's own push handling is not run
// here; the IM stand-in gets its messages directly, so these methods only take the calls.
package io.rong.push.platform.mi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiMessageReceiver extends PushMessageReceiver {
}
