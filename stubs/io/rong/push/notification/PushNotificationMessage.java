// Stand-in for RongCloud's push notification message (stubs/io/rong): an IM message that came by push,
// as the launcher gets it in its "data" extra.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {
    private String targetId;
    private String pushContent;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        targetId = in.readString();
        pushContent = in.readString();
    }

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getPushContent() { return pushContent; }
    public void setPushContent(String pushContent) { this.pushContent = pushContent; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields are written and read back, in this order; RongCloud's class also
        // carries fields such as the sender and the conversation type.
        dest.writeString(targetId);
        dest.writeString(pushContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override public PushNotificationMessage createFromParcel(Parcel in) { return new PushNotificationMessage(in); }
        @Override public PushNotificationMessage[] newArray(int size) { return new PushNotificationMessage[size]; }
    };
}
