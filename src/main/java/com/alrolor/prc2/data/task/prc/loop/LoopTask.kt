/*
 * Sets up operation checking and MQTT once, then loops forever, running the open task or the rest
 * task according to the current open flag.
 */
package com.alrolor.prc2.data.task.prc.loop

import android.content.Context
import com.alrolor.prc2.data.ClockManager
import com.alrolor.prc2.data.RobotManager
import com.alrolor.prc2.data.mqtt.MqttEventManager
import com.alrolor.prc2.data.mqtt.MqttManager
import com.alrolor.prc2.data.operation.OperationCheckerManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.open.OpenTask
import com.alrolor.prc2.data.task.prc.loop.rest.RestTask

class LoopTask(
    private val context: Context
) : Task() {
    /**
     * The battery level must already be non-null or the !! throws; with no checker state yet, the
     * open flag starts false.
     */
    fun init() {
        OperationCheckerManager.init(
            RobotManager.batteryLevelSf.value!!.toInt(),
            ClockManager.dateTimeSf.value
        )
        OperationManager.setIsOpen(
            OperationCheckerManager.stateSf.value?.isOpen ?: false
        )
        // MQTT
        MqttManager.connectLoop(context)
        MqttEventManager.init()
    }

    override suspend fun onRun() {
        init()
        // The flag is read only between task runs, so a change takes effect once the current task
        // returns.
        while (true) {
            if (OperationManager.isOpenSf.value) {
                OpenTask().run()
            } else {
                RestTask().run()
            }
        }
    }
}
