/*
 * Shows the loaded image with its bounding boxes when both the bitmap and the source image are
 * present, and otherwise shows a centered text hint. It reads shared mutable states that other
 * code updates. The drag flag sets both the background shade and the hint text, so the screen
 * reacts while a file is held over the window.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import java.awt.image.BufferedImage

// Main content area: shows the loaded image with its boxes, or a drop hint when no image is loaded
class AppBoxContent(
    private val isDragging: MutableState<Boolean>,
    private val filteredBoundingBoxes: List<BoundingBox>,
    private val originalImage: MutableState<BufferedImage?>,
    private val clickedPixel: MutableState<ClickedPixel?>,
    private val imageBitmap: MutableState<ImageBitmap?>
) {

    @Composable
    operator fun invoke() {
        // The background is one shade lighter while a drag is in progress, which signals that a
        // drop will be accepted.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (isDragging.value) Color(0xFF3B3B3B) else Color(0xFF2B2B2B)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Each state is read once into a local so the null checks and the calls below use the
            // same values and Kotlin can smart-cast them to non-null.
            val bitmap = imageBitmap.value
            val image = originalImage.value
            // Both the bitmap and the BufferedImage must be set; if either is null, the hint is
            // shown instead.
            if (bitmap != null && image != null) {
                // The keys are the state holders themselves, not their values, so loading a new
                // image into the same holder keeps the same handler instance.
                val imageClickHandler = remember(originalImage, clickedPixel) {
                    ImagePixelClickHandler(originalImage, clickedPixel)
                }

                ScalableImageWithBoundingBoxes(
                    imageBitmap = bitmap,
                    originalImage = image,
                    boundingBoxes = filteredBoundingBoxes,
                    onPixelClick = imageClickHandler
                )
            } else {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The text and colour switch together on the drag flag, giving white "Drop
                    // image here" during a drag and grey instructions otherwise.
                    Text(
                        text = if (isDragging.value) "Drop image here" else "Open an image or drag & drop",
                        color = if (isDragging.value) Color.White else Color.Gray,
                        style = MaterialTheme.typography.h6
                    )
                }
            }
        }
    }
}
