package com.alridor.adnmsfg.wasdjkgr

/** The same web page as [KFJSKERSGS], opened by `startSecondaryActivity` (extras "url", "title"). */
class KFJSKERSGT : KFJSKERSGS()
