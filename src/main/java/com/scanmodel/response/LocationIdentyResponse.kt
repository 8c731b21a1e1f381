package com.scanmodel.response

typealias LocationIdentyResponse = com.bdjahjef.dkajkdef.LocationIdentyResponse
