package com.privera.strikermanager3

// Cprod.kt - Modelo de datos que contiene la lista de nombres de productos (SKU)
data class Cprod(
    val names: List<String>,
)
