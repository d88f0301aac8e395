/*
 * Binds chat messages to list rows, inflating one of two row layouts by whether the message was
 * sent by the user and reusing rows through a ViewHolder kept in the row's tag. getView sets each
 * optional view back to invisible, then shows the status, the sender name and one content kind
 * chosen by resolveMediaType: an image loaded with Glide, an audio control, or text with an
 * optional delayed translation. Audio keeps one MediaPlayer per message id in medias. playingId
 * names the message last started or paused, and progressRunnable counts down its remaining time.
 * releaseMedia frees all players.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import global.taas.wez.driver.R
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * showSenderName toggles the name label in all rows; imageClick receives the message whose image
 * was tapped.
 */
class MessagesAdapter(mContext: Context, val fragment: MessagesFragment, private val presenter: MessagesViewModel, private val showSenderName: Boolean, val imageClick: (ChatMessage) -> Unit) : ArrayAdapter<ChatMessage>(mContext, 0) {

  private val appContext: Context = mContext
  private val requestManager = Glide.with(mContext)
  /**
   * Players keyed by message id; an entry is created the first time an audio row binds and lives
   * until releaseMedia clears the map.
   */
  private val medias = HashMap<String, MediaPlayer>()
  /**
   * getView uses this to choose the play or pause icon, and a play tap on a different message
   * stops the player named here.
   */
  var playingId: String? = null
  /**
   * Only the latest countdown is kept; a pause in togglePlayback and releaseMedia remove it from
   * the handler.
   */
  private var progressRunnable: ProgressRunnable? = null

  /**
   * Every 500 ms writes duration minus current position to the label, e.g. a 90000 ms track at
   * 30000 ms hands 60000 ms to TimeFormatter with the mm:ss pattern.
   */
  class ProgressRunnable(private val media: MediaPlayer,
                         private val tvDuration: TextView) : Runnable {

    // The label's tag names the message it shows; updates stop once the row is rebound.
    private val ownerTag: Any? = tvDuration.tag

    override fun run() {
      // isPlaying turns false after a pause, stop or completion, which ends the loop as well.
      if (!media.isPlaying || tvDuration.tag != ownerTag) {
        tvDuration.removeCallbacks(this)
        return
      }
      val left = media.duration - media.currentPosition
      tvDuration.text = TimeFormatter.format(left.toLong(), "mm:ss")
      tvDuration.postDelayed(this, 500)
    }
  }

  /**
   * Looks up each child once per inflated row; any lookup may be null, so getView reaches the
   * views through safe calls.
   */
  inner class ViewHolder(row: View) {

    val nameText = row.findViewById<View>(R.id.tvName) as TextView?

    val statusIcon = row.findViewById<View>(R.id.imvStatus) as ImageView?

    val contentImage = row.findViewById<View>(R.id.imv_content) as ImageView?

    val contentText = row.findViewById<View>(R.id.tvContent) as TextView?

    val statusText = row.findViewById<View>(R.id.tvStatus) as TextView?

    val timeText = row.findViewById<View>(R.id.tvTime) as TextView?

    val audioView = row.findViewById<View>(R.id.viewAudio)

    val playButton = row.findViewById<View>(R.id.imvPlay) as ImageView?

    val durationLabel = row.findViewById<View>(R.id.tvDuration) as TextView?

    val translatedText = row.findViewById<View>(R.id.tvContentTranslated) as TextView?

    val providerText = row.findViewById<View>(R.id.tvProvider) as TextView?

    val lineView = row.findViewById<View>(R.id.viewLine)

    val textView = row.findViewById<View>(R.id.viewText)

  }

  /**
   * Received rows are type 1 and sent rows type 0, within getViewTypeCount's 2, so a convertView
   * handed back comes from the same layout; a missing item counts as 0.
   */
  override fun getItemViewType(position: Int): Int {
    return getItem(position)?.let {
      if (!it.isSender) 1
      else 0
    } ?: 0
  }

