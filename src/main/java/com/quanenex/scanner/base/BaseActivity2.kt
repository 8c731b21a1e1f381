package com.quanenex.scanner.base

typealias BaseActivity2 = com.alridor.adnmsfg.bajsdhjae.BaseActivity2
