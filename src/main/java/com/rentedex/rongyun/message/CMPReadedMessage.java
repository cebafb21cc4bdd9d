package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A read receipt: the user has read the conversation up to now. Neither kept nor shown. */
@MessageTag(value = "CMP:Readed", flag = MessageTag.NONE)
public class CMPReadedMessage extends MessageContent {
}