  override fun getItemId(position: Int): Long {
    // Uses the message id's hash as the row id, falling back to the position when the item or its
    // id is missing.
    return getItem(position)?.id?.hashCode()?.toLong() ?: position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    var row = convertView
    val holder: ViewHolder
    val message = getItem(position)!!
    // A new row inflates the layout for the message's direction; a recycled row already matches it
    // because getItemViewType separates the two.
    if (row == null) {
      row = if (message.isSender) LayoutInflater.from(appContext).inflate(R.layout.messages_item_send,
                                                                   parent, false)
      else LayoutInflater.from(appContext).inflate(R.layout.messages_item_receive, parent, false)
      holder = ViewHolder(row)
      row.tag = holder
    } else {
      holder = row.tag as ViewHolder
    }

    // Clears the message left by an earlier binding, so only a failed message keeps itself in the
    // tag for resending.
    holder.statusIcon?.tag = null
    // Status 2 shows sending, 1 and 3 show the sent time, and any other value is shown as a
    // failure that a tap on the icon resends.
    when (message.status) {
      2 -> {
        holder.statusIcon?.setImageResource(R.drawable.ic_chat_loading)
        holder.statusText?.setText(R.string.sending)
        holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
      }
      1, 3 -> {
        bindTime(message, holder)
        holder.statusIcon?.setImageResource(R.drawable.ic_chat_sent)
        holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
      }
      else -> {
        holder.statusIcon?.setImageResource(R.drawable.ic_chat_failure)
        holder.statusText?.setText(R.string.not_delivery)
        holder.statusText?.setTextColor(Color.parseColor("#de6c59"))
        holder.statusIcon?.let { imvStatus ->
          imvStatus.tag = message
          setVisible(imvStatus)
          imvStatus.setOnUserClickListener {
            (imvStatus.tag as? ChatMessage ?: return@setOnUserClickListener).let {
              fragment.resendMessage(it)
            }
            // Switches to the sending look at once, before the row is bound again.
            imvStatus.setImageResource(R.drawable.ic_chat_loading)
            holder.statusText?.setText(R.string.sending)
            holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
          }
        }
      }
    }

    val msg = if (message.message != null) message.message!! else ""

    holder.contentImage?.let { imvContent ->
      imvContent.setOnUserClickListener {
        imageClick(message)
      }
    }
    // Content views start invisible and only the branch for the message's type shows its own, so a
    // recycled row does not keep the previous message's content.
    holder.contentImage?.let { setInvisible(it) }
    holder.contentText?.let { setInvisible(it) }
    holder.audioView?.let { setInvisible(it) }
    // The tags name the message each label shows, so later updates can tell a recycled row.
    holder.contentText?.tag = message.id
    holder.durationLabel?.tag = message.id

    holder.translatedText?.let { setInvisible(it) }
    holder.providerText?.let { setInvisible(it) }
    holder.lineView?.let { setInvisible(it) }
    holder.textView?.let { setInvisible(it) }

    if (showSenderName) {
      holder.nameText?.let { setVisible(it) }
      // Joins first and last name with a space; a null part prints as null.
      val name = String.format("%s %s", message.firstName, message.lastName)
      holder.nameText?.text = name
    } else holder.nameText?.let { tvName -> setInvisible(tvName) }

    // The message that was last started or paused shows pause while its player runs or has no
    // entry; other rows reset the label to zero and show play.
    if (playingId == message.id) {
      val mediaPlayer1 = medias[playingId!!]
      if (mediaPlayer1 == null || mediaPlayer1.isPlaying) {
        holder.playButton?.setImageResource(R.drawable.ic_pause)
      } else {
        holder.playButton?.setImageResource(R.drawable.ic_play)
      }
    } else {
      holder.durationLabel?.text = TimeFormatter.format(0, "mm:ss")
      holder.playButton?.setImageResource(R.drawable.ic_play)
    }

    val type = resolveMediaType(msg)

    // 0 = image, 1 = audio, anything else = text
    when (type) {
      1 -> {
        // A player is created on first bind and reused for each later bind of the same id.
        if (medias[message.id] == null) {
          medias[message.id] = MediaPlayer()
        }
        holder.audioView?.let {
          holder.playButton?.let { setVisible(it) }
          setVisible(it)
          holder.playButton?.let { imvPlay ->
            imvPlay.setOnUserClickListener {
              // Stop other media when this one is pressed
              if (this.playingId != null && message.id != this.playingId) {
                val lastPlayer = medias[playingId!!]
                lastPlayer?.takeIf { it.isPlaying }?.stop()
              }
              val player = medias[message.id]!!
              // msg is passed on as the data source, so the text of an audio message is its media
              // location.
              togglePlayback(player, msg, message.id, holder.playButton!!, holder.durationLabel!!)
            }
          }
        }
      }
      0 -> {
        if (holder.contentImage != null) {
          holder.contentImage?.let { setVisible(it) }
          // The message text is loaded as the image source, cropped to fill the view.
          requestManager.load(msg)
              .centerCrop()
              .into(holder.contentImage)
        }
      }
      else -> {
        holder.textView?.let { setVisible(it) }
        holder.contentText?.let { setVisible(it) }
        holder.contentText?.text = message.message
        // Only received messages are translated, into the device's current language.
        if (presenter.isTranslationEnabled() && !message.isSender) {
          val language = Locale.getDefault().language
          if (message.translated == false) {
            holder.timeText?.setText(context.getString(R.string.translating))
            // Translation waits 2 s and runs only if the label still shows this message, so rows
            // scrolled away or rebound meanwhile send no request.
            holder.contentText?.postDelayed({
                                              if (holder.contentText?.tag == message.id) translateMessage(language, message, holder)
                                            }, 2000)
          } else if (message.translatedMessage != null) {
            // An already translated message shows its cached result without a new request.
            showTranslation(message.translatedMessage!!, holder)
          }
        }
      }
    }
    return row!!
  }

