/*
 * Shows the caption logo in one fixed box. It uses a logo.png from external storage when the view
 * says that file exists, and the bundled drawable otherwise.
 */
package com.alrolor.prc2.view.caption.part

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale
import com.alrolor.prc2.data.task.PrcImage
import com.alrolor.prc2.data.task.lp
import com.alrolor.prc2.R
import com.skydoves.landscapist.coil.CoilImage
import android.os.Environment
import androidx.compose.ui.Modifier
import java.io.File

@Composable
fun LogoCaptionPartScreen(logoCaptionPartView: LogoCaptionPartView) {
    // The flag is set when the view is built, so a file deleted afterwards still takes this
    // branch.
    if(logoCaptionPartView.isLogoImage) {
        CoilImage(
            imageModel = File(Environment.getExternalStorageDirectory().path + "/prc2", "logo.png"),
            Modifier.lp(851, 24, 218, 48),
            contentScale = ContentScale.FillBounds,
            contentDescription = ""
        )
    } else {
        PrcImage(
            R.drawable.caption_logo,
            Modifier.lp(851, 24, 218, 48)
        )
    }
}
