/*
 * Copies the content behind a uri into a new temporary file under bg_images in the app's files
 * directory, creating the folder on first use. A failure in folder or temp file creation, a null
 * stream, or a read or write error each ends in null, and any such failure after the file is made
 * also deletes it.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object ImageCopier {

    /** Copies [uri] into the app's files directory and returns the new file, or null on failure. */
    suspend fun copy(context: Context, uri: Uri): File? {
        val folder = File(context.filesDir, "bg_images")
        val dest = try {
            // createTempFile gives a unique name that starts with share and, with a null suffix,
            // ends in .tmp, so repeated copies do not overwrite each other.
            if (!folder.exists() && !folder.mkdirs()) null else File.createTempFile("share", null, folder)
        } catch (e: IOException) {
            null
        }
        if (dest == null) return null

        var input: InputStream? = null
        var output: OutputStream? = null
        return try {
            input = context.contentResolver.openInputStream(uri)
            output = FileOutputStream(dest)
            if (input != null) {
                // Streams in 1,024-byte chunks until read returns -1.
                val buf = ByteArray(1 shl 10)
                var count: Int
                while ((input.read(buf).also { count = it }) != -1) {
                    output.write(buf, 0, count)
                }
                return dest
            } else {
                dest.delete()
                return null
            }
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy image: $uri", e)
            // A copy that failed partway is removed instead of left behind.
            dest.delete()
            return null
        } finally {
            // Both streams are closed on every path, including the returns inside try, and close
            // errors are ignored.
            try { input?.close() } catch (_: IOException) {}
            try { output?.close() } catch (_: IOException) {}
        }
    }
}
