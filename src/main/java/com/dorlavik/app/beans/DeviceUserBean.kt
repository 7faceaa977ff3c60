/*
 * Holds a device type and token, both mutable strings defaulting to empty.
 */
package com.dorlavik.app.beans

class DeviceUserBean {

    var deviceType = ""

    var deviceToken = ""

}
