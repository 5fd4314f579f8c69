package com.calvimex.cochat.ui.chat

import com.hyphenate.chat.EMMessage

/**
 * The company a message was sent in, from its "companyId" attribute; -1 when it has none, as a
 * message still encrypted by its sender.
 */
val EMMessage.companyId: Long
    get() = getLongAttribute("companyId", -1L)
