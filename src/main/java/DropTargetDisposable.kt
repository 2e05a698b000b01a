import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import java.awt.dnd.DropTarget

// Detaches the drop listener from the current drop target when the effect is disposed
class DropTargetDisposable(
    private val listener: FileDropListener,
    private val dropTarget: MutableState<DropTarget?>
) : DisposableEffectResult {

    /**
     * Removes the listener from whatever target the state holds at dispose time; does nothing if
     * it is null.
     */
    override fun dispose() {
        dropTarget.value?.removeDropTargetListener(listener)
    }
}
