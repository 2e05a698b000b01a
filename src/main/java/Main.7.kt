import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.awt.image.BufferedImage

// Draws an image scaled to fit its container, with bounding boxes drawn over it
// and pixel clicks mapped back to image coordinates.
@Composable
fun ScalableImageWithBoundingBoxes(
    imageBitmap: ImageBitmap,
    originalImage: BufferedImage,
    boundingBoxes: List<BoundingBox>,
    onPixelClick: (Int, Int) -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
            .padding(16.dp)
    ) {
        val imageAspectRatio = imageBitmap.width.toFloat() / imageBitmap.height.toFloat()
        // Dividing one Dp by another gives a plain Float ratio.
        val containerAspectRatio = maxWidth / maxHeight

        // If the image is relatively wider than the container, the width fills and the height
        // shrinks; otherwise the height fills. For example, an 800x400 image in a 600x600
        // container shows at 600x300.
        val (displayWidth, displayHeight) = if (imageAspectRatio > containerAspectRatio) {
            Pair(maxWidth, maxWidth / imageAspectRatio)
        } else {
            Pair(maxHeight * imageAspectRatio, maxHeight)
        }

        // These map image pixels to display units. They are equal because the aspect ratio is
        // kept, e.g. 600 / 800 = 0.75.
        val scaleX = displayWidth.value / imageBitmap.width.toFloat()
        val scaleY = displayHeight.value / imageBitmap.height.toFloat()

        // The box is sized to the fitted image and centred, so press positions are measured from
        // the image's top-left corner.
        Box(
            modifier = Modifier.size(displayWidth, displayHeight)
                .align(Alignment.Center)
                .onPointerEvent(PointerEventType.Press) { event ->
                    val change = event.changes.first()
                    // Dividing by the scale maps a press back to image pixels: 300 at 0.75 gives
                    // 400. toInt truncates toward zero.
                    val x = (change.position.x / scaleX).toInt()
                    val y = (change.position.y / scaleY).toInt()
                    onPixelClick(x, y)
                }
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // Draw scaled bitmap
                drawImage(
                    image = imageBitmap,
                    dstSize = IntSize(size.width.toInt(), size.height.toInt())
                )

                // Draw scaled bounding boxes
                boundingBoxes.forEach { box ->
                    val scaledBox = box.scale(scaleX, scaleY)

                    drawRect(
                        color = Color.Red,
                        topLeft = Offset(scaledBox.x, scaledBox.y),
                        size = Size(scaledBox.width, scaledBox.height),
                        style = Stroke(box.strokeWidth)
                    )
                }
            }
        }
    }
}

data class BoundingBox(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val strokeWidth: Float = 2f
) {
    /**
     * strokeWidth is copied unscaled, so outlines keep the same thickness at any size.
     */
    fun scale(scaleX: Float, scaleY: Float): BoundingBox {
        return BoundingBox(
            x = x * scaleX,
            y = y * scaleY,
            width = width * scaleX,
            height = height * scaleY,
            strokeWidth = strokeWidth
        )
    }
}
