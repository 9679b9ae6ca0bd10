package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/** A launched coroutine's outcome. */
public final class ResultFuture {
    public final ListenableFuture future;

    public ResultFuture(ListenableFuture future) {
        this.future = future;
    }
}
