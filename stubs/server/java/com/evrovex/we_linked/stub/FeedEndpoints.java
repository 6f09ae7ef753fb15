/* Part of the backend stand-in (see StubServer): the feed: browse, likes, comments, posts. */
package com.evrovex.we_linked.stub;

class FeedEndpoints {

	static void register(final StubServer s) {
	}
}
