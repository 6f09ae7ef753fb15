/* Part of the backend stand-in (see StubServer): relations, friends, groups, searches, friend requests, address books. */
package com.evrovex.we_linked.stub;

class ContactEndpoints {

	static void register(final StubServer s) {
	}
}
