/* Stand-in for RongCloud IMLib's message content base. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
