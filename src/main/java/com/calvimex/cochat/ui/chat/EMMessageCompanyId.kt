package com.calvimex.cochat.ui.chat

import com.calvimex.cochat.util.ResourcesFlusher
import com.hyphenate.chat.EMMessage

/**
 * The company a message was sent in (ResourcesFlusher.getCompanyId): -1 when it has none, as a
 * message still encrypted by its sender.
 */
val EMMessage.companyId: Long
    get() = ResourcesFlusher.getCompanyId(this)
