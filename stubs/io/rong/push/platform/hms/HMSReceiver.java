// Stand-in for RongCloud's HMS receiver (stubs/io/rong): RongCloud's own push handling is not run
// here; the IM stand-in gets its messages directly, so these methods only take the calls.
package io.rong.push.platform.hms;

import com.huawei.hms.support.api.push.PushReceiver;

public class HMSReceiver extends PushReceiver {
}
