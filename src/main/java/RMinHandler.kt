import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class RMinHandler(

    private val rgbBoundsDelegate: MutableState<RGBBounds>
) : Lambda<Unit>(1),

    (Int) -> Unit {

    override fun invoke(value: Int) {

        val bounds = getRgbBounds(rgbBoundsDelegate)

        // copy changes only rMin; the other five bounds keep their values.
        setRgbBounds(rgbBoundsDelegate, bounds.copy(rMin = value))
    }
}
