package com.midavel.tools.functional;

import android.view.View;

import com.midavel.tools.reflection.GenericParameterPair;
import com.midavel.tools.reflection.GenericParameterTriplet;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Either;
import com.googlecode.totallylazy.Function2;
import com.googlecode.totallylazy.Functions;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import org.apache.commons.lang3.ArrayUtils;

import rx.functions.Action2;

@SuppressWarnings("unused")
public abstract class Fn {

	/**
	 * Оборачивает обработчик: если он null, то применять ничего не будет
	 */
	public static <T> VoidUnary<T> voidUnaryNullChecked(VoidUnary<T> unary) {
		// The null check runs on each call. The returned wrapper itself is never null.
		return new VoidUnary<T>() {
			@Override public void apply(T argument) {
				if (unary != null) {
					unary.apply(argument);
				}
			}
		};
	}

	public static abstract class Proxy<T> extends Unary<T, T> {}

	/**
	 * Прокси, который передает аргумент обработчику processor и возвращает
	 * его без изменений
	 */
	public static class ProcessingProxy<T> extends Proxy<T> {
		private final VoidUnary<T> processor;

		public ProcessingProxy(VoidUnary<T> processor) {
			// Wrapping lets processor be null. apply then just returns its argument.
			this.processor = voidUnaryNullChecked(processor);
		}

		@Override public final T apply(T t) {
			processor.apply(t);
			return t;
		}
	}

	public static abstract class Filter<Argument> extends Unary<Boolean, Argument> {}

	// many-to-one
	public static abstract class Folder<ReturnValue, Argument> extends Binary<ReturnValue, ReturnValue, Argument> {}

	// many-to-many
	public static <T, U> Collection<U> map(Collection<T> collection, Unary<U, T> mapMethod) {
		// Results keep the iteration order of the input and land in a new LinkedList.
		Collection<U> mapped = new LinkedList<>();
		for (T value : collection) {
			mapped.add(mapMethod.apply(value));
		}
		return mapped;
	}

	public static <T, U> U[] map(T[] collection, Unary<U, T> mapMethod) {
		// The component type comes from the Unary's getReturnValueClass(), not from the elements.
		// The result always has the input's length.
		@SuppressWarnings("unchecked") U[] mapped = (U[]) Array.newInstance(mapMethod.getReturnValueClass(), collection.length);
		for (int i = 0; i < collection.length; i++) {
			mapped[i] = mapMethod.apply(collection[i]);
		}
		return mapped;
	}

	public static <T> Collection<T> filter(Collection<T> collection, Unary<Boolean, T> filterMethod) {
		// The returned object is always a LinkedList, whatever concrete type the caller passed.
		// The input is left unchanged.
		Collection<T> filtered = new LinkedList<>();
		for (T value : collection) {
			if (filterMethod.apply(value)) {
				filtered.add(value);
			}
		}
		return filtered;
	}

	public static <T> T[] filter(T[] collection, Unary<Boolean, T> filterMethod) {
		// The array starts empty and ArrayUtils.add copies it on each match, so n matches make n
		// copies. The component type comes from getArgumentClass().
		@SuppressWarnings("unchecked") T[] filtered = (T[]) Array.newInstance(filterMethod.getArgumentClass(), 0);
		for (T value : collection) {
			if (filterMethod.apply(value)) { filtered = ArrayUtils.add(filtered, value); }
		}
		return filtered;
	}

	// folding
	public static <T,Result> Result fold(T[] array, Result defaultValue, Binary<Result, Result, T> folder) {
		// Left fold. An empty array returns defaultValue unchanged. fold([true, false], true, And)
		// gives true && true = true, then true && false = false.
		Result result = defaultValue;
		for (T element : array) {
			result = folder.apply(result, element);
		}
		return result;
	}


	// Option
	/**
	 * Позволяет не проверять вручную на наличие Option. Ничего не делает, если
	 * опция не определена
	 */
	public static <T,U> void ifSome(Option<T> option, VoidBinary<T, U> binary, U secondArgument) {
		if (option.isDefined()) {
			binary.apply(option.get(), secondArgument);
		}
	}


