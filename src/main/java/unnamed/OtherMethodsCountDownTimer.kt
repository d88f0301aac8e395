/*
 * Counts down in one-second ticks and shows the other-methods text with the remaining seconds on
 * the yes button. When time runs out, it re-enables all six buttons and restores the plain label.
 * Any button may be null and is then skipped.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.Button

import global.taas.wez.driver.R

import java.util.concurrent.TimeUnit

class OtherMethodsCountDownTimer(
    millis: Long,
    private val feeEditor: FeeEditor,
    private val yesButton: Button?,
    private val noButton: Button?,
    private val partialButton: Button?,
    private val cashButton: Button?,
    private val reSendButton: Button?,
    private val topUpButton: Button?
) : CountDownTimer(millis, 1000) {
    override fun onFinish() {
        yesButton?.isEnabled = true
        noButton?.isEnabled = true
        partialButton?.isEnabled = true
        cashButton?.isEnabled = true
        reSendButton?.isEnabled = true
        topUpButton?.isEnabled = true
        yesButton?.setText(R.string.other_methods)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Ticks after the fragment has lost its activity are skipped, because getString needs an
        // attached fragment.
        if(feeEditor.activity != null) {
            // Seconds are truncated, so 9500 ms left shows as "(09)".
            val remainingTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
            yesButton?.text = String.format("%s (%02d)", feeEditor.getString(R.string.other_methods), remainingTime)
        }
    }
}
