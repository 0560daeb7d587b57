package com.privera.strikermanager3

// Cbuy.kt - Modelo de datos que representa una compra (nombre y udest)
data class Cbuy(
    val name:String,
    val udest:Int,
)
