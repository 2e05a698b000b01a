import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.application
import java.awt.image.BufferedImage
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlin.math.max
import kotlin.math.min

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

fun rgbToHsv(r: Int, g: Int, b: Int): Triple<Int, Int, Int> {
    val rf = r / 255.0f
    val gf = g / 255.0f
    val bf = b / 255.0f

    val max = max(rf, max(gf, bf))
    val min = min(rf, min(gf, bf))
    val delta = max - min

    val h = when {
        // Greys have no hue and get 0.
        delta == 0.0f -> 0.0f
        // Kotlin's % keeps the dividend's sign, so this can be negative and 360 is added below.
        // Example: (255, 0, 128) gives about -30.1, then 329.9.
        max == rf -> 60.0f * (((gf - bf) / delta) % 6.0f)
        max == gf -> 60.0f * (((bf - rf) / delta) + 2.0f)
        else -> 60.0f * (((rf - gf) / delta) + 4.0f)
    }.let { if (it < 0.0f) it + 360.0f else it }

    // Pure black has max 0, so saturation is set to 0 instead of dividing by zero.
    val s = if (max == 0.0f) 0.0f else (delta / max) * 100.0f
    val v = max * 100.0f

    // Hue is degrees 0 to 359; saturation and value are percent 0 to 100. toInt truncates, so
    // 329.9 becomes 329.
    return Triple(h.toInt(), s.toInt(), v.toInt())
}

fun main() = application {
    MaterialTheme(colors = DarkColorPalette) {
        ResultsWindow()
    }
}

/**
 * Returns null when the user cancels or the dialog throws.
 */
fun openFileDialog(): File? {
    return try {
        val fileChooser = JFileChooser().apply {
            dialogTitle = "Select an image"
            fileSelectionMode = JFileChooser.FILES_ONLY
            fileFilter = FileNameExtensionFilter("Image Files (*.jpg, *.jpeg, *.png, *.bmp, *.gif)",
                *arrayOf("jpg", "jpeg", "png", "bmp", "gif"))
            // Without this the chooser also offers an all-files filter.
            isAcceptAllFileFilterUsed = false
        }
        val result = fileChooser.showOpenDialog(null)
        if (result == JFileChooser.APPROVE_OPTION) fileChooser.selectedFile else null
    } catch (e: Exception) {
        println("Error opening file dialog: ${e.message}")
        null
    }
}

fun findBoundingBoxesRGB(image: BufferedImage, bounds: RGBBounds): List<BoundingBox> {
    val width = image.width
    val height = image.height
    // Indexed [y][x] and shared by every start pixel, so marks persist between searches.
    val visited = Array(height) { BooleanArray(width) }
    val boundingBoxes = mutableListOf<BoundingBox>()

    for (y in 0 until height) {
        for (x in 0 until width) {
            val box = findBoundingBoxesRGBBfs(visited, width, height, image, bounds, x, y)
            box?.let { boundingBoxes.add(it) }
        }
    }
    return boundingBoxes
}

fun findBoundingBoxesHSV(image: BufferedImage, bounds: HSVBounds): List<BoundingBox> {
    val width = image.width
    val height = image.height
    val visited = Array(height) { BooleanArray(width) }
    val boundingBoxes = mutableListOf<BoundingBox>()

    for (y in 0 until height) {
        for (x in 0 until width) {
            val box = findBoundingBoxesHSVBfs3(visited, width, height, image, bounds, x, y)
            box?.let { boundingBoxes.add(it) }
        }
    }
    return boundingBoxes
}
