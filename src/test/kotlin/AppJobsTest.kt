/*
 * Drives App through Compose's desktop UI test harness, mostly in a 1200x800 window, and checks
 * what a user would see, chiefly the "Objects: n of m" text. Every scenario works on one generated
 * 60x40 PNG in a temporary directory, so the counts are known in advance. Files reach the app in
 * two ways: through the real open dialog, answered by a polling background thread, or through
 * synthetic drop events sent to the drop target of a frame passed in through LocalAwtWindow. The
 * last test renders RightPanel alone and samples its captured pixels.
 */
@file:OptIn(ExperimentalTestApi::class)

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.LocalAwtWindow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runDesktopComposeUiTest
import androidx.compose.ui.unit.dp
import java.awt.Component
import java.awt.Container
import java.awt.Point
import java.awt.Window
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants.ACTION_COPY
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertTrue

// One test a job of the program, run on App as main opens it. The window for drops is a plain frame.
class AppJobsTest {
    private val dir = createTempDirectory().toFile()

    // White, a big red square centred (400 px), a small red square (16 px) and a blue block.
    private val shapes = File(dir, "shapes.png").also { file ->
        val image = BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = java.awt.Color.WHITE; fillRect(0, 0, 60, 40)
            // Red (220, 30, 30) fills x 20..39 by y 10..29, which covers the image centre (30,
            // 20), and also x 2..5 by y 2..5. The squares do not touch, so they form separate
            // regions.
            color = java.awt.Color(220, 30, 30); fillRect(20, 10, 20, 20); fillRect(2, 2, 4, 4)
            color = java.awt.Color(30, 60, 220); fillRect(45, 30, 10, 8)
            dispose()
        }
        ImageIO.write(image, "png", file)
    }

    /**
     * Returns the drop target the test expects App to have installed on the frame's first content
     * component. waitForIdle lets composition and its effects finish before that target is read.
     */
    private fun ComposeUiTest.composeApp(): DropTarget {
        val frame = JFrame().apply { contentPane.add(JPanel()) }
        setContent { CompositionLocalProvider(LocalAwtWindow provides frame) { App() } }
        waitForIdle()
        return frame.contentPane.getComponent(0).dropTarget
    }

    private fun ComposeUiTest.drop(target: DropTarget, file: File) {
        val files = object : Transferable {
            override fun getTransferDataFlavors() = arrayOf(DataFlavor.javaFileListFlavor)
            override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == DataFlavor.javaFileListFlavor
            override fun getTransferData(flavor: DataFlavor) = listOf(file)
        }
        // The event is built with a default point and the copy action, and getTransferable is
        // overridden so the handler sees the file without a real drag in progress.
        target.drop(object : DropTargetDropEvent(target.dropTargetContext, Point(), ACTION_COPY, ACTION_COPY) {
            override fun getTransferable() = files
        })
        waitForIdle()
    }

    private fun ComposeUiTest.showsText(text: String) = onNodeWithText(text).assertExists()
    /**
     * Text fields are picked by their position among all nodes that have a set-text action, so
     * these indices follow the order in which the panel lays out its fields.
     */
    private fun ComposeUiTest.field(index: Int) = onAllNodes(hasSetTextAction())[index]

    // Clicks the middle of the control panel's image area, which is the middle of the image.
    private fun ComposeUiTest.clickImageCentre() {
        val button = onNodeWithText("Open Image").fetchSemanticsNode().boundsInRoot
        // The x offset is half of 332 dp minus 24 dp, and the y offset is 8 dp plus 150 dp below
        // the button's bottom edge. Both must track the panel's layout, or the click misses the
        // image.
        val inner = with(density) { (332.dp - 24.dp).toPx() }
        val below = with(density) { (8.dp + 150.dp).toPx() }
        onRoot().performMouseInput { click(Offset(button.left + inner / 2, button.bottom + below)) }
        waitForIdle()
    }

    // Answers the next open dialog as a user would: picks the file, or cancels for null.
    private fun answerChooser(file: File?) = thread(isDaemon = true) {
        fun chooserIn(c: Component): JFileChooser? =
            c as? JFileChooser ?: (c as? Container)?.components?.firstNotNullOfOrNull { chooserIn(it) }
        while (true) {
            val chooser = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { chooserIn(it) }
            if (chooser != null) {
                // Swing components must be touched only on the event dispatch thread, so the
                // answer is queued there.
                SwingUtilities.invokeLater {
                    if (file == null) chooser.cancelSelection() else { chooser.selectedFile = file; chooser.approveSelection() }
                }
                return@thread
            }
            Thread.sleep(50)
        }
    }

    @Test
    fun startShowsTheHintsAndNoObjects() = runDesktopComposeUiTest(1200, 800) {
        setContent { App() }
        showsText("Open an image or drag & drop")
        showsText("Click on the image to pick a color")
        showsText("Objects: 0 of 0")
    }

    @Test
    fun openImageLoadsTheChosenFileAndKeepsItOnCancelOrAnUnreadableFile() = runDesktopComposeUiTest(1200, 800) {
        setContent { App() }
        fun open(file: File?) {
            answerChooser(file)
            onNodeWithText("Open Image").performClick()
            waitForIdle()
        }
        open(shapes)
        showsText("Objects: 1 of 1")
        // A cancelled dialog and a file that does not decode as an image must both leave the
        // loaded picture and its count in place.
        open(null)
        open(File(dir, "broken.png").apply { writeText("not an image") })
        onNodeWithText("Open an image or drag & drop").assertDoesNotExist()
        showsText("Objects: 1 of 1")
    }

    @Test
    fun dragShowsTheDropHintAndOnlyImageFilesLoad() = runDesktopComposeUiTest(1200, 800) {
        val target = composeApp()
        target.dragEnter(DropTargetDragEvent(target.dropTargetContext, Point(), ACTION_COPY, ACTION_COPY))
        showsText("Drop image here")
        drop(target, File(dir, "notes.txt").apply { writeText("notes") })
        // The text file is refused, and the return of the initial hint shows that the drag hint
        // was cleared.
        showsText("Open an image or drag & drop")
        drop(target, shapes)
        showsText("Objects: 1 of 1")
    }

    @Test
    fun rgbFieldsSetTheBoundsSwapAnInvertedRangeAndRejectOutOfRangeText() = runDesktopComposeUiTest(1200, 800) {
        drop(composeApp(), shapes)
        field(0).performTextReplacement("200")
        field(3).performTextReplacement("100")
        // Only the two red squares, colour (220, 30, 30), pass. White and the blue block do not.
        showsText("Objects: 2 of 2")
        field(3).performTextReplacement("1000")
        showsText("Objects: 2 of 2")
        // With 255, red 220 no longer passes. Setting field 1 to 200 then brings both squares
        // back, because an inverted range is swapped rather than rejected.
        field(0).performTextReplacement("255")
        showsText("Objects: 0 of 0")
        field(1).performTextReplacement("200")
        showsText("Objects: 2 of 2")
    }

    @Test
    fun hsvModeFindsRedThroughAWrappedHueRange() = runDesktopComposeUiTest(1200, 800) {
        drop(composeApp(), shapes)
        onNode(isToggleable()).performClick()
        showsText("H Min")
        // Hue 340 to 20 wraps through 0, where the squares' red lies. The test expects field 2 at
        // 50 to keep white out, since white has saturation 0.
        field(0).performTextReplacement("340")
        field(1).performTextReplacement("20")
        field(2).performTextReplacement("50")
        showsText("Objects: 2 of 2")
    }

    @Test
    fun minimumSizeHidesSmallBoxes() = runDesktopComposeUiTest(1200, 800) {
        drop(composeApp(), shapes)
        field(0).performTextReplacement("200")
        field(3).performTextReplacement("100")
        // The test expects the 4x4 square to be hidden and the 20x20 one kept, so the count reads
        // 1 shown of 2 found.
        field(6).performTextReplacement("100")
        showsText("Objects: 1 of 2")
    }

    @Test
    fun clickOnTheImagePicksThePixelColour() = runDesktopComposeUiTest(1200, 800) {
        drop(composeApp(), shapes)
        clickImageCentre()
        // Worked values for (220, 30, 30): S is (220 - 30) / 220, about 0.864, and V is 220 / 255,
        // about 0.863, so both show as 86%.
        showsText("R: 220, G: 30, B: 30")
        showsText("H: 0°, S: 86%, V: 86%")
    }

    @Test
    fun pickerButtonsSetBoundsAroundThePickedColour() = runDesktopComposeUiTest(1200, 800) {
        drop(composeApp(), shapes)
        clickImageCentre()
        // Each button also switches the mode, as the R Min and H Min labels show. Bounds built
        // around (220, 30, 30) catch both red squares.
        onNodeWithText("RGB Bounds").performClick()
        showsText("Objects: 2 of 2")
        showsText("R Min")
        onNodeWithText("HSV Bounds").performClick()
        showsText("H Min")
        showsText("Objects: 2 of 2")
    }

    @Test
    fun resultPanelDrawsTheBoxesInCyanAndMarksThePickedPixel() = runDesktopComposeUiTest(132, 82) {
        val image = BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)
        setContent {
            RightPanel(
                mutableStateOf(image.toComposeImageBitmap()), listOf(BoundingBox(10f, 10f, 30f, 20f)),
                mutableStateOf(image), ClickedPixel(70, 25, 0, 0, 0, 0, 0, 0),
            )
        }
        // The canvas is the image at scale 1 inside the 16 dp padding.
        val pixels = onRoot().captureToImage().toPixelMap()
        // The point x 26, y 36 lies on the box's left edge at x 10, halfway down its 10 to 30
        // span, and must be cyan.
        val edge = pixels[16 + 10, 16 + 20]
        assertTrue(edge.red < 0.1f && edge.green > 0.9f && edge.blue > 0.9f, "box edge is $edge")
        // Six pixels to the right of the picked pixel (70, 25) must be yellow, as part of the mark
        // drawn around it.
        val ring = pixels[16 + 70 + 6, 16 + 25]
        assertTrue(ring.red > 0.9f && ring.green > 0.9f && ring.blue < 0.1f, "mark is $ring")
    }
}
