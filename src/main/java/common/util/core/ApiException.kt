package common.util.core

typealias ApiException = app.common.network.ApiException
