package app.remote.api.model.result

/** The car recognition result as the camera screen's view model holds it. */
typealias Definition = app.model.remote.response.identity.CarIdentyResponse
