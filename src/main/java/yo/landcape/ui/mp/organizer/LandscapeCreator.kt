package yo.landcape.ui.mp.organizer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.state.ErrorMessage
import app.core.state.LandscapeProperty
import app.landscape.category.LandscapeCategoryManager
import java.io.File
import lib.core.LibContext
import rs.lib.mp.locale.Translator
import showcase.viewitem.AuthorLandscapeRepository
import showcase.viewitem.ImportedLandscapeRepository
import yo.host.model.HostModel

/**
 * Brings landscape files into the app: an opened .yla file becomes one of the recent landscapes,
 * and a restore copies the landscapes of the user's storage folder back. The copying runs on a
 * worker thread with a progress. With the user's storage switched on but not yet set, an opened
 * file waits until the host has saved the storage and the creation continues.
 */
class LandscapeCreator {
    private val landscapeCreated = MutableLiveData<Uri>()
    private var categoryManager: LandscapeCategoryManager? = null
    private var progress: MutableLiveData<LandscapeProperty>? = null
    private var messages: MutableLiveData<ErrorMessage>? = null
    private var onSaveLandscape: (() -> Unit)? = null
    private var pending: Uri? = null

    fun setCategoryManager(manager: LandscapeCategoryManager) {
        categoryManager = manager
    }

    fun setProgressLiveData(data: MutableLiveData<LandscapeProperty>) {
        progress = data
    }

    fun setMessageLiveData(data: MutableLiveData<ErrorMessage>) {
        messages = data
    }

    fun setOnSaveLandscape(callback: () -> Unit) {
        onSaveLandscape = callback
    }

    /** Gets the address of each landscape made from a file. */
    fun getLandscapeCreated(): LiveData<Uri> = landscapeCreated

    fun openLandscapeFile(uri: Uri) {
        if (HostModel.getUserStorage().isEnabled && HostModel.getUserStorage().getFolder(app.core.storage.UserStorage.Folder.YOWINDOW) == null) {
            pending = uri
            onSaveLandscape?.invoke()
            return
        }
        copy(listOf(uri), ImportedLandscapeRepository.companion.folder) { files ->
            if (files.isEmpty()) messages?.value = ErrorMessage(Translator.translate("Error"), false)
            else landscapeCreated.value = Uri.fromFile(files[0])
        }
    }

    fun continueCreation() {
        pending?.let {
            pending = null
            openLandscapeFile(it)
        }
    }

    /** Copies the landscapes of the storage folder into the user's landscapes. */
    fun restoreFromStorage(uri: Uri) {
        val context = LibContext.getInstance().context
        val files = DocumentFile.fromTreeUri(context, uri)?.listFiles()?.filter { it.name?.endsWith(".yla") == true }.orEmpty()
        copy(files.map { it.uri }, AuthorLandscapeRepository.companion.folder) { categoryManager?.reloadCategoryItems("author") }
    }

    fun saveState(outState: Bundle) {
        pending?.let { outState.putParcelable("landscape_creator_pending", it) }
    }

    fun restoreState(state: Bundle) {
        pending = state.getParcelable("landscape_creator_pending")
    }

    /** 1: the host saved the storage; 2: the user picked the folder to restore from. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != 10) return
        if (requestCode == 1) continueCreation()
        if (requestCode == 2) data?.data?.let { restoreFromStorage(it) }
    }

    private fun copy(uris: List<Uri>, folder: File, done: (List<File>) -> Unit) {
        val resolver = LibContext.getInstance().context.contentResolver
        inProgress = true
        progress?.value = LandscapeProperty(true, Translator.translate("Please wait..."))
        val main = Handler(Looper.getMainLooper())
        Thread {
            folder.mkdirs()
            val files = uris.mapNotNull { uri ->
                runCatching {
                    val file = File(folder, uri.lastPathSegment!!.substringAfterLast('/'))
                    resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                    file
                }.getOrNull()
            }
            main.post {
                inProgress = false
                progress?.value = LandscapeProperty.NONE
                done(files)
            }
        }.start()
    }

    companion object {
        private var inProgress = false

        /** A copy is running. */
        fun isInProgress() = inProgress
    }
}
