/* Stand-in for RongCloud's GIF message (a media message). */
package io.rong.message;

public class GIFMessage extends MediaMessageContent {
}
