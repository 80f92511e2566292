/* Test stand-in for the device's MediaStore, which Robolectric lacks (see the KDoc below). */
package com.example.mylabtracker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * Test stand-in for the device's MediaStore ("media" authority), which Robolectric lacks: inserted
 * rows become files in a folder of their own, named by DISPLAY_NAME.
 */
class FakeMediaStore : ContentProvider() {
    /**
     * Maps each item Uri handed out by insert to the file it stands for, and lives only as long as
     * this provider instance.
     */
    private val files = mutableMapOf<Uri, File>()
    /**
     * Created on first use under the provider's cache directory, so the provider must already be
     * attached to a context.
     */
    private val dir by lazy { File(context!!.cacheDir, FOLDER).apply { mkdirs() } }

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Item ids come from the current map size: the first insert into a collection Uri returns
        // that Uri with "/1" appended, and the second with "/2". DISPLAY_NAME must be present,
        // because values is dereferenced with !!.
        val item = Uri.withAppendedPath(uri, (files.size + 1).toString())
        files[item] = File(dir, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        return item
    }
    /**
     * getValue throws for any Uri that insert did not return.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files.getValue(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * Reports one updated row without changing anything. Query and getType both return null.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (files.remove(uri) != null) 1 else 0
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null

    companion object {
        /** The folder under the cache directory that holds the stored files. */
        const val FOLDER = "media-store"
    }
}
