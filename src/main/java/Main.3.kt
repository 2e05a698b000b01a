import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.awt.KeyboardFocusManager
import java.awt.dnd.DropTarget
import java.io.File

// Keeps a drop target registered on the active window while the content is shown.
@Composable
fun DragAndDropTarget(
    onFileDrop: (File) -> Unit,
    onDragStateChange: (Boolean) -> Unit, // Notify about drag state changes
    content: @Composable () -> Unit,
) {
    var dropTarget by remember { mutableStateOf<DropTarget?>(null) }

    Box(modifier = Modifier.fillMaxSize()) {
        content()

        // Keyed on Unit, so this runs once while shown; the listener keeps the first onFileDrop
        // and onDragStateChange passed, and later ones are ignored.
        DisposableEffect(Unit) {
            val fileDropListener = FileDropListener(onDragStateChange,onFileDrop)
            val activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
            // With no focused window at this moment, nothing is registered and disposal receives
            // null.
            if (activeWindow != null) {
                dropTarget = DropTarget(activeWindow, fileDropListener)
            }
            onDispose {
                disposeDropTarget(fileDropListener, dropTarget)
            }
        }
    }
}
