/* Part of the backend stand-in (see StubServer): jobs, job details, publishing, filtering, referrals. */
package com.evrovex.we_linked.stub;

class JobEndpoints {

	static void register(final StubServer s) {
	}
}