	/**
	 * The option's value is not passed on. It only decides whether unary runs with argument.
	 */
	public static <T,U> void ifSome(Option<T> option, VoidUnary<U> unary, U argument) {
		if (option.isDefined()) {
			unary.apply(argument);
		}
	}


	/**
	 * Позволяет не проверять вручную на наличие Option. Ничего не делает, если
	 * опция не определена
	 */
	public static <T> void ifSome(Option<T> option, VoidUnary<T> unary) {
		if (option.isDefined()) {
			unary.apply(option.get());
		}
	}

	/**
	 * Позволяет не проверять вручную на наличие
	 * Option. Ничего не делает, если
	 * опция не определена
	 */
	public static <A, B> void ifSome(Option<A> option1, Option<B> option2, Action2<A, B> unary) {
		if (option1.isDefined() && option2.isDefined()) {
			unary.call(option1.get(), option2.get());
		}
	}

	/**
	 * Позволяет не проверять вручную на наличие
	 * Option. Ничего не делает, если
	 * опция определена
	 */
	public static <T> void ifNone(Option<T> option, Runnable runnable) {
		if (!option.isDefined()) {
			runnable.run();
		}
	}

	// Either
	/**
	 * Позволяет не проверять вручную на наличие Either и не
	 * парсить его.
	 */
	public static <L, R> void ifLeft(Either<L, R> either, VoidUnary<L> voidUnary) {
		if (either.isLeft()) {
			voidUnary.apply(either.left());
		}
	}

	/**
	 * Позволяет не проверять вручную на наличие Either и не
	 * парсить его.
	 */
	public static <L, R> void ifRight(Either<L, R> either, VoidUnary<R> voidUnary) {
		if (either.isRight()) {
			voidUnary.apply(either.right());
		}
	}

	/**
	 * Позволяет не проверять вручную на наличие Either и не
	 * парсить его.
	 */
	public static <L, R> void eitherSwitch(Either<L, R> either, VoidUnary<L> voidUnary1, VoidUnary<R> voidUnary2) {
		// At most one handler runs.
		if (either.isLeft()) {
			voidUnary1.apply(either.left());
		} else if (either.isRight()) {
			voidUnary2.apply(either.right());
		}
	}


	// Удобство для применения к результату фильтрованной Option
	/**
	 * Создает функцию, которая применит method к a, если a может быть приведено
	 * к классу class1, иначе вернет None
	 */
	public static <FAArgument, FBArgument, FBValue> Callable1<FAArgument, Option<FBValue>> tryApply(Class<FBArgument> class1, Callable1<FBArgument,
			FBValue> method) {
		// A null a becomes None through Option.option, and a value of another class gives None
		// through tryCast. method runs only on a successful cast.
		return a -> Option.option(a).flatMap(tryCast(class1)).map(method);
	}


	/**
	 * Будет выполнять метод на UI тредее
	 */
	public static VoidUnary<View> onUiThread(VoidUnary<View> unary) {
		// post only queues the call on the view's message queue. unary runs later, and the
		// returned handler returns at once.
		return view -> view.post(() -> unary.apply(view));
	}


	// Conversion
	/**
	 * Преобразование VoidProcedure в Callable
	 */
	public static <T> Callable<T> toCallable(VoidProcedure procedure) {
		// The Callable always returns null, whatever T is.
		return () -> {
			procedure.call();
			return null;
		};
	}

	/**
	 * Преобразование VoidUnary в Callable1
	 */
	public static <T> Callable1<T, T> toCallable(VoidUnary<T> unary) {
		return t -> {
			unary.apply(t);
			return t;
		};
	}

	/**
	 * Меняет местами аргументы метода
	 */
	public static <A,B,R> Callable2<B, A, R> flip(Callable2<A, B, R> a2rCallable2) {
		return (b,a) -> a2rCallable2.call(a, b);
	}

	/**
	 * Вызывает метод с указанным аргументом и возвращает значение
	 */
	public static<A, R> R let(A argument, Callable1<A, R> method) {
		return Functions.call(method, argument);
	}


