/*
 * Runnable test that prints what MainActivity shows after a launch from the launcher, and also the
 * helper other tests use to reach MainActivity. launch builds the splash from the launcher intent
 * and waits for the intent it starts, and open builds MainActivity with that intent or none.
 */
package com.lanvivo.radiosentinelfm

import android.content.Intent
import android.os.Looper
import android.widget.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RunApp {

    @Test
    fun run() {
        val main = open(launch())
        println("Title: " + main.findViewById<TextView>(R.id.textTitle).text)
        println("Information: " + main.findViewById<TextView>(R.id.textInfo).text)
        println("Picture shown: " + (main.findViewById<ImageView>(R.id.imageAlbumArt).drawable != null))
    }

    companion object {
        fun launch(): Intent {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(splash_activity::class.java, intent).setup().get()
            // Returns the first intent the splash starts. After 100 empty polls of 100 ms, about
            // 10 s of real time, it fails.
            repeat(100) {
                shadowOf(splash).nextStartedActivity?.let { return it }
                Thread.sleep(100)
            }
            error("the splash screen started nothing")
        }

        fun open(intent: Intent?): MainActivity {
            // Gives every data source an empty MediaInfo. Without one, ShadowMediaPlayer rejects a
            // data source it does not know.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
            val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // Runs work posted to the main looper, such as task callbacks, so views are filled
            // before they are read.
            shadowOf(Looper.getMainLooper()).idle()
            return main
        }
    }
}
