package com.galtevik.app.base

typealias BaseActivity2 = com.alridor.adnmsfg.bajsdhjae.BaseActivity2
