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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The number lives in the caller. This composable keeps only the text draft and reports every
 * change through onValueChange.
 */
@Composable // 特定の数値を入力・調整するためのスライダーコンポーネント
fun MinSizeSlider(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    maxValue: Int,
    isCompact: Boolean = false
) {
    // Keyed on value so the draft text resets whenever the parent changes the number. If the value
    // is 5 and the user types "07", the parent receives 7 and the field is rewritten as "7". If
    // "07" parses to the current value, the key is unchanged and the text stays as typed.
    var textValue by remember(value) { mutableStateOf(value.toString()) }
    val buttonSize = if (isCompact) 28.dp else 36.dp
    val textFieldWidth = if (isCompact) 65.dp else 80.dp
    val spacing = if (isCompact) 4.dp else 8.dp
    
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
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Button(
                onClick = {
                    val newValue = kotlin.math.max(0, value - 100)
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
            Slider(
                value = value.toFloat(),
                onValueChange = { onValueChange(it.toInt()) },
                modifier = Modifier.weight(1f),
                valueRange = 0f..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = Color(0xFFFFA726),
                    activeTrackColor = Color(0xFFFFA726).copy(alpha = 0.7f),
                    inactiveTrackColor = Color(0xFF3D3D3D)
                )
            )
            
            Spacer(modifier = Modifier.width(spacing))
            Button(
                onClick = {
                    val newValue = kotlin.math.min(maxValue, value + 100)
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
            OutlinedTextField(
                value = textValue,
                onValueChange = { newValue ->
                    textValue = newValue
                    newValue.toIntOrNull()?.let { newNum ->
                        if (newNum in 0..maxValue) {
                            // Only parsable numbers within 0..maxValue are forwarded. Other text,
                            // such as "" or "-3", stays in the field while the value keeps its
                            // last valid number.
                            onValueChange(newNum)
                        }
                    }
                },
                modifier = Modifier.width(textFieldWidth),
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(
                    color = Color.White,
                    fontSize = if (isCompact) 10.sp else 12.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = Color.White,
                    cursorColor = Color.White,
                    focusedBorderColor = Color(0xFFFFA726),
                    unfocusedBorderColor = Color.Gray
                )
            )
        }
    }
}
