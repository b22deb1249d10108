package com.renralor.newsmonitor.util;

import java.util.Observable;
import java.util.Observer;

/**
 * A request run on WebService's pool. Its transport observes obsever; cancel() notifies it so the
 * call in flight is aborted.
 */
public abstract class RequestThread implements Runnable {

	protected final Obsever obsever = new Obsever();

	/** 取消请求 */
	public void cancel() {
		obsever.cancel();
	}

	public static class Obsever extends Observable {

		private boolean cancelled;

		void cancel() {
			synchronized (this) {
				cancelled = true;
				setChanged();
			}
			notifyObservers();
		}

		/** An observer added after the cancel is told at once. */
		@Override
		public synchronized void addObserver(Observer o) {
			super.addObserver(o);
			if (cancelled)
				o.update(this, null);
		}
	}
}
