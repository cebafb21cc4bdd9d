package com.rentedex.rongyun;

import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.plugin.AudioAndVideoPlugin;
import com.rentedex.rongyun.plugin.FilePlugin;
import com.rentedex.rongyun.plugin.ImageAndPhotoPlugin;
import com.rentedex.rongyun.plugin.LocationPlugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The app's setup of the IM kit. */
public class RongyunManager {
    /** The conversation input offers the app's plugins: pictures, files, location, calls. */
    public static void setDefExtensionModule() {
        RongExtensionManager manager = RongExtensionManager.getInstance();
        for (IExtensionModule module : manager.getExtensionModules()) manager.unregisterExtensionModule(module);
        manager.registerExtensionModule(type -> new ArrayList<>(Arrays.asList(
                new ImageAndPhotoPlugin(), new FilePlugin(), new LocationPlugin(), new AudioAndVideoPlugin())));
    }

    /** Tells the conversation's other side that the user has read it up to now. */
    public static void sendCMPReadedMessage(String targetId, String conversationType) {
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(conversationType.toUpperCase(Locale.ROOT));
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, new CMPReadedMessage()), null, null, null);
    }
}
