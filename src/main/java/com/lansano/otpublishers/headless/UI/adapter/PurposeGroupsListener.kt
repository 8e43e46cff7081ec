package com.lansano.otpublishers.headless.UI.adapter

/** Reloads the purpose groups shown from the stored ones. */
interface PurposeGroupsListener {
    fun refreshPurposeGroups()
}
