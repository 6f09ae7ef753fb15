/* Part of the backend stand-in (see StubServer): subscriptions, collections, articles, article comments and likes, sharing. */
package com.evrovex.we_linked.stub;

class InfoEndpoints {

	static void register(final StubServer s) {
	}
}
