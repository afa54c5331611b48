// Stand-in for Firebase Storage: the files lie in the folder that the system property
// firebase.storage names.
package com.google.firebase.storage

import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage {
    fun getReference(path: String) = StorageReference(File(System.getProperty("firebase.storage", "stubs/firebase"), path))

    companion object {
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference(private val file: File) {
    fun getBytes(maxDownloadSizeBytes: Long) = when {
        !file.isFile -> Tasks.forException<ByteArray>(FileNotFoundException(file.path))
        file.length() > maxDownloadSizeBytes -> Tasks.forException(IndexOutOfBoundsException("${file.path} is too large"))
        else -> Tasks.forResult(file.readBytes())
    }
}
