// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.util.Objects;
import java.util.concurrent.Callable;

/** Either a left value (by convention an error) or a right value. */
public final class Either<L, R> {
    private final boolean isRight;
    private final L left;
    private final R right;

    private Either(boolean isRight, L left, R right) {
        this.isRight = isRight;
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(false, value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(true, null, value);
    }

    /** Right with the callable's result, or Left with the Exception it threw (Errors propagate). */
    public static <R> Either<Exception, R> either(Callable<? extends R> callable) {
        try {
            return right(callable.call());
        } catch (Exception e) {
            return left(e);
        }
    }

    /**
     * Same as either(Callable) with the left type chosen by the caller, as in
     * Either.<Exception, X>either(() -> ...); the left value is always the thrown Exception.
     */
    @SuppressWarnings("unchecked")
    public static <L, R> Either<L, R> either(Returns<? extends R> callable) {
        return (Either<L, R>) (Either<?, R>) either((Callable<? extends R>) callable);
    }

    public boolean isLeft() {
        return !isRight;
    }

    public boolean isRight() {
        return isRight;
    }

    public L left() {
        if (isRight) {
            throw new IllegalStateException("right has no left value");
        }
        return left;
    }

    public R right() {
        if (!isRight) {
            throw new IllegalStateException("left has no right value");
        }
        return right;
    }

    public Option<R> rightOption() {
        return isRight ? Option.option(right) : Option.none();
    }

    public <S> Either<L, S> map(Callable1<? super R, ? extends S> f) {
        return isRight ? right(Callers.call(f, right)) : left(left);
    }

    public <S> S map(Callable1<? super L, S> leftMap, Callable1<? super R, ? extends S> rightMap) {
        return isRight ? Callers.call(rightMap, right) : Callers.call(leftMap, left);
    }

    public <S> Either<S, R> mapLeft(Callable1<? super L, ? extends S> f) {
        return isRight ? right(right) : left(Callers.call(f, left));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> other && isRight == other.isRight
            && Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isRight, left, right);
    }

    @Override
    public String toString() {
        return isRight ? "right(" + right + ")" : "left(" + left + ")";
    }
}