	// Binary
	/**
	 * Вернет Either с результатом вызова метода или исключением, если оно было
	 * брошено
	 */
	public static<A,B,R> Function2<A, B, Either<Exception, R>> either(Callable2<A, B, R> attemptFunction) {
		// Only Exception is caught, so Errors propagate out of the function.
		return Functions.function((a,b) -> {
			Either either;
			try {
				either = Either.right(attemptFunction.call(a, b));
			} catch (Exception e) {
				either = Either.left(e);
			}
			return either;
		});
	}

	/**
	 * Возвращает аргумент (не дублирует)
	 */
	public static <T> T identity(T t) {
		return t;
	}


	// Switches
	public static class CastSwitchClauseNoreturn<T> {
		private final Class tClass;
		private final VoidUnary handler;

		private CastSwitchClauseNoreturn(Class<T> tClass, VoidUnary<T> handler) {
			this.tClass = tClass;
			this.handler = handler;
		}
	}

	/**
	 * Every clause whose class matches runs, in clause order, not just the first. A null object
	 * throws NullPointerException on getClass().
	 */
	@SafeVarargs
	/**
	 * Вызывает обработчики всех случаев, к классу которых приводится object
	 */
	public static <T> void castSwitch(T object, CastSwitchClauseNoreturn<? extends T>... clauses) {
		//noinspection unchecked
		for (CastSwitchClauseNoreturn clause : clauses) {
			if (clause.tClass.isAssignableFrom(object.getClass())) {
				clause.handler.apply(object);
			}
		}
	}

	/**
	 * Создает случай для castSwitch: если object приводится к классу tClass, к нему применяется handler
	 */
	public static <T> CastSwitchClauseNoreturn<T> castCase(Class<T> tClass, VoidUnary<T> handler) {
		return new CastSwitchClauseNoreturn<>(tClass, handler);
	}

	public static class CastSwitchClause<T, R> {
		private final Class tClass;
		private final Callable1<Object, R> mapper;

		private CastSwitchClause(Class<T> tClass, Callable1<T, R> mapper) {
			this.tClass = tClass;
			//noinspection unchecked
			this.mapper = (Callable1<Object, R>) mapper;
		}
	}

	@SafeVarargs
	/**
	 * Возвращает результат mapper первого случая, к классу которого приводится object,
	 * иначе значение defaultMapping.
	 * Эта структура позволяет удобно заменять длинные if-else if-else конструкции
	 */
	public static <T,R> R castMap(T object, Callable<R> defaultMapping, CastSwitchClause<? extends T, R>... clauses) {
		// The first matching clause wins, so a subclass clause must come before its superclass.
		// For an Integer with clauses (Number, Integer), the Number mapper runs. defaultMapping is
		// called only if nothing matches.
		for (CastSwitchClause<?, R> clause : clauses) {
			if (clause.tClass.isAssignableFrom(object.getClass())) {
				return Functions.call(clause.mapper, object);
			}
		}

		return Functions.call(defaultMapping);
	}

	/**
	 * Проверяет object на соответствие классу tClass. Если да, то применяет к нему функцию mapper
	 */
	public static <T, R> CastSwitchClause<T, R> castMapper(Class<T> tClass, Callable1<T, R> mapper) {
		return new CastSwitchClause<>(tClass, mapper);
	}

	/**
	 * Пытается скастить объект к классу. Так как это может не удасться, то
	 * результат будет None, если приведение невозможно
	 */
	public static <A, B> Option<B> tryCast(A a, Class<B> clazz) {
		// isInstance is false for null, so null always gives None.
		return clazz.isInstance(a) ? Option.some(clazz.cast(a)) : Option.none();
	}

	/**
	 * Пытается скастить объект к классу. Так как это может не удасться, то
	 * результат будет None, если приведение невозможно
	 */
	public static <A,B> Callable1<A,Option<B>> tryCast(Class<B> clazz) {
		return a -> Fn.tryCast(a, clazz);
	}

