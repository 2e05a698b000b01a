import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Maps a pointer position on the scaled image back to image pixel coordinates
class PointerClickHandler(
    private val scaleX: Float,
    private val scaleY: Float,
    private val onPixelClick: (Int, Int) -> Unit
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        // Only the first pointer change is used.
        val position = event.changes.first().position
        // Dividing by the scale maps back to image pixels; at scale 0.5, x 100 gives pixel 200.
        // The result is truncated toward zero.
        val pixelX = (position.x / scaleX).toInt()
        val pixelY = (position.y / scaleY).toInt()
        onPixelClick(pixelX, pixelY)
    }
}
