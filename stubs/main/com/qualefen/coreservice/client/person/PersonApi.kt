// Stand-in for the robot's SDK (a device), used off the robot; on the robot the vendor's SDK takes its place.
// Person detection: a test sets isPerson, and each change is told to the registered listener.
package com.qualefen.coreservice.client.person

open class PersonListener {
    open fun personChanged() { }
}

class PersonApi private constructor() {
    @Volatile private var listener: PersonListener? = null

    /** Test hook: whether a person stands in front of the robot. */
    @Volatile var isPerson = false
        set(value) {
            val changed = field != value
            field = value
            if (changed) listener?.personChanged()
        }

    fun registerPersonListener(listener: PersonListener?) { this.listener = listener }

    /** One face while a person is there, none otherwise. */
    fun getCompleteFaceList(maxDistance: Double): List<Any> = if (isPerson) listOf(Any()) else emptyList()

    companion object {
        private val instance = PersonApi()
        @JvmStatic fun getInstance() = instance
    }
}
