// Part of the small working replacement of the app's backend (stubs/server): one endpoint's handler.
package server;

interface Endpoint {
	Json handle(Req q) throws Exception;
}
