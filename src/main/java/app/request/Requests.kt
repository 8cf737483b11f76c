package app.request

/*
 * Bodies of the connector's metadata look-ups. JsonBody writes them with Gson, so the property
 * names are the JSON keys; SessionService keeps answers per request, so they are data classes
 * (equals and hashCode by value).
 */

/** Body of `metadata/device/nfclocation`. */
data class DeviceLocationRequest(val manufacturer: String, val model: String)

/** Body of `metadata/document/edl/information`. */
data class EdlRequest(val documentNumber: String?, val dateOfBirth: String?, val dateOfExpiry: String?)

/** Body of `metadata/document/icao/information`. */
data class IcaoRequest(val documentNumber: String?, val dateOfBirth: String?, val dateOfExpiry: String?, val state: String?)
