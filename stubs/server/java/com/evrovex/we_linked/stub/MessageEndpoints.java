/* Part of the backend stand-in (see StubServer): conversations and chat. */
package com.evrovex.we_linked.stub;

class MessageEndpoints {

	static void register(final StubServer s) {
	}
}
