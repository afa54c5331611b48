/*
 * Shows the splash layout, then a background thread waits before opening MainActivity.
 */
package com.lanvivo.radiosentinelfm

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class splash_activity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)

        val thread = object : Thread() {
            override fun run() {
                try {
                    // Waits 3500 milliseconds; if the sleep is interrupted, control jumps to the
                    // catch and MainActivity is not started.
                    Thread.sleep(3500)
                    val intent = Intent(baseContext, MainActivity::class.java)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }
}
