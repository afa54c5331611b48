/*
 * Robolectric tests that open MainActivity against the file-backed Firebase stubs and check its
 * title, text, picture, share chooser, play button and volume slider. Before opening the activity,
 * each test points the stubs at files through system properties. A MediaPlayer create listener
 * collects every player the activity makes, so tests can read the player's shadow state.
 */
package com.lanvivo.radiosentinelfm

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Players in the order they were created. JUnit builds a new test instance for each test, so
     * this list never carries players over from another test.
     */
    private val players = mutableListOf<MediaPlayer>()

    /**
     * The stubs read these properties when they are called, so both must be set before the
     * activity's setup uses them. Properties outlive a test, so each call sets both.
     */
    private fun start(database: String = "stubs/firebase/database.json", storage: String = "stubs/firebase"): MainActivity {
        System.setProperty("firebase.database", database)
        System.setProperty("firebase.storage", storage)
        // The listener is registered before the activity is built so that the player it creates
        // during setup is captured.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        return RunApp.open(null)
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun `launcher opens the splash, which starts MainActivity after its wait`() {
        val started = System.currentTimeMillis()
        assertEquals(MainActivity::class.java.name, RunApp.launch().component!!.className)
        // The elapsed time includes the splash's wait, so this checks that it held for at least
        // 3.5 s before starting the next activity.
        assertTrue(System.currentTimeMillis() - started >= 3500)
    }

    @Test
    fun `station name and text show, and stay empty when the database can't be read`() {
        val activity = start()
        assertEquals("Radio Demo FM", activity.text(R.id.textTitle))
        assertEquals("Music and news, day and night.", activity.text(R.id.textInfo))
        // Reading a missing file throws inside the stub, which calls onCancelled instead of
        // onDataChange, so the title stays empty.
        assertEquals("", start(database = "missing.json").text(R.id.textTitle))
    }

    @Test
    fun `picture shows, and a missing one leaves the view empty`() {
        assertNotNull(start().findViewById<ImageView>(R.id.imageAlbumArt).drawable)
        // The file is missing from this folder, so getBytes fails with FileNotFoundException and
        // no drawable is set.
        assertNull(start(storage = "missing").findViewById<ImageView>(R.id.imageAlbumArt).drawable)
    }

    @Test
    fun `share sends the stream URL through a chooser`() {
        val activity = start()
        activity.findViewById<TextView>(R.id.shareRadio).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Share via:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND + " text/plain", send.action + " " + send.type)
        // Only the URL suffix is checked, so any text the activity puts before it passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(": http://localhost:8000/stream"))
    }

    @Test
    fun `play starts the stream, pause stops it, destroy releases it`() {
        val activity = start()
        val button = activity.findViewById<ImageButton>(R.id.buttonPlay)
        // single() fails unless the activity created exactly one player.
        val player = players.single()
        button.performClick()
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.ic_pause, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.ic_play, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        assertFalse(player.isPlaying)
        // Recreating destroys this activity, and idling runs its posted work; the shadow reaches
        // END only once release() has been called.
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun `dragging the seek bar sets the volume, progress set from code does not`() {
        val seekBar = start().findViewById<SeekBar>(R.id.playerSeekBar)
        val player = shadowOf(players.single())
        // Calling the listener directly lets the test choose the fromUser flag, which a real drag
        // always sets.
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        assertEquals(0.5f, player.leftVolume)
        listener.onProgressChanged(seekBar, 30, true)
        // A progress of 30 gives a volume of 0.3, so the volume is progress / 100.
        assertEquals(0.3f, player.leftVolume)
        // With fromUser false the volume stays at 0.3.
        listener.onProgressChanged(seekBar, 80, false)
        assertEquals(0.3f, player.leftVolume)
    }
}
