package com.bdjahjef.dkajkdef

/** The feedback body sent to the service: the bean the feedback screen fills. */
typealias FeedbackRequest = com.data.bean.FeedbackBean
