// Stand-in for the Chartboost ad SDK's start error, which no registry here serves.
package com.chartboost.sdk.events

class StartError
