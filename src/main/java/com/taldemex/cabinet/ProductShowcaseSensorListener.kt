/*
 * Turns x/y sensor readings into a clamped holo highlight position. Movement beyond a threshold is
 * recorded as user motion and turns off automatic holo.
 */
package com.taldemex.cabinet

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import androidx.compose.runtime.MutableState
import kotlin.math.absoluteValue

internal class ProductShowcaseSensorListener(
    private val lastSensorX: MutableState<Float>,
    private val lastSensorY: MutableState<Float>,
    private val lastMotionAt: MutableState<Long>,
    private val autoHolo: MutableState<Boolean>,
    private val sensorHoloX: MutableState<Float>,
    private val sensorHoloY: MutableState<Float>,
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        // Missing axes read as 0 rather than throwing.
        val x = event.values.getOrElse(0) { 0f }
        val y = event.values.getOrElse(1) { 0f }
        // The baseline only moves once this sum of axis changes exceeds 0.36, so small drift
        // builds up until it crosses the threshold.
        val delta = (x - lastSensorX.value).absoluteValue + (y - lastSensorY.value).absoluteValue
        if (delta > 0.36f) {
            lastMotionAt.value = System.currentTimeMillis()
            autoHolo.value = false
            lastSensorX.value = x
            lastSensorY.value = y
        }
        // Maps tilt (in units of gravity) to a holo highlight position around the center
        sensorHoloX.value = (0.5f + (x / 9.8f) * -0.25f).coerceIn(0.05f, 0.95f)
        // For example, y = 4.9 gives 0.5 + 0.5 × 0.25 = 0.625, and tilt beyond 1.8 g on either
        // axis hits the 0.05 or 0.95 clamp.
        sensorHoloY.value = (0.5f + (y / 9.8f) * 0.25f).coerceIn(0.05f, 0.95f)
    }
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
