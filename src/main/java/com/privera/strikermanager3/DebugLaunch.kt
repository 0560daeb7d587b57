package com.privera.strikermanager3

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

// DebugLaunch.kt - Esta actividad se usa para realizar pruebas o lanzamientos internos en modo debug.
// Muestra un menú de selección para elegir el servidor (entorno) al que conectarse
// y permite redirigir la app directamente a uno u otro dominio.

class DebugLaunch : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Si existe la instancia viva de la Activity principal, pedirle que procese el intent
        MainActivity.instance?.intentInicial(intent)
        val servidores = arrayOf("preprod.game.example","eu.game.example","s3.game.example","dev1.game.example","s2.game.example","s3dev.game.example","dev2.game.example")

        // Crear diálogo simple que muestra la lista de servidores a debug launch
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Elige una opción")

        builder.setItems(servidores) { _, which ->
            // Al seleccionar un servidor, fijamos el dominio de inicio en la clase companion
            // y arrancamos MainActivity
            MainActivity.domainStart = servidores[which]
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        builder.setOnCancelListener {
            // Si el usuario cancela el diálogo, cerramos la Activity de launcher
            finish()
        }

        builder.show()
    }
}
