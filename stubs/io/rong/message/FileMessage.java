/* Stand-in for RongCloud's file message: a file sent through the file server like any media. */
package io.rong.message;

public class FileMessage extends MediaMessageContent {
}
