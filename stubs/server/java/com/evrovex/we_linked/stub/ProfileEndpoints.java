/* Part of the backend stand-in (see StubServer): profiles, avatar, work, education, tags. */
package com.evrovex.we_linked.stub;

class ProfileEndpoints {

	static void register(final StubServer s) {
	}
}
