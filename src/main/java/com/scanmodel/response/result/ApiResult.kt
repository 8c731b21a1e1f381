package com.scanmodel.response.result

typealias ApiResult<T> = com.bdjahjef.dkajkdef.bdjahjdad.ApiResult<T>
