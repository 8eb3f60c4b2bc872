package power

/** Power events from PowerConnectionReceiver, with the charger technology the broadcast carries. */
interface PowerEventListener {
    fun onPowerConnected(chargingTechnology: Int)

    fun onPowerDisconnected(chargingTechnology: Int)

    fun onBatteryLow(chargingTechnology: Int)

    fun onBatteryOkay(chargingTechnology: Int)
}
