package com.soldelio.ui

import android.Manifest

/**
 * Permissions a video call needs: the camera and the microphone.
 */
val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
