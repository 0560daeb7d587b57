// Stand-in for Play services' One Tap sign-in client type: the app declares a field of it only.
package com.google.android.gms.auth.api.identity

interface SignInClient
