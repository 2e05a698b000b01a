/*
 * An (Int) -> Unit callback that reads the shared RGB bounds through getRgbBounds and stores them
 * back, with its argument as gMin, through setRgbBounds.
 */
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class GMinHandler(

    private val rgbBounds: MutableState<RGBBounds>
) : Lambda<Unit>(1),

    (Int) -> Unit {

    override fun invoke(value: Int) {

        val bounds = getRgbBounds(rgbBounds)

        // copy changes only gMin; the other five bounds keep their values.
        setRgbBounds(rgbBounds, bounds.copy(gMin = value))
    }
}
