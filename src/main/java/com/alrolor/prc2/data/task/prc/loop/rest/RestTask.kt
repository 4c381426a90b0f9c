/*
 * Drives the rest phase: it publishes the Rest state, charges once, then loops over the rest scene
 * until opening starts. OPEN shows the countdown scene, and START_OPEN marks operation open and
 * returns. CHARGE runs another charge cycle.
 */
package com.alrolor.prc2.data.task.prc.loop.rest

import com.alrolor.prc2.data.mqtt.MqttStateManager
import com.alrolor.prc2.data.operation.OperationManager
import com.alrolor.prc2.data.task.Task
import com.alrolor.prc2.data.task.prc.loop.rest.charge.ChargeTask

class RestTask() : Task() {
    override suspend fun onRun() {
        MqttStateManager.setState(MqttStateManager.State.Rest)

        ChargeTask().run()

        var result = RestSceneTask().run()
        while (true) {
            when (result) {
                RestSceneTask.Result.OPEN -> {
                    when (RestShowCloseSceneTask().run()) {
                        RestShowCloseSceneTask.Result.START_OPEN -> {
                            OperationManager.setIsOpen(true)
                            return
                        }

                        RestShowCloseSceneTask.Result.SKIP_OPEN -> {
                            // After skipping, control falls through to show the rest scene again
                            // instead of returning.
                            OperationManager.setExtendTime()
                        }
                    }
                }

                RestSceneTask.Result.CHARGE -> {
                    ChargeTask().run()
                }
            }

            result = RestSceneTask().run()
        }
    }
}
