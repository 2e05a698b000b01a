// Data class to hold clicked pixel information
data class ClickedPixel(
    val x: Int,
    val y: Int,
    val r: Int,
    val g: Int,
    val b: Int,
    val h: Int,
    val s: Int,
    val v: Int
)