	/**
	 * Вернет результат работы случая, соответствующего выбранным классам
	 */
	@SuppressWarnings("unchecked")
	public static <A extends C, B extends C, C, R> R multiDispatchMap(Class<A> clazzA, C a, C b, Callable2<A, A, R> aAHandler, Callable2<A, B, R> aBHandler, Callable2<B, A, R> bAHandler, Callable2<B, B, R> bBHandler) {
		// A value is taken as a B only because it is not an A. The (A) and (B) casts are
		// unchecked.
		return clazzA.isAssignableFrom(a.getClass()) ?
				// a is A
				( clazzA.isAssignableFrom(b.getClass()) ?
						// a is A, b is A
						Functions.call(aAHandler, (A) a, (A) b) :
						// a is A, b is B
						Functions.call(aBHandler, (A) a, (B) b)) :
				// a is B
				( clazzA.isAssignableFrom(b.getClass()) ?
						// a is B, b is A
						Functions.call(bAHandler, (B) a, (A) b) :
						// a is B, b is B
						Functions.call(bBHandler, (B) a, (B) b));
	}
	/**
	 * Вернет результат работы случая, соответствующего выбранным классам
	 */
	@SuppressWarnings("unchecked")
	public static <A extends C, B extends C, C, R> R multiDispatchMap(Class<A> clazzA, C a, C b, Callable2<A, A, R> aAHandler, Callable2<A, B, R> aBHandler, Callable2<B, B, R> bBHandler) {
		// A value that is not an A is treated as a B here. The (B) casts are unchecked, so a wrong
		// type only surfaces inside a handler. When a is B and b is A, aBHandler is reused with
		// the arguments swapped, so the A always comes first.
		return clazzA.isAssignableFrom(a.getClass()) ?
				// a is A
				( clazzA.isAssignableFrom(b.getClass()) ?
						// a is A, b is A
						Functions.call(aAHandler, (A) a, (A) b) :
						// a is A, b is B
						Functions.call(aBHandler, (A) a, (B) b)) :
				// a is B
				( clazzA.isAssignableFrom(b.getClass()) ?
						// a is B, b is A
						Functions.call(aBHandler, (A) b, (B) a) :
						// a is B, b is B
						Functions.call(bBHandler, (B) a, (B) b));
	}
	/**
	 * Вернет результат работы случая, соответствующего выбранным типам either
	 */
	public static <A, B, R> R multiDispatchMap(Either<A, B> a, Either<A, B> b, Callable2<A, A, R> aARHandler, Callable2<A, B, R> aBRHandler, Callable2<B, A, R> bARHandler, Callable2<B, B, R> bBRHandler) {
		return a.map(a1 -> b.map(b1 -> Functions.call(aARHandler, a1, b1), b1 -> Functions.call(aBRHandler, a1, b1)),
				a1 ->  b.map(b1 -> Functions.call(bARHandler, a1, b1), b1 -> Functions.call(bBRHandler, a1, b1)));
	}
	/**
	 * Вернет результат работы случая, соответствующего выбранным типам either
	 */
	public static <A, B, R> R multiDispatchMap(Either<A, B> a, Either<A, B> b, Callable2<A, A, R> aARHandler, Callable2<A, B, R> aBRHandler, Callable2<B, B, R> bBRHandler) {
		return a.map(a1 -> b.map(b1 -> Functions.call(aARHandler, a1, b1), b1 -> Functions.call(aBRHandler, a1, b1)),
				a1 ->  b.map(b1 -> Functions.call(aBRHandler, b1, a1), b1 -> Functions.call(bBRHandler, a1, b1)));
	}


	/**
	 * Выкидывает исключение если выражение возвращает false
	 */
	public static void enforce(boolean enforcement) {
		enforce(enforcement, "enforcement failed");
	}
	/**
	 * Выкидывает исключение если выражение возвращает false
	 */
	public static void enforce(boolean enforcement, String message) {
		enforce(enforcement, EnforcementFailedException.class, message);
	}

	private static final class EnforcementFailedException extends RuntimeException {
		public EnforcementFailedException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Выкидывает исключение если выражение возвращает false
	 */
	public static void enforce(boolean enforcement, Callable<String> messageGetter) {
		enforce(enforcement, EnforcementFailedException.class, messageGetter);
	}

