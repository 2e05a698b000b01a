import androidx.compose.runtime.MutableState
import java.awt.image.BufferedImage
import kotlin.jvm.internal.Lambda

internal class ImagePixelClickHandler(

    private val originalImage: MutableState<BufferedImage?>,
    private val clickedPixel: MutableState<ClickedPixel?>
) : Lambda<Unit>(2),

    (Int, Int) -> Unit {

    override fun invoke(x: Int, y: Int) {

        // A loaded image is required; a null image throws NullPointerException here.
        val img = getOriginalImage(originalImage)!!

        // On vérifie les limites pour éviter le crash
        if (x < 0 || x >= img.width || y < 0 || y >= img.height) return

        val pixelInt = img.getRGB(x, y)
        // getRGB packs ARGB: 0xFF336699 gives r=0x33, g=0x66, b=0x99; alpha is dropped.
        val r = (pixelInt shr 16) and 0xFF
        val g = (pixelInt shr 8) and 0xFF
        val b = (pixelInt) and 0xFF

        // Conversion en teinte, saturation et valeur
        // rgbToHsv truncates the HSV fractions, e.g. 12.9 becomes 12.
        val (h, s, v) = rgbToHsv(r, g, b)

        setClickedPixel(clickedPixel, ClickedPixel(x, y, r, g, b, h, s, v))
    }
}
