/*
 * Wires the layout's Clear and Done buttons to a SignaturePad, which collects touch events into
 * one Path and draws it in onDraw. On Done, the pad's emptiness decides the result code. toBase64
 * redraws the path onto a white bitmap the size of the pad before encoding it as PNG.
 */
package com.ralvalix.driver.ui.signature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import global.taas.wez.driver.R
import unnamed.BaseAppFragment
import unnamed.setOnUserClickListener
import java.io.ByteArrayOutputStream
import javax.inject.Inject

/**
 * The passenger signs on the pad. Done gives the caller the signature as a base64 PNG (extra
 * "base64"); a pad left empty gives it nothing. Clear starts again.
 */
class SignatureFragment @Inject constructor() : BaseAppFragment<SignatureViewModel>() {

    override val layoutId: Int = R.layout.signature_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must hold a SignaturePad under this id, or the !! throws.
        val pad = view.findViewById<SignaturePad>(R.id.signaturePad)!!
        view.findViewById<View>(R.id.btnClear)!!.setOnUserClickListener { pad.clear() }
        view.findViewById<View>(R.id.btnDone)!!.setOnUserClickListener {
            // A fragment no longer attached to an activity ignores the tap.
            val activity = activity ?: return@setOnUserClickListener
            if (pad.isEmpty) activity.setResult(Activity.RESULT_CANCELED)
            else activity.setResult(Activity.RESULT_OK, Intent().putExtra("base64", pad.toBase64()))
            activity.finish()
        }
    }
}

/** A pad that draws the finger's strokes in black on white. */
class SignaturePad(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * All strokes share this one path. Each down starts a new subpath, so separate strokes are not
     * joined.
     */
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * True when nothing has been drawn since the pad was created or last cleared.
     */
    val isEmpty: Boolean get() = path.isEmpty

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A down moves to the finger without drawing a line from the previous stroke's end.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            // UP adds a last segment to the lift point. Other actions, such as CANCEL, add nothing
            // but still trigger a redraw.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the gesture, so the following MOVE and UP events come here.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    fun clear() {
        path.reset()
        invalidate()
    }

    fun toBase64(): String {
        // Before layout both sizes are 0, and each is raised to 1 so createBitmap gets a valid
        // size. For example, a pad measured 0 by 0 yields a 1 by 1 white image.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The white fill comes first because a new ARGB bitmap starts fully transparent.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        // NO_WRAP keeps the encoded signature on a single line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
