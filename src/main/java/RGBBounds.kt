// Data class to hold RGB range
data class RGBBounds(
    val rMin: Int = 0, val rMax: Int = 255,
    val gMin: Int = 0, val gMax: Int = 255,
    val bMin: Int = 0, val bMax: Int = 255
)
