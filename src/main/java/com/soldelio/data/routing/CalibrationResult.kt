/*
 * Three calibration outcomes: calibrated with a raw angle, no data, or uncalibrated with remaining
 * angle, turn direction and raw angle.
 */
package com.soldelio.data.routing

sealed class CalibrationResult {

    class CALIBRATED(val currentRawAngle: Double) : CalibrationResult()

    class NO_DATA : CalibrationResult()

    enum class Direction {
        Left, Right
    }

    class UNCALIBRATED(
        val remainingAngle: Double,
        val direction: Direction,
        val currentRawAngle: Double
    ) : CalibrationResult()
}
