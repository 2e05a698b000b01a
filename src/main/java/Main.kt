/*
 * Loads an image, finds boxes around pixels whose colour lies inside user-set RGB or HSV ranges,
 * hides boxes below a minimum area, and draws the rest over the image. App owns the state as
 * MutableState holders and hands them to the panels, which write to them from sliders, the mode
 * switch, the file dialog and drag and drop. A LaunchedEffect in App reruns detection whenever the
 * image, the mode or either set of bounds changes. A remembered filter then derives the visible
 * boxes from the detected ones and the minimum size. A picked pixel can seed the bounds of either
 * mode through setBoundsFromClickedPixel.
 */
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.LocalAwtWindow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.application
import java.awt.dnd.DropTarget
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.RootPaneContainer
import javax.swing.filechooser.FileNameExtensionFilter
import kotlin.math.max
import kotlin.math.min

/**
 * App wraps its own content in this palette as well, as main does around the window.
 */
private val DarkColorPalette = darkColors(
    primary = Color(0xFF90CAF9),
    primaryVariant = Color(0xFF42A5F5),
    secondary = Color(0xFFCE93D8),
    background = Color(0xFF1E1E1E),
    surface = Color(0xFF2D2D2D),

    onPrimary = Color.Black,
    onSecondary = Color.Black,
    onBackground = Color.White,
    onSurface = Color.White,
)

/**
 * Takes channels in 0..255 and gives hue in whole degrees, with saturation and value in whole
 * percent. For r=255, g=128, b=0: max 1, min 0, delta 1, red branch gives 60 * 0.502 = 30.1, so
 * the result is (30, 100, 100).
 */
fun rgbToHsv(r: Int, g: Int, b: Int): Triple<Int, Int, Int> {
    // Float division brings each channel into 0..1; integer division would give only 0 or 1.
    val rf = r / 255.0f
    val gf = g / 255.0f
    val bf = b / 255.0f

    // Delta is the spread between the strongest and the weakest channel, and it drives both hue
    // and saturation.
    val max = max(rf, max(gf, bf))
    val min = min(rf, min(gf, bf))
    val delta = max - min

    val h = when {
        // When all three channels are equal there is no hue, so 0 is used; this also keeps the
        // branches below from dividing by zero.
        delta == 0.0f -> 0.0f
        // Kotlin's % keeps the sign of the dividend, so a negative term stays negative here and is
        // wrapped below. For r=255, g=0, b=128 the term is -0.502, giving -30.1, and adding 360
        // makes 329.9.
        max == rf -> 60.0f * (((gf - bf) / delta) % 6.0f)
        // Green and blue peaks are offset by 2 and 4 sextants, which is 120 and 240 degrees.
        max == gf -> 60.0f * (((bf - rf) / delta) + 2.0f)
        else -> 60.0f * (((rf - gf) / delta) + 4.0f)
    }.let { if (it < 0.0f) it + 360.0f else it }

    // Black has max 0; returning 0 avoids a 0/0 that would yield NaN.
    val s = if (max == 0.0f) 0.0f else (delta / max) * 100.0f
    val v = max * 100.0f

    // toInt truncates toward zero, so 30.1 becomes 30 and 99.9 becomes 99.
    return Triple(h.toInt(), s.toInt(), v.toInt())
}

/**
 * The application block runs the composition; the theme applies the dark palette to the window and
 * everything in it.
 */
fun main() = application {
    MaterialTheme(colors = DarkColorPalette) {
        ResultsWindow()
    }
}

// The main window: 1200 x 800 dp, titled "RGB Object Detector", with App inside; closing it exits.
@Composable
fun ApplicationScope.ResultsWindow() = MainWindow.window(this)

/**
 * Blocks in a modal chooser and returns the chosen file, or null when the user cancels or the
 * dialog throws.
 */
