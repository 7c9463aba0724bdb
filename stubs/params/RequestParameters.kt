// Stand-in for the User Messaging Platform's consent request parameters (see app.consent.ConsentState).
package params

class RequestParameters(@JvmField val flags: Int)
