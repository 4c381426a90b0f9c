// Stand-in for the robot's SDK (a device), used off the robot; on the robot the vendor's SDK takes its place.
// A text to speak; params holds e.g. "SpeechVolume" ("0".."30").
package com.qualefen.coreservice.client.speech.entity

class TTSEntity(val id: String?, val text: String, val params: HashMap<String, String>)
