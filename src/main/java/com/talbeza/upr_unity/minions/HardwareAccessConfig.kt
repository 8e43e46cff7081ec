/*
 * Holds a single GPS boolean flag for Gson mapping.
 */
package com.talbeza.upr_unity.minions

data class HardwareAccessConfig (
        val GPS: Boolean,
) : GsonObject()
