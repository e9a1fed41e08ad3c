/*
 * Turns a File into a content Uri through FileProvider, using the package name plus
 * ".fileProvider" as authority; getFileUri just forwards to the private builder.
 */
package app.market

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 获取文件 Uri
 *
 */
object FileUriProvider {

    private fun buildFileUri(file: File, context: Context): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
    }

    fun getFileUri(file: File, context: Context): Uri {
        return buildFileUri(file, context)
    }
}
