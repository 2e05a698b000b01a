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
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.LocalTextStyle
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
 * Renders a labelled editor with minus/plus buttons, a slider and a text field. All three report
 * through onValueChange, and value is expected to lie within 0..maxValue. The slider's position is
 * truncated by toInt, so 12.9 is reported as 12.
 */
@Composable
fun HSVSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    maxValue: Int,
    color: Color,
    isCompact: Boolean = false
) {
    // Keyed on value, so the field resets to value's text whenever value changes. While value
    // stays the same, typed text is kept as is, for example "05" when value is already 5, or text
    // that doesn't parse.
    val textValue = remember(value) { mutableStateOf(value.toString()) }
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 55.dp else 70.dp
    val spacing = if (isCompact) 4.dp else 8.dp
    
    // Adjust step size based on max value - larger step for hue (360)
    val step = if (maxValue >= 360) 5 else 1
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isCompact) 4.dp else 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = if (isCompact) 10.sp else 12.sp,
            style = MaterialTheme.typography.body2
        )
        
        Spacer(modifier = Modifier.height(2.dp))
        
        // The buttons step by 5 when maxValue is at least 360, otherwise by 1, and clamp to the
        // range. With maxValue 360, plus at 358 gives 360 and minus at 3 gives 0.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Minus button
            Button(
                onClick = {
                    val newValue = max(0, value - step)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("-", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Slider
            Slider(
                value = value.toFloat(),
                onValueChange = {
                    onValueChange(it.toInt())
                },
                modifier = Modifier.weight(1f),
                valueRange = 0f..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = color,
                    activeTrackColor = color.copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Plus button
            Button(
                onClick = {
                    val newValue = min(maxValue, value + step)
                    onValueChange(newValue)
                },
                modifier = Modifier.size(buttonSize),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF3D3D3D),
                    contentColor = Color.White
                )
            ) {
                Text("+", fontSize = if (isCompact) 12.sp else 14.sp)
            }
            
            Spacer(modifier = Modifier.width(spacing))
            
            // Text field
            OutlinedTextField(
                value = textValue.value,
                onValueChange = {
                    textValue.value = it
                    val newValue = it.toIntOrNull()
                    if (newValue != null && newValue in 0..maxValue) {
                        // Only integers in 0..maxValue are passed on. Empty, non-numeric, negative
                        // or too-large text stays in the field without changing value.
                        onValueChange(newValue)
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
