package sfmc

import com.talbeza.upr_unity.R

/**
 * Defaults of the push notifications the SDK posts.
 */
object SfmcNotificationDefaults {
    val smallIcon: Int = R.drawable.sfmc_small_icon
}
