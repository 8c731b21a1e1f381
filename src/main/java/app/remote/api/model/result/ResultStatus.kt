package app.remote.api.model.result

/** The seal recognition result as the camera screen's view model holds it. */
typealias ResultStatus = app.model.remote.response.identity.SealIdentyResponse