fun openFileDialog(): File? {
    return try {
        val fileChooser = JFileChooser().apply {
            dialogTitle = "Select an image"
            fileSelectionMode = JFileChooser.FILES_ONLY
            fileFilter = FileNameExtensionFilter("Image Files (*.jpg, *.jpeg, *.png, *.bmp, *.gif)",
                "jpg", "jpeg", "png", "bmp", "gif")
            // Removing the all-files choice leaves the image extension filter as the only one
            // offered.
            isAcceptAllFileFilterUsed = false
        }
        // With a null parent, the dialog has no owner window; the call returns only after the
        // dialog closes.
        val result = fileChooser.showOpenDialog(null)
        if (result == JFileChooser.APPROVE_OPTION) fileChooser.selectedFile else null
    } catch (e: Exception) {
        println("Error opening file dialog: ${e.message}")
        null
    }
}

/**
 * Owns every piece of shared state and passes the holders to the panels, so any panel's write
 * recomposes the others. Loading, detection and filtering all live here; the panels only read and
 * write the holders.
 */
@Composable
fun App() {
  // Current loaded image as BufferedImage and ImageBitmap
  val originalImage = remember { mutableStateOf<BufferedImage?>(null) }
  // Kept beside the BufferedImage: the bitmap is what gets drawn, while the BufferedImage feeds
  // detection and gives the pixel size. loadImage sets both together.
  val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

  // Bounding boxes
  val allBoundingBoxes = remember { mutableStateOf<List<BoundingBox>>(emptyList()) }

  // Bounds
  val rgbBounds = remember { mutableStateOf(RGBBounds()) }
  // Each mode keeps its own bounds, so switching the mode back restores the last ranges used in
  // that mode.
  val hsvBounds = remember { mutableStateOf(HSVBounds()) }

  // Starts in RGB, so the first detection after a load uses rgbBounds.
  val colorMode = remember { mutableStateOf(ColorMode.RGB) }

  // Clicked pixel info
  val clickedPixel = remember { mutableStateOf<ClickedPixel?>(null) }

  // Drag state
  val isDragging = remember { mutableStateOf(false) }

  // At 0, every box with a non-negative area passes the filter.
  val minObjectSize = remember { mutableStateOf(0) }

  // Filter after we find bounding boxes
  val filteredBoundingBoxes = remember(allBoundingBoxes.value, minObjectSize.value) {
    // Recomputed only when the detected list or the minimum changes. With a minimum of 500, a
    // 20x20 box (area 400) is hidden and a 30x20 box (area 600) is kept.
    allBoundingBoxes.value.filter { it.area >= minObjectSize.value }
  }

  // Helper to load image from file
  fun loadImage(file: File) {
    // Read and conversion errors are printed and leave the current image, boxes and picked pixel
    // unchanged.
    try {
      // ImageIO.read returns null when no installed reader handles the file, which is the else
      // branch below.
      val img = ImageIO.read(file)
      if (img != null) {
        originalImage.value = img
        // Converted once per load, so drawing never reconverts the BufferedImage.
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
    // Without an image nothing runs and the box list stays as it was, which is empty until the
    // first load.
    originalImage.value?.let { img ->
      allBoundingBoxes.value = when (colorMode.value) {
        // Only the current mode's bounds are used, but a change to either set of bounds restarts
        // the effect, because both are keys.
        ColorMode.RGB -> findBoundingBoxesRGB(img, rgbBounds.value)
        ColorMode.HSV -> findBoundingBoxesHSV(img, hsvBounds.value)
      }
    }
  }

  // Reapplies the dark palette, so the backgrounds below resolve to its background and surface
  // colours.
  MaterialTheme(colors = DarkColorPalette) {
        BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
        // Under 720 dp of width the panels stack vertically; at 720 dp or more they sit side by
        // side.
        val isVertical = maxWidth < 720.dp

        if (isVertical) {
          Column(
            Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            // Receives the state holders themselves so it can write to them; the filtered boxes
            // arrive as a plain list, because they are derived and never written.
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
            // Weights of 1 and 1.4 give this panel 1.4 / 2.4, about 58%, of the height left after
            // padding and spacing.
            RightPanel(
              imageBitmap = imageBitmap,
              filteredBoundingBoxes = filteredBoundingBoxes,
              originalImage = originalImage,
              clickedPixel = clickedPixel.value,
              modifier = Modifier.weight(1.4f)
            )
          }
        } else {
          // Same two panels as the vertical layout, laid out side by side for wide windows.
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
            // Weights of 0.8 and 2 give the image 2 / 2.8, about 71%, of the width left after
            // padding and spacing.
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

// State accessors for the handler classes: each reads or writes the state it is handed.
internal fun getRgbBounds(state: MutableState<RGBBounds>) = state.value
internal fun setRgbBounds(state: MutableState<RGBBounds>, bounds: RGBBounds) { state.value = bounds }
internal fun setDragging(state: MutableState<Boolean>, dragging: Boolean) { state.value = dragging }
internal fun getOriginalImage(state: MutableState<BufferedImage?>) = state.value
internal fun setClickedPixel(state: MutableState<ClickedPixel?>, pixel: ClickedPixel?) { state.value = pixel }

/**
 * Switches to mode and sets that mode's bounds around the picked colour: each RGB channel +-20 in
 * 0..255, or hue +-10 degrees wrapping through 0 (min above max across 0) with saturation and
 * value +-20 in 0..100. The other mode's bounds stay; without a picked pixel nothing changes.
 */
fun setBoundsFromClickedPixel(
    mode: ColorMode,
    clickedPixel: MutableState<ClickedPixel?>,
    colorMode: MutableState<ColorMode>,
    rgbBounds: MutableState<RGBBounds>,
    hsvBounds: MutableState<HSVBounds>,
) {
    // With no picked pixel, neither the mode nor any bounds change.
    val pixel = clickedPixel.value ?: return
    // Changing the mode also switches which sliders LeftPanelCommon shows and which detection App
    // runs.
    colorMode.value = mode
    when (mode) {
        // Channels are clamped rather than wrapped: r=10 gives rMin 0 and rMax 30, and r=250 gives
        // 230 and 255.
        ColorMode.RGB -> rgbBounds.value = RGBBounds(
            max(0, pixel.r - 20), min(255, pixel.r + 20),
            max(0, pixel.g - 20), min(255, pixel.g + 20),
            max(0, pixel.b - 20), min(255, pixel.b + 20),
        )
        // Adding 350 instead of subtracting 10 keeps the remainder non-negative. h=5 gives min 355
        // and max 15, while h=200 gives 190 and 210.
        ColorMode.HSV -> hsvBounds.value = HSVBounds(
            (pixel.h + 350) % 360, (pixel.h + 10) % 360,
            max(0, pixel.s - 20), min(100, pixel.s + 20),
            max(0, pixel.v - 20), min(100, pixel.v + 20),
        )
    }
}

// The control panel: open button, image area with drop target, color picker, mode switch, sliders
// and the object count. It scrolls, so the image area has a fixed height.
@Composable
fun LeftPanelCommon(
    loadImage: (File) -> Unit,
    isDragging: MutableState<Boolean>,
    rgbBounds: MutableState<RGBBounds>,
    hsvBounds: MutableState<HSVBounds>,
    minObjectSize: MutableState<Int>,
    colorMode: MutableState<ColorMode>,
    clickedPixelState: MutableState<ClickedPixel?>,
    filteredBoundingBoxes: List<BoundingBox>,
    allBoundingBoxes: MutableState<List<BoundingBox>>,
    originalImage: MutableState<BufferedImage?>,
    imageBitmap: MutableState<ImageBitmap?>,
    modifier: Modifier = Modifier,
) {
    // Below 320 dp of width the panel switches to smaller padding, controls and image area.
    BoxWithConstraints(modifier.fillMaxSize().background(MaterialTheme.colors.surface)) {
        val isCompact = maxWidth < 320.dp
        // Padding comes after the scroll modifier, so the padding scrolls along with the content.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(if (isCompact) 8.dp else 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A cancelled dialog gives null and leaves the image as it is.
            Button(onClick = { openFileDialog()?.let(loadImage) }) { Text("Open Image") }
            // The image area is 220 dp tall in compact mode and 300 dp otherwise.
            Box(Modifier.fillMaxWidth().height(if (isCompact) 220.dp else 300.dp)) {
                // Both callbacks are handler objects built around loadImage and the dragging
                // state; DragAndDropTarget only calls them.
                DragAndDropTarget(onFileDrop = LoadImageHandler(loadImage), onDragStateChange = DraggingHandler(isDragging)) {
                    // AppBoxContent is built from the state holders and then invoked as the
                    // composable content of the drop area.
                    AppBoxContent(isDragging, filteredBoundingBoxes, originalImage, clickedPixelState, imageBitmap)()
                }
            }
            // Built from the picked pixel, the mode and both sets of bounds, then invoked in place
            // like the image content.
            ColorPickerPanel(isCompact, clickedPixelState, colorMode, rgbBounds, hsvBounds)()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("RGB", color = Color.White)
                // Checked means HSV, so turning the switch on selects HSV and turning it off
                // selects RGB.
                Switch(
                    checked = colorMode.value == ColorMode.HSV,
                    onCheckedChange = { colorMode.value = if (it) ColorMode.HSV else ColorMode.RGB },
                )
                Text("HSV", color = Color.White)
            }
            // Only the current mode's sliders are shown; the other mode's bounds keep their values
            // until that mode is chosen again.
            if (colorMode.value == ColorMode.RGB) {
                val rgb = rgbBounds.value
                // Each handler receives the whole bounds holder, so it can replace one field and
                // keep the others.
                RGBSlider("R Min", rgb.rMin, RMinHandler(rgbBounds), Color.Red, isCompact)
                RGBSlider("R Max", rgb.rMax, RMaxHandler(rgbBounds), Color.Red, isCompact)
                RGBSlider("G Min", rgb.gMin, GMinHandler(rgbBounds), Color.Green, isCompact)
                RGBSlider("G Max", rgb.gMax, GMaxHandler(rgbBounds), Color.Green, isCompact)
                RGBSlider("B Min", rgb.bMin, BMinHandler(rgbBounds), Color.Blue, isCompact)
                RGBSlider("B Max", rgb.bMax, BMaxHandler(rgbBounds), Color.Blue, isCompact)
            } else {
                val hsv = hsvBounds.value
                val hueColor = MaterialTheme.colors.secondary
                val saturationColor = MaterialTheme.colors.primary
                val valueColor = Color.LightGray
                // Each lambda copies the bounds as they are when it is called, not the captured
                // hsv, so a second change before recomposition keeps the first one.
                HSVSlider("H Min", hsv.hMin, { hsvBounds.value = hsvBounds.value.copy(hMin = it) }, 360, hueColor, isCompact)
                HSVSlider("H Max", hsv.hMax, { hsvBounds.value = hsvBounds.value.copy(hMax = it) }, 360, hueColor, isCompact)
                HSVSlider("S Min", hsv.sMin, { hsvBounds.value = hsvBounds.value.copy(sMin = it) }, 100, saturationColor, isCompact)
                HSVSlider("S Max", hsv.sMax, { hsvBounds.value = hsvBounds.value.copy(sMax = it) }, 100, saturationColor, isCompact)
                HSVSlider("V Min", hsv.vMin, { hsvBounds.value = hsvBounds.value.copy(vMin = it) }, 100, valueColor, isCompact)
                HSVSlider("V Max", hsv.vMax, { hsvBounds.value = hsvBounds.value.copy(vMax = it) }, 100, valueColor, isCompact)
            }
            // Area is measured in image pixels, so 10000 matches, for example, a 100x100 box.
            MinSizeSlider("Min Object Size", minObjectSize.value, { minObjectSize.value = it }, 10000, isCompact)
            // Shows how many boxes survive the size filter out of all that were detected.
            Text("Objects: ${filteredBoundingBoxes.size} of ${allBoundingBoxes.value.size}", color = Color.White)
        }
    }
}

// The result view: the image and its boxes in cyan at the image's aspect ratio, with a ring on the
// picked pixel; with no image, the panel's background alone.
@Composable
fun RightPanel(
    imageBitmap: MutableState<ImageBitmap?>,
    filteredBoundingBoxes: List<BoundingBox>,
    originalImage: MutableState<BufferedImage?>,
    clickedPixel: ClickedPixel?,
    modifier: Modifier = Modifier,
) {
    // Centres the canvas inside whatever space the parent weight gives this panel.
    Box(modifier.fillMaxSize().background(MaterialTheme.colors.surface), contentAlignment = Alignment.Center) {
        val bitmap = imageBitmap.value
        val image = originalImage.value
        // The bitmap is drawn, while the BufferedImage supplies the pixel size; nothing is drawn
        // until both are set.
        if (bitmap != null && image != null) {
            // Giving the canvas the image's own aspect ratio, such as 800 / 600 = 1.333, makes the
            // two scales below nearly equal.
            Canvas(Modifier.padding(16.dp).aspectRatio(image.width.toFloat() / image.height)) {
                // Canvas pixels per image pixel: an 800-pixel-wide image in a 400-pixel-wide
                // canvas gives 0.5.
                val scaleX = size.width / image.width
                val scaleY = size.height / image.height
                // ImageBoxesDrawer is built with the bitmap, the boxes and the scales, then
                // applied to this canvas's draw scope.
                ImageBoxesDrawer(bitmap, filteredBoundingBoxes, scaleX, scaleY)(this)
                clickedPixel?.let {
                    // Adding 0.5 centres the ring on the pixel: pixel (10, 4) at scale 0.5 lands
                    // at (5.25, 2.25).
                    val center = Offset((it.x + 0.5f) * scaleX, (it.y + 0.5f) * scaleY)
                    // The radius and stroke are canvas pixels, so the ring keeps the same size at
                    // any scale.
                    drawCircle(Color.Yellow, radius = 6f, center = center, style = Stroke(2f))
                }
            }
        }
    }
}

// Keeps a drop target registered on the window it is composed in while the content is shown.
@Composable
fun DragAndDropTarget(
    onFileDrop: (File) -> Unit,
    onDragStateChange: (Boolean) -> Unit, // Notify about drag state changes
    content: @Composable () -> Unit,
) {
    // Holds the registered target so the disposable returned below can reach it when the content
    // leaves.
    val dropTargetState = remember { mutableStateOf<DropTarget?>(null) }
    // The window this content is composed in. Compose keeps its own drop target on the window's
    // content panel, which would take the drops first, so ours replaces it there.
    val window = LocalAwtWindow.current

    // The content fills the box; the drop target sits on the window itself rather than on this
    // box.
    Box(modifier = Modifier.fillMaxSize()) {
        content()

        // With a Unit key, registration runs once when the content enters composition, and the
        // returned disposable runs when it leaves.
        DisposableEffect(Unit) {
            val fileDropListener = FileDropListener(onDragStateChange,onFileDrop)
            // Resolves to null when the window is not a RootPaneContainer or its content pane has
            // no children.
            val dropComponent = (window as? RootPaneContainer)?.contentPane?.components?.firstOrNull()
            // Outside a window nothing is registered and disposal finds null.
            if (dropComponent != null) {
                // Constructing a DropTarget with a component and a listener installs it as that
                // component's drop target.
                dropTargetState.value = DropTarget(dropComponent, fileDropListener)
            }
            // Handed the listener and the state holder so disposal can undo the registration made
            // above.
            DropTargetDisposable(fileDropListener, dropTargetState)
        }
    }
}

/**
 * One 0..255 channel bound with three inputs: buttons stepping by 1, a slider, and a text field.
 */
@Composable
fun RGBSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    color: Color,
    isCompact: Boolean = false
) {
    // Keyed on value, so an outside change resets the text. Text that does not parse to 0..255
    // stays on screen without changing the value.
    val textFieldValue = remember(value) { mutableStateOf(value.toString()) }

    // Adjust sizes based on compact mode
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 55.dp else 70.dp
    val verticalPadding = if (isCompact) 4.dp else 8.dp
    val fontSize = if (isCompact) 10.sp else 12.sp
    val spacerWidth = if (isCompact) 4.dp else 8.dp

    // Label above, controls in a single row below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = verticalPadding)
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = fontSize,
            style = MaterialTheme.typography.body2
        )

        Spacer(Modifier.height(2.dp))

        // The buttons clamp to 0..255, so at 0 the minus button sends 0 again. Slider floats are
        // truncated, so 127.8 sends 127.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Minus Button
            Button(
                onClick = { onValueChange(max(0, value - 1)) },
                modifier = Modifier.size(buttonSize),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = "-",
                    fontSize = if (isCompact) 12.sp else 14.sp
                )
            }

            Spacer(Modifier.width(spacerWidth))

            // Slider
            Slider(
                value = value.toFloat(),
                onValueChange = { onValueChange(it.toInt()) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(
                    thumbColor = color,
                    activeTrackColor = color.copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )

            Spacer(Modifier.width(spacerWidth))

            // Plus Button
            Button(
                onClick = { onValueChange(min(255, value + 1)) },
                modifier = Modifier.size(buttonSize),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = "+",
                    fontSize = if (isCompact) 12.sp else 14.sp
                )
            }

            // The text field holds its own string, and only valid numbers reach the caller.
            Spacer(Modifier.width(spacerWidth))

            // TextField
            OutlinedTextField(
                value = textFieldValue.value,
                onValueChange = { newValue ->
                    textFieldValue.value = newValue
                    newValue.toIntOrNull()?.let {
                        // Out-of-range numbers such as 300 stay in the field but are not sent on.
                        if (it in 0..255) onValueChange(it)
                    }
                },
                modifier = Modifier.width(textFieldWidth),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = color,
                    unfocusedBorderColor = Color.Gray
                ),
                singleLine = true
            )
        }
    }
}

