/*
 * Renders a string as a black-and-white QR code bitmap, sized from the screen of the context given
 * at construction. Callers get the shared instance, set the content and error correction level
 * through the chainable setters, then call getBitmap. The setters only store state, which
 * generateBitmap reads on each call.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QRCodeHelper (context: Context) {
    /** the generate QR Code Data */
    private var content: String? = null
    /** he indicates the width of the qrcode have to be created  */
    private var width: Int = 0
    /** he indicates the height of the qrcode have to be created  */
    private var height: Int = 0
    /** the indicator for the error correction   */
    private var errorLevel: ErrorCorrectionLevel? = null

    init {
        // Dimensions are fixed once, here. For example, a 1080 by 1920 display gives height 1920 /
        // 2.4 = 800 and width 1080 / 1.3 = 830 after truncation.
        height = (context.resources.displayMetrics.heightPixels / 2.4).toInt()
        width = (context.resources.displayMetrics.widthPixels / 1.3).toInt()
        Log.e("Dimension = %s", "" + height)
        Log.e("Dimension = %s", "" + width)
    }

    fun getBitmap():Bitmap? {
        return generateBitmap()
    }

    private fun generateBitmap(): Bitmap? {
        val hintMap = HashMap<EncodeHintType, Any?>()
        hintMap[EncodeHintType.CHARACTER_SET] = "utf-8"
        hintMap[EncodeHintType.ERROR_CORRECTION] = errorLevel
        hintMap[EncodeHintType.MARGIN] = 1
        try {
            val qrCodeWriter = QRCodeWriter()
            // Throws a NullPointerException if setContent was never called, and the catch below
            // does not handle it.
            val bitMatrix = qrCodeWriter.encode(content!!, BarcodeFormat.QR_CODE, width, height, hintMap)
            val pixels = IntArray(width * height)
            // Fills the pixel array row by row at index y * width + x, black for set modules and
            // white otherwise.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = Color.BLACK
                    else
                        pixels[y * width + x] = Color.WHITE
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }

    fun setContent(content: String): QRCodeHelper {
        this.content = content
        return this
    }

    fun setErrorCorrectionLevel(errorLevel: ErrorCorrectionLevel): QRCodeHelper {
        this.errorLevel = errorLevel
        return this
    }

    companion object {
        private var instance: QRCodeHelper? = null

        fun getInstance(context: Context) : QRCodeHelper{
            // Only the first context sizes the cached instance. Later calls return that instance
            // with its first dimensions and any content set earlier.
            if (instance == null)
                instance = QRCodeHelper(context)
            return instance as QRCodeHelper
        }
    }
}
