// Stand-in for Firebase Realtime Database: the database is the JSON file that the system property
// firebase.database names, read once for each listener.
package com.google.firebase.database

import org.json.JSONObject
import java.io.File

class FirebaseDatabase {
    fun getReference(path: String) = DatabaseReference(listOf(path))

    companion object {
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference(private val path: List<String>) {
    fun child(name: String) = DatabaseReference(path + name)

    /**
     * This stub calls the listener once, before returning, and returns nothing; real Firebase
     * returns the listener and calls it asynchronously, again on each change.
     */
    fun addValueEventListener(listener: ValueEventListener) {
        val value = try {
            val json = File(System.getProperty("firebase.database", "stubs/firebase/database.json")).readText()
            path.fold<String, Any?>(JSONObject(json)) { node, key -> (node as? JSONObject)?.opt(key) }
        } catch (e: Exception) {
            return listener.onCancelled(DatabaseError(e.toString()))
        }
        listener.onDataChange(DataSnapshot(value))
    }
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot(private val value: Any?) {
    fun <T> getValue(type: Class<T>): T? = type.cast(value)
}

class DatabaseError(private val message: String) {
    fun toException() = RuntimeException(message)
}
