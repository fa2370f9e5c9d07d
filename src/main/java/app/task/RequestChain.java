/*
 * Runs each request through two sources in turn. createRunnable wraps a request in a Step, whose
 * run first queries the BillingStage built from the billing manager; if that result completes the
 * request the chain stops, otherwise it queries the client passed in as cacheStore.
 */
package app.task;

class RequestChain extends RequestBase {

	private final BillingStage billingStage;
	private final BillingClient cacheStore;

	public RequestChain(BillingManager billingManager, BillingClient cacheStore) {
		super(billingManager);

		this.billingStage = new BillingStage(billingManager);
		this.cacheStore = cacheStore;
	}

	private BillingClient getCacheStore() {
		return cacheStore;
	}

	private BillingStage getBillingStage() {
		return billingStage;
	}

	@Override
	protected Runnable createRunnable(Request request) {
		return new Step(request);
	}


	private class Step implements Runnable {

		private final NetworkStage networkStage = new NetworkStage();
		private final CacheStage cacheStage = new CacheStage();
		private final Request request;

		Step(Request request) {
			this.request = request;
		}

		private NetworkStage getNetworkStage() {
			return networkStage;
		}

		private Request getRequest() {
			return request;
		}

		@Override
		public void run() {
			cacheStage.start();
		}

		private class NetworkStage implements BillingClient.QueryCallback {

			@Override
			public void onResult(BillingClient.QueryResult result) {
				// The second source's answer completes the request unconditionally, with no
				// further fallback.
				Step.this.getRequest().complete(result);
			}

			public void start() {
				getCacheStore().load(getRequest().getKey(), this);
			}

		}

		private class CacheStage implements BillingClient.QueryCallback {

			@Override
			public void onResult(BillingClient.QueryResult result) {
				// tryComplete reports whether the first result was accepted; only a false answer
				// falls through to the second source.
				if (getRequest().tryComplete(result)) {
					return;
				}

				// Not completed by the first source, ask the second one
				getNetworkStage().start();
			}

			public void start() {
				getBillingStage().load(getRequest().getKey(), this);
			}

		}

	}

}
