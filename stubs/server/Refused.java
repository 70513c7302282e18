// Part of the small working replacement of the app's backend (stubs/server): a refused call, answered as
// {"result":-1,"notice":<message>}.
package server;

class Refused extends RuntimeException {
	Refused(String notice) {
		super(notice);
	}
}
