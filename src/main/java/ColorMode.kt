/**
 * Defines exactly two constant modes, RGB and HSV, carrying no extra data.
 */
enum class ColorMode {
    RGB, HSV
}
