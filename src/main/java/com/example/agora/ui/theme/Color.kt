package com.example.agora.ui.theme

import androidx.compose.ui.graphics.Color

// --- Modern Cyber/Neon Theme Colors ---

// Core Brand Colors (Neon Cyber Style)
val NeonIndigo = Color(0xFF6366F1)      // Main Brand Color (Bright Blue/Purple)
val NeonIndigoLight = Color(0xFF818CF8) // Lighter Tint (for Dark Mode primary accents)
/**
 * Shared by both schemes, as the dark primaryContainer and the light onPrimaryContainer, so
 * changing it shifts both.
 */
val NeonIndigoDark = Color(0xFF4F46E5)  // Darker Tint (for deeper elements)

// --- Dark Mode (The "Space" / "Cyberpunk" Look) ---
val DarkSpaceBackground = Color(0xFF0B0C10) // Very deep dark blue/black
val DarkSpaceSurface = Color(0xFF151821)    // Slightly lighter for cards/sheets
val DarkSpaceSurfaceVariant = Color(0xFF1E2230) // For Input Fields / Bubbles

val DarkTextPrimary = Color(0xFFF9FAFB)     // Near White
val DarkTextSecondary = Color(0xFF9CA3AF)   // Muted Gray for timestamps

// "Glass" borders for cards in dark mode
val DarkBorderGlass = Color(0x1AFFFFFF) // 10% White (Subtle Glow Border)


// --- Light Mode (Clean & Airy) ---
val LightBackground = Color(0xFFFAFAFC)     // Cool Gray/White
val LightSurface = Color(0xFFFFFFFF)        // Pure White Cards
val LightSurfaceVariant = Color(0xFFF3F4F6) // Input fields background

val LightTextPrimary = Color(0xFF111827)    // Deep Slate Black
val LightTextSecondary = Color(0xFF6B7280)  // Cool Gray text

/**
 * Alpha byte 0x14 is 20 of 255, about 7.8%; as the light outline it blends with whatever surface
 * lies beneath.
 */
val LightBorderGlass = Color(0x14000000)    // 8% Black (Subtle outline)
