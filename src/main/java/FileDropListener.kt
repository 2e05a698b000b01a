/*
 * Turns drag-enter and drag-exit events into a true or false drag flag. On drop it clears the
 * flag, accepts the drop as a copy, and passes on the first listed file only if it exists and has
 * one of five image extensions. Any other files in the drop are ignored.
 */
import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import java.awt.dnd.DropTargetEvent
import java.io.File

// Reports drag state changes and passes the first dropped image file on
class FileDropListener(
    private val onDragStateChange: (Boolean) -> Unit,
    private val onFileDrop: (File) -> Unit
) : DropTargetAdapter() {

    override fun dragEnter(dtde: DropTargetDragEvent) {
        onDragStateChange(true)
    }

    override fun dragExit(dte: DropTargetEvent) {
        onDragStateChange(false)
    }

    override fun drop(dtde: DropTargetDropEvent) {
        // The flag is cleared before the transfer is handled, so it resets even when an exception
        // occurs.
        onDragStateChange(false)
        try {
            dtde.acceptDrop(DnDConstants.ACTION_COPY)
            val transferable = dtde.transferable

            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                @Suppress("UNCHECKED_CAST")
                val files = transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<File>
                // An empty file list gives null here, so nothing is passed on.
                val file = files.firstOrNull()
                // The extension is lowercased first, so "photo.JPG" is accepted as "jpg".
                if (file != null && file.exists() &&
                    file.extension.lowercase() in listOf("jpg", "jpeg", "png", "bmp", "gif")
                ) {
                    onFileDrop(file)
                }
            }
            // The drop is reported as complete even when no file passed the checks.
            dtde.dropComplete(true)
        } catch (e: Exception) {
            println("Error handling drop: ${e.message}")
            // Any exception from accepting or reading the transfer reports the drop as failed.
            dtde.dropComplete(false)
        }
    }
}
