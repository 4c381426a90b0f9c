/*
 * Builds the logo view state and checks whether a custom logo file exists in external storage.
 */
package com.alrolor.prc2.view.caption.part

import android.os.Environment
import com.alrolor.prc2.view.caption.CaptionManager
import com.alrolor.prc2.view.caption.CaptionPart
import java.io.File

class LogoCaptionPart(captionManager: CaptionManager): CaptionPart(captionManager) {

    /**
     * isFile is false for a missing path or a directory, which selects the bundled logo.
     */
    fun getLogoCaptionPartView(): LogoCaptionPartView =
        LogoCaptionPartView(isShow, (File(Environment.getExternalStorageDirectory().path + "/prc2/" + "logo.png")).isFile)

}
