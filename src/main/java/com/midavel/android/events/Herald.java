package com.midavel.android.events;

import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple event bus: subscribers register handlers for event classes,
 * and posted events are delivered to matching handlers or forwarded to a proxy Herald.
 */
public class Herald
{
	/**
	 * Handlers run while holding this Herald's lock. The lock is reentrant, so a handler may
	 * subscribe or unsubscribe on the same thread.
	 */
	private final Collection<Subscription> subscriptions = new LinkedList<>();
	private Option<Herald> proxy = Option.none();

	/**
	 * Subscribes subscriber to a specific event class.
	 */
	public synchronized <Subscriber, Event> void subscribe(
			Subscriber subscriber,
			Class<Event> eventClass,
			EventHandler<Event> eventHandler)
	{
		subscriptions.add(new Subscription(subscriber, eventClass, eventHandler));
	}

	static boolean hasSubscriber(Object subscriber, Subscription s)
	{
		// Subscribers are compared by identity, not equals.
		return s.subscriber == subscriber;
	}

	/**
	 * Unsubscribes subscriber from all of his events.
	 */
	public synchronized <Subscriber> void unsubscribe(Subscriber subscriber)
	{
		subscriptions.removeAll(
				filterSubscriptions(s -> hasSubscriber(subscriber, s)));
	}

	static boolean hasSubscriberFor(Object subscriber, Class eventClass, Subscription s)
	{
		// isAssignableFrom means unsubscribing from String also removes a subscription made for
		// Object.
		return s.subscriber == subscriber && s.eventClass.isAssignableFrom(eventClass);
	}

	/**
	 * Unsubscribes a subscriber from one event.
	 */
	public synchronized <Subscriber, Event> void unsubscribe(
			Subscriber subscriber,
			Class<Event> eventClass)
	{
		subscriptions.removeAll(filterSubscriptions(s -> hasSubscriberFor(subscriber, eventClass, s)));
	}

	/**
	 * Sets up a event proxying relationship. This particular instance of Herald
	 * will then send all of its events to the proxy herald.
	 */
	public synchronized void setProxy(Herald proxy)
	{
		// A null proxy clears proxying. Using this Herald as its own proxy is rejected.
		this.proxy = Option.option(proxy);

		if(this.proxy.filter(other -> isSelf(other)).isDefined())
		{
			throw new IllegalArgumentException("proxying a Herald through itself");
		}
	}

	final boolean isSelf(Herald other)
	{
		return other == this;
	}

	/**
	 * If this herald does not have a proxy and there are people subscribed,
	 * then these people will receive correct events.
	 *
	 * If this herald does have a proxy, the subscribers of the proxy herald will receive the event.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void post(Object event)
	{
		// With a proxy set, local subscribers get nothing, and the proxy forwards again if it has
		// a proxy of its own.
		if(proxy.isDefined())
		{
			proxy.get().post(event);
		}
		else
		{
			// filterSubscriptions returns a copied list, so handlers that change subscriptions do
			// not disturb this loop. isInstance lets a superclass subscription receive subclass
			// events.
			for(Subscription subscription : filterSubscriptions(s -> matchesEvent(event, s)))
			{
				subscription.eventHandler.handleEvent(event);
			}
		}
	}

	static boolean matchesEvent(Object event, Subscription s)
	{
		return s.eventClass.isInstance(event);
	}

	private List<Subscription> filterSubscriptions(Predicate<Subscription> predicate)
	{
		return Sequences.sequence(subscriptions)
				.filter(predicate)
				.toList();
	}

	static class Subscription
	{
		public final Object subscriber;
		public final Class eventClass;
		public final EventHandler eventHandler;

		public Subscription(Object subscriber, Class eventClass, EventHandler eventHandler)
		{
			this.subscriber = subscriber;
			this.eventClass = eventClass;
			this.eventHandler = eventHandler;
		}
	}

	@FunctionalInterface
	public interface EventHandler<T>
	{
		void handleEvent(T event);
	}
}
