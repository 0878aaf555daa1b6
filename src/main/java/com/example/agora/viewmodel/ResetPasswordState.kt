/*
 * Three password-reset stages: request OTP, verify OTP, set new password.
 */
package com.example.agora.viewmodel

enum class ResetPasswordState {
    REQUEST_OTP, VERIFY_OTP, NEW_PASSWORD
}
