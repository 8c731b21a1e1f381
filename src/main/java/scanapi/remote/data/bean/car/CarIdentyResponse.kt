/*
 * Gives the identity-response type a second name in this package; both names are one type, so
 * values pass between them unconverted.
 */
package scanapi.remote.data.bean.car

typealias CarIdentyResponse = app.model.remote.response.identity.CarIdentyResponse