  private fun translateMessage(language: String, message: ChatMessage, holder: ViewHolder) {
    // The result is observed on the fragment's view lifecycle, so nothing is requested once the
    // fragment is no longer added.
    if (!fragment.isAdded) return
    val msg = if (message.message != null) message.message!! else ""
    presenter.translate(language, msg, message.id)
        .observe(fragment.viewLifecycleOwner, { result: TranslationResult? ->
      val response = result?.response
      // A null response leaves translated false, so the next bind schedules another attempt.
      if (response != null) {
        message.translated = true
        message.translatedMessage = response
        // The row may have been recycled while waiting; only a label still tagged with this id is
        // updated, and bindTime replaces the translating notice.
        if (holder.contentText?.tag == message.id) {
          showTranslation(response, holder)
          bindTime(message, holder)
        }
      }
    })
  }

  fun bindTime(message: ChatMessage, holder: ViewHolder) {
    // Requires time to be set; it is read as epoch milliseconds, shifted by DateUtils.toZone,
    // formatted with the presenter's pattern and written to both status and time labels.
    val date = DateUtils.toZone(Date(message.time!!.toLong()))
    val time = DateUtils.format(date, presenter.getDateFormat())
    holder.statusText?.text = time
    holder.timeText?.text = time
  }

  fun showTranslation(translation: TranslatedMessage, holder: ViewHolder) {
    // Nothing is shown when the languages match or sameLanguage is null.
    if (translation.sameLanguage == false) {
      holder.translatedText?.let { setVisible(it) }
      holder.providerText?.let { setVisible(it) }
      holder.lineView?.let { setVisible(it) }
      holder.translatedText?.text = translation.output
      val translatedBy = context.getString(R.string.translated_by, translation.provider)
      holder.providerText?.text = translatedBy
    }
  }

  /**
   * A stopped player either loads a new source or resumes, and a running one pauses; afterwards
   * playingId becomes messageId and the list is redrawn so icons follow, unless setup throws.
   */
  private fun togglePlayback(mediaPlayer: MediaPlayer, url: String, messageId: String, imvPlay: ImageView, tvDuration: TextView) {
    if (!mediaPlayer.isPlaying) {
      try {
        // A playingId equal to this id means the player already holds this source and was paused
        // or completed, so it only needs starting.
        if (playingId != messageId) {
          mediaPlayer.reset()
          mediaPlayer.setDataSource(url)
          mediaPlayer.setOnCompletionListener { mp: MediaPlayer -> onPlaybackCompleted(imvPlay, tvDuration, mp) }
          // prepareAsync() loads the source off the calling thread; playback starts once it is
          // ready, unless another message was chosen meanwhile.
          mediaPlayer.setOnPreparedListener { mp: MediaPlayer ->
            if (playingId == messageId) {
              // The label may have been rebound to another message while preparing; the countdown
              // starts only if it still shows this one.
              if (tvDuration.tag == messageId) {
                tvDuration.text = TimeFormatter.format(mp.duration.toLong(), "mm:ss")
                progressRunnable = ProgressRunnable(mp, tvDuration)
                tvDuration.postDelayed(progressRunnable, 500)
              }
              mp.start()
              // Rebinding gives the row that now shows this message its pause icon.
              notifyDataSetChanged()
            }
          }
          mediaPlayer.setOnErrorListener { _, _, _ ->
            if (playingId == messageId) {
              playingId = null
              notifyDataSetChanged()
            }
            // Returning true marks the error handled, so the completion listener is not called.
            true
          }
          mediaPlayer.prepareAsync()
        } else {
          tvDuration.postDelayed(progressRunnable, 500)
          mediaPlayer.start()
        }
        imvPlay.setImageResource(R.drawable.ic_pause)
      } catch (th: Throwable) {
        th.printStackTrace()
        imvPlay.setImageResource(R.drawable.ic_play)
        playingId = null
        notifyDataSetChanged()
        return
      }
    } else {
      // Stops the countdown before pausing; ProgressRunnable would also stop at its next run since
      // isPlaying turns false.
      progressRunnable?.let { tvDuration.removeCallbacks(it) }
      mediaPlayer.pause()
      imvPlay.setImageResource(R.drawable.ic_play)
    }
    playingId = messageId
    notifyDataSetChanged()
  }

  /**
   * The list left its window: the progress count, posted through the window's handler, stops and
   * each message's player is released.
   */
  fun releaseMedia(list: View) {
    progressRunnable?.let { list.removeCallbacks(it) }
    medias.values.forEach { it.release() }
    medias.clear()
    // With playingId cleared, audio rows show play on their next bind.
    playingId = null
  }

  private fun onPlaybackCompleted(imvPlay: ImageView, tvDuration: TextView, mp: MediaPlayer) {
    imvPlay.setImageResource(R.drawable.ic_play)
    // playingId stays set, so the next tap on this row starts the same player again without
    // preparing it.
    tvDuration.text = TimeFormatter.format(0, "mm:ss")
  }

  override fun getViewTypeCount(): Int {
    // Two layouts, sent and received, matching the values from getItemViewType.
    return 2
  }

}
