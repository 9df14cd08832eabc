/*
 * Starts or resumes Kotlin coroutines through their interceptor, handing the first resume to
 * DispatchHelper. Any failure is routed back into a continuation and then rethrown.
 */
package coroutine;

import dispatch.DispatchHelper;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineHelpersKt
{
    private static final void resumeWithFailure(Continuation continuation, Throwable th) {
        try {
            Result.Companion companion = Result.Companion;
            // The continuation is resumed with a failure result first. th is then thrown, caught
            // below and rethrown unchecked, so the caller still sees it.
            continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(th)));
            throw th;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final void resumeUnit(Continuation continuation, Continuation continuation2) {
        try {
            // Resumes continuation with Unit in its intercepted form. A throw here fails
            // continuation2 instead.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchHelper.resumeDispatched$default(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(continuation2, th);
        }
    }

    public static final void startCoroutineCancellable(Function2 function2, Object r, Continuation continuation, Function1 function1) {
        try {
            // Creates the coroutine from function2 with receiver r and completion continuation,
            // then starts it with Unit, passing function1 on to DispatchHelper.resumeDispatched.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, r, continuation));
            Result.Companion companion = Result.Companion;
            DispatchHelper.resumeDispatched(intercepted, Result.constructor_impl(Unit.INSTANCE), function1);
        } catch (Throwable th) {
            resumeWithFailure(continuation, th);
        }
    }

    public static void startCoroutineCancellable$default(Function2 function2, Object obj, Continuation continuation, Function1 function1, int i, Object obj2) {
        // Bit 4 of the mask replaces function1 with null, and obj2 is unused.
        if ((i & 4) != 0) {
            function1 = null;
        }
        startCoroutineCancellable(function2, obj, continuation, function1);
    }

    // throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
