/* Stand-in for RongCloud IMKit's events. */
package io.rong.imkit.model;

public class Event {
    /** Messages of a conversation were deleted. */
    public static class MessageDeleteEvent {
    }
}
