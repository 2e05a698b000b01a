/*
 * Paints the image to fill the whole canvas, then draws a 2-pixel cyan outline for each bounding
 * box. Box coordinates are multiplied by the same X and Y scale factors, so the outlines line up
 * with the stretched image.
 */
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntSize

// Draws the image stretched to the canvas and outlines each bounding box at the same scale
class ImageBoxesDrawer(
    private val imageBitmap: ImageBitmap,
    private val boundingBoxes: List<BoundingBox>,
    private val scaleX: Float,
    private val scaleY: Float
) : (DrawScope) -> Unit {

    override fun invoke(canvas: DrawScope) {
        // The destination size is the canvas size truncated to whole pixels, so the image is
        // stretched and its aspect ratio is not kept.
        canvas.drawImage(
            image = imageBitmap,
            dstSize = IntSize(canvas.size.width.toInt(), canvas.size.height.toInt())
        )

        // For example, a box at x=10 with width 20 and scaleX 2 is drawn at x=20 with width 40.
        boundingBoxes.forEach { box ->
            canvas.drawRect(
                color = Color.Cyan,
                topLeft = Offset(x = box.x * scaleX, y = box.y * scaleY),
                size = Size(width = box.width * scaleX, height = box.height * scaleY),
                style = Stroke(width = 2f)
            )
        }
    }
}
