/*
 * Moves and turns a map marker that may be any of three SDK marker types, held as Any and
 * dispatched on its runtime type. animate() wraps the current and target positions in Location
 * objects. getObjectAnimator() then builds a rotation toward the travel bearing, and
 * startAnimate() chains that turn before a position slide, cancelling a still-running set from an
 * earlier call. rotation() only turns the marker. setUrl() loads a bitmap with Glide, and
 * makeFinalIcon() sets it as the marker icon. Instances compare equal by userId alone.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonArray
import java.io.Serializable

class MarkerAnimator : Serializable {
    var userId: String?
    private var marker: Any
    /**
     * Last set started by startAnimate, kept so the next call can cancel it while it is still
     * running.
     */
    private var mAnimatorSet: AnimatorSet? = null
    /**
     * URL of the last icon requested by setUrl, compared to skip reloading the same URL.
     */
    private var mUrl: String? = null

    constructor(marker: Any) : this(userId = null, marker)

    constructor(userId: String?, marker: Any) {
        this.userId = userId
        this.marker = marker
    }

    /**
     * Interpolates latitude and longitude separately on a straight line; e.g. fraction 0.25 from
     * (10, 20) to (14, 28) gives (11, 22).
     */
    private fun linear(fraction: Float, from: LatLng, to: LatLng): LatLng = LatLng(
        // 线性插值公式 F(x) = (b - a) * fraction + a, a = from, b = to
        (to.latitude - from.latitude) * fraction + from.latitude,
        (to.longitude - from.longitude) * fraction + from.longitude
    )

    /**
     * 腾讯地图插值
     */
    private fun linear(
        fraction: Float,
        from: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
        to: com.tencent.tencentmap.mapsdk.maps.model.LatLng
    ): com.tencent.tencentmap.mapsdk.maps.model.LatLng =
        com.tencent.tencentmap.mapsdk.maps.model.LatLng(
            (to.latitude - from.latitude) * fraction + from.latitude,
            (to.longitude - from.longitude) * fraction + from.longitude
        )

    /**
     * Same per-axis interpolation as the other two overloads, for the HMS LatLng type.
     */
    private fun linear(
        fraction: Float,
        from: com.huawei.hms.maps.model.LatLng,
        to: com.huawei.hms.maps.model.LatLng
    ): com.huawei.hms.maps.model.LatLng = com.huawei.hms.maps.model.LatLng(
        (to.latitude - from.latitude) * fraction + from.latitude,
        (to.longitude - from.longitude) * fraction + from.longitude
    )

    @SuppressLint("ObjectAnimatorBinding")
    private fun getObjectAnimator(from: Location, to: Location): ObjectAnimator? {
        // Equal points have no bearing, so null is returned and callers skip the whole animation,
        // move included.
        if (from.latitude == to.latitude && from.longitude == to.longitude) {
            return null
        }
        // bearingTo gives the initial bearing in degrees east of true north, from -180 to 180.
        val bearing = from.bearingTo(to)
        // The marker's current rotation is the start angle of the turn.
        val marketBearing = when (marker) {
            is Marker -> (marker as Marker).rotation
            is com.tencent.tencentmap.mapsdk.maps.model.Marker -> (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).rotation
            is com.huawei.hms.maps.model.Marker -> (marker as com.huawei.hms.maps.model.Marker).rotation
            else -> 0f
        }

        val markerAngle = Math.toRadians(marketBearing.toDouble())
        val toAngle = Math.toRadians(bearing.toDouble())
        var toAngleRadian = toAngle.toFloat()
        var markerAngleRadian = markerAngle.toFloat()
        // Turn the shorter way round instead of crossing the full circle
        if (toAngleRadian > markerAngleRadian && toAngleRadian - markerAngleRadian > Math.PI) {
            toAngleRadian -= (Math.PI * 2).toFloat()
        } else if (toAngleRadian < markerAngleRadian && markerAngleRadian - toAngleRadian > Math.PI) {
            // Example: marker at 170° and bearing -170° differ by 340°, so the marker angle
            // becomes -190° and the turn runs from -190° to -170°, 20° instead of 340°.
            markerAngleRadian -= (Math.PI * 2).toFloat()
        }
        // Back to degrees, the unit the rotation getter returned.
        val markerBearing = Math.toDegrees(markerAngleRadian.toDouble()).toFloat()
        val toBearing = Math.toDegrees(toAngleRadian.toDouble()).toFloat()
        // Drives the marker's rotation setter by reflection; the duration is left for the caller's
        // AnimatorSet.
        return ObjectAnimator.ofFloat(marker, "rotation", markerBearing, toBearing)
    }

    private fun startAnimate(
        latLngObj: Any,
        rotationAnimator: ObjectAnimator,
        evaluator: TypeEvaluator<*>
    ) {
        // With a single end value, the start is read from the marker's position getter, so
        // latLngObj must be the LatLng type of the marker's own SDK for the evaluator to accept
        // both ends.
        val animator = ObjectAnimator.ofObject(marker, "position", evaluator, latLngObj)

        val animatorSet = AnimatorSet()
        // The set's duration applies to each child animator, so the turn takes one second and the
        // move a further second after it.
        animatorSet.duration = 1000
        animatorSet.interpolator = LinearInterpolator()
        // Turn first, then slide, so the marker faces the direction of travel before it moves.
        animatorSet.play(rotationAnimator).before(animator)
        // A still-running set from an earlier call is cancelled before the new one replaces it.
        mAnimatorSet?.takeIf { it.isRunning }?.cancel()
        mAnimatorSet = animatorSet
        animatorSet.start()
    }

    /**
     * The array is read as [longitude, latitude]: [114.1, 22.3] gives latitude 22.3, longitude
     * 114.1; fewer than two elements throws.
     */
    fun animate(toLocation: JsonArray) {
        val latLng = LatLng(toLocation[1].asDouble, toLocation[0].asDouble)
        animate(latLng)
    }

    /**
     * The target arrives as the Google LatLng type; for the other two markers its coordinates are
     * copied into their own LatLng type.
     */
    fun animate(toLatLng: LatLng) {
        when (marker) {
            is Marker -> {
                val fromLocation = (marker as Marker).position
                // Positions are wrapped in Location only to reuse bearingTo; the provider name
                // does not affect the bearing.
                val fromStartLocation = Location("GPS")
                fromStartLocation.latitude = fromLocation.latitude
                fromStartLocation.longitude = fromLocation.longitude
                val toLocation = Location("GPS")
                toLocation.latitude = toLatLng.latitude
                toLocation.longitude = toLatLng.longitude
                val rotationAnimator = getObjectAnimator(fromStartLocation, toLocation)
                // Null means the target equals the current position, so neither turn nor move
                // runs.
                rotationAnimator ?: return
                // Adapts the linear overload to the animator's TypeEvaluator for this SDK's
                // LatLng.
                startAnimate(toLatLng, rotationAnimator, object : TypeEvaluator<LatLng> {
                    override fun evaluate(
                        fraction: Float,
                        startValue: LatLng,
                        endValue: LatLng
                    ): LatLng {
                        return linear(fraction, startValue, endValue)
                    }
                })
            }
            is com.tencent.tencentmap.mapsdk.maps.model.Marker -> {
                val fromLocation =
                    (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).position
                // Target in this SDK's type, used both for the bearing and as the animator's end
                // value.
                val ToLocation =
                    com.tencent.tencentmap.mapsdk.maps.model.LatLng(
                        toLatLng.latitude,
                        toLatLng.longitude
                    )
                val fromStartLocation = Location("GPS")
                fromStartLocation.latitude = fromLocation.latitude
                fromStartLocation.longitude = fromLocation.longitude
                val toLocation = Location("GPS")
                toLocation.latitude = ToLocation.latitude
                toLocation.longitude = ToLocation.longitude
                val rotationAnimator = getObjectAnimator(fromStartLocation, toLocation)
                rotationAnimator ?: return
                startAnimate(ToLocation, rotationAnimator, object :
                    TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng> {
                    override fun evaluate(
                        fraction: Float,
                        startValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng,
                        endValue: com.tencent.tencentmap.mapsdk.maps.model.LatLng
                    ): com.tencent.tencentmap.mapsdk.maps.model.LatLng {
                        return linear(fraction, startValue, endValue)
                    }

                })
            }
            is com.huawei.hms.maps.model.Marker -> {
                val fromLocation =
                    (marker as com.huawei.hms.maps.model.Marker).position
                // Target in the HMS LatLng type, used for the bearing and as the end value.
                val ToLocation =
                    com.huawei.hms.maps.model.LatLng(
                        toLatLng.latitude,
                        toLatLng.longitude
                    )
                val fromStartLocation = Location("GPS")
                fromStartLocation.latitude = fromLocation.latitude
                fromStartLocation.longitude = fromLocation.longitude
                val toLocation = Location("GPS")
                toLocation.latitude = ToLocation.latitude
                toLocation.longitude = ToLocation.longitude
                val rotationAnimator = getObjectAnimator(fromStartLocation, toLocation)
                rotationAnimator ?: return
                startAnimate(ToLocation, rotationAnimator, object :
                    TypeEvaluator<com.huawei.hms.maps.model.LatLng> {
                    override fun evaluate(
                        fraction: Float,
                        startValue: com.huawei.hms.maps.model.LatLng,
                        endValue: com.huawei.hms.maps.model.LatLng
                    ): com.huawei.hms.maps.model.LatLng {
                        return linear(fraction, startValue, endValue)
                    }
                })
            }
        }
    }

    /**
     * Two animators with the same userId, or both null, are equal even for different markers;
     * hashCode follows the same field.
     */
    override fun equals(other: Any?): Boolean {
        return other is MarkerAnimator && this.userId == other.userId
    }

    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }

    /**
     * Uses the same [longitude, latitude] order as animate(JsonArray) and turns the marker toward
     * the bearing from fLocation to tLocation without moving it.
     */
    fun rotation(fLocation: JsonArray, tLocation: JsonArray) {
        val fLatLng = LatLng(fLocation[1].asDouble, fLocation[0].asDouble)
        val tLatLng = LatLng(tLocation[1].asDouble, tLocation[0].asDouble)
        val startLocation = Location("GPS")
        startLocation.latitude = fLatLng.latitude
        startLocation.longitude = fLatLng.longitude
        val toLocation = Location("GPS")
        toLocation.latitude = tLatLng.latitude
        toLocation.longitude = tLatLng.longitude
        val rotationAnimator = this.getObjectAnimator(startLocation, toLocation) ?: return
        val animatorSet = AnimatorSet()
        // Zero duration applies the final angle at once; this set is not stored in mAnimatorSet,
        // so startAnimate does not cancel it.
        animatorSet.duration = 0
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.play(rotationAnimator)
        animatorSet.start()
    }

    /**
     * Holds the same instance lock as setUrl.
     */
    @Synchronized
    private fun makeFinalIcon(avatarBitmap: Bitmap) {
        // Any exception while building or setting the icon is caught and dropped.
        try {
            when (marker) {
                is Marker -> {
                    val icon = BitmapDescriptorFactory.fromBitmap(avatarBitmap)
                    (marker as Marker?)?.setIcon(icon)
                }
                is com.tencent.tencentmap.mapsdk.maps.model.Marker -> {
                    val icon = com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(avatarBitmap)
                    (marker as com.tencent.tencentmap.mapsdk.maps.model.Marker?)?.setIcon(icon)
                }
                is com.huawei.hms.maps.model.Marker -> {
                    val icon = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(avatarBitmap)
                    (marker as com.huawei.hms.maps.model.Marker?)?.setIcon(icon)
                }
            }
        } catch (e: Exception) {

        }
    }

    @Synchronized
    fun setUrl(url: String, glide: RequestManager) {
        // An empty URL is ignored and the current icon stays; a URL equal to the last request is
        // skipped too.
        if (!TextUtils.isEmpty(url)) {
            if (url != mUrl) {
                // mUrl is updated before the load completes, so a repeat call with the same URL
                // does not start a second load.
                mUrl = url
                glide.asBitmap()
                    .load(url)
                    .into(object : CustomTarget<Bitmap>() {
                        // Glide delivers the decoded bitmap here, and it becomes the marker icon.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            makeFinalIcon(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
    }
}
