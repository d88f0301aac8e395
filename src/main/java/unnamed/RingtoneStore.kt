package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import global.taas.wez.driver.R

/**
 * The app's sounds: sound 1 to 11 are the job-alert choices (res/raw sound_1 ... sound_11; an
 * unknown number plays sound 1). One player at a time: a new sound stops the one playing.
 * [prepare] starts the driver's chosen job alert, ringing until [stop].
 */
object RingtoneStore {

    private val SOUNDS = intArrayOf(
        R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4, R.raw.sound_5, R.raw.sound_6,
        R.raw.sound_7, R.raw.sound_8, R.raw.sound_9, R.raw.sound_10, R.raw.sound_11
    )

    /** The player of the sound playing now, or null. */
    var player: MediaPlayer? = null
        private set

    fun soundUri(context: Context, sound: Int): Uri {
        val res = SOUNDS.getOrElse(sound - 1) { SOUNDS[0] }
        return Uri.parse("android.resource://${context.packageName}/$res")
    }

    /** Plays sound number [sound] once (a preview). */
    fun playRingtone(context: Context, sound: Int) {
        start(context, sound, false)
    }

    /** Plays sound number [sound] once (the name BookDetailFragment2 calls [playRingtone] by). */
    fun play(context: Context, sound: Int) = playRingtone(context, sound)

    /** Starts the job alert: the sound the driver saved, looping until [stop]. */
    fun prepare(context: Context) {
        start(context, SqlPersistentStore(context).getRingtone(), true)
    }

    private fun start(context: Context, sound: Int, looping: Boolean) {
        release()
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
            )
            mediaPlayer.setDataSource(context, soundUri(context, sound))
            mediaPlayer.isLooping = looping
            player = mediaPlayer
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // A sound that can't be played leaves the app silent rather than failing the caller.
            AppLogger.log("RingtoneStore", "can't play sound $sound: $e")
        }
    }

    /** The driver whose job alert rings, as the offer gave it. */
    var driverId: String? = null
        private set

    fun setDriverId(context: Context, driverId: String?) {
        this.driverId = driverId
    }

    /** Plays the driver's job alert for a booking change: looping until [stop] when [repeat]. */
    fun setAlert(context: Context, repeat: Boolean = false) {
        start(context, SqlPersistentStore(context).getRingtone(), repeat)
    }

    fun stop() {
        player?.let { if (it.isPlaying) it.stop() }
    }

    fun release() {
        player?.release()
        player = null
    }
}