/**
 * Like RGBSlider, but the range 0..maxValue comes from the caller, and the button step depends on
 * that range.
 */
@Composable
fun HSVSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    maxValue: Int,
    color: Color,
    isCompact: Boolean = false
) {
    // Keyed on value, so slider or button changes replace whatever was typed.
    val textValue = remember(value) { mutableStateOf(value.toString()) }
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 55.dp else 70.dp
    val spacing = if (isCompact) 4.dp else 8.dp
    
    // Adjust step size based on max value - larger step for hue (360)
    val step = if (maxValue >= 360) 5 else 1
    
    // With maxValue 360 the buttons move by 5: hue 357 plus gives min(360, 362) = 360. Saturation
    // and value move by 1.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isCompact) 4.dp else 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = if (isCompact) 10.sp else 12.sp,
            style = MaterialTheme.typography.body2
        )
        
        Spacer(modifier = Modifier.height(2.dp))
        
        // Minus, slider, plus and text field in one row; the slider takes whatever width remains.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Minus button
            Button(
                onClick = {
                    val newValue = max(0, value - step)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("-", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Slider
            Slider(
                value = value.toFloat(),
                onValueChange = {
                    onValueChange(it.toInt())
                },
                modifier = Modifier.weight(1f),
                valueRange = 0f..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = color,
                    activeTrackColor = color.copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Plus button
            Button(
                onClick = {
                    val newValue = min(maxValue, value + step)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("+", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Text field
            OutlinedTextField(
                value = textValue.value,
                onValueChange = {
                    textValue.value = it
                    val newValue = it.toIntOrNull()
                    if (newValue != null && newValue in 0..maxValue) {
                        // Out-of-range or non-numeric text stays in the field without changing the
                        // bound.
                        onValueChange(newValue)
                    }
                },
                modifier = Modifier.width(textFieldWidth),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = color,
                    unfocusedBorderColor = Color.Gray
                ),
                singleLine = true
            )
        }
    }
}

/**
 * Like HSVSlider, but the buttons move by 100 and the controls use a fixed orange accent.
 */
@Composable // 特定の数値を入力・調整するためのスライダーコンポーネント
fun MinSizeSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    maxValue: Int,
    isCompact: Boolean = false
) {
    // A delegated variable keyed on value, so outside changes replace the typed text.
    var textValue by remember(value) { mutableStateOf(value.toString()) }
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 65.dp else 80.dp
    val spacing = if (isCompact) 4.dp else 8.dp
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isCompact) 4.dp else 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = if (isCompact) 10.sp else 12.sp,
            style = MaterialTheme.typography.body2
        )
        Spacer(modifier = Modifier.height(2.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The minus button clamps at 0: a value of 50 goes to 0.
            Button(
                onClick = {
                    val newValue = max(0, value - 100)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("-", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            // Slider floats are truncated to whole pixels.
            Slider(
                value = value.toFloat(),
                onValueChange = { onValueChange(it.toInt()) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = Color(0xFFFFA726),
                    activeTrackColor = Color(0xFFFFA726).copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )
            
            Spacer(modifier = Modifier.width(spacing))
            // The plus button clamps at maxValue: 9950 goes to 10000.
            Button(
                onClick = {
                    val newValue = min(maxValue, value + 100)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("+", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            // Wider than the colour fields so that five-digit sizes fit.
            OutlinedTextField(
                value = textValue,
                onValueChange = { newValue ->
                    textValue = newValue
                    newValue.toIntOrNull()?.let { newNum ->
                        if (newNum in 0..maxValue) {
                            // Only whole numbers from 0 to maxValue are sent on.
                            onValueChange(newNum)
                        }
                    }
                },
                modifier = Modifier.width(textFieldWidth),
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = Color(0xFFFFA726),
                    unfocusedBorderColor = Color.Gray
                )
            )
        }
    }
}

// Draws an image scaled to fit its container, with bounding boxes drawn over it
// and pixel clicks mapped back to image coordinates.
@Composable
fun ScalableImageWithBoundingBoxes(
    imageBitmap: ImageBitmap,
    originalImage: BufferedImage,
    boundingBoxes: List<BoundingBox>,
    onPixelClick: (Int, Int) -> Unit
) {
    // The constraints give maxWidth and maxHeight after the 16 dp padding, and the fit below uses
    // them.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize()
            .padding(16.dp)
    ) {
        // Width over height: an 800x400 image gives 2.0.
        val imageAspectRatio = imageBitmap.width.toFloat() / imageBitmap.height.toFloat()
        // Dividing Dp by Dp gives a plain Float ratio.
        val containerAspectRatio = maxWidth / maxHeight

        // Fits the image inside the container: an image of ratio 2.0 in a 600x600 container fills
        // the width at 600 x 300.
        val (displayWidth, displayHeight) = if (imageAspectRatio > containerAspectRatio) {
            Pair(maxWidth, maxWidth / imageAspectRatio)
        } else {
            // Images that are narrower than the container fill its height instead.
            Pair(maxHeight * imageAspectRatio, maxHeight)
        }

        // Display units per image pixel; with 600 across an 800-pixel image, scaleX is 0.75.
        val scaleX = displayWidth.value / imageBitmap.width.toFloat()
        val scaleY = displayHeight.value / imageBitmap.height.toFloat()

        Box(
            modifier = Modifier.size(displayWidth, displayHeight)
                .align(Alignment.Center)
                .onPointerEvent(PointerEventType.Press) { event ->
                    val change = event.changes.first()
                    // Dividing by the scale maps the press back to image pixels: x 150 at scale
                    // 0.75 gives 200, with toInt truncating.
                    val x = (change.position.x / scaleX).toInt()
                    val y = (change.position.y / scaleY).toInt()
                    // Only the first pointer change of the press is used.
                    onPixelClick(x, y)
                }
        ) {
            // The canvas fills the fitted box, so its size matches the display size computed
            // above.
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

                    // The stroke width comes from the unscaled box, so the outline does not change
                    // thickness with scale.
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

/**
 * An axis-aligned rectangle in image pixels, with the outline width used when it is drawn.
 */
data class BoundingBox(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val strokeWidth: Float = 2f
) {
    // In image pixels, as the boxes are found; App hides boxes below the minimum object size.
    val area: Float get() = width * height

    /**
     * Returns a new box with the position and size scaled and the stroke kept: (10, 20, 30, 40) at
     * 0.5 gives (5, 10, 15, 20).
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
