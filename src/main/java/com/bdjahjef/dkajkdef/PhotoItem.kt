package com.bdjahjef.dkajkdef

/** One image of a selectable grid: its path, whether it is checked, whether checks show. */
class PhotoItem {
    var path: String? = null
    var isChoose: Boolean = false
    var isShowChoose: Boolean = false
}
