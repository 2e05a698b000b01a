/*
 * Shows the details of one picked pixel and two buttons that pass it to setBoundsFromClickedPixel,
 * one with ColorMode.RGB and one with ColorMode.HSV. All state comes in as MutableState holders
 * owned by the caller. The panel reads clickedPixel while composing, so a new pixel written
 * elsewhere causes a recomposition. It hands all four holders unchanged to the button handler,
 * which may write colorMode and the bounds. With no pixel set, only a hint line appears, and
 * isCompact picks the smaller of each padding, font size and swatch size.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements the composable function type, so an instance is called directly like a composable
 * lambda. It keeps references to the caller's state holders rather than copies of their values.
 */
internal class ColorPickerPanel(
    private val isCompact: Boolean,
    private val clickedPixel: MutableState<ClickedPixel?>,
    private val colorMode: MutableState<ColorMode>,
    private val rgbBounds: MutableState<RGBBounds>,
    private val hsvBounds: MutableState<HSVBounds>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Every size in this column follows one rule: the first value applies when isCompact is
        // true and the second otherwise, for example 8.dp versus 12.dp of padding here.
        Column(
            modifier = Modifier.padding(if (isCompact) 8.dp else 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Color Picker",
                color = Color.White,
                fontSize = if (isCompact) 12.sp else 14.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(4.dp))
    
            // Reading value here subscribes this composition to clickedPixel, so setting it to
            // null switches to the hint branch on the next recomposition. The non-null reads below
            // depend on this check.
            if (clickedPixel.value != null) {
                Text(
                    "Position: (${clickedPixel.value!!.x}, ${clickedPixel.value!!.y})",
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                Text(
                    "RGB:",
                    color = MaterialTheme.colors.primary,
                    fontSize = if (isCompact) 10.sp else 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "R: ${clickedPixel.value!!.r}, G: ${clickedPixel.value!!.g}, B: ${clickedPixel.value!!.b}",
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                Text(
                    "HSV:",
                    color = MaterialTheme.colors.secondary,
                    fontSize = if (isCompact) 10.sp else 12.sp,
                    fontWeight = FontWeight.Bold
                )
    
                // Prints H, S and V as stored and only appends degree and percent signs, with no
                // scaling or rounding here.
                Text(
                    "H: ${clickedPixel.value!!.h}°, S: ${clickedPixel.value!!.s}%, V: ${clickedPixel.value!!.v}%",
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                // Swatch filled from the pixel's r, g and b fields with a 1.dp white border. Its
                // side is 40.dp when compact and 50.dp otherwise.
                Box(
                    modifier = Modifier
                        .size(if (isCompact) 40.dp else 50.dp)
                        .background(Color(clickedPixel.value!!.r, clickedPixel.value!!.g, clickedPixel.value!!.b))
                        .border(1.dp, Color.White)
                )
                
                Spacer(modifier = Modifier.height(8.dp))
    
                // Both buttons use weight 1f, so they split the row width equally after the 4.dp
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The remember keys are the state holders themselves, not their values, so the
                    // same click lambda survives recompositions while the holders stay the same.
                    // Because the holders are passed in, the handler reads the values current at
                    // click time rather than at composition time.
                    Button(
                        onClick = remember(clickedPixel, colorMode, rgbBounds, hsvBounds) {
                            {
                                setBoundsFromClickedPixel(
                                    mode = ColorMode.RGB,
                                    clickedPixel = clickedPixel,
                                    colorMode = colorMode,
                                    rgbBounds = rgbBounds,
                                    hsvBounds = hsvBounds
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color(0xFF66BB6A),
                            contentColor = Color.White
                        ),
                        contentPadding = PaddingValues(if (isCompact) 4.dp else 8.dp)
                    ) {
                        Text(
                            "RGB Bounds",
                            fontSize = if (isCompact) 9.sp else 11.sp
                        )
                    }
                    
                    // Matches the RGB button except for the mode passed and the red background.
                    Button(
                        onClick = remember(clickedPixel, colorMode, rgbBounds, hsvBounds) {
                            {
                                setBoundsFromClickedPixel(
                                    mode = ColorMode.HSV,
                                    clickedPixel = clickedPixel,
                                    colorMode = colorMode,
                                    rgbBounds = rgbBounds,
                                    hsvBounds = hsvBounds
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color(0xFFEF5350),
                            contentColor = Color.White
                        ),
                        contentPadding = PaddingValues(if (isCompact) 4.dp else 8.dp)
                    ) {
                        Text(
                            "HSV Bounds",
                            fontSize = if (isCompact) 9.sp else 11.sp
                        )
                    }
                }
            } else {
                // Shown whenever clickedPixel holds null, including before any pixel has been
                // picked.
                Text(
                    "Click on the image to pick a color",
                    color = Color.Gray,
                    fontSize = if (isCompact) 10.sp else 12.sp
                )
            }
        }
    }
}
