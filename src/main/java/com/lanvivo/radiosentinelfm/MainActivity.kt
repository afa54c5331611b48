/*
 * Shows one radio station screen. Its title, description and stream address come from three
 * Firebase Realtime Database entries, and its artwork comes from Firebase Storage. onCreate sets
 * up the share button and assigns the storage field, then starts the image download and the
 * database listeners. The URL listener builds a MediaPlayer for each non-empty address and rebinds
 * the volume SeekBar and play button to it. The share text reads url, and onDestroy releases
 * whichever player is current.
 */
package com.lanvivo.radiosentinelfm

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.makeramen.roundedimageview.RoundedImageView

class MainActivity : AppCompatActivity() {

    /**
     * Latest stream address from the database; it stays empty until the first URL snapshot
     * arrives, so a share before then ends right after the colon.
     */
    var url = ""
    /**
     * Keeps the current player so that a new URL or onDestroy can release it; it is null until a
     * non-empty URL is received.
     */
    var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<TextView>(R.id.shareRadio).setOnClickListener {

            // url is read at click time, so the text carries the most recent database value.
            val shareBody = "Hello! Check this amazing online radio station: $url"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // The chooser makes the system show an app picker on each share instead of going
            // straight to a default handler.
            startActivity(Intent.createChooser(intent, "Share via:"))
        }
        // This must come before downloadImageFromStorage, which reads the lateinit field.
        storage = FirebaseStorage.getInstance()
        downloadImageFromStorage()
        getRadioData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing when no non-empty URL has arrived and so no player exists.
        mediaPlayer?.release()
    }

    private fun downloadImageFromStorage() {
        val imageRef = storage.getReference("radio-image.png")
        // getBytes fails instead of returning data when the object is larger than this cap of
        // 1,048,576 bytes.
        val ONE_MEGABYTE: Long = 1024*1024
        imageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener {
            val imageAlbumArt = findViewById<RoundedImageView>(R.id.imageAlbumArt)
            val bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
            imageAlbumArt.setImageBitmap(bitmap)
        }.addOnFailureListener {
            print("!!!COULDN'T LOAD THE IMAGE")
        }

    }
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var storage: FirebaseStorage

    private fun getRadioData(){
        val database = FirebaseDatabase.getInstance()
        // getValue(String::class.java) gives null when a node is missing, and a TextView set to
        // null shows empty text.
        val myName = database.getReference("RadioName").child("Name")
        val myInfo = database.getReference("RadioInformation").child("Information")
        val myURL = database.getReference("RadioURL").child("URL")

        myName.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.getValue(String::class.java)
                findViewById<TextView>(R.id.textTitle).text = value
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        myInfo.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val value = dataSnapshot.getValue(String::class.java)
                findViewById<TextView>(R.id.textInfo).text = value
            }

            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        // addValueEventListener fires again on every change, so each edit of the URL entry
        // rebuilds the player.
        myURL.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.getValue(String::class.java)
                url = value!!
                Log.d("!!!---SUCCESS---!!!", "URL:$value")
                // A new player replaces the previous one for every URL that isn't empty, and the
                // SeekBar and play button listeners below are rebound to it.
                if (url != ""){
                    mediaPlayer?.release()
                    val player = MediaPlayer()
                    mediaPlayer = player
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    player.setDataSource(url)
                    // Belongs to this player's listeners only; it turns true once prepareAsync
                    // completes, and play taps are ignored until then.
                    var prepared = false
                    player.setOnPreparedListener { prepared = true }
                    player.prepareAsync()
                    var volume : Float = 0.5f
                    player.setVolume(volume, volume)

                    findViewById<SeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Only user drags change the volume; changes made from code are
                            // skipped.
                            if (fromUser) {
                                // For example, progress 75 gives 0.75f and progress 0 mutes.
                                val newVolume: Float = progress/100.0f
                                player.setVolume(newVolume, newVolume)
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}

                        override fun onStopTrackingTouch(seekBar: SeekBar) {}

                    })

                    findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener {
                        // A stopped player must be prepared again before start, so prepared is
                        // reset and play taps during re-preparation do nothing.
                        if (player.isPlaying){
                            player.stop()
                            prepared = false
                            player.prepareAsync()
                            findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)
                        } else if (prepared) {
                            player.start()
                            findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
                        }
                    }
                }

            }

            // The error is only logged; the existing player and views are left as they are.
            override fun onCancelled(error: DatabaseError) {
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }

        })
    }
}
