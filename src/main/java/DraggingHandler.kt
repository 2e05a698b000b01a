/*
 * Adapts a Boolean callback so each dragging flag is passed, with the held MutableState, to
 * setDragging.
 */
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class DraggingHandler(

    private val isDragging: MutableState<Boolean>
) : Lambda<Unit>(1),

    (Boolean) -> Unit {

    override fun invoke(dragging: Boolean) {

        setDragging(isDragging, dragging)
    }
}
