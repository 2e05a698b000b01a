// Data class to hold HSV range
data class HSVBounds(
    val hMin: Int = 0, val hMax: Int = 360,
    val sMin: Int = 0, val sMax: Int = 100,
    val vMin: Int = 0, val vMax: Int = 100
)
