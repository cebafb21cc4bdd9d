// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the device
// plugin's shared facts; the app's own device plugin sets the uuid.
package org.apache.cordova.device;

public class Device {
    public static String uuid;
}
