// Stand-in for the robot's SDK (a device), used off the robot; on the robot the vendor's SDK takes its place.
// Listeners of the robot's commands; callers override what they need.
package com.qualefen.coreservice.client.listener

open class ActionListener {
    open fun onResult(status: Int, responseString: String?, extraData: String?) { }
    open fun onStatusUpdate(status: Int, data: String?, extraData: String?) { }
    open fun onError(errorCode: Int, errorString: String?, extraData: String?) { }
}

open class CommandListener {
    open fun onResult(result: Int, message: String?, extraData: String?) { }
    open fun onStatusUpdate(status: Int, data: String?, extraData: String?) { }
}

open class TextListener {
    open fun onStop() { }
    open fun onComplete() { }
    open fun onError() { }
}
