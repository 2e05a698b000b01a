/*
 * Finds connected patches of pixels whose colour passes a per-channel range test and returns one
 * bounding box per patch, with an RGB variant and an HSV variant of identical structure. In each,
 * a local predicate tests one pixel, a breadth-first flood fill grows a patch outward from a
 * matching seed while widening its extents, and a row-major scan offers every pixel as a seed. The
 * visited grid is shared by the fill and the scan and keeps patches disjoint. The two variants
 * differ only in how the predicate reads a pixel.
 */
import java.awt.image.BufferedImage

/**
 * Groups matching pixels into 4-connected regions and returns one box per region, in row-major
 * order of each region's first pixel. A zero-width or zero-height image yields an empty list.
 */
fun findBoundingBoxesRGB(image: BufferedImage, bounds: RGBBounds): List<BoundingBox> {

    val width = image.width
    val height = image.height
    // Indexed [y][x]. It is shared by every search, so each pixel joins at most one region.
    val visited = Array(height) { BooleanArray(width) { false } }
    val boxes = mutableListOf<BoundingBox>()

    fun isInBounds(x: Int, y: Int): Boolean {
        // Masking with 0xFF drops the alpha byte, so transparency never affects a match.
        val rgb = image.getRGB(x, y)
        // Example: rgb 0xFF102030 gives r 16, g 32 and b 48, and the leading FF alpha byte is
        // discarded.
        val r: Int = ((rgb shr 16) and 0xFF)
        val g: Int = ((rgb shr 8) and 0xFF)
        val b: Int = (rgb and 0xFF)

        // An inverted range (min above max) is treated as the same range with its ends swapped
        val rInRange = if (bounds.rMin <= bounds.rMax) {
            r in bounds.rMin..bounds.rMax
        } else {
            (r >= bounds.rMax) && (r <= bounds.rMin)
        }

        val gInRange = if (bounds.gMin <= bounds.gMax) {
            g in bounds.gMin..bounds.gMax
        } else {
            (g >= bounds.gMax) && (g <= bounds.gMin)
        }

        val bInRange = if (bounds.bMin <= bounds.bMax) {
            b in bounds.bMin..bounds.bMax
        } else {
            (b >= bounds.bMax) && (b <= bounds.bMin)
        }

        // All three channels must pass, and both ends are inclusive: rMin 200 with rMax 100 admits
        // r from 100 through 200, exactly as rMin 100 with rMax 200 would.
        return rInRange && gInRange && bInRange
    }

    fun bfs(startX: Int, startY: Int): BoundingBox? {
        // Returns null for pixels already taken by an earlier region, so each region is reported
        // only once.
        if (visited[startY][startX] || !isInBounds(startX, startY)) return null
        // Kotlin's ArrayDeque, used with add and removeFirst, is first-in first-out, so the fill
        // spreads in breadth-first order. The order does not change the box, since only minimum
        // and maximum coordinates are kept.
        val queue = ArrayDeque<Pair<Int, Int>>()
        queue.add(startX to startY)
        // Marked when queued rather than when dequeued, so no pixel enters the queue twice.
        visited[startY][startX] = true

        var minX = startX; var maxX = startX; var minY = startY; var maxY = startY
        while (queue.isNotEmpty()) {
            val (x, y) = queue.removeFirst()
            // Extents grow as pixels leave the queue, and every queued pixel is eventually
            // removed, so every pixel of the patch is counted.
            minX = minOf(minX, x); maxX = maxOf(maxX, x)
            minY = minOf(minY, y); maxY = maxOf(maxY, y)
            // Diagonal neighbours are not linked, so pixels touching only at corners form separate
            // boxes.
            for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                // The range checks come first so visited is never indexed outside the grid, and
                // the short-circuit means getRGB is called only for unvisited in-range neighbours.
                if (nx in 0 until width && ny in 0 until height && !visited[ny][nx] && isInBounds(nx, ny)) {
                    visited[ny][nx] = true
                    queue.add(nx to ny)
                }
            }
        }
        // Extents are inclusive: minX 3 and maxX 5 give width 3, and a lone pixel gives 1x1.
        return BoundingBox(minX.toFloat(), minY.toFloat(), (maxX - minX + 1).toFloat(), (maxY - minY + 1).toFloat())
    }

    // Each pixel is queued at most once overall, but a non-matching pixel is retested by its own
    // scan step and by each matching neighbour, up to five times.
    for (y in 0 until height) {
        for (x in 0 until width) {
            val box = bfs(x, y)
            if (box != null) boxes.add(box)
        }
    }
    return boxes
}

/**
 * Same region search as the RGB version, but the test is on the HSV values of each pixel.
 */
fun findBoundingBoxesHSV(image: BufferedImage, bounds: HSVBounds): List<BoundingBox> {

    val width = image.width
    val height = image.height
    val visited = Array(height) { BooleanArray(width) { false } }
    val boxes = mutableListOf<BoundingBox>()

    fun isInBounds(x: Int, y: Int): Boolean {
        val rgb = image.getRGB(x, y)
        val r: Int = ((rgb shr 16) and 0xFF)
        val g: Int = ((rgb shr 8) and 0xFF)
        val b: Int = (rgb and 0xFF)
        // DetectionTest's cases show rgbToHsv giving hue in whole degrees and saturation and value
        // in whole percent, so the bounds are compared in those units.
        val (h: Int, s: Int, v:Int) = rgbToHsv(r, g, b)

        // Hue is circular: an inverted range wraps around through zero
        val hInRange = if (bounds.hMin <= bounds.hMax) {
            h in bounds.hMin..bounds.hMax
        } else {
            (h >= bounds.hMin) || (h <= bounds.hMax)
        }

        // Inverted saturation and value ranges are swapped, as in the RGB test; only hue wraps.
        val sInRange = if (bounds.sMin <= bounds.sMax) {
            s in bounds.sMin..bounds.sMax
        } else {
            (s >= bounds.sMax) && (s <= bounds.sMin)
        }

        val vInRange = if (bounds.vMin <= bounds.vMax) {
            v in bounds.vMin..bounds.vMax
        } else {
            (v >= bounds.vMax) && (v <= bounds.vMin)
        }

        return hInRange && sInRange && vInRange
    }

    fun bfs(startX: Int, startY: Int): BoundingBox? {
        if (visited[startY][startX] || !isInBounds(startX, startY)) return null
        val queue = ArrayDeque<Pair<Int, Int>>()
        queue.add(startX to startY)
        visited[startY][startX] = true

        var minX = startX; var maxX = startX; var minY = startY; var maxY = startY
        while (queue.isNotEmpty()) {
            val (x, y) = queue.removeFirst()
            minX = minOf(minX, x); maxX = maxOf(maxX, x)
            minY = minOf(minY, y); maxY = maxOf(maxY, y)
            for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                if (nx in 0 until width && ny in 0 until height && !visited[ny][nx] && isInBounds(nx, ny)) {
                    visited[ny][nx] = true
                    queue.add(nx to ny)
                }
            }
        }
        return BoundingBox(minX.toFloat(), minY.toFloat(), (maxX - minX + 1).toFloat(), (maxY - minY + 1).toFloat())
    }

    for (y in 0 until height) {
        for (x in 0 until width) {
            val box = bfs(x, y)
            if (box != null) boxes.add(box)
        }
    }
    return boxes
}
