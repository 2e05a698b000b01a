/*
 * Tests the pure functions directly on tiny TYPE_INT_RGB images, which start black, so every unset
 * pixel is background. The picker is tested on plain MutableState holders, with no UI involved.
 */
import androidx.compose.runtime.mutableStateOf
import java.awt.image.BufferedImage
import kotlin.test.Test
import kotlin.test.assertEquals

// The rules the jobs rest on: the region search in both modes, rgbToHsv and the picker's bounds.
class DetectionTest {
    private fun image(width: Int, height: Int, vararg pixels: Pair<Pair<Int, Int>, Int>) =
        BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
            pixels.forEach { (at, rgb) -> setRGB(at.first, at.second, rgb) }
        }

    private fun box(x: Int, y: Int, width: Int, height: Int) =
        BoundingBox(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())

    @Test
    fun rgbRegionsAreFourConnectedAndInvertedRangesSwap() {
        // Two red pixels touching only at a corner, and a red pair two pixels long.
        val red = 0xC81E1E
        // The black background fails rMin 150. Pixels (0,0) and (1,1) touch only diagonally, so
        // they give two 1x1 boxes, and the pair on row 3 gives one 2x1 box.
        val img = image(5, 4, (0 to 0) to red, (1 to 1) to red, (3 to 3) to red, (4 to 3) to red)
        val expected = listOf(box(0, 0, 1, 1), box(1, 1, 1, 1), box(3, 3, 2, 1))
        assertEquals(expected, findBoundingBoxesRGB(img, RGBBounds(rMin = 150, gMax = 60, bMax = 60)))
        // The inverted pairs 255/150 and 60/0 swap to 150..255 and 0..60, so the result is
        // identical.
        assertEquals(expected, findBoundingBoxesRGB(img, RGBBounds(rMin = 255, rMax = 150, gMin = 60, gMax = 0, bMax = 60)))
        assertEquals(emptyList(), findBoundingBoxesRGB(img, RGBBounds(rMin = 250)))
    }

    @Test
    fun hsvHueWrapsThroughZeroWhileSaturationAndValueSwap() {
        // Hue 350 (pinkish red), hue 10 (orange red) and hue 180 (cyan), apart from each other.
        val img = image(5, 1, (0 to 0) to 0xFF002B, (2 to 0) to 0xFF2B00, (4 to 0) to 0x00FFFF)
        val wrapped = HSVBounds(hMin = 340, hMax = 20, sMin = 50)
        assertEquals(listOf(box(0, 0, 1, 1), box(2, 0, 1, 1)), findBoundingBoxesHSV(img, wrapped))
        // Positional order is hMin, hMax, sMin, sMax, vMin, vMax. The inverted pairs 100/50 and
        // 100/90 admit cyan's saturation and value of 100.
        assertEquals(listOf(box(4, 0, 1, 1)), findBoundingBoxesHSV(img, HSVBounds(170, 190, 100, 50, 100, 90)))
    }

    @Test
    fun rgbToHsvCoversGreysBlackAndNegativeHue() {
        // Raw hue is 60 × (0 − 128) / 255, about −30.1. Adding 360 gives 329.9, which is expected
        // as 329, so the result is truncated, not rounded.
        assertEquals(Triple(329, 100, 100), rgbToHsv(255, 0, 128))
        assertEquals(Triple(120, 100, 50), rgbToHsv(0, 128, 0))
        assertEquals(Triple(240, 49, 100), rgbToHsv(128, 128, 255))
        assertEquals(Triple(0, 0, 50), rgbToHsv(128, 128, 128))
        assertEquals(Triple(0, 0, 0), rgbToHsv(0, 0, 0))
    }

    @Test
    fun pickerBoundsClampAndWrapHueAndNeedAPixel() {
        val pixel = mutableStateOf<ClickedPixel?>(null)
        val mode = mutableStateOf(ColorMode.HSV)
        val rgb = mutableStateOf(RGBBounds())
        val hsv = mutableStateOf(HSVBounds())
        setBoundsFromClickedPixel(ColorMode.RGB, pixel, mode, rgb, hsv)
        assertEquals(ColorMode.HSV, mode.value)
        assertEquals(RGBBounds(), rgb.value)

        pixel.value = ClickedPixel(0, 0, 250, 10, 100, 355, 90, 15)
        setBoundsFromClickedPixel(ColorMode.RGB, pixel, mode, rgb, hsv)
        assertEquals(ColorMode.RGB, mode.value)
        // Each channel spans the picked value ±20, clamped to 0..255: 250 gives 230..255, 10 gives
        // 0..30, and 100 gives 80..120.
        assertEquals(RGBBounds(230, 255, 0, 30, 80, 120), rgb.value)
        setBoundsFromClickedPixel(ColorMode.HSV, pixel, mode, rgb, hsv)
        assertEquals(ColorMode.HSV, mode.value)
        // Hue 355 ±10 wraps to 345..5, saturation 90 ±20 clamps to 70..100, and value 15 clamps to
        // 0..35. The RGB bounds stay untouched.
        assertEquals(HSVBounds(345, 5, 70, 100, 0, 35), hsv.value)
        assertEquals(RGBBounds(230, 255, 0, 30, 80, 120), rgb.value)
    }
}
