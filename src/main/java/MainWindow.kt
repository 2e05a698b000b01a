/*
 * Holds two composable lambdas: window opens a 1200 by 800 dp window titled for the detector,
 * exits the application on close, and uses content, which just calls App, as its body.
 */
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

/**
 * Composable lambdas for the application and its main window.
 */
internal object MainWindow {
  val content: @Composable FrameWindowScope.() -> Unit = {
      App()
  }

  /**
   * rememberWindowState keeps the same state across recompositions, so the size is not reset
   * whenever this lambda reruns.
   */
  val window: @Composable ApplicationScope.() -> Unit = {
      val windowState = rememberWindowState(size = DpSize(1200.dp, 800.dp))
      Window(onCloseRequest = ::exitApplication, state = windowState, title = "RGB Object Detector", content = content)
  }
}
