/*
 * Passes each File straight to the wrapped loadImage function as a one-argument callback.
 */
import java.io.File
import kotlin.jvm.internal.Lambda

internal class LoadImageHandler(

    private val loadImage: (File) -> Unit
) : Lambda<Unit>(1),

    (File) -> Unit {

    override fun invoke(file: File) {

        loadImage(file)
    }
}
