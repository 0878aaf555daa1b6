package com.example.agora.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// --- DARK SCHEME ---
private val DarkColorScheme = darkColorScheme(
    // Primary Actions (Buttons, FABs, Toggles)
    primary = NeonIndigoLight, // Lighter Indigo for better contrast on dark
    onPrimary = DarkSpaceBackground, // Text on buttons is dark
    primaryContainer = NeonIndigoDark,
    onPrimaryContainer = Color.White,

    background = DarkSpaceBackground,
    onBackground = DarkTextPrimary,
    surface = DarkSpaceSurface, // Cards, Top Bar, Bottom Sheet
    onSurface = DarkTextPrimary,

    // Input Fields & Bubbles
    surfaceVariant = DarkSpaceSurfaceVariant,
    onSurfaceVariant = DarkTextSecondary,

    outline = DarkBorderGlass, // Used for borders
    outlineVariant = Color(0x2AFFFFFF),
)

// --- LIGHT SCHEME (Clean & Modern) ---
private val LightColorScheme = lightColorScheme(
    // Primary Actions
    primary = NeonIndigo,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEEF2FF),
    onPrimaryContainer = NeonIndigoDark,

    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface, // Cards, Top Bar, Bottom Sheet
    onSurface = LightTextPrimary,

    // Input Fields & Bubbles
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,

    outline = LightBorderGlass,
    outlineVariant = Color(0xFFE5E7EB),
)

/**
 * Only darkTheme picks the scheme. dynamicColor is never read, so system wallpaper colors never
 * replace these palettes.
 */
@Composable
fun AgoraTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Unused; the Agora brand colors are always applied
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting; passing it explicitly forces one scheme for
    // everything inside content.
    val colorScheme = when {
        // In this scheme onPrimary is the background color, so button text reads dark on the light
        // indigo primary.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Typography overrides only bodyLarge; every other text style keeps the Material 3 defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
