/*
 * Id under which the accept/decline channel is registered and its notifications are posted.
 */
@file:JvmName("DDAcceptDeclineNotificationKt")

package com.solnofen.dddispatch.fcm

const val ACCEPT_DECLINE_CHANNEL_ID = "dd accept decline"