	/**
	 * Выкидывает указанное исключение, если доказательство не верно
	 */
	public static void enforce(boolean enforcement, Class<? extends Exception> exceptionClass, String message) {
		enforce(enforcement, exceptionClass, () -> message);
	}

	/**
	 * Выкидывает указанное исключение, если доказательство не верно
	 */
	public static void enforce(boolean enforcement, Class<? extends Exception> exceptionClass, Callable<String> messageGetter) {
		// The message lambda is called only when the enforcement is false, so an expensive message
		// costs nothing on success.
		enforce(enforcement, () -> {
			try {
				throwException(exceptionClass, messageGetter.call());
			} catch (Exception e) {
				e.printStackTrace();
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		});
	}

	/**
	 * Позволяет не проверять enforcement после каждого empty вызова
	 */
	public static void enforce(boolean enforcement, Runnable enforcementAction) {
		// enforcementAction runs only when enforcement is false.
		if (!enforcement) {
			enforcementAction.run();
		}
	}

	/**
	 * Выкидывает исключение по его классу и сообщению
	 */
	public static void throwException(Class<? extends Exception> exceptionClass, String message) {
		try {
			// The throw sits inside the try, so the created exception is caught below and rethrown
			// wrapped in a RuntimeException. Callers get the requested exception as the cause. The
			// class needs a public constructor taking a String, since getConstructor sees only
			// public ones.
			throw exceptionClass.getConstructor(String.class).newInstance(message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Лучший интерфейс для foreach цикла
	 */
	public static <T> void forEach(Iterable<T> iterable, VoidUnary<T> voidUnary) {
		for (T t : iterable) { voidUnary.apply(t); }
	}

	// Pair
	public static <A, B, C, D> Callable1<Pair<A, B>, Pair<C, D>> pairToPair(Callable2<A, B, Pair<C, D>> pairToPairMethod) {
		return pair -> Functions.call(pairToPairMethod, pair.first(), pair.second());
	}

	/**
	 * Перемапит пару <A,B> в пару <C,D>
	 */
	public static <A, B, C, D> Pair<C, D> pairToPair(Pair<A, B> pair, Callable2<A, B, Pair<C, D>> pairToPairMethod) {
		return Functions.call(pairToPairMethod, pair.first(), pair.second());
	}


	public static <F,S,R> Callable1<Pair<F,S>, R> pairToValue(Callable2<F,S,R> pairToValueMethod) {
		return pair -> Functions.call(pairToValueMethod, pair.first(), pair.second());
	}

	/**
	 * Вызывает метод с элементами пары и возвращает результат
	 */
	public static <F,S,R> R pairToValue(Pair<F,S> pair, Callable2<F,S,R> pairToValueMethod) {
		return Functions.call(pairToValueMethod, pair.first(), pair.second());
	}

	// Pair
	public static <A, B> void forPair(Pair<A, B> pair, VoidBinary<A, B> voidBinary) {
		voidBinary.apply(pair.first(), pair.second());
	}

	public static <A> Pair<Sequence<A>, Sequence<Exception>> partitionEithers(Sequence<Either<Exception, A>> eithers) {
		// The first sequence holds the right values, and the second holds the left exceptions.
		return eithers
				.partition(e -> e.isRight())
				.first(rightEithers -> rightEithers.map(e -> e.right()))
				.second(leftEithers -> leftEithers.map(e-> e.left()));
	}

	// Arrow
	/**
	 * Возвращает сначала g , потом применяет к результату f
	 */
	public static <A,B,C> Callable1<A, C> compose(Callable1<B,C> f, Callable1<A,B> g) {
		// g runs first: compose(f, g)(a) = f(g(a)).
		return a -> f.call(g.call(a));
	}
	/**
	 * Возвращает сначала f, потом применяет к результату g
	 */
	public static <A,B,C> Callable1<A, C> pipe(Callable1<A,B> f, Callable1<B,C> g) {
		// f runs first: pipe(f, g)(a) = g(f(a)).
		return a -> g.call(f.call(a));
	}

	/**
	 * Функция одного аргумента; классы результата и аргумента берутся из generic-параметров
	 */
	public static abstract class Unary<ReturnValue, Argument> extends GenericParameterPair<ReturnValue, Argument> {
		private Class getReturnValueClass() {
			return getFirst();
		}

		private Class getArgumentClass() {
			return getSecond();
		}
		public abstract ReturnValue apply(Argument argument);
	}

	/**
	 * Позволяет возращать значение!!!
	 */
	public interface Procedure<T> {
		T call();
	}

	public interface VoidProcedure {
		void call();
	}

	public interface VoidUnary<T> {
		void apply(T argument);
	}

	public interface VoidBinary<A, B> {
		void apply(A argument1, B argument2);
	}

	public static abstract class Binary<ReturnValue, A, B> extends GenericParameterTriplet<ReturnValue, A, B> {
		public abstract ReturnValue apply(A argument1, B argument2);
	}

	public static abstract class BooleanFolder extends Folder<Boolean, Boolean> {}

	/**
	 * The neutral start value is true for And and false for Or. A null Boolean throws
	 * NullPointerException on unboxing.
	 */
	public static final BooleanFolder And = new BooleanFolder() { @Override public Boolean apply(Boolean a, Boolean b) { return a && b; } };
	public static final BooleanFolder Or  = new BooleanFolder() { @Override public Boolean apply(Boolean a, Boolean b) { return a || b; } };

	/**
	 * Box, доступ к значению которого синхронизирован.
	 * <p/>
	 * Пример:
	 * <pre>
	 * // {@code
	 * LockBox<A> boxed = new LockBox<A>();
	 * ...
	 * boxed.execute(value -> {
	 * ...
	 * });
	 * } </pre>
	 */
	public static class LockBox<T> extends Box<T> {
		public LockBox() { super(); }
		public LockBox(T initialValue) { super(initialValue); }

		/**
		 * All methods lock on this box instance. The inherited value field is read directly by
		 * execute under the same lock.
		 */
		synchronized @Override public T get() { return super.get(); }
		synchronized @Override public void put(T value) { super.put(value); }
		synchronized @Override public String toString() { return super.toString(); }

		/**
		 * The lock is held while handler runs, so other threads calling get, put or execute wait
		 * until it returns. The handler may call put, because the monitor is reentrant.
		 */
		public synchronized void execute(VoidUnary<T> handler) { handler.apply(value); }
	}

	/**
	 * Используется для создания переменной, значение которой можно изменить
	 * изнутри блока (например, лямбды).
	 * <p/>
	 * Пример:
	 * <pre>
	 * // {@code
	 * Box<A> boxed = new Box<A>();
	 * ...
	 * boxed.put(new A());
	 * ...
	 * } </pre>
	 */
	public static class Box<T> {
		/**
		 * Package-private so that LockBox can read it under its own lock.
		 */
		T value = null;

		public Box() {}
		public Box(T initialValue) { put(initialValue); }

		public T get() { return value; }

		public void put(T value) { this.value = value; }

		/**
		 * A null value formats as "null".
		 */
		@Override public String toString() { return String.format("%s", value); }
	}

	/**
	 * Позволяет делать так:
	 * <pre>
	 * // {@code
	 * Map<Integer, String> union1 = SmarterMap.<Integer, String>makeMap()
	 * .with(1, "1")
	 * .with(2, "2")
	 * .with(3, "3");
	 * } </pre>
	 */
	public static class SmarterMap<K, V> extends HashMap<K, V> {
		public static <K, V> SmarterMap<K, V> makeMap() { return new SmarterMap<K, V>(); }

		public SmarterMap<K, V> with(K key, V value) {
			// An existing key is overwritten. The same map is returned for chaining.
			put(key, value);
			return this;
		}
	}

	public static final Unary<String, Object> ToString = new Unary<String, Object>() { @Override
	public String apply(Object object) {
		// null maps to the string "null" instead of throwing.
		return null != object ? object.toString() : "null";
	} };

	public static final Unary<String, Class> ClassSimpleName = new Unary<String, Class>() { @Override
	public String apply(Class aClass) {
		// A null class maps to the string "null".
		return null != aClass ? aClass.getSimpleName() : "null";
	} };

	public static class OptionMatcher<A> {
		private boolean someBranchChecked = false;
		private boolean noneBranchChecked = false;
		private boolean alreadyMatched = false;

		private final Option<A> option;


		private OptionMatcher(Option<A> option) {
			this.option = option;
		}


		public static <A> OptionMatcher<A> optionSwitch(Option<A> option) {
			return new OptionMatcher<A>(option);
		}


		public OptionMatcher<A> caseSome(VoidUnary<? super A> onSome) {
			// Each branch may be given at most once per matcher. A second call fails the junit
			// assertion.
			Assert.assertFalse("some-branch was already checked", someBranchChecked);
			someBranchChecked = true;

			if (option.isDefined()) {
				onSome.apply(option.get());
			}

			return this;
		}

		public <B> OptionMatcher<A> caseSome(VoidBinary<? super A, B> onSome, B secondArgument) {
			Assert.assertFalse("some-branch was already checked", someBranchChecked);
			someBranchChecked = true;

			if (option.isDefined()) {
				onSome.apply(option.get(), secondArgument);
			}

			return this;
		}


		public OptionMatcher<A> caseNone(VoidProcedure onNone) {
			Assert.assertFalse("none-branch was already checked", noneBranchChecked);
			noneBranchChecked = true;

			if (option.isEmpty() && !alreadyMatched) {
				onNone.call();
			}

			return this;
		}


		/**
		 * Chains like else-if. The returned matcher holds optionB only when this option is empty.
		 * In optionSwitch(x).caseSome(h1).caseNoneTry(y).caseSome(h2).caseNone(h3), h2 runs only
		 * if x is empty and y is defined, and h3 only if both are empty.
		 */
		public <B> OptionMatcher<B> caseNoneTry(final Option<B> optionB) { // if, Else If or Else
			Assert.assertFalse("none-branch was already checked", noneBranchChecked);
			noneBranchChecked = true;

			return chain(optionB);
		}

		private <B> OptionMatcher<B> chain(Option<B> optionB) {
			final boolean matched = alreadyMatched || option.isDefined();
			OptionMatcher<B> next = optionSwitch(optionB.filter(ignored -> !matched));
			next.alreadyMatched = matched;
			return next;
		}


		public <B> OptionMatcher<B> caseNoneTry(Callable<Option<B>> optionGetter) { // if, Else If or Else (lazy)
			Assert.assertFalse("none-branch was already checked", noneBranchChecked);
			noneBranchChecked = true;

			// optionGetter is called whether or not option is empty. Only its result is filtered.
			return chain(Functions.function(optionGetter).apply());
		}
	}




	public static class OptionMatcher2<A, B> {
		private boolean someBranchChecked = false;
		private boolean noneBranchChecked = false;

		private final Option<A> option1;
		private final Option<B> option2;


		private OptionMatcher2(Option<A> option1, Option<B> option2) {
			this.option1 = option1;
			this.option2 = option2;
		}


		public static <A, B> OptionMatcher2<A, B> optionSwitch(Option<A> option1, Option<B> option2) {
			return new OptionMatcher2<A, B>(option1, option2);
		}


		public OptionMatcher2<A, B> caseSome(VoidBinary<A, B> onSome) {
			Assert.assertFalse("some-branch was already checked", someBranchChecked);
			someBranchChecked = true;

			if (areDefined()) {
				onSome.apply(option1.get(), option2.get());
			}

			return this;
		}


		public OptionMatcher2<A, B> caseNone(VoidProcedure onNone) {
			Assert.assertFalse("none-branch was already checked", noneBranchChecked);
			noneBranchChecked = true;

			// Runs when either option is empty, not only when both are.
			if (!areDefined()) {
				onNone.call();
			}

			return this;
		}


		private boolean areDefined() {
			return option1.isDefined() && option2.isDefined();
		}
	}
}
