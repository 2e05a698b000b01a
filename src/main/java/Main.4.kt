import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min

/**
 * The caller owns the value and passes it back. Every callback here sends an Int in 0..255,
 * assuming value itself starts in that range.
 */
@Composable
fun RGBSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    color: Color,
    isCompact: Boolean = false
) {
    // Keyed on value so the text resets whenever the value changes from outside, such as the
    // slider or buttons, while typed text that is partial or out of range stays visible without
    // being reported.
    val textFieldValue = remember(value) { mutableStateOf(value.toString()) }

    // Adjust sizes based on compact mode
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 55.dp else 70.dp
    val verticalPadding = if (isCompact) 4.dp else 8.dp
    val fontSize = if (isCompact) 10.sp else 12.sp
    val spacerWidth = if (isCompact) 4.dp else 8.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = verticalPadding)
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = fontSize,
            style = MaterialTheme.typography.body2
        )

        Spacer(Modifier.height(2.dp))

        // The minus and plus buttons clamp, so at 0 or 255 they resend the same value. The slider
        // truncates its float, so 127.9 is reported as 127, and 255 is reached only at the far end
        // of the track.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Minus Button
            Button(
                onClick = { onValueChange(max(0, value - 1)) },
                modifier = Modifier.size(buttonSize),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = "-",
                    fontSize = if (isCompact) 12.sp else 14.sp
                )
            }

            Spacer(Modifier.width(spacerWidth))

            // Slider
            Slider(
                value = value.toFloat(),
                onValueChange = { onValueChange(it.toInt()) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..255f,
                colors = SliderDefaults.colors(
                    thumbColor = color,
                    activeTrackColor = color.copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )

            // Gaps stay symmetric around the slider so its weight(1f) takes the leftover width
            // evenly.
            Spacer(Modifier.width(spacerWidth))

            // Plus Button
            Button(
                onClick = { onValueChange(min(255, value + 1)) },
                modifier = Modifier.size(buttonSize),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = "+",
                    fontSize = if (isCompact) 12.sp else 14.sp
                )
            }

            Spacer(Modifier.width(spacerWidth))

            // TextField
            OutlinedTextField(
                value = textFieldValue.value,
                onValueChange = { newValue ->
                    textFieldValue.value = newValue
                    newValue.toIntOrNull()?.let {
                        // Only whole numbers in 0..255 reach the caller. Text like "", "-" or
                        // "300" stays in the field and the last valid value is kept.
                        if (it in 0..255) onValueChange(it)
                    }
                },
                modifier = Modifier.width(textFieldWidth),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = color,
                    unfocusedBorderColor = Color.Gray
                ),
                singleLine = true
            )
        }
    }
}
