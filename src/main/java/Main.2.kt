import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// ----------------------------------------------------------------------------------
// 8. UI components
// ----------------------------------------------------------------------------------
@Composable
fun App() {
  // Current loaded image as BufferedImage and ImageBitmap
  val originalImage = remember { mutableStateOf<BufferedImage?>(null) }
  val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

  // Bounding boxes
  val allBoundingBoxes = remember { mutableStateOf<List<BoundingBox>>(emptyList()) }

  // Bounds
  val rgbBounds = remember { mutableStateOf(RGBBounds()) }
  val hsvBounds = remember { mutableStateOf(HSVBounds()) }

  val colorMode = remember { mutableStateOf(ColorMode.RGB) }

  // Clicked pixel info
  val clickedPixel = remember { mutableStateOf<ClickedPixel?>(null) }

  // Drag state
  val isDragging = remember { mutableStateOf(false) }

  val minObjectSize = remember { mutableStateOf(0) }

  // Filter after we find bounding boxes
  val filteredBoundingBoxes = remember(allBoundingBoxes.value, minObjectSize.value) {
    // Recomputed only when the box list or the threshold changes; with the default 0, no box with
    // a non-negative area is dropped.
    allBoundingBoxes.value.filter { it.area >= minObjectSize.value }
  }

  // Helper to load image from file
  fun loadImage(file: File) {
    // Read and decode failures only get printed, so a bad file never replaces the loaded image.
    try {
      val img = ImageIO.read(file)
      // ImageIO.read returns null when no installed reader accepts the file; the current image is
      // then left in place.
      if (img != null) {
        // Setting the original image here also retriggers the bounding-box effect for the new
        // image.
        originalImage.value = img
        imageBitmap.value = img.toComposeImageBitmap()
        // Reset clicked pixel info
        clickedPixel.value = null
      } else {
        println("Failed to load image: unsupported format")
      }
    } catch (e: Exception) {
      println("Error loading image: ${e.message}")
      e.printStackTrace()
    }
  }

  // Recompute bounding boxes whenever bounds, color mode or original image changes
  LaunchedEffect(rgbBounds.value, hsvBounds.value, originalImage.value, colorMode.value) {
    // With no image loaded, the previous boxes are kept. Only the active mode's bounds are used,
    // but a change to the other mode's bounds also restarts this effect.
    originalImage.value?.let { img ->
      allBoundingBoxes.value = when (colorMode.value) {
        ColorMode.RGB -> findBoundingBoxesRGB(img, rgbBounds.value)
        ColorMode.HSV -> findBoundingBoxesHSV(img, hsvBounds.value)
      }
    }
  }

  MaterialTheme(colors = DarkColorPalette) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
        // Below 720dp wide the panels stack; at 600dp, for example, a Column is used.
        val isVertical = maxWidth < 720.dp

        if (isVertical) {
          Column(
            Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            LeftPanelCommon(
              loadImage = { loadImage(it) },
              isDragging = isDragging,
              rgbBounds = rgbBounds,
              hsvBounds = hsvBounds,
              minObjectSize = minObjectSize,
              colorMode = colorMode,
              clickedPixelState = clickedPixel,
              filteredBoundingBoxes = filteredBoundingBoxes,
              allBoundingBoxes = allBoundingBoxes,
              originalImage = originalImage,
              imageBitmap = imageBitmap,
              modifier = Modifier.weight(1f)
            )
            // Weights 1 : 1.4 give the image panel about 58% of the height left after padding and
            // spacing.
            RightPanel(
              imageBitmap = imageBitmap,
              filteredBoundingBoxes = filteredBoundingBoxes,
              originalImage = originalImage,
              clickedPixel = clickedPixel.value,
              modifier = Modifier.weight(1.4f)
            )
          }
        } else {
          Row(
            Modifier.fillMaxSize().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            LeftPanelCommon(
              loadImage = { loadImage(it) },
              isDragging = isDragging,
              rgbBounds = rgbBounds,
              hsvBounds = hsvBounds,
              minObjectSize = minObjectSize,
              colorMode = colorMode,
              clickedPixelState = clickedPixel,
              filteredBoundingBoxes = filteredBoundingBoxes,
              allBoundingBoxes = allBoundingBoxes,
              originalImage = originalImage,
              imageBitmap = imageBitmap,
              modifier = Modifier.weight(0.8f)
            )
            // Weights 0.8 : 2 give the image panel about 71% of the width left after padding and
            // spacing.
            RightPanel(
              imageBitmap = imageBitmap,
              filteredBoundingBoxes = filteredBoundingBoxes,
              originalImage = originalImage,
              clickedPixel = clickedPixel.value,
              modifier = Modifier.weight(2f),
            )
          }
        }
      }
    }
}
