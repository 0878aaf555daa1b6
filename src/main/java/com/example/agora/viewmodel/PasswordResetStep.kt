/*
 * Lists the three steps a password reset can be in.
 */
package com.example.agora.viewmodel

enum class PasswordResetStep {
    EMAIL, OTP, NEW_PASSWORD
}
